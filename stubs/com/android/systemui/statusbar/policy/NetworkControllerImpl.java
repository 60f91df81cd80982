// Stand-in for SystemUI's NetworkControllerImpl (the host app can't run here): the controllers and
// states the operator-name hooks read. Carrier labels are merged by FlymeNetWorkName.
package com.android.systemui.statusbar.policy;

import android.content.Context;
import android.telephony.SubscriptionInfo;

public class NetworkControllerImpl {
    public Context mContext;
    public boolean mAirplaneMode;
    public MobileDataController mMobileDataController = new MobileDataController();

    public NetworkControllerImpl(Context context) {
        mContext = context;
    }

    public MobileDataController getMobileDataController() {
        return mMobileDataController;
    }

    public void refreshCarrierLabel() {
        refreshCarrierLabelMz();
    }

    /** Would show the merged label, which the hooks take from FlymeNetWorkName here. */
    public void refreshCarrierLabelMz() {
    }

    public static class MobileDataController {
        public boolean mEnabled = true;

        public boolean isMobileDataEnabled() {
            return mEnabled;
        }
    }

    public static class State {
        public boolean enabled;
        public boolean connected;
        public boolean airplaneMode;
    }

    public static class MobileSignalController {
        public SubscriptionInfo mSubscriptionInfo;
        public State mCurrentState = new State();
        /** The data network type, such as "4G". */
        public Object mNetworkType;
        public String mNetworkName;

        public MobileSignalController(SubscriptionInfo info, String networkName) {
            mSubscriptionInfo = info;
            mNetworkName = networkName;
        }

        public String getLabel() {
            return mNetworkName;
        }
    }

    public static class WifiSignalController {
        public State mCurrentState = new State();

        /** Would send the Wi-Fi state to the listeners, which aren't here. */
        public void notifyListeners() {
        }
    }
}
