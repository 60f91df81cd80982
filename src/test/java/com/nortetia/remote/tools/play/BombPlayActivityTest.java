/*
 * Drives the licence purchase screen, opened through the start screen's entry, with
 * AliPlayActivityTest's sign-in and licence-check helpers. A refused licence answer must leave the
 * pay button disabled and nothing stored. A payment reported through LicenseManager must be stored
 * in a file and in a system setting, and five taps on About must not clear it. The menu must start
 * an install intent for a copy of an asset and an uninstall intent. The paid test calls
 * BP.setPaidForTest(true) and resets that and the licence in finally, so later tests start unpaid
 * and unlicensed.
 */
package com.nortetia.remote.tools.play;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.nortetia.flyme.common.utils.DesCipher;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.xzgzs.tools.LoopbackApplication;
import com.nortetia.xzgzs.tools.R;

import c.b.BP;
import c.b.PListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static com.nortetia.xzgzs.tools.LoopbackApplication.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BombPlayActivityTest {

    /** The licence answer is refused: pay is off, WeChat hidden by the config, and nothing is stored. */
    @Test
    public void refusedLicenceKeepsPayOff() throws Exception {
        AliPlayActivityTest.signIn();
        Activity pay = LoopbackApplication.openEntry("购买授权");
        // The answer arrives after setup, so this polls the main looper until the button turns
        // disabled; await fails after 400 steps if it never does.
        await(() -> !pay.findViewById(R.id.payAli).isEnabled());
        // ShadowToast reports only the most recent toast, so any toast shown after the refusal
        // would replace this one.
        assertEquals("请先登录魅族账号", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, pay.findViewById(R.id.payWeixin).getVisibility());
        assertFalse(AliPlayActivityTest.storedAsLicensed(pay));
    }

    /** A payment that the test's own call makes succeed is stored, order included, in all three places; About's taps keep it. */
    @Test
    public void aPaidOrderIsStored() throws Exception {
        AliPlayActivityTest.signIn();
        Activity pay = LoopbackApplication.openEntry("购买授权");
        // Built on the pay activity's context, the same one the storedAsLicensed checks use, and
        // kept for the resetLicense call in finally.
        LicenseManager license = new LicenseManager(pay);
        // Undone in finally, so it cannot reach later tests even when an assertion fails.
        BP.setPaidForTest(true);
        try {
            BP.pay("app", "tester@860000000000001", 5.0F, true, new PListener() {
                public void unknow() {}
                // Only the success callback records anything; the other callbacks are empty, so a
                // failed payment shows up as the assertions below failing.
                public void succeed() { license.reportPayment("order-7", 5.0F, false, true); }
                public void orderId(String orderId) {}
                public void fail(int code, String reason) {}
            });
            // Checked as soon as pay returns, so this relies on the success callback having run by
            // then.
            assertTrue(AliPlayActivityTest.storedAsLicensed(pay));
            // The file name tester.dat matches the part of the id passed to pay before the @.
            String stored = new String(Files.readAllBytes(new File(FileUtils.getExternalAppDir("files", false), "tester.dat").toPath()));
            Field salt = LicenseManager.class.getDeclaredField("salt");
            salt.setAccessible(true);
            // salt is private, so it is read by reflection; the decrypted record splits on | and
            // must hold the order id in its third field, index 2.
            assertEquals("order-7", new DesCipher((String) salt.get(license)).decrypt(stored).split("\\|")[2]);
            Field key = LicenseManager.class.getDeclaredField("licenseKey");
            key.setAccessible(true);
            // The setting under the private licenseKey name must hold the same encrypted text as
            // the file.
            assertEquals(stored, Settings.System.getString(pay.getContentResolver(), (String) key.get(license)));

            // About's five taps reset it only for the account that passes the check: none here.
            Activity about = LoopbackApplication.openEntry("关于");
            // Each pass sends a down and then an up 50 ms later at the same point, so five passes
            // make five taps.
            for (int i = 0; i < 5; i++) {
                about.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
                about.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
            }
            Field taps = about.getClass().getDeclaredField("tapCount");
            taps.setAccessible(true);
            // A count of 5 shows every tap landed, so the licence surviving below comes from the
            // account check, not from missed taps.
            assertEquals(5, taps.getInt(about));
            assertTrue(AliPlayActivityTest.storedAsLicensed(pay));
        } finally {
            BP.setPaidForTest(false);
            // The stored prefs outlive the test.
            license.resetLicense();
        }
    }

    /** The menu installs the bundled plugin (assets/bp.db as BmobPlugin.apk) and uninstalls it. */
    @Test
    public void menuInstallsAndUninstallsThePlugin() throws Exception {
        Activity pay = LoopbackApplication.openEntry("购买授权");
        shadowOf(pay).clickMenuItem(R.id.action_install);
        // getNextStartedActivity consumes the intent, so the one read after the unload click is
        // the uninstall intent, not this one.
        Intent install = shadowOf(pay).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("BmobPlugin.apk", new File(install.getData().getPath()).getName());
        // The file handed to the installer must be a byte-for-byte copy of the asset bp.db.
        assertArrayEquals(pay.getAssets().open("bp.db").readAllBytes(),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        shadowOf(pay).clickMenuItem(R.id.action_unload);
        Intent uninstall = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.bmob.app.sport", uninstall.getDataString());
    }
}
