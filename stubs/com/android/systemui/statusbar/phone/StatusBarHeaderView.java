// Stand-in for SystemUI's StatusBarHeaderView (the host app can't run here): the quick-settings
// header with the time, date, carrier and settings button the hooks touch.
package com.android.systemui.statusbar.phone;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import static com.android.systemui.SystemUIContext.add;

public class StatusBarHeaderView extends RelativeLayout {
    public TextView mTime;
    public TextView mDateExpanded;
    public View mSettingsButton;
    public ActivityStarter mActivityStarter;

    public StatusBarHeaderView(Context context) {
        super(context);
        LinearLayout dateGroup = new LinearLayout(context);
        addView(dateGroup);
        mTime = add(dateGroup, new TextView(context), "time_view");
        mDateExpanded = add(dateGroup, new TextView(context), "date_expanded");
        FrameLayout carrierFrame = new FrameLayout(context);
        dateGroup.addView(carrierFrame);
        add(carrierFrame, new TextView(context), "header_carrier_label");
        mSettingsButton = add(this, new ImageView(context), "settings_button");
    }

    public void setActivityStarter(ActivityStarter activityStarter) {
        mActivityStarter = activityStarter;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void startSettingsActivity() {
        mActivityStarter.startActivity(new Intent(Settings.ACTION_SETTINGS), true);
    }
}
