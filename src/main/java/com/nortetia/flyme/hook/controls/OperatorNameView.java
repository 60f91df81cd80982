/*
 * Shows the mobile operator name and, when enabled, draws a PNG icon in its place, sized to the
 * icon. Settings are read from preferences on the first attach and then kept current by a settings
 * listener. Each change reloads or retints the icon through refreshIcon and re-runs setText, which
 * decides for each text whether the icon is shown. The icon is skipped for the no-SIM, no-service
 * and airplane-mode texts, whose strings are loaded from resources into static fields shared by
 * all instances. onMeasure and onDraw test the same four-part condition, so size and drawing
 * switch together.
 */
package com.nortetia.flyme.hook.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.DrawableFolders;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.hook.systemui.PreferenceLoader;
import com.nortetia.remote.tools.policy.ShareManager;

import de.robv.android.xposed.XSharedPreferences;

import java.io.File;

public class OperatorNameView extends TextView {

    private Drawable icon;
    private boolean useIcon;
    private boolean useColorFilter;
    private boolean iconShown;
    private boolean replaceName;
    private ShareManager.ConfigListener settingListener;
    private XSharedPreferences prefs;

    /**
     * Fallback texts, replaced by loadCarrierStrings whenever the resources are found.
     */
    private static String noSimText = "无SIM卡";
    private static String noServiceText = "无服务";
    private static String airplaneText = "飞行模式";

    private String iconName;
    private File iconFile;
    /**
     * Modification time of the file the icon was last loaded from, where a different time on disk
     * triggers a reload.
     */
    private long iconModified;

    public OperatorNameView(Context context) {
        super(context);
    }

    public OperatorNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OperatorNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void refreshIcon() {
        if (replaceName && useIcon) {
            // The file name is the selected icon name plus ".png", so the default "operator" gives
            // "operator.png"; a missing file leaves the current icon unchanged.
            iconFile = FileUtils.getOperatorIcon(iconName + ".png");
            if (iconFile != null && iconFile.exists()) {
                if (iconFile.lastModified() != iconModified) {
                    loadIcon(useColorFilter);
                } else if (icon != null) {
                    if (useColorFilter) {
                        icon.setColorFilter(getTextColors().getDefaultColor(), PorterDuff.Mode.MULTIPLY);
                    } else {
                        icon.clearColorFilter();
                    }
                }
            }
        }
    }

    private void loadCarrierStrings() {
        String noSim = DrawableFolders.getStringResource(getResources(), ConstUtils.SYSTEM_UI_PACKAGE_NAME, "carrier_no_sim");
        // A null lookup keeps the previous value, so a failed lookup after a language change keeps
        // the older text.
        noSimText = noSim == null ? noSimText : noSim;
        String airplane = DrawableFolders.getStringResource(getResources(), ConstUtils.SYSTEM_UI_PACKAGE_NAME, "carrier_airplane_mode");
        airplaneText = airplane == null ? airplaneText : airplane;
        String noService = DrawableFolders.getStringResource(getResources(), "android", "lockscreen_carrier_default");
        noServiceText = noService == null ? noServiceText : noService;
    }

    private void loadIcon(boolean colorFilter) {
        if (iconFile.exists()) {
            try {
                // The time is stored before decoding, so a file that fails to decode is not tried
                // again until it changes on disk.
                iconModified = iconFile.lastModified();
                Bitmap bitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
                icon = new BitmapDrawable(getResources(), bitmap);
                if (colorFilter) {
                    // MULTIPLY tints the icon with the current default text color.
                    icon.setColorFilter(getTextColors().getDefaultColor(), PorterDuff.Mode.MULTIPLY);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        ShareManager.getInstance(getContext()).unregister(settingListener);
        settingListener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Setup runs once per view, because the listener stays set after the first attach and
        // later attaches skip this block.
        if (settingListener == null) {
            loadCarrierStrings();
            // prefs becomes non-null here, and setText checks it, so text set before this point,
            // such as during construction, never shows the icon.
            prefs = PreferenceLoader.getDefaultPreferences();
            useIcon = prefs.getBoolean(ConstUtils.SB_USE_ICON_OPERATOR, false);
            useColorFilter = prefs.getBoolean(ConstUtils.SB_OPERATOR_COLOR_FILTER, true);
            replaceName = prefs.getBoolean(ConstUtils.SB_REPLACE_OPERATOR_NAME, false);
            iconName = prefs.getString(ConstUtils.SB_SELECT_OPERATOR_ICON, "operator");
            // Runs before the listener exists, loading the icon from the stored settings.
            refreshIcon();
            settingListener = new ShareManager.ConfigListener() {
                @Override
                public void onConfigChanged(Context context, String key, String value) {
                    if (ConstUtils.SB_OPERATOR_COLOR_FILTER.equals(key)) {
                        useColorFilter = "1".equals(value);
                        refreshIcon();
                        // Re-running setText recomputes whether the icon is shown and requests a
                        // new layout.
                        refreshText();
                    } else if (ConstUtils.SB_REPLACE_OPERATOR_NAME.equals(key)) {
                        replaceName = "1".equals(value);
                        refreshIcon();
                        refreshText();
                    } else if (ConstUtils.SB_USE_ICON_OPERATOR.equals(key)) {
                        useIcon = "1".equals(value);
                        refreshIcon();
                        refreshText();
                    } else if (ConstUtils.SB_SELECT_OPERATOR_ICON.equals(key)) {
                        iconName = value;
                        refreshIcon();
                        refreshText();
                    }
                }
            };
            ShareManager.getInstance(getContext()).register(settingListener);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads the match strings so they follow a changed language.
        loadCarrierStrings();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (replaceName && iconShown && useIcon && icon != null) {
            // The icon is stretched over the whole canvas.
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (replaceName && iconShown && useIcon && icon != null) {
            // The measured size is the icon's intrinsic size, ignoring the parent's measure specs.
            setMeasuredDimension(icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    protected void refreshText() {
        // Passes the current text back through setText so the icon decision is made again with the
        // new settings.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The icon replaces the name only while a real operator name is shown
        iconShown = false;
        // For example, with the icon enabled, a text containing the airplane-mode string keeps
        // iconShown false, so the text is drawn.
        if (replaceName && useIcon && icon != null && text != null && prefs != null) {
            String currName = text.toString();
            if (!currName.contains(noSimText) && !currName.contains(noServiceText) && !currName.contains(airplaneText)) {
                iconShown = true;
            }
        }
        // Layout is requested because the measured size switches between the icon and the text.
        requestLayout();
        super.setText(text, type);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // Keeps the tint in step with the text color, though only this int overload is covered.
        if (icon != null && useColorFilter) {
            icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }
}
