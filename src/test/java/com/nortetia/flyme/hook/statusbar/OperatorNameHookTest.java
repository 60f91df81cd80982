/*
 * Tests the operator-name hooks across the network controller, the signal cluster and Flyme's name
 * merger. SIM1's label is replaced by a custom name and gains its data type once the cluster
 * reports mobile data. SIM2's label is hidden, so the merged name holds only SIM1's, and that
 * merged text is what the status bar's operator view shows. A live change then brings SIM2's name
 * back.
 */
package com.nortetia.flyme.hook.statusbar;

import android.telephony.SubscriptionInfo;

import com.android.systemui.statusbar.SignalClusterView;
import com.android.systemui.statusbar.policy.NetworkControllerImpl;
import com.flyme.systemui.statusbar.ext.FlymeStatusBarPluginImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static com.nortetia.flyme.common.utils.ConstUtils.*;
import static com.nortetia.flyme.hook.statusbar.StatusBarHooks.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OperatorNameHookTest {

    static NetworkControllerImpl.MobileSignalController sim(int id, int slot, String name) {
        // Builds a signal controller for a SIM with the given subscription id, slot and carrier
        // name. It is marked connected on a "4G" network, so the data-type suffix has a value to
        // show.
        SubscriptionInfo info = new SubscriptionInfo.Builder().setId(id).setSimSlotIndex(slot).build();
        NetworkControllerImpl.MobileSignalController sim = new NetworkControllerImpl.MobileSignalController(info, name);
        sim.mCurrentState.connected = true;
        sim.mNetworkType = "4G";
        return sim;
    }

    /**
     * SIM1 gets its custom name and, once the signal cluster reports it, its data type; hidden SIM2
     * drops out of the merged label, which reaches the status bar. A live change shows SIM2 again.
     */
    @Test
    public void customNamesTypesAndHiddenSim() throws Throwable {
        start(str(STATUS_BAR_OVERALL_LAYOUT, "-1") + str(STATUS_BAR_CLOCK_POSITION, "1") + bool(STATUS_BAR_SHOW_CARRIER_LABEL, true)
                + bool(SB_REPLACE_OPERATOR_NAME, true) + str(SB_CUSTOM_FIRST_OPERATOR_NAME, "Home") + bool(SB_HIDE_SIM2_OPERATOR_NAME, true)
                + bool(SB_OPERATOR_NAME_ADD_TYPE, true) + bool(SB_OPERATOR_NAME_ADD_ONLY_DATA, true));
        makeStatusBar();
        // Runs NetworkControllerImpl's constructor through XposedBridge.invoke, so the hook
        // callbacks on it run.
        call(NetworkControllerImpl.class, "new", systemUi());
        SignalClusterView cluster = new SignalClusterView(systemUi());
        NetworkControllerImpl.MobileSignalController sim1 = sim(1, 0, "CMCC"), sim2 = sim(2, 1, "CU");

        assertEquals("Home", call(sim1, "getLabel"));
        // The cluster reporting mobile data is what adds the type: before this call the label is
        // "Home", after it the label is "Home4G".
        call(cluster, "setMobileDataIndicators", true, 0, 0, 1);
        assertEquals("Home4G", call(sim1, "getLabel"));
        // SIM2's label comes from its hooked getLabel. Because SIM2 is hidden, merging with " | "
        // leaves only "Home4G", with no separator.
        String[] names = {"Home4G", (String) call(sim2, "getLabel")};
        assertEquals("Home4G", call(new FlymeStatusBarPluginImpl.FlymeNetWorkName(), "mergeNetWorkNames", names, " | "));
        assertEquals("Home4G", StatusBarHook.barHandler.getOperatorNameView().getText().toString());

        change(SB_HIDE_SIM2_OPERATOR_NAME, "0");
        assertEquals("CU", call(sim2, "getLabel"));
        // Clearing the subscription list removes the data-type suffix again, so SIM1's label
        // returns to plain "Home".
        call(cluster, "setSubs", Collections.emptyList());
        assertEquals("Home", call(sim1, "getLabel"));
    }
}
