package app.mediasession;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * Controller identity by package name, pid and uid. A negative pid stands for an unknown process,
 * and then only package name and uid are compared.
 */
public class ControllerIdBase {

    public final String packageName;
    public final int pid;
    public final int uid;

    public ControllerIdBase(String packageName, int pid, int uid) {
        this.packageName = packageName;
        this.pid = pid;
        this.uid = uid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ControllerIdBase)) {
            return false;
        }
        ControllerIdBase other = (ControllerIdBase) obj;
        if (pid < 0 || other.pid < 0) {
            return TextUtils.equals(packageName, other.packageName) && uid == other.uid;
        }
        return TextUtils.equals(packageName, other.packageName) && pid == other.pid && uid == other.uid;
    }

    @Override
    public int hashCode() {
        // The pid is left out so that equal identities with an unknown pid hash alike.
        return Arrays.hashCode(new Object[]{packageName, uid});
    }
}
