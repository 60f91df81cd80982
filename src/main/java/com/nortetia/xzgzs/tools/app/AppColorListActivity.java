/*
 * Lists the color resources of the app named by the "packageName" extra in two tabs: every color,
 * and only the colors with a replacement value stored in that package's "color_replace"
 * preferences. The map from resource id to name comes from a cache file if its header matches.
 * Otherwise it is built by reflection on the app's R$color class, or by parsing its resources.arsc
 * if reflection finds nothing. Loading tab 0 builds colorItems once, and tab 1 only filters that
 * map. Tapping an entry opens ColorReplaceActivity, and its result updates the entry and refreshes
 * both tabs. A toggle image saves a per-package on/off flag as 1 or 0 in "app_color_list".
 */
package com.nortetia.xzgzs.tools.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import arsc.core.ArscException;
import arsc.core.res.data.ResourceEntry;
import arsc.core.res.decoder.ArscDecoder;

import com.nortetia.flyme.common.adapter.ViewHolder;
import com.nortetia.flyme.common.contacts.ContactAdapter;
import com.nortetia.flyme.common.contacts.ContactItem;
import com.nortetia.flyme.common.utils.ColorUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.widget.ContactFragment;
import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.base.TabBaseActivity;
import com.nortetia.xzgzs.tools.controls.CircleDrawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 色值替换列表<br>
 * app_color_list
 */
public class AppColorListActivity
        extends TabBaseActivity
        implements ContactFragment.DataLoader<AppColorListActivity.ColorReplaceEntry>,
        ContactFragment.AdapterFactory<AppColorListActivity.ColorReplaceEntry>,
        ContactFragment.OnItemClickListener<AppColorListActivity.ColorReplaceEntry> {
    /**
     * Titles for "all" and "replaced". Index 0 and index 1 select the two branches of loadItems.
     */
    private static String[] tabTitles = new String[]{
            "全部",
            "已替换",
    };

    private String appName;
    private String packageName;
    /**
     * Maps each resource name to its replacement color string. The file is named
     * "<packageName>_color_replace".
     */
    private SharedPreferences colorReplacePrefs;
    /**
     * Keyed by resource name. It stays null until loadItems(0) runs, and after that it is the
     * single source of entries for both tabs.
     */
    private ArrayMap<String, ColorReplaceEntry> colorItems;

    /**
     * Fragments by tab index, recorded in createFragment so onActivityResult can refresh them. A
     * tab that was never created has no entry.
     */
    private SparseArray<ContactFragment<ColorReplaceEntry>> pagers = new SparseArray<>();

    /**
     * One color row. newValue is null or empty when no replacement is stored. The ContactItem name
     * is resName and oldValue joined by a comma.
     */
    public static class ColorReplaceEntry extends ContactItem {
        public String resName;
        private String oldValue;
        private String newValue;

        public ColorReplaceEntry(String resName, String oldValue, String newValue) {
            this.resName = resName;
            this.oldValue = oldValue;
            this.newValue = newValue;
            setName(resName + "," + oldValue);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras and colorReplacePrefs are read before super.onCreate, so they are already set
        // when the base class's onCreate runs.
        Intent intent = getIntent();
        appName = intent.getStringExtra("appName");
        packageName = intent.getStringExtra("packageName");
        colorReplacePrefs = getSharedPreferences(packageName + "_" + "color_replace", FileUtils.modeFlags);
        super.onCreate(savedInstanceState);
        setTitle(appName);
        getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
        final ImageView view = (ImageView) findViewById(R.id.color_list_switch);
        final SharedPreferences prefs = getSharedPreferences("app_color_list", FileUtils.modeFlags);
        // The toggle is on only when the stored int is 1. A package that was never set reads 0 and
        // starts off.
        boolean checked = prefs.getInt(packageName, 0) == 1;
        // Image level 10000 shows the on state and level 0 shows the off state. The tag keeps the
        // same state as a Boolean for the click handler.
        view.setImageLevel(checked ? 10000 : 0);
        view.setTag(checked);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the state held in the tag, which is the only in-memory copy of the toggle.
                boolean checked = (Boolean) v.getTag() == false;
                v.setTag(checked);
                ((ImageView) v).setImageLevel(checked ? 10000 : 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(packageName, checked ? 1 : 0);
                // apply writes the 1 or 0 to disk in the background.
                editor.apply();
            }
        });
    }

    @Override
    protected String[] getTabTitles() {
        return tabTitles;
    }

    @Override
    protected int getCustomLayoutId() {
        return R.layout.activity_app_tab_list;
    }

    /**
     * 装载缓存并建立色值资源列表
     */
    protected SparseArray<String> loadColorCache(Context context, int versionCode) {
        // The cache file sits in the directory FileUtils.getSharedPrefsFile gives for the package.
        // The directory is created if it is missing.
        File appDir = FileUtils.getSharedPrefsFile(packageName);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        File file = new File(appDir, "res_color_cache.dat");
        String display = Build.DISPLAY;
        // Header line of the cache, for example "ABC|42" for display "ABC" and versionCode 42. A
        // new system build or an app update no longer matches, so the data is rebuilt.
        String cacheText = display + "|" + versionCode;
        SparseArray<String> colorCache = new SparseArray<>();
        if (file.exists()) {
            // 检测版本信息
            List<String> lines = FileUtils.readLines(file);
            // The cache is used only when its first line equals the header. Any other case falls
            // through to a rebuild, which overwrites the file.
            if (lines != null && lines.size() > 0 && cacheText.equals(lines.get(0))) {
                // 版本号匹配，读取缓存数据
                for (int i = 1; i < lines.size(); i++) {
                    // Each later line is "id,name" and is split at the first comma. An id that
                    // parses to 0, which is the parseInt default, is dropped.
                    int pos = lines.get(i).indexOf(",");
                    int key = StringUtils.parseInt(lines.get(i).substring(0, pos), 0);
                    if (key != 0) {
                        colorCache.put(key, lines.get(i).substring(pos + 1));
                    }
                }
                return colorCache;
            }
        }
        // Reflection runs first. resources.arsc is parsed only when reflection added nothing.
        loadColorsFromReflection(context, colorCache);
        if (colorCache.size() == 0) {
            loadColorsFromResources(context, colorCache);
        }
        // Empty results are not written, so the next call tries to load the resources again
        // instead of trusting an empty cache.
        if (colorCache.size() > 0) {
            // 写入版本信息，缓存色值资源名
            String[] buf = new String[colorCache.size() + 1];
            buf[0] = cacheText;
            for (int i = 0; i < colorCache.size(); i++) {
                int key = colorCache.keyAt(i);
                // Lines are written in SparseArray key order, which is ascending resource id.
                buf[i + 1] = key + "," + colorCache.get(key);
            }
            FileUtils.writeStringArray(file, buf);
        }
        return colorCache;
    }

    /**
     * 通过反射获取所有色值
     */
    protected void loadColorsFromReflection(Context context, SparseArray<String> colorCache) {
        // Uses the remote context's class loader, which can load the app's code because loadItems
        // passes CONTEXT_INCLUDE_CODE. Every failure is printed and swallowed, so colorCache keeps
        // any entries added before the failure.
        try {
            Class<?> R$color = context.getClassLoader().loadClass(packageName + ".R$color");
            // The fields are read through an instance, so a class that cannot be instantiated adds
            // nothing.
            Object colorObject = R$color.newInstance();
            for (Field field : R$color.getFields()) {
                if (field.getType().equals(int.class)) {
                    // Maps each int field's value, the resource id, to the field name.
                    colorCache.put(field.getInt(colorObject), field.getName());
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
     * 从资源内读取色值
     */
    protected void loadColorsFromResources(Context context, SparseArray<String> colorCache) {
        // Fallback that reads resources.arsc through the app's class loader and keeps only entries
        // whose type is "color". Keys are later used as resource ids. Failures are logged, and
        // entries added before them remain; the stream is closed either way.
        try (InputStream is = context.getClassLoader().getResourceAsStream("resources.arsc")) {
            for (ResourceEntry reference : ArscDecoder.decode(is,
                    true, true).getMainPackage().listEntries()) {
                if (reference.getType().getName().equals("color")) {
                    // The key is the numeric resource id. loadItems later passes it to getColor.
                    colorCache.put(reference.getResId().id, reference.getName());
                }
            }
        } catch (ArscException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Fragment createFragment(int index) {
        // The activity serves as click listener, item loader and adapter factory for both tabs.
        // Each fragment is remembered under its tab index.
        ContactFragment<ColorReplaceEntry> fragment = new ContactFragment<>();
        fragment.setItemClickListener(this);
        fragment.setItemLoader(this);
        fragment.setAdapterProvider(this);
        pagers.put(index, fragment);
        return fragment;

    }

    @Override
    public void onItemClick(ColorReplaceEntry entry, AdapterView<?> adapterView, View view, int position, long itemId) {
        // Sends the entry's name and both values. Request code 1 is the one onActivityResult
        // checks for.
        Intent intent = new Intent();
        intent.setClass(this, ColorReplaceActivity.class);
        intent.putExtra("packageName", packageName);
        intent.putExtra("resName", entry.resName);
        intent.putExtra("oldValue", entry.oldValue);
        intent.putExtra("newValue", entry.newValue);
        startActivityForResult(intent, 1);
    }

    /**
     * Draws the old color as a circle next to its hex text and resource name. Text that cannot be
     * parsed as a color draws a transparent circle. The new-color circle is shown only when a
     * replacement exists.
     */
    static class ColorListAdapter extends ContactAdapter<ColorReplaceEntry> {

        public ColorListAdapter(Context context, List<ColorReplaceEntry> objects) {
            super(context, objects, R.layout.item_color_list);
        }

        @Override
        protected void bindItem(ViewHolder holder, ColorReplaceEntry item) {
            ImageView oldIconView = (ImageView) holder.findView(R.id.color_old_icon);
            TextView oldValueView = (TextView) holder.findView(R.id.color_old_value);
            TextView resNameView = (TextView) holder.findView(R.id.color_item_subtitle);
            oldIconView.setImageDrawable(new CircleDrawable(ColorUtils.parseColor(item.oldValue, Color.TRANSPARENT)));
            oldValueView.setText(item.oldValue);
            resNameView.setText(item.resName);
            ImageView newIconView = (ImageView) holder.findView(R.id.color_new_icon);
            if (StringUtils.isNotEmpty(item.newValue)) {
                newIconView.setVisibility(View.VISIBLE);
                newIconView.setImageDrawable(new CircleDrawable(ColorUtils.parseColor(item.newValue, Color.TRANSPARENT)));
            } else {
                newIconView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The entry in colorItems is updated in place, then both tabs are refreshed: the all
            // colors tab shows the new swatch, and the replaced tab's membership depends on
            // newValue. Empty or unknown names leave the entries unchanged.
            String resName = data.getStringExtra("resName");
            String newValue = data.getStringExtra("newValue");
            if (StringUtils.isNotEmpty(resName) && colorItems.containsKey(resName)) {
                ColorReplaceEntry item = colorItems.get(resName);
                item.newValue = newValue;
            }
            // 重新刷新列表
            if (pagers.get(0) != null) {
                pagers.get(0).refresh();
            }
            if (pagers.get(1) != null) {
                pagers.get(1).refresh();
            }
        }
    }

    @Override
    public List<ColorReplaceEntry> loadItems(int position) {
        List<ColorReplaceEntry> colorList = new ArrayList<>();
        // The first call for tab 0 builds colorItems. Later calls return the map's values. Tab 1
        // returns only entries that have a replacement.
        if (position == 0) {
            if (colorItems == null) {
                colorItems = new ArrayMap<>();
                try {
                    // CONTEXT_INCLUDE_CODE gives this context a class loader that can load the
                    // target app's R$color class for loadColorsFromReflection.
                    Context remoteContext = createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
                    Resources remoteResources = getPackageManager().getResourcesForApplication(packageName);
                    PackageInfo remotePackage = getPackageManager().getPackageInfo(packageName, 0);
                    // versionCode becomes part of the cache header, so an app update invalidates
                    // the cache.
                    SparseArray<String> colorCache = loadColorCache(remoteContext, remotePackage.versionCode);
                    if (colorCache != null && colorCache.size() > 0) {
                        for (int i = 0; i < colorCache.size(); i++) {
                            int resId = colorCache.keyAt(i);
                            String resName = colorCache.get(resId, null);
                            if (resName != null) {
                                try {
                                    // Reads the color as the target app resolves it and converts
                                    // it to hex. An id that cannot be resolved throws, and only
                                    // that entry is skipped.
                                    String oldValue = ColorUtils.colorToHex(remoteResources.getColor(resId));
                                    // Null when no replacement has been saved for this name.
                                    String newValue = colorReplacePrefs.getString(resName, null);
                                    ColorReplaceEntry item = new ColorReplaceEntry(resName, oldValue, newValue);
                                    colorList.add(item);
                                    // If two ids share a name, the later one replaces the earlier
                                    // in the map, but both stay in this first list.
                                    colorItems.put(resName, item);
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
                // Later loads follow the ArrayMap's iteration order, which can differ from the id
                // order of the first load.
                for (ColorReplaceEntry item : colorItems.values()) {
                    colorList.add(item);
                }
            }
        } else {
            if (colorItems != null) {
                for (ColorReplaceEntry item : colorItems.values()) {
                    // Only entries with a non-empty replacement appear in the replaced tab.
                    if (StringUtils.isNotEmpty(item.newValue)) {
                        colorList.add(item);
                    }
                }
            }
        }
        return colorList;
    }

    @Override
    public ContactAdapter<ColorReplaceEntry> createAdapter(List<ColorReplaceEntry> apps, int position) {
        // Both tabs use the same adapter type, so position is not used.
        return new ColorListAdapter(this, apps);
    }
}
