/*
 * Adds a recovery-reboot button to the power-menu dialog in the system framework, gated by the
 * RECOVERY_MODE preference. Each entry point, zygote init and loading of the android package,
 * resolves the dialog and circle-button classes under its own package path. It then loads the
 * color and label from module resources into fields and calls hookGlobalActionsDialog, which
 * depends on those fields being set first. After the dialog's onCreate, the hook builds the
 * button, inserts a spacer and the button into the panel, and adds fade animators to the dialog's
 * fade-in and fade-out sets.
 */
package com.nortetia.flyme.hook.notification;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortetia.flyme.R;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.DisplayUtils;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.util.ArrayList;
import java.util.List;

public class RecoveryModeHook implements HookEntrance.LoadPackageHook, HookEntrance.ZygoteInitHook {

    /**
     * Assigned by initHook or hookPackage before hookGlobalActionsDialog runs, and null until
     * then.
     */
    private Class<?> globalActionsDialogClass;
    private Class<?> circleButtonClass;
    private String recoveryLabel;
    private int recoveryButtonColor;


    @Override
    public boolean shouldHook(XC_LoadPackage.LoadPackageParam param, SharedPreferences prefs, Resources resources) {
        // Limits hookPackage to the framework process, whose package name is "android".
        return param.packageName.equals("android");
    }

    /**
     * Needs globalActionsDialogClass, circleButtonClass, recoveryLabel and recoveryButtonColor
     * already assigned. The callback reads the label and color each time a dialog is created.
     */
    protected void hookGlobalActionsDialog() {
        XposedHelpers.findAndHookMethod(globalActionsDialogClass, "onCreate", Bundle.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                Dialog dialog = (Dialog) param.thisObject;
                Resources resources = dialog.getContext().getResources();
                // The button is a 112 dp square, converted with the dialog's own resources.
                int buttonSize = DisplayUtils.dpToPx(resources, 112);
                ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
                // Walks a fixed child path: the content view's first child, then that view's first
                // child, which receives the spacer and button. The casts depend on this exact
                // layout shape.
                ViewGroup shutdownPanel = (ViewGroup) content.getChildAt(0);
                ViewGroup frameLayout = (ViewGroup) shutdownPanel.getChildAt(0);
                // Created reflectively with (context, null), the same as a view built without
                // attributes.
                TextView recoveryButton = (TextView) XposedHelpers.newInstance(circleButtonClass, dialog.getContext(), null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonSize, buttonSize);
                params.gravity = Gravity.CENTER;
                recoveryButton.setLayoutParams(params);
                recoveryButton.setTextSize(18);
                recoveryButton.setTextColor(Color.WHITE);
                recoveryButton.setBackground(null);
                recoveryButton.setText(recoveryLabel);
                recoveryButton.setGravity(Gravity.CENTER);
                // The background is cleared above before setCustomColor applies
                // recoveryButtonColor to the button.
                XposedHelpers.callMethod(recoveryButton, "setCustomColor", recoveryButtonColor);

                // The container's existing second child is shrunk to 48 dp. The same params object
                // is reused for a new blank view, so that spacer is also 48 dp and sits between
                // the old children and the recovery button.
                View view = frameLayout.getChildAt(1);

                int imgSize = DisplayUtils.dpToPx(resources, 48);
                params = new LinearLayout.LayoutParams(imgSize, imgSize);
                view.setLayoutParams(params);

                view = new View(dialog.getContext(), null);
                view.setLayoutParams(params);

                frameLayout.addView(view);
                frameLayout.addView(recoveryButton);

                recoveryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PowerManager pm = (PowerManager) v.getContext().getSystemService(Context.POWER_SERVICE);
                        // Calls PowerManager.reboot with the "recovery" reason. This call needs
                        // the REBOOT permission in the process that runs the dialog.
                        pm.reboot("recovery");
                    }
                });

                AnimatorSet mFadeInSet = (AnimatorSet) XposedHelpers.getObjectField(param.thisObject, "mFadeInSet");
                AnimatorSet mFadeOutSet = (AnimatorSet) XposedHelpers.getObjectField(param.thisObject, "mFadeOutSet");

                ObjectAnimator mButtonSFadeInAnimator = (ObjectAnimator) XposedHelpers.getObjectField(param.thisObject, "mButtonSFadeInAnimator");
                ObjectAnimator mButtonSFadeOutAnimator = (ObjectAnimator) XposedHelpers.getObjectField(param.thisObject, "mButtonSFadeOutAnimator");

                // The recovery fades copy their duration and interpolator from the dialog's
                // mButtonS animators, so the new button fades in step with that button. The
                // property name "Alpha" resolves to setAlpha.
                ObjectAnimator recoveryFadeInAnimator = ObjectAnimator.ofFloat(recoveryButton, "Alpha", 0, 1);
                recoveryFadeInAnimator.setDuration(mButtonSFadeInAnimator.getDuration());
                recoveryFadeInAnimator.setInterpolator(mButtonSFadeInAnimator.getInterpolator());

                ObjectAnimator recoveryFadeOutAnimator = ObjectAnimator.ofFloat(recoveryButton, "Alpha", 1, 0);
                recoveryFadeOutAnimator.setDuration(mButtonSFadeOutAnimator.getDuration());
                recoveryFadeOutAnimator.setInterpolator(mButtonSFadeOutAnimator.getInterpolator());

                String [] mFadeInSetItems = new String []{
                        "mContainerFadeInAnimator",
                        "mButtonRFadeInAnimator",
                        "mButtonSFadeInAnimator"
                };
                // The fade-in set is given the new fade together with the dialog's three existing
                // fade-in animators, fetched by field name, so all of them start together.
                List<Animator> animators = new ArrayList<Animator>();
                animators.add(recoveryFadeInAnimator);
                for (String item : mFadeInSetItems) {
                    Animator animator = (Animator) XposedHelpers.getObjectField(param.thisObject, item);
                    animators.add(animator);
                }
                mFadeInSet.playTogether(animators);

                String [] mFadeOutSetItems = new String []{
                        "mContainerFadeOutAnimator",
                        "mButtonRFadeOutAnimator",
                        "mButtonSFadeOutAnimator"
                };
                // The same is done for fade-out, with the new fade listed first.
                animators = new ArrayList<Animator>();
                animators.add(recoveryFadeOutAnimator);
                for (String item : mFadeOutSetItems) {
                    Animator animator = (Animator) XposedHelpers.getObjectField(param.thisObject, item);
                    animators.add(animator);
                }
                mFadeOutSet.playTogether(animators);
            }
        });

    }

    @Override
    public void initHook(IXposedHookZygoteInit.StartupParam param, SharedPreferences prefs, Resources resources) {
        // The zygote path finds the classes under the older policy.impl package with a null class
        // loader, which XposedHelpers treats as the boot class loader.
        if (prefs.getBoolean(ConstUtils.RECOVERY_MODE, false)) {
            recoveryButtonColor = resources.getColor(R.color.recovery_button);
            recoveryLabel = resources.getString(R.string.recovery_mode_label);
            globalActionsDialogClass = XposedHelpers.findClass("com.android.internal.policy.impl.MzGlobalActions$MzGlobalActionsDialog",
                    null);
            circleButtonClass = XposedHelpers.findClass("com.android.internal.policy.impl.MzCustomCircleButton",
                    null);
            hookGlobalActionsDialog();
        }
    }

    @Override
    public void hookPackage(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources resources) {
        // The package path does the same setup for classes under com.android.server.policy, loaded
        // through the android package's class loader.
        if (prefs.getBoolean(ConstUtils.RECOVERY_MODE, false)) {
            recoveryButtonColor = resources.getColor(R.color.recovery_button);
            recoveryLabel = resources.getString(R.string.recovery_mode_label);
            globalActionsDialogClass = XposedHelpers.findClass("com.android.server.policy.MzGlobalActions$MzGlobalActionsDialog",
                    lpparam.classLoader);

            circleButtonClass = XposedHelpers.findClass("com.android.server.policy.MzCustomCircleButton",
                    lpparam.classLoader);
            hookGlobalActionsDialog();
        }
    }
}
