/*
 * Configures the notification-center background image: BgSettingActivity drives the screen, and
 * this subclass supplies the image file, the preference key for the alpha value and the title
 * text.
 */
package com.nortetia.xzgzs.tools.notification;

import android.os.Bundle;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.xzgzs.R;
import com.nortetia.xzgzs.tools.base.BgSettingActivity;

import java.io.File;

public class BackgroundSettingActivity extends BgSettingActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        // The title is set ahead of super.onCreate, so it is in place before the base class does
        // its setup.
        setTitle(R.string.tools_notification_center_settings);
        super.onCreate(bundle);
    }

    @Override
    protected File getBackgroundFile(boolean isToCompress) {
        // isToCompress is passed through unchanged to FileUtils.getNotificationBackground.
        return FileUtils.getNotificationBackground(this, isToCompress);
    }

    @Override
    protected String getPreferenceKey() {
        return ConstUtils.NOTIFICATION_BACKGROUND_ALPHA;
    }

    protected String getTitleText() {
        return getResources().getString(R.string.global_settings_notification_center_bg);
    }

}
