/*
 * Single-choice list of launcher apps. The current choice arrives in the "result" extra, and a
 * click makes the clicked package the choice. The click can also save the package to the default
 * prefs under the "keyExt" key and sets it as the activity result together with the "key" extra.
 * The list is then redrawn so the check mark moves to the new row, and the activity stays open.
 */
package com.nortetia.xzgzs.tools.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetia.flyme.common.contacts.ContactAdapter;
import com.nortetia.flyme.common.utils.AppUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.common.adapter.ViewHolder;
import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.controls.SortListActivity;

import java.util.List;

public class AppSelectExActivity extends SortListActivity<AppItem> {
	private SharedPreferences prefs;

	private String keyName;
	private String selectedValue;
	private String prefKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getIntent().getStringExtra("title"));
		selectedValue = getIntent().getStringExtra("result");
		keyName = getIntent().getStringExtra("key");
		prefKey = getIntent().getStringExtra("keyExt");

		String title = getIntent().getDataString();
		prefs = FileUtils.getDefaultPrefs(this);
		// A non-empty data string replaces the title taken from the "title" extra.
		if (StringUtils.isNotEmpty(title)) {
			setTitle(title);
		}
	}

	@Override
	public ContactAdapter<AppItem> createAdapter(List<AppItem> items) {
		return new AppListAdapter(this, items, R.layout.item_app_select);
	}

	@Override
	protected List<AppItem> fetchItems() {
		return AppUtils.getLauncherApps(this, 0);
	}

	@Override
	protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
		AppItem item = (AppItem) getListView().getAdapter().getItem(position);
		selectedValue = item.getPackageName();

		// Without a "keyExt" extra nothing is saved, and the choice only goes back through the
		// result intent.
		if (prefKey != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(prefKey, selectedValue);
			editor.apply();
		}

		Intent intent = new Intent();
		intent.putExtra("key", keyName);
		intent.putExtra("result", selectedValue);
		// Each click replaces the result, so the caller receives the last package chosen before
		// the activity ends.
		setResult(RESULT_OK, intent);

		refreshAdapter();
	}

	public class AppListAdapter extends ContactAdapter<AppItem> {

		public AppListAdapter(Context context, List<AppItem> dataList, int layoutResId) {
			super(context, dataList, layoutResId);

		}

		@Override
		protected void bindItem(ViewHolder holder, AppItem item) {
			ImageView imgIcon = (ImageView) holder.findView(R.id.icon);
			TextView txtName = (TextView) holder.findView(R.id.name);
			ImageView imgChecked = (ImageView) holder.findView(R.id.check);
			imgChecked.setTag(item);
			// Only the row whose package equals selectedValue shows the check; when selectedValue
			// is null, no row does.
			if (item.getPackageName().equals(selectedValue)) {
				imgChecked.setVisibility(View.VISIBLE);
			} else {
				imgChecked.setVisibility(View.GONE);
			}
			TextView txtPackage = (TextView) holder.findView(R.id.text01);
			imgIcon.setImageDrawable(item.getIcon());
			txtName.setText(item.getAppName());
			txtPackage.setText(item.getPackageName());
			// System apps show their package name in red and others in black; both branches set a
			// color because rows are reused.
			if (item.isSystemApp()) {
				txtPackage.setTextColor(Color.RED);
			} else {
				txtPackage.setTextColor(Color.BLACK);
			}
		}

	}
}
