/*
 * Per-app font chooser built on AppSelectActivity. createAdapter labels each app from fontPrefs, a
 * row tap opens a popup with none, follow global and every .ttf name found, and choosing an entry
 * saves it and updates that row's summary. The activity title is the intent's data string.
 * selectedItem and anchorView tie a popup to its row from the moment it opens until it is
 * dismissed.
 */
package com.nortetia.xzgzs.tools.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.nortetia.flyme.common.contacts.ContactAdapter;
import com.nortetia.flyme.common.contacts.ContactItem;
import com.nortetia.flyme.common.contacts.FileFilters;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.xzgzs.tools.R;

import java.io.File;
import java.util.List;

/**
 * 应用程序列表
 * <p>
 * font_select
 */
public class AppFontSelectActivity extends AppSelectActivity implements PopupMenu.OnDismissListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Uses the same menu ids and stored values as AppFontDropActivity, but keeps them in its own
     * fontPrefs file named by the intent action and rereads the font list on every popup.
     */
    private AppDropdownAdapter adapter;
    /**
     * The app whose popup is open. It is null outside a popup, and clicks are then ignored.
     */
    private AppItem selectedItem;
    /**
     * The tapped row. Its list_summary view is updated after a choice.
     */
    private View anchorView;
    private SharedPreferences fontPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        String title = getIntent().getDataString();
        // Preferences file named by the intent action. Values are "0", "-1" or a font name.
        fontPrefs = getSharedPreferences(action, FileUtils.modeFlags);
        setTitle(title);
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        selectedItem = null;
        anchorView = null;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // 每选中一个项目，将选中结果刷新到列表和SP中
        if (selectedItem != null && anchorView != null) {
            SharedPreferences.Editor editor = fontPrefs.edit();
            // Font entries have ids above 0 and store their title. The fixed entries store their
            // id as text.
            if (menuItem.getItemId() > 0) {
                editor.putString(selectedItem.getPackageName(), menuItem.getTitle().toString());
                selectedItem.setTag(menuItem.getTitle().toString());
            } else {
                editor.putString(selectedItem.getPackageName(), (menuItem.getItemId()) + "");
                if (menuItem.getItemId() == 0) {
                    selectedItem.setTag(getResources().getString(R.string.settings_none));
                } else {
                    selectedItem.setTag(getResources().getString(R.string.app_list_value_follow_global));
                }
            }
            ((TextView) anchorView.findViewById(R.id.list_summary)).setText(selectedItem.getTag().toString());
            // The row summary has already been updated, so apply only needs to write to disk.
            editor.apply();
        }
        return false;
    }

    @Override
    public ContactAdapter<AppItem> createAdapter(List<AppItem> apps, int position) {
        // apps must not be null here, because the loop reads it directly. Apps with no saved value
        // read "-1" and show the follow-global label.
        for (ContactItem item : apps) {
            AppItem app = (AppItem) item;
            String font = fontPrefs.getString(app.getPackageName(), "-1");
            if (font.equals("0") || font.equals("-1")) {
                app.setTag(font.equals("0") ? getResources().getString(R.string.settings_none) :
                        getResources().getString(R.string.app_list_value_follow_global));
            } else {
                app.setTag(font);
            }

        }
        adapter = new AppDropdownAdapter(AppFontSelectActivity.this, apps);
        return adapter;
    }

    /**
     * Forwards a row tap to launchAppSettings and uses the tapped row as the anchor.
     */
    public void onItemClick(AppItem appItem, AdapterView<?> adapterView, View v, int p, long id) {
        launchAppSettings(appItem, adapterView, v, p, id);
    }

    @Override
    public void launchAppSettings(AppItem appItem, AdapterView<?> adapterView, View anchor, int p, long id) {
        selectedItem = appItem;
        anchorView = anchor;
        PopupMenu popup = new PopupMenu(AppFontSelectActivity.this, anchor.findViewById(R.id.app_label));
        // 读取字体
        File fontDir = getDir("fonts", FileUtils.modeFlags);
        File externalFontDir = FileUtils.getAppDir("fonts");
        String[] fontFiles;
        FileFilters.ExtensionFilter filter = new FileFilters.ExtensionFilter(new String[]{".ttf"});
        fontFiles = fontDir.list(filter);
        // The external directory is used only when the private one lists nothing or cannot be
        // listed.
        if (fontFiles == null || fontFiles.length == 0) {
            fontFiles = externalFontDir.list(filter);
        }
        Menu menu = popup.getMenu();
        menu.add(0, 0, 0, R.string.settings_none);
        menu.add(0, -1, 1, R.string.app_list_value_follow_global);
        if (fontFiles != null && fontFiles.length > 0) {
            for (int i = 0; i < fontFiles.length; i++) {
                // Drops the last four characters, the ".ttf", so "Sans.ttf" gets id 1 and the
                // title "Sans".
                menu.add(0, i + 1, i + 2, fontFiles[i].substring(0, fontFiles[i].length() - 4));
            }
        }
        popup.setOnMenuItemClickListener(this);
        popup.setOnDismissListener(this);
        popup.show();
    }
}
