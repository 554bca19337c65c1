/*
 * Wraps a controller identity of package name, pid and uid in a delegate picked by platform level,
 * and routes equals and hashCode to that delegate, so two instances with equal delegates act as
 * the same map or set key. Both constructors reject a null or empty package name before building
 * the delegate.
 */
package app.mediasession;

import android.media.session.MediaSessionManager;
import android.os.Build;
import android.text.TextUtils;

/**
 * Identifies a remote controller by package name, pid and uid.
 */
public final class ControllerId {

    /**
     * Assigned by each constructor; equals and hashCode read it without a null check.
     */
    public ControllerIdBase delegate;

    public ControllerId(MediaSessionManager.RemoteUserInfo userInfo) {
        String packageName = userInfo.getPackageName();
        if (packageName == null) {
            throw new NullPointerException("package shouldn't be null");
        }
        // An empty string passes the null check above, so it is caught here with a different
        // exception type.
        if (TextUtils.isEmpty(packageName)) {
            throw new IllegalArgumentException("packageName should be nonempty");
        }

        // RemoteUserInfo only exists from API 28, so this constructor always builds the API 28
        // form.
        delegate = new ControllerIdApi28(userInfo);
    }

    public ControllerId(String packageName, int pid, int uid) {
        if (packageName == null) {
            throw new NullPointerException("package shouldn't be null");
        }
        if (TextUtils.isEmpty(packageName)) {
            throw new IllegalArgumentException("packageName should be nonempty");
        }

        final int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.P) {
            delegate = new ControllerIdApi28(packageName, pid, uid);
        } else {
            delegate = new ControllerIdBase(packageName, pid, uid);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ControllerId)) {
            return false;
        }
        return delegate.equals(((ControllerId) obj).delegate);
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }
}
