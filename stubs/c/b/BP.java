package c.b;

import android.content.Context;

/**
 * Stand-in for the pay SDK (vendor jar, not served). No payment is ever taken: pay answers fail
 * unless a test has called setPaidForTest(true).
 */
public class BP {

    private static boolean paidForTest = false;

    public static void init(String appId) {
    }

    /**
     * 0: no pay plugin installed.
     */
    public static int getPluginVersion(Context context) {
        return 0;
    }

    public static String getPaySdkVersion() {
        return "stand-in";
    }

    public static void pay(String appId, String description, float amount, boolean isAlipay, PListener listener) {
        if (paidForTest) {
            listener.succeed();
        } else {
            listener.fail(-1, "payment is not available");
        }
    }

    /**
     * For tests only: true makes pay answer succeed.
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}
