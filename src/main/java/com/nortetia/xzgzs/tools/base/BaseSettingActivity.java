/*
 * Hosts a preference fragment supplied by the subclass and routes picker results back to the
 * preference that asked for them. onCreate redirects the preferences directory before building the
 * fragment. Icon results reach handleStreamResult as an input stream only if the pending
 * preference still belongs to the current fragment, and package results store the returned string
 * under that preference's key. A reset menu item, once confirmed, discards the fragment's
 * preferences and rebuilds it from the original creation bundle.
 */
package com.nortetia.xzgzs.tools.base;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.controls.IconPreference;
import com.nortetia.xzgzs.tools.controls.PackagePreference;
import com.nortetia.remote.tools.play.LicenseManager;

import java.io.File;
import java.io.InputStream;

public abstract class BaseSettingActivity extends BaseActivity implements LicenseManager.LicenseCallback {
    /**
     * The creation bundle is kept so reloadFragment can rebuild the fragment from the same input.
     */
    private Bundle savedState;

    protected BasePreferenceFragment preferenceFragment;

    /**
     * Does nothing before a fragment exists; otherwise it calls resetSharedPreferences(true) on
     * the old fragment, then swaps in a new one if the subclass returns one.
     */
    protected void reloadFragment() {
        if(preferenceFragment!=null) {
            preferenceFragment.resetSharedPreferences(true);
            preferenceFragment=createPreferenceFragment(savedState);
            if (preferenceFragment != null)
                getFragmentManager().beginTransaction().replace(android.R.id.content, preferenceFragment).commit();
        }
    }

    protected abstract BasePreferenceFragment createPreferenceFragment(Bundle savedInstanceState);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(resultCode==RESULT_OK){
            Uri uri;
            if(requestCode== IconPreference.REQUEST_CODE) {
                IconPreference pendingPreference= IconPreference.getPendingPreference();
                // The identity check ignores a result whose preference is no longer in the current
                // fragment, for example after a reset replaced the fragment.
                if(pendingPreference!=null && preferenceFragment.findPreference(pendingPreference.getKey())==pendingPreference){
                    try {
                        uri = intent.getData();
                        if (uri != null) {
                            ContentResolver cr = getContentResolver();
                            handleStreamResult(IconPreference.getPendingPreference(), intent,cr.openInputStream(uri));
                        }
                    } catch (Exception e) {
                        // Failures while opening or handling the stream are logged, and the result
                        // is dropped.
                        Log.e("Exception", e.getMessage(), e);
                    }
                }
            }

            if(requestCode==PackagePreference.requestCode){
                // The picker returns the preference key and the chosen value as extras; only
                // preferences implementing Refreshable are updated.
                String key = intent.getStringExtra("key");
                Preference pref=preferenceFragment.findPreference(key);
                if(pref instanceof BasePreferenceFragment.Refreshable){
                    String result = intent.getStringExtra("result");
                    onPreferenceResult((BasePreferenceFragment.Refreshable) pref, intent, result);
                }
            }

        }
        super.onActivityResult(requestCode,resultCode,intent);
    }

    /**
     * Writes the value before calling refresh, so the preference shows the new value.
     */
    protected void onPreferenceResult(BasePreferenceFragment.Refreshable pref, Intent intent, String result) {
        SharedPreferences.Editor editor = preferenceFragment.getPreferenceManager()
                .getSharedPreferences().edit();
        editor.putString(((Preference)pref).getKey(), result);
        editor.apply();
        pref.refresh();
    }

    /**
     * The default only refreshes the preference; subclasses override this to consume the stream.
     */
    protected void handleStreamResult(IconPreference pendingPreference, Intent data, InputStream is) {
        pendingPreference.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState=savedInstanceState;
        // Runs before the fragment is created, so the redirection is in place when the fragment's
        // preferences are read.
        FileUtils.redirectPrefsDir(this,getSettingsFolder());
        preferenceFragment=createPreferenceFragment(savedInstanceState);
        if(preferenceFragment!=null)
            getFragmentManager().beginTransaction().replace(android.R.id.content, preferenceFragment).commit();
    }

    protected File getSettingsFolder() {
        return FileUtils.getPrefsFile();
    }

    @Override
    public boolean onCreatePanelMenu(int id, Menu menu) {
        // Item id 1 is the reset action that onMenuItemSelected checks for.
        menu.add(0, 1, 0, R.string.action_reset_prompt);
        return super.onCreatePanelMenu(id, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if(item.getItemId()==1){
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setTitle(R.string.action_reset_prompt);
            builder.setMessage(R.string.question_reset);
            // Only OK triggers the reset; cancel just closes the dialog.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reloadFragment();
                }
            });
            builder.setNegativeButton(android.R.string.cancel,null);
            builder.show();
        }
        return super.onMenuItemSelected(featureId, item);
    }

}
