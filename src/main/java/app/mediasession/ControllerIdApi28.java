/*
 * Builds the base identity either from a platform RemoteUserInfo record or from a raw package
 * name, pid and uid.
 */
package app.mediasession;

import android.media.session.MediaSessionManager;

/**
 * Controller identity for API 28 and above.
 */
public final class ControllerIdApi28 extends ControllerIdBase {

    public ControllerIdApi28(MediaSessionManager.RemoteUserInfo userInfo) {
        // Copies package, pid and uid out of the platform record.
        super(userInfo.getPackageName(), userInfo.getPid(), userInfo.getUid());
    }

    public ControllerIdApi28(String packageName, int pid, int uid) {
        super(packageName, pid, uid);

        new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }
}
