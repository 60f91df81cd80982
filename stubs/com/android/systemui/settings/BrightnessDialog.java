// Stand-in for SystemUI's BrightnessDialog (the host app can't run here): the brightness slider
// activity, its panel with the dimmed - and + icons, and SystemUI's resources (ids by name, the
// volume_dialog_background drawable).
package com.android.systemui.settings;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.systemui.SystemUIContext;

import static com.android.systemui.SystemUIContext.add;

public class BrightnessDialog extends Activity {
    private Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setPadding(0, 10, 0, 0);
        LinearLayout panel = new LinearLayout(this);
        root.addView(panel);
        add(panel, new ImageView(this), "brightness_reduce").setAlpha(0.5f);
        add(panel, new ImageView(this), "brightness_increase").setAlpha(0.5f);
        setContentView(root);
    }

    @Override
    public Resources getResources() {
        if (resources == null) {
            Resources app = super.getResources();
            resources = new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
                @Override
                public int getIdentifier(String name, String defType, String defPackage) {
                    // volume_dialog_background: a dark rounded frame
                    if ("drawable".equals(defType)) return android.R.drawable.dialog_holo_dark_frame;
                    return SystemUIContext.id(name);
                }
            };
        }
        return resources;
    }
}
