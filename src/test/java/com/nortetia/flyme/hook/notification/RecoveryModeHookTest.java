/*
 * Checks that the module adds a recovery button to the system power menu. openPowerMenu clears the
 * hooks, loads the module, runs its zygote hook and its hooks for the "android" package, then
 * creates the menu dialog and calls its onCreate. recoveryButton walks the dialog's views to the
 * fifth child of the first row. The test checks the button's text, its colour, the size of the
 * fade-out set, and the reboot reason recorded after a click.
 */
package com.nortetia.flyme.hook.notification;

import android.animation.AnimatorSet;
import android.app.Application;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.server.policy.MzGlobalActions;
import com.nortetia.flyme.R;
import com.nortetia.flyme.xposed.HookEntranceTest;
import com.nortetia.flyme.xposed.StartXposedModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;

import static com.nortetia.flyme.common.utils.ConstUtils.RECOVERY_MODE;
import static com.nortetia.flyme.hook.statusbar.StatusBarHooks.*;
import static de.robv.android.xposed.XposedHelpers.getIntField;
import static de.robv.android.xposed.XposedHelpers.getObjectField;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecoveryModeHookTest {

    /** Starts the module on system_server and opens the power menu; the dialog. */
    public static MzGlobalActions.MzGlobalActionsDialog openPowerMenu() throws Throwable {
        // The hook list is cleared inside the helper, so every caller starts with no hooks from
        // earlier runs.
        XposedBridge.hooks.clear();
        Object module = StartXposedModule.loadModule();
        ((IXposedHookZygoteInit) module).initZygote(StartXposedModule.startupParam());
        // "android" is the package name under which system_server is loaded.
        StartXposedModule.loadPackage(module, "android");
        MzGlobalActions.MzGlobalActionsDialog dialog = new MzGlobalActions.MzGlobalActionsDialog(RuntimeEnvironment.getApplication());
        // The cast passes a single null argument, not a null varargs array.
        call(dialog, "onCreate", (Object) null);
        return dialog;
    }

    /** The fifth button of the power menu's row, where the hook adds recovery. */
    public static TextView recoveryButton(MzGlobalActions.MzGlobalActionsDialog dialog) {
        // The path is the content frame, then its first child, then that child's first child, then
        // index 4. A change to the dialog layout shifts it.
        ViewGroup panel = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return (TextView) ((ViewGroup) panel.getChildAt(0)).getChildAt(4);
    }

    /** The power menu gets a recovery button in the module's colour and words; it fades with the others and reboots to recovery. */
    @Test
    public void powerMenuGetsARecoveryButton() throws Throwable {
        HookEntranceTest.writePrefs(bool(RECOVERY_MODE, true));
        MzGlobalActions.MzGlobalActionsDialog dialog = openPowerMenu();

        Application app = RuntimeEnvironment.getApplication();
        TextView recovery = recoveryButton(dialog);
        assertEquals(app.getString(R.string.recovery_mode_label), recovery.getText().toString());
        assertEquals(app.getColor(R.color.recovery_button), getIntField(recovery, "mCustomColor"));
        // The fade-out set is expected to hold 4 animations with the recovery button included.
        assertEquals(4, ((AnimatorSet) getObjectField(dialog, "mFadeOutSet")).getChildAnimations().size());

        recovery.performClick();
        // Robolectric's PowerManager shadow records each reboot reason. Exactly one, "recovery",
        // must be recorded.
        assertEquals(Collections.singletonList("recovery"), shadowOf(app.getSystemService(PowerManager.class)).getRebootReasons());
    }
}
