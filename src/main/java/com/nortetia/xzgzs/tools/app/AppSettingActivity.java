/*
 * Settings screen for one app, identified by the appName, packageName and isSysApp extras. It
 * hosts an AppDetailFragment set up with those values and uses the app's shared-prefs location as
 * its settings folder. It also offers a kill action in the action bar and saves images picked for
 * icon preferences, either as the app's custom icon or as its background image.
 */
package com.nortetia.xzgzs.tools.app;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.nortetia.flyme.common.utils.DrawableUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.RootShell;
import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.base.BasePreferenceFragment;
import com.nortetia.xzgzs.tools.base.BaseSettingActivity;
import com.nortetia.xzgzs.tools.controls.IconPreference;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AppSettingActivity extends BaseSettingActivity {

	private String appName;
	private String packageName;
	private boolean isSystemApp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate so the fields are already set if the base
		// class asks for the fragment or the settings folder during its own setup.
		Intent intent = getIntent();
		appName = intent.getStringExtra("appName");
		packageName = intent.getStringExtra("packageName");
		isSystemApp = intent.getBooleanExtra("isSysApp", false);

		super.onCreate(savedInstanceState);
		setTitle(appName);

		getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1000 is the id that onOptionsItemSelected checks for.
		MenuItem item = menu.add(1, 1000, 1, "kill");
		item.setIcon(R.drawable.ic_action_kill);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == 1000) {
			// The confirm button force-stops the package through the root shell and shows either a
			// success toast or the error message.
			new AlertDialog.Builder(this).setTitle(R.string.kill_dialog_title).setMessage(R.string.kill_dialog_content).setPositiveButton(android.R.string.yes, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						RootShell.forceStopApp(packageName);
						Toast.makeText(AppSettingActivity.this, R.string.kill_toast_sc, Toast.LENGTH_LONG).show();
					} catch (Throwable e) {
						Toast.makeText(AppSettingActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			}).setNegativeButton(android.R.string.no, null).show();

			try {
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				am.killBackgroundProcesses(packageName);
			} catch (Throwable e) {
				Toast.makeText(AppSettingActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		// Returns true for every item, whether or not it is the kill item.
		return true;
	}

	@Override
	protected BasePreferenceFragment createPreferenceFragment(Bundle savedInstanceState) {
		AppDetailFragment fragment = new AppDetailFragment();
		fragment.setPackageName(packageName);
		fragment.setTitle(appName);
		fragment.setSystemApp(isSystemApp);
		return fragment;
	}

	@Override
	protected File getSettingsFolder() {
		return FileUtils.getSharedPrefsFile(packageName);
	}

	@Override
	protected void handleStreamResult(IconPreference iconPref, Intent data, InputStream inputStream) {
		try {
			// The preference key picks the target: the custom-icon key writes the app's icon file,
			// and any other key is treated as the background image.
			if (iconPref.getKey().equals(getString(R.string.prefkey_myicon))) {
				File file = FileUtils.getIconFile(packageName);
				FileUtils.copyStreamToFile(inputStream, file);
				inputStream.close();

				iconPref.setIcon(DrawableUtils.loadDrawableFromFile(file, getResources()));
			} else {
				// The picture is written to the file from getBackgroundImage(packageName, false,
				// false); the file for (true, false) is deleted, and the file for (true, true) is
				// loaded as the preference icon.
				FileUtils.copyStreamToFile(inputStream, FileUtils.getBackgroundImage(packageName, false, false));
				inputStream.close();

				FileUtils.getBackgroundImage(packageName, true, false).delete();
				iconPref.setIcon(DrawableUtils.loadDrawableFromFile(FileUtils.getBackgroundImage(packageName, true, true), getResources()));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
