/*
 * Lists an app's string resources in two tabs, all strings and those with a replacement, and opens
 * StringReplaceActivity to edit one. The first load of tab 0 maps resource ids to names, either
 * from a cache file or by reading the target's R$string class and then its resources.arsc. It then
 * reads each current text through the target's Resources and stores the entries in entriesByName,
 * keyed by resource name. Replacement texts come from the "<package>_string_replace" prefs and are
 * updated in memory when the editor returns. Tab 1 only filters entriesByName, so it stays empty
 * until tab 0 has loaded.
 */
package com.nortetia.xzgzs.tools.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import arsc.core.ArscException;
import arsc.core.res.data.ResourceEntry;
import arsc.core.res.decoder.ArscDecoder;

import com.nortetia.flyme.common.contacts.ContactAdapter;
import com.nortetia.flyme.common.contacts.ContactItem;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.widget.ItemListFragment;
import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.base.TabBaseActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppStringListActivity extends TabBaseActivity implements ItemListFragment.ItemLoader<AppStringListActivity.StringItem>, ItemListFragment.ItemClickListener<AppStringListActivity.StringItem>, ItemListFragment.AdapterProvider<AppStringListActivity.StringItem> {
	/**
	 * Index 0 is all strings and index 1 is the replaced ones; loadItems branches on the same
	 * positions.
	 */
	private static String[] tabTitles = { "全部", "已替换" };
	/**
	 * Null until tab 0 first loads; after that it is reused and not rebuilt, even if parsing found
	 * nothing.
	 */
	private ArrayMap<String, StringItem> entriesByName;
	private String packageName;
	private SparseArray<ItemListFragment<StringItem>> fragmentsByPosition = new SparseArray<ItemListFragment<StringItem>>();

	private SharedPreferences replacePrefs;

	/**
	 * One string resource: resName is its resource name, oldValue the app's current text, and
	 * newValue the replacement, or null when none is saved.
	 */
	public static class StringItem extends ContactItem {
		public String resName;
		private String oldValue;
		private String newValue;

		/**
		 * Also sets the item's name to the original text.
		 */
		public void setOldValue(String value) {
			this.oldValue = value;
			setName(this.oldValue);
		}

	}

	@Override
	public List<StringItem> loadItems(int position) {
		List<StringItem> items = new ArrayList<StringItem>();

		if (position == 0) {
			if (entriesByName == null) {
				entriesByName = new ArrayMap<String, AppStringListActivity.StringItem>();

				try {
					// CONTEXT_INCLUDE_CODE gives this context the target's class loader, which
					// both the R class reader and the resources.arsc reader use.
					Context context = createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);

					Resources appRes = getPackageManager().getResourcesForApplication(packageName);

					PackageInfo appPak = getPackageManager().getPackageInfo(packageName, 0);
					// The version code is part of the cache header, so an app update forces a new
					// parse.
					SparseArray<String> resStringCache = loadStringCache(context, appPak.versionCode);
					if (resStringCache != null && resStringCache.size() > 0) {

						for (int i = 0; i < resStringCache.size(); i++) {
							int id = resStringCache.keyAt(i);
							//跳过没有名称的资源ID
							String item = resStringCache.get(id, null);
							if (item != null) {
								try {
									StringItem entry = new StringItem();
									String oldValue = appRes.getString(id);
									// Strings that are empty or cannot be read are left out of
									// both the list and entriesByName.
									if (StringUtils.isNotEmpty(oldValue)) {
										entry.setOldValue(oldValue);
										entry.resName = item;
										// The replacement is looked up by resource name, the same
										// value onItemClick passes as "resName".
										entry.newValue = replacePrefs.getString(entry.resName, null);
										items.add(entry);
										entriesByName.put(item, entry);
									}
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					e.printStackTrace();
				}
			} else {
				//使用已解析的项目
				for (StringItem entry : entriesByName.values()) {
					items.add(entry);
				}
			}
		} else {
			//加载已替换的项目
			if (entriesByName != null) {
				Iterator<StringItem> iter = entriesByName.values().iterator();
				while (iter.hasNext()) {
					StringItem entry = iter.next();
					// An entry counts as replaced only if newValue is non-empty, so an empty value
					// from the editor drops the entry from this tab.
					if (StringUtils.isNotEmpty(entry.newValue)) {
						items.add(entry);
					}
				}
			}
		}

		return items;
	}

	/**
	 * Fallback reader: decodes the target's resources.arsc from its class loader and records each
	 * string-typed entry of the main package as id to name. Any failure is only printed, and
	 * stringIds keeps whatever was added before it.
	 */
	protected void loadStringsFromArsc(Context context, SparseArray<String> stringIds) {
		try {
			InputStream is = context.getClassLoader().getResourceAsStream("resources.arsc");
			for (ResourceEntry entry : ArscDecoder.decode(is, true, true).getMainPackage().listEntries()) {
				if (entry.getType().isString()) {
					stringIds.put(entry.getResId().id, entry.getName());
				}
			}

			is.close();
		} catch (ArscException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从目标程序的R类解析字符串资源ID
	 */
	protected void loadStringsFromRClass(Context context, SparseArray<String> stringIds) {
		try {
			ClassLoader classLoader = context.getClassLoader();
			// Loads the nested string class of packageName's R through the target's class loader;
			// if it is not found, stringIds stays empty and the arsc reader is used instead.
			Class<?> rstring = classLoader.loadClass(packageName + ".R$string");
			Object instance = rstring.newInstance();

			Field[] fields = rstring.getFields();
			for (Field field : fields) {
				// Only int fields are taken as resource ids, and each field's name becomes the
				// resource name.
				if (field.getType().equals(int.class)) {
					int value = field.getInt(instance);
					stringIds.put(value, field.getName());
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载缓存的程序字符串.
	 * 将程序每个字符串资源的Id和其名称缓存到缓存文件之中.
	 * @param context 被修改程序的的Context对象
	 * @param versionCode 被修改程序的版本号
	 * @return 字符串资源ID到资源名称的映射
	 */
	protected SparseArray<String> loadStringCache(Context context, int versionCode) {
		File dir = FileUtils.getSharedPrefsFile(packageName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File cache = new File(dir, "res_string_cache.dat");
		// Build.DISPLAY and the version code together form the first cache line, so either a
		// system change or an app update invalidates the cache.
		String tag = android.os.Build.DISPLAY;
		//如果系统修改了,或者程序更新了,都要重新解析.
		SparseArray<String> stringIds = new SparseArray<String>();
		if (cache.exists()) {
			List<String> lines = FileUtils.readLines(cache);
			if (lines != null && lines.size() > 0) {
				String info = tag + "|" + versionCode;
				// The cache is used only if its first line equals "<display>|<versionCode>"
				// exactly; otherwise it is parsed again and overwritten.
				if (info.equals(lines.get(0))) {
					for (int i = 1; i < lines.size(); i++) {
						// Each later line is "id,name": "123,title" gives id 123 and name "title",
						// and a line whose id parses to 0 is skipped.
						int pos = lines.get(i).indexOf(",");
						int id = StringUtils.parseInt(lines.get(i).substring(0, pos), 0);
						if (id != 0) {
							stringIds.put(id, lines.get(i).substring(pos + 1));
						}
					}
					// A matching header returns the cache even if it holds no id lines.
					return stringIds;
				}
			}
		}

		loadStringsFromRClass(context, stringIds);
		// The arsc reader runs only when the R class gave no ids.
		if (stringIds.size() == 0) {
			loadStringsFromArsc(context, stringIds);
		}

		// An empty result is not written, so the next call parses again.
		if (stringIds.size() > 0) {
			String[] curStrings = new String[stringIds.size() + 1];
			curStrings[0] = tag + "|" + versionCode;
			for (int i = 0; i < stringIds.size(); i++) {
				int id = stringIds.keyAt(i);
				curStrings[i + 1] = id + "," + stringIds.get(id);
			}

			FileUtils.writeStringArray(cache, curStrings);
		}

		return stringIds;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the edit started by onItemClick.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String resName = data.getStringExtra("resName");
			String value = data.getStringExtra("newValue");
			// Only known names are updated, and only in memory; this method does not write
			// replacePrefs.
			if (StringUtils.isNotEmpty(resName) && entriesByName.containsKey(resName)) {
				StringItem item = entriesByName.get(resName);
				item.newValue = value;
			}
			// Tab 1 is refreshed so that entries which gained or lost a replacement appear or
			// disappear there.
			if (fragmentsByPosition.get(1) != null) {
				fragmentsByPosition.get(1).refresh();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String appName = getIntent().getStringExtra("appName");
		packageName = getIntent().getStringExtra("packageName");
		// packageName and replacePrefs are set before super.onCreate so they exist if fragments
		// load items during the base setup.
		replacePrefs = getSharedPreferences(packageName + "_string_replace", FileUtils.modeFlags);
		super.onCreate(savedInstanceState);
		setTitle(appName);

		getWindow().setUiOptions(android.content.pm.ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);

		ImageView imgStatus = (ImageView) findViewById(R.id.toggle);

		// A per-app on/off flag kept in "app_string_list" as 1 or 0; the view's tag holds the
		// current Boolean and the image level follows it.
		final SharedPreferences prefs = getSharedPreferences("app_string_list", FileUtils.modeFlags);
		boolean isSelected = prefs.getInt(packageName, 0) == 1;
		imgStatus.setImageLevel(isSelected ? 10000 : 0);
		imgStatus.setTag(isSelected);
		imgStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean selected = !(Boolean) v.getTag();
				v.setTag(selected);
				((ImageView) v).setImageLevel(selected ? 10000 : 0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(packageName, selected ? 1 : 0);
				editor.apply();
			}
		});
	}

	@Override
	protected Fragment createFragment(int tabId) {
		ItemListFragment<StringItem> fragment = new ItemListFragment<StringItem>();
		fragment.setAdapterProvider(this);
		fragment.setItemLoader(this);
		fragment.setItemClickListener(this);

		// Keyed by tab id so that onActivityResult can find tab 1.
		fragmentsByPosition.put(tabId, fragment);

		return fragment;
	}

	@Override
	protected String[] getTabTitles() {
		return tabTitles;
	}

	@Override
	public ContactAdapter<StringItem> createAdapter(List<StringItem> items, int actionId) {
		return new ContactAdapter<StringItem>(this, items, android.R.layout.simple_list_item_1);
	}

	@Override
	protected int getCustomLayoutId() {
		return R.layout.activity_app_string_list;
	}

	@Override
	public void onItemClick(StringItem item, AdapterView<?> parent, View view, int position, long id) {
		// Passes the current texts to the editor; its answer comes back through onActivityResult
		// with request code 1.
		Intent intent = new Intent();
		intent.setClass(this, StringReplaceActivity.class);
		intent.putExtra("packageName", packageName);
		intent.putExtra("resName", item.resName);
		intent.putExtra("oldValue", item.oldValue);
		intent.putExtra("newValue", item.newValue);

		startActivityForResult(intent, 1);
	}
}
