package com.nortetia.flyme.hook.callerid;

import android.app.Fragment;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.ContactUtils;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * 来电显示: on the in-call screen the contact's note shows as the number label and the caller's name
 * can be hidden; an incoming call can be left to its notification, without the full-screen call screen.
 */
public class CallerIdHook implements HookEntrance.LoadPackageHook {

    private static final String INCALLUI_PACKAGE = "com.android.incallui";

    @Override
    public boolean shouldHook(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        return INCALLUI_PACKAGE.equals(lpparam.packageName);
    }

    @Override
    public void hookPackage(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        final boolean showNote = prefs.getBoolean(ConstUtils.CALLER_SHOW_NOTE, false);
        final boolean hideName = prefs.getBoolean(ConstUtils.CALLER_HIDE_NAME, false);
        if (showNote || hideName) {
            Class<?> callCard = XposedHelpers.findClass(INCALLUI_PACKAGE + ".CallCardFragment", lpparam.classLoader);
            // setPrimary(number, name, nameIsNumber, label, ...): the argument count differs between versions.
            XposedBridge.hookAllMethods(callCard, "setPrimary", new XC_MethodHook() {
                @Override
                protected void beforeHookedMethod(MethodHookParam param) {
                    String number = (String) param.args[0];
                    // Without a contact the name holds the number and number is empty.
                    if (TextUtils.isEmpty(number)) return;
                    if (hideName) param.args[1] = null;
                    Context context = ((Fragment) param.thisObject).getActivity();
                    if (!showNote || context == null) return;
                    long rawContactId = ContactUtils.getRawContactIdByPhone(context, number);
                    if (rawContactId == 0) return;
                    String note = ContactUtils.getNoteByRawContactId(context, rawContactId);
                    if (!TextUtils.isEmpty(note)) param.args[3] = note;
                }
            });
        }
        if (prefs.getBoolean(ConstUtils.CALLER_ONLY_NOTIFICATION, false)) {
            // The call screen opens for an incoming call through its notification's full-screen intent.
            XposedHelpers.findAndHookMethod(Notification.Builder.class, "setFullScreenIntent",
                    PendingIntent.class, boolean.class, new XC_MethodHook() {
                        @Override
                        protected void beforeHookedMethod(MethodHookParam param) {
                            param.setResult(param.thisObject);
                        }
                    });
        }
    }
}
