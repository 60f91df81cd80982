/*
 * Drives the pay screen through LoopbackApplication, which serves the update config locally.
 * signIn gives the device an IMEI and an account of type com.meizu.account, starts MainActivity,
 * and waits until UpdateChecker has a weixin_play entry. The first test then expects the licence
 * answer to be refused: the Alipay button turns off, a toast is shown, the WeChat button is gone
 * because of the config, and the payee account can still be copied. No licence token is stored.
 * The second test skips signIn and expects both pay buttons off at once, with an error toast.
 */
package com.nortetia.remote.tools.play;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.SignatureUtils;
import com.nortetia.remote.tools.policy.UpdateChecker;
import com.nortetia.xzgzs.tools.LoopbackApplication;
import com.nortetia.xzgzs.tools.MainActivity;
import com.nortetia.xzgzs.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.nortetia.xzgzs.tools.LoopbackApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The served config (content/flymetools-update) has weixin_play=0. No account here passes the Meizu account check. */
@RunWith(RobolectricTestRunner.class)
public class AliPlayActivityTest {

    /** A Meizu account and an IMEI on the device; the config read. */
    static void signIn() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted so that the app may read the device id set on the next line.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        // The account type is com.meizu.account, which is the type the pay screen looks for.
        shadowOf(AccountManager.get(app)).addAccount(new Account("tester", "com.meizu.account"));
        Robolectric.buildActivity(MainActivity.class).setup();
        // await polls until UpdateChecker holds a weixin_play entry, meaning the served config has
        // been read.
        await(() -> UpdateChecker.hasUrl("weixin_play"));
    }

    /**
     * A value stored under primaryToken in the module's preferences file marks the app as
     * licensed; null means it is not.
     */
    static boolean storedAsLicensed(Context context) {
        return context.getSharedPreferences(FileUtils.dataDirName + ConstUtils.DEF_PREFERENCES, FileUtils.modeFlags)
                .getString(SignatureUtils.primaryToken, null) != null;
    }

    /** The licence answer is refused: pay is off, WeChat hidden by the config; the payee account still copies. */
    @Test
    public void refusedLicenceKeepsPayOffAndCopiesThePayee() throws Exception {
        signIn();
        Activity pay = LoopbackApplication.openEntry("支付宝支付");
        // The licence answer arrives asynchronously, so the test waits for the button to be
        // disabled before checking the toast.
        await(() -> !pay.findViewById(R.id.button_alipay).isEnabled());
        assertEquals("请先登录魅族账号", ShadowToast.getTextOfLatestToast());
        // GONE, not just disabled: the served config sets weixin_play to 0.
        assertEquals(View.GONE, pay.findViewById(R.id.button_wxpay).getVisibility());
        pay.findViewById(R.id.button_alipay_copy).performClick();
        ClipboardManager clipboard = pay.getSystemService(ClipboardManager.class);
        // Copying the payee account does not depend on the licence state.
        assertEquals("payee@payment.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(storedAsLicensed(pay));
    }

    /** Without IMEI or account (as here by default) the pay buttons are off from the start. */
    @Test
    public void withoutAccountPayIsRefused() throws Exception {
        Activity pay = LoopbackApplication.openEntry("支付宝支付");
        // With no account or IMEI the buttons are already disabled when the activity opens, so no
        // waiting is needed.
        assertFalse(pay.findViewById(R.id.button_alipay).isEnabled());
        assertFalse(pay.findViewById(R.id.button_wxpay).isEnabled());
        assertTrue(ShadowToast.showedToast("无法打开支付宝"));
    }
}
