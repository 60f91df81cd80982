/*
 * Shows apps in tabs, each with an on/off switch, and keeps the switch states in a
 * SharedPreferences file named by the launching intent's action. A stored 1 means on and any other
 * stored value means off; apps with no stored value use isDefaultSelected, which subclasses can
 * override.
 */
package com.nortetia.xzgzs.tools.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nortetia.flyme.common.contacts.ContactAdapter;
import com.nortetia.flyme.common.utils.FileUtils;

import java.util.List;

public class AppSelectActivity extends TabAppListActivity implements AppSwitchAdapter.OnAppToggleListener,
		com.nortetia.flyme.widget.ItemListFragment.AdapterProvider<AppItem> {
	private SharedPreferences prefs;

	protected com.nortetia.flyme.widget.AppPageFragment createTabFragment(int position) {
		// Calls super.createFragment rather than the overridden createFragment, which delegates
		// back here and would recurse.
		com.nortetia.flyme.widget.AppPageFragment fragment = (com.nortetia.flyme.widget.AppPageFragment) super.createFragment(position);
		fragment.setAdapterProvider(this);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String prefName = getIntent().getAction();
		String title = getIntent().getDataString();
		// Opened before super.onCreate so the prefs exist before any adapter is built.
		prefs = getSharedPreferences(prefName, FileUtils.modeFlags);

		super.onCreate(savedInstanceState);

		setTitle(title);
	}

	@Override
	protected Fragment createFragment(int position) {
		return createTabFragment(position);
	}

	@Override
	public ContactAdapter<AppItem> createAdapter(List<AppItem> items, int actionId) {
		for (AppItem item : items) {
			boolean isDefSelect = isDefaultSelected(item.getPackageName(), item.isSystemApp());
			// The tag is Integer 1 for on and null for off; with nothing saved and a default of
			// true, getInt returns 1, so the tag is 1.
			item.setTag(prefs.getInt(item.getPackageName(), isDefSelect ? 1 : 0) == 1 ? 1 : null);
		}
		return new AppSwitchAdapter(this, items, this, disableSwitchFocus());
	}

	@Override
	public void onAppToggled(AppItem item, boolean enabled) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(item.getPackageName(), enabled ? 1 : 0);
		editor.apply();
	}

	/**
	 * 判断应用是否默认选中
	 * @param packageName 应用包名
	 * @param systemApp 是否系统应用
	 * @return 默认全部选中
	 */
	protected boolean isDefaultSelected(String packageName, boolean systemApp) {
		return true;
	}

	/**
	 * 传给适配器的附加标志，默认不启用
	 */
	protected boolean disableSwitchFocus() {
		return false;
	}
}
