/*
 * Robolectric test that the status-bar hooks replace the lock screen's carrier label with an
 * OperatorNameView showing the operator picture instead of the carrier name. The view is measured
 * after each text or preference change. A width three times the height marks the picture, matching
 * the 60 by 20 PNG written first.
 */
package com.nortetia.flyme.hook.controls;

import android.view.View;

import com.android.systemui.statusbar.phone.KeyguardStatusBarView;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.hook.statusbar.StatusBarIconHookTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.nortetia.flyme.common.utils.ConstUtils.*;
import static com.nortetia.flyme.hook.statusbar.StatusBarHooks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class OperatorNameViewTest {

    /**
     * Measures with no size limit in either direction, so the view reports its natural size.
     */
    static void measure(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
    }

    /**
     * The lock-screen carrier becomes an operator view that shows the chosen operator picture in
     * place of a name, but not in place of the no-SIM text; a live change shows the name again.
     */
    @Test
    public void keyguardCarrierShowsOperatorIcon() throws Throwable {
        start(bool(SB_REPLACE_OPERATOR_NAME, true) + bool(SB_USE_ICON_OPERATOR, true));
        // The PNG is 60 by 20, the 3 to 1 ratio that the width checks below rely on.
        StatusBarIconHookTest.writePng(FileUtils.getOperatorIcon("operator.png"), 60, 20);
        KeyguardStatusBarView bar = new KeyguardStatusBarView(systemUi());
        call(bar, "onFinishInflate");
        // After onFinishInflate, the bar's carrier field holds the replacement view.
        OperatorNameView carrier = (OperatorNameView) bar.mCarrierLabel;
        // The same view is found under the carrier text's id, so it took the old view's place in
        // the layout.
        assertSame(carrier, view(bar, "keyguard_carrier_text"));
        attach(bar);

        carrier.setText("CMCC");
        measure(carrier);
        assertEquals(carrier.getMeasuredHeight() * 3, carrier.getMeasuredWidth());
        // The no-SIM text is drawn as text, so the width no longer matches the picture's ratio.
        carrier.setText("无SIM卡");
        measure(carrier);
        assertNotEquals(carrier.getMeasuredHeight() * 3, carrier.getMeasuredWidth());
        carrier.setText("CMCC");
        // Turning the icon switch off live makes the same name measure as text again.
        change(SB_USE_ICON_OPERATOR, "0");
        measure(carrier);
        assertNotEquals(carrier.getMeasuredHeight() * 3, carrier.getMeasuredWidth());
    }
}
