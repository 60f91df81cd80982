package com.nortetia.flyme.hook.statusbar;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.nortetia.flyme.hook.systemui.HookLoader;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * Passes the SIM states that the network controller sends to the signal cluster on to a listener:
 * setSubs becomes onSubsChanged, and setMobileDataIndicators(visible, ..., subId) becomes
 * onSignalStateChanged(subId, visible).
 */
public class SignalClusterHook implements HookEntrance.HookHandler {

    public interface SignalListener {
        void onSubsChanged();

        void onSignalStateChanged(int subscriptionId, boolean enabled);
    }

    private SignalListener listener;

    public SignalClusterHook(SignalListener listener) {
        this.listener = listener;
    }

    @Override
    public String getTargetName() {
        return HookLoader.systemUiStatusbarPrefix + "SignalClusterView";
    }

    @Override
    public void applyHook(Class<?> cls, XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        XposedBridge.hookAllMethods(cls, "setSubs", new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) {
                listener.onSubsChanged();
            }
        });
        XposedBridge.hookAllMethods(cls, "setMobileDataIndicators", new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) {
                // The first argument says whether the SIM's signal is shown, the last one is its
                // subscription id.
                boolean visible = (Boolean) param.args[0];
                int subId = (Integer) param.args[param.args.length - 1];
                listener.onSignalStateChanged(subId, visible);
            }
        });
    }
}
