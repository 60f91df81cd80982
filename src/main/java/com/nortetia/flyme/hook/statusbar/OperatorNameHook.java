/*
 * Customizes the SystemUI carrier label through Xposed hooks on the network controller, the
 * per-SIM mobile and Wi-Fi signal controllers and the class that merges the two SIM names.
 * Settings are read from prefs once in applyHook and then kept current by a ShareManager listener,
 * which is registered when the network controller is constructed and calls refreshCarrierLabel
 * after any change. The getLabel hook swaps each SIM's label for a custom name or the hidden
 * marker and can append a network-type suffix. The mergeNetWorkNames hook then strips marker
 * segments and hands the text to StatusBarHook.barHandler. Wi-Fi notifications update wifiActive,
 * and the SignalListener callbacks fill simSubscriptionStates; the data-only suffix mode reads
 * both.
 */
package com.nortetia.flyme.hook.statusbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.telephony.SubscriptionInfo;
import android.util.SparseIntArray;

import com.nortetia.flyme.common.utils.DrawableFolders;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.hook.systemui.HookLoader;
import com.nortetia.flyme.xposed.HookEntrance;
import com.nortetia.remote.tools.policy.ShareManager;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import static com.nortetia.flyme.common.utils.ConstUtils.*;

public class OperatorNameHook implements SignalClusterHook.SignalListener, HookEntrance.HookHandler {

    /**
     * These nested class names are resolved with lpparam.classLoader inside applyHook, so changing
     * them changes which SystemUI classes get hooked.
     */
    public static String NETWORK_NAME_CLASS = "com.flyme.systemui.statusbar.ext.FlymeStatusBarPluginImpl.FlymeNetWorkName";
    public static String MOBILE_CONTROLLER_CLASS = "com.android.systemui.statusbar.policy.NetworkControllerImpl.MobileSignalController";
    public static String WIFI_CONTROLLER_CLASS = "com.android.systemui.statusbar.policy.NetworkControllerImpl.WifiSignalController";

    private ShareManager.ConfigListener shareListener;
    private boolean replaceOperatorName = false;
    private String customFirstOperatorName = null;
    private String customSecondOperatorName = null;
    private String customOperatorSeparator = null;
    private boolean addOperatorType = false;
    private boolean addOnlyForData = false;
    private boolean hideSim1Operator = false;
    private boolean hideSim2Operator = false;
    private boolean showTwoG = false;
    /**
     * getLabel returns this marker for a hidden SIM, and the mergeNetWorkNames after-hook looks
     * for it joined to the separator at either end of the merged text, so both places must use the
     * same value.
     */
    private String hiddenMarker = "@+$";

    /**
     * Set by the constructor hook and null until then, which is why every refreshCarrierLabel call
     * first checks it.
     */
    private Object networkController;
    /**
     * Written by the Wi-Fi notifyListeners before-hook and read by the getLabel after-hook when
     * deciding whether the data-only suffix applies.
     */
    private boolean wifiActive;
    /**
     * Maps a subscription id to 1 (enabled) or 0 (disabled); getLabel reads a missing id as 0, so
     * it counts as disabled.
     */
    private SparseIntArray simSubscriptionStates = new SparseIntArray();

    @Override
    public void onSubsChanged() {
        // After a subscription change the old ids may be stale; clearing makes every SIM read as
        // disabled until a new signal event arrives.
        simSubscriptionStates.clear();
    }

    @Override
    public String getTargetName() {
        return HookLoader.systemUiPolicyPrefix + "NetworkControllerImpl";
    }

    @Override
    public void onSignalStateChanged(int subscriptionId, boolean enabled) {
        simSubscriptionStates.put(subscriptionId, enabled ? 1 : 0);
    }

    @Override
    public void applyHook(Class<?> cls, XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources resources) {
        // These are the starting values only; the ShareManager listener overwrites them while
        // SystemUI runs.
        replaceOperatorName = prefs.getBoolean(SB_REPLACE_OPERATOR_NAME, false);
        customFirstOperatorName = prefs.getString(SB_CUSTOM_FIRST_OPERATOR_NAME, null);
        customSecondOperatorName = prefs.getString(SB_CUSTOM_SECOND_OPERATOR_NAME, null);
        customOperatorSeparator = prefs.getString(SB_CUSTOM_OPERATOR_SEPARATOR, null);
        addOperatorType = prefs.getBoolean(SB_OPERATOR_NAME_ADD_TYPE, false);
        addOnlyForData = prefs.getBoolean(SB_OPERATOR_NAME_ADD_ONLY_DATA, false);
        hideSim1Operator = prefs.getBoolean(SB_HIDE_SIM1_OPERATOR_NAME, false);
        hideSim2Operator = prefs.getBoolean(SB_HIDE_SIM2_OPERATOR_NAME, false);
        showTwoG = prefs.getBoolean(SB_OPERATOR_NAME_SHOW_TWO_G, false);

        // Every constructor is hooked, so each new controller instance replaces networkController
        // and registers another listener.
        XposedBridge.hookAllConstructors(cls, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                Context context = (Context) XposedHelpers.getObjectField(param.thisObject, "mContext");
                networkController = param.thisObject;
                shareListener = new ShareManager.ConfigListener() {
                    @Override
                    public void onConfigChanged(Context context, String key, String value) {
                        boolean changed = false;
                        // Values arrive as strings, with "1" meaning true and anything else,
                        // including null, meaning false. Each check sets changed only when the new
                        // value differs, so an unchanged setting triggers no refresh.
                        if (SB_HIDE_SIM1_OPERATOR_NAME.equals(key) && hideSim1Operator != "1".equals(value)) {
                            hideSim1Operator = "1".equals(value);
                            changed = true;
                        }
                        if (SB_HIDE_SIM2_OPERATOR_NAME.equals(key) && hideSim2Operator != "1".equals(value)) {
                            hideSim2Operator = "1".equals(value);
                            changed = true;
                        }
                        if (SB_OPERATOR_NAME_ADD_TYPE.equals(key) && addOperatorType != "1".equals(value)) {
                            addOperatorType = "1".equals(value);
                            changed = true;
                        }
                        if (SB_OPERATOR_NAME_ADD_ONLY_DATA.equals(key) && addOnlyForData != "1".equals(value)) {
                            addOnlyForData = "1".equals(value);
                            changed = true;
                        }
                        if (SB_REPLACE_OPERATOR_NAME.equals(key) && replaceOperatorName != "1".equals(value)) {
                            replaceOperatorName = "1".equals(value);
                            changed = true;
                        }
                        // The string settings are compared with StringUtils.isEqual and stored
                        // exactly as received, including null.
                        if (SB_CUSTOM_FIRST_OPERATOR_NAME.equals(key) && !StringUtils.isEqual(customFirstOperatorName, value)) {
                            customFirstOperatorName = value;
                            changed = true;
                        }
                        if (SB_CUSTOM_SECOND_OPERATOR_NAME.equals(key) && !StringUtils.isEqual(customSecondOperatorName, value)) {
                            customSecondOperatorName = value;
                            changed = true;
                        }
                        if (SB_CUSTOM_OPERATOR_SEPARATOR.equals(key) && !StringUtils.isEqual(customOperatorSeparator, value)) {
                            customOperatorSeparator = value;
                            changed = true;
                        }
                        if (SB_OPERATOR_NAME_SHOW_TWO_G.equals(key) && showTwoG != "1".equals(value)) {
                            showTwoG = "1".equals(value);
                            changed = true;
                        }
                        // refreshCarrierLabel rebuilds the label, and that runs the getLabel and
                        // mergeNetWorkNames hooks again with the new settings.
                        if (changed && networkController != null) {
                            XposedHelpers.callMethod(networkController, "refreshCarrierLabel");
                        }
                    }
                };
                ShareManager.getInstance(context).register(shareListener);
            }
        });

        Class<?> networkNameClass = XposedHelpers.findClass(NETWORK_NAME_CLASS, lpparam.classLoader);
        XposedBridge.hookAllMethods(networkNameClass, "mergeNetWorkNames", new XC_MethodHook() {

            @Override
            protected void beforeHookedMethod(MethodHookParam param) {
                // args[1] is the separator. This before-hook runs before the after-hook reads
                // args[1], so marker stripping looks for the custom separator the merge actually
                // used.
                if (replaceOperatorName && customOperatorSeparator != null && customOperatorSeparator.length() > 0) {
                    param.args[1] = customOperatorSeparator;
                }
            }

            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                String resultText = (String) param.getResult();
                // Worked example: with separator " | " and SIM 1 hidden, a merged "@+$ | B" starts
                // with "@+$ | ", so its first 6 characters are cut and "B" remains.
                if (hideSim1Operator || hideSim2Operator) {
                    if (resultText == null) {
                        resultText = "";
                    }
                    if (resultText.length() > 0) {
                        String separator = (String) param.args[1];
                        // With both SIMs hidden, the label is emptied whatever the merge produced.
                        if (hideSim1Operator && hideSim2Operator) {
                            resultText = "";
                        } else if (((Object[]) param.args[0]).length > 1) {
                            if (hideSim1Operator && resultText.startsWith(hiddenMarker + separator)) {
                                resultText = resultText.substring((hiddenMarker + separator).length());
                            }
                            if (hideSim2Operator && resultText.endsWith(separator + hiddenMarker)) {
                                resultText = resultText.substring(0, resultText.length() - (separator + hiddenMarker).length());
                            }
                        } else {
                            // With a single name there is no separator next to the marker, so
                            // every occurrence of the marker is simply removed.
                            resultText = resultText.replace(hiddenMarker, "");
                        }
                    }
                    // The result is replaced only when hiding is on; otherwise the merged text
                    // passes through unchanged, but barHandler below still receives it.
                    param.setResult(resultText);
                }
                if (StatusBarHook.barHandler != null) {
                    StatusBarHook.barHandler.setOperatorName(resultText);
                }
            }
        });
        // After the original method runs in airplane mode, barHandler is given the SystemUI string
        // resource "carrier_airplane_mode" instead of an operator name.
        XposedHelpers.findAndHookMethod(cls, "refreshCarrierLabelMz", new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                boolean airplaneMode = XposedHelpers.getBooleanField(param.thisObject, "mAirplaneMode");
                if (airplaneMode) {
                    Context context = (Context) XposedHelpers.getObjectField(param.thisObject, "mContext");
                    Resources res = context.getResources();
                    String airplaneModeText = DrawableFolders.getStringResource(res, context.getPackageName(), "carrier_airplane_mode");
                    if (StatusBarHook.barHandler != null) {
                        StatusBarHook.barHandler.setOperatorName(airplaneModeText);
                    }
                }
            }
        });
        Class<?> mobileSignalControllerClass = XposedHelpers.findClass(MOBILE_CONTROLLER_CLASS, lpparam.classLoader);
        XposedHelpers.findAndHookMethod(mobileSignalControllerClass, "getLabel", new XC_MethodHook() {

            @Override
            protected void beforeHookedMethod(MethodHookParam param) {
                if (replaceOperatorName) {
                    // Slot index 1 is treated as the second SIM, and any other slot as the first.
                    int simIndex = ((SubscriptionInfo) XposedHelpers.getObjectField(param.thisObject, "mSubscriptionInfo")).getSimSlotIndex();
                    String operatorName = simIndex == 1 ? customSecondOperatorName : customFirstOperatorName;

                    // Setting a result in a before-hook skips the original getLabel, so a hidden
                    // SIM yields just the marker. This check is reached only while
                    // replaceOperatorName is on.
                    if (simIndex == 1 ? hideSim2Operator : hideSim1Operator) {
                        param.setResult(hiddenMarker);
                    } else if (StringUtils.isNotEmpty(operatorName)) {
                        Object networkState = XposedHelpers.getObjectField(param.thisObject, "mCurrentState");
                        boolean connected = XposedHelpers.getBooleanField(networkState, "connected");
                        boolean airplaneMode = XposedHelpers.getBooleanField(networkState, "airplaneMode");
                        // The custom name is used only while connected and not in airplane mode;
                        // otherwise the original getLabel runs and its label stays.
                        if (connected && !airplaneMode) {
                            param.setResult(operatorName);
                        }
                    }
                }
            }

            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                // Xposed still runs this after-hook when the before-hook has set a result, so the
                // suffix is also appended to a custom name.
                if (addOperatorType) {
                    SubscriptionInfo subscriptionInfo = (SubscriptionInfo) XposedHelpers.getObjectField(param.thisObject, "mSubscriptionInfo");
                    int subscriptionId = subscriptionInfo.getSubscriptionId();
                    int simIndex = subscriptionInfo.getSimSlotIndex();
                    // Hidden SIMs get no suffix, so their label stays exactly the marker that
                    // mergeNetWorkNames strips.
                    if (simIndex == 1 ? hideSim2Operator : hideSim1Operator) {
                        return;
                    }
                    boolean simEnabled = simSubscriptionStates.get(subscriptionId, 0) == 1;
                    // wifiActive holds the Wi-Fi state. While Wi-Fi is connected, the "only for
                    // data" mode shows no suffix.
                    boolean canModify = simEnabled && !wifiActive;
                    // canModify additionally requires mobile data to be enabled. If that
                    // reflective call fails, the error is logged and canModify keeps its earlier
                    // value.
                    try {
                        if (networkController != null) {
                            Object mobileDataController = XposedHelpers.callMethod(networkController, "getMobileDataController");
                            canModify = canModify && (boolean) XposedHelpers.callMethod(mobileDataController, "isMobileDataEnabled");
                        }
                    } catch (Throwable e) {
                        XposedBridge.log(e.getMessage());
                        e.printStackTrace();
                    }
                    // When data-only mode is off, the suffix is added whether or not canModify
                    // holds.
                    if (addOnlyForData && !canModify) {
                        return;
                    }
                    // "4G_PLUS" is tested before "4G" because contains("4G") also matches it; for
                    // example, "4G_PLUS" yields "4G+". A type matching none of the three gets "2G"
                    // only when showTwoG is set.
                    Object networkTypeControl = XposedHelpers.getObjectField(param.thisObject, "mNetworkType");
                    if (networkTypeControl != null) {
                        String networkType = networkTypeControl.toString();
                        if (networkType.contains("3G")) {
                            param.setResult(String.valueOf(param.getResult()) + "3G");
                        } else if (networkType.contains("4G_PLUS")) {
                            param.setResult(String.valueOf(param.getResult()) + "4G+");
                        } else if (networkType.contains("4G")) {
                            param.setResult(String.valueOf(param.getResult()) + "4G");
                        } else if (showTwoG) {
                            param.setResult(String.valueOf(param.getResult()) + "2G");
                        }
                    }
                }
            }
        });
        Class<?> wifiSignalControllerClass = XposedHelpers.findClass(WIFI_CONTROLLER_CLASS, lpparam.classLoader);
        // Each Wi-Fi state notification recomputes wifiActive as enabled and connected, then
        // refreshes the carrier label so the data-only suffix follows Wi-Fi.
        XposedHelpers.findAndHookMethod(wifiSignalControllerClass, "notifyListeners", new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) {
                Object networkState = XposedHelpers.getObjectField(param.thisObject, "mCurrentState");
                boolean wifiAvailable = XposedHelpers.getBooleanField(networkState, "enabled");
                boolean wifiConnected = XposedHelpers.getBooleanField(networkState, "connected");
                wifiActive = wifiAvailable && wifiConnected;
                if (networkController != null) {
                    XposedHelpers.callMethod(networkController, "refreshCarrierLabel");
                }
            }
        });
    }
}
