// Stand-in for the StatusBarNotification of Flyme's framework (a device can't run here): it holds
// the fields that Flyme adds and AOSP lacks, the interception filter and the score.
package android.service.notification;

import android.app.Notification;
import android.os.Process;
import android.os.UserHandle;

public class FlymeStatusBarNotification extends StatusBarNotification {
    public Filter filter = new Filter();
    public int score;

    public FlymeStatusBarNotification(String pkg, int id, Notification notification) {
        super(pkg, pkg, id, null, Process.myUid(), 0, notification, UserHandle.CURRENT, null, 0);
    }

    /** Whether Flyme holds the notification back. */
    public static class Filter {
        public boolean intercept;
    }
}
