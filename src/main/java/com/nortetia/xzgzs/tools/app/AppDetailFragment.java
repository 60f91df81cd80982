/*
 * Builds the preference screen for one app. Once a package name is set, initPreferences points the
 * preference manager at that package's own preferences file, inflates the size layout and fills in
 * defaults, icons and dependent lists. The logo comes from a custom icon file when that file
 * decodes, and from the installed package otherwise. The background preview is loaded from a file.
 * With a null package name, initPreferences adds no preferences at all.
 */
package com.nortetia.xzgzs.tools.app;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.DisplayUtils;
import com.nortetia.flyme.common.utils.DrawableUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.xzgzs.tools.controls.IconPreference;

import java.io.File;

public class AppDetailFragment extends AppBaseFragment {

    private String title;
    /**
     * Set through the overriding setPackageName below; this field, not the base class's private
     * one, is what initPreferences reads.
     */
    private String packageName;
    private boolean systemApp = false;

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected void initPreferences() {
        if (packageName != null) {
            // Each package gets its own file, named as package plus the shared suffix, so two
            // apps' settings never share keys. This must happen before addPreferencesFromResource
            // so the inflated preferences bind to that file.
            getPreferenceManager().setSharedPreferencesName(
                    packageName + ConstUtils.DEF_PREFERENCES);
            addPreferencesFromResource(R.xml.pref_size);

            // The title from setTitle is the default text; if setTitle was never called the
            // default is null.
            initEditTextPreferenceWithDefault(R.string.pref_key_app_size, title);

            initColorPickerWithDefault(R.string.pref_key_app_size_color, null);

            initColorPickerWithDefault(R.string.pref_key_app_size_border_color, null);

            // The default border width is turned into a string by concatenating it with an empty
            // string.
            initEditTextPreferenceWithDefault(R.string.pref_key_size_border_width, ""
                    + DisplayUtils.getDefaultBorderWidth(getActivity()));

            initListPreferenceWithDependents(R.string.pref_key_size_edge_mask, "0", "-1");

            IconPreference prefLogo = (IconPreference) findPreference(getResources().getString(
                    R.string.pref_key_img_logo));
            prefLogo.setSummary(packageName);
            try {
                File iconFile = FileUtils.getIconFile(packageName);
                Drawable iconD = null;
                // A missing icon file leaves iconD null, so the installed icon is used instead.
                if (iconFile.exists()) {
                    Bitmap logo = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
                    // A file that does not decode falls back to the installed icon.
                    iconD = logo == null ? null : new BitmapDrawable(getResources(), logo);
                }
                prefLogo.setIcon(iconD == null
                        ? getActivity().getPackageManager().getApplicationIcon(packageName)
                        : iconD);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package is not installed, getApplicationIcon throws and the logo keeps
                // the icon it already had.
                e.printStackTrace();
            }

            IconPreference bgImg = (IconPreference) findPreference(getResources().getString(
                    R.string.pref_key_bg_img));
            // Any Throwable while loading the background image is logged and leaves the preview
            // unchanged, so the remaining preferences are still set up.
            try {
                bgImg.setIcon(DrawableUtils.loadDrawableFromFile(
                        FileUtils.getBackgroundImage(packageName, true, true), getResources()));
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Each color picker is initialised first and handed to the list preference as its
            // dependent.
            initListPreferenceWithDependents(R.string.pref_key_main_bk_type, "0", "-1",
                    initColorPicker(R.string.pref_key_gradient_start_color));
            initListPreferenceWithDependents(R.string.pref_key_bk_img_mask, "0", "-1",
                    initColorPicker(R.string.pref_key_bk_img_mask_color));
            initEditTextPreference(R.string.pref_key_blur_radius);
        }
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

}
