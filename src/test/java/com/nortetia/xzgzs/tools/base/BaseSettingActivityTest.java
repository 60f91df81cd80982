/*
 * Exercises two behaviours of the base settings activity through HideIconsActivity. The first is
 * an options-menu reset that only acts after a confirm dialog and then replaces the page fragment.
 * The second is PackagePreference, which starts the app picker for a result and stores the answer.
 * Each test starts the activity with its title carried as intent data, as the screen's entry does.
 */
package com.nortetia.xzgzs.tools.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.view.MenuItem;
import android.view.Window;
import android.widget.LinearLayout;

import com.nortetia.xzgzs.tools.OwnDataDir;
import com.nortetia.xzgzs.tools.app.AppSelectExActivity;
import com.nortetia.xzgzs.tools.controls.PackagePreference;
import com.nortetia.xzgzs.tools.statusbar.HideIconsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseSettingActivityTest {

    @Rule
    public final OwnDataDir ownDataDir = new OwnDataDir();

    private static HideIconsActivity open() {
        // As MainActivity's entry starts it: the title as data.
        Intent intent = new Intent().setData(Uri.parse("隐藏状态栏图标"));
        // setup() runs the lifecycle through resume, so the page fragment is attached before
        // page() looks it up.
        return Robolectric.buildActivity(HideIconsActivity.class, intent).setup().get();
    }

    private static PreferenceFragment page(HideIconsActivity activity) {
        // The fragment is looked up again on each call because the reset puts a new instance in
        // the content view.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The reset item clears the page's settings after the confirm, and the page is built again. */
    @Test
    public void resetItemResetsPageAfterConfirm() {
        HideIconsActivity activity = open();
        assertEquals("隐藏状态栏图标", activity.getTitle().toString());
        PreferenceFragment before = page(activity);
        PreferenceScreen screen = before.getPreferenceScreen();
        TwoStatePreference toggle = null;
        // The loop has no upper bound, so it needs at least one two-state preference on the page;
        // otherwise getPreference throws once the index runs past the end.
        for (int i = 0; toggle == null; i++) {
            if (screen.getPreference(i) instanceof TwoStatePreference)
                toggle = (TwoStatePreference) screen.getPreference(i);
        }
        // setChecked persists the value, which the next line reads back from the fragment's shared
        // preferences.
        toggle.setChecked(true);
        SharedPreferences prefs = before.getPreferenceManager().getSharedPreferences();
        assertTrue(prefs.getBoolean(toggle.getKey(), false));

        RoboMenu menu = new RoboMenu(activity);
        // The options menu is built by hand into a RoboMenu so the reset item can be found by its
        // id, 1.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem reset = menu.findItem(1);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, reset);
        // Selecting the item alone only shows the dialog; the stored value is still true until the
        // confirm.
        assertTrue(prefs.getBoolean(toggle.getKey(), false));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the confirm click posted before the stored value
        // and the fragment are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(prefs.getBoolean(toggle.getKey(), false));
        PreferenceFragment after = page(activity);
        // A different fragment instance shows the page was rebuilt, and its toggle reads the
        // cleared value.
        assertNotSame(before, after);
        assertFalse(((TwoStatePreference) after.findPreference(toggle.getKey())).isChecked());
    }

    /** The app picker gets the stored package as a String and its answer is stored under the key. */
    @Test
    public void packagePreferencePicksApp() {
        HideIconsActivity activity = open();
        PackagePreference pref = new PackagePreference(activity);
        pref.setKey("pref_test_package");
        // Adding the preference to the screen binds it to the page's shared preferences under the
        // test key.
        page(activity).getPreferenceScreen().addPreference(pref);
        pref.setText("com.old.app");
        // The preference starts the picker when the widget frame of a freshly built view is
        // clicked.
        pref.getView(null, new LinearLayout(activity)).findViewById(android.R.id.widget_frame).performClick();

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(AppSelectExActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The current value goes to the picker as a String in the "result" extra.
        assertEquals("com.old.app", picker.intent.getStringExtra("result"));
        // The reply names the preference by its "key" extra. Its "result", com.new.app, must then
        // show both in the preference text and in storage.
        shadow.receiveResult(picker.intent, HideIconsActivity.RESULT_OK,
                new Intent().putExtra("key", "pref_test_package").putExtra("result", "com.new.app"));
        assertEquals("com.new.app", pref.getText());
        assertEquals("com.new.app", pref.getSharedPreferences().getString("pref_test_package", null));
    }
}
