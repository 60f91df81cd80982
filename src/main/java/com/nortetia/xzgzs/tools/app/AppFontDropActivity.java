/*
 * Lets the user pick a font for each app: none, follow global, or one of the .ttf files in the
 * private "fonts" directory, or in the external "fonts" directory when the private one has none.
 * The choice is saved as a string under the package name. "0" means none, "-1" means follow
 * global, and any other value is the font name without its ".ttf" ending. The same strings decide
 * each row's summary text.
 */
package com.nortetia.xzgzs.tools.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.xzgzs.tools.R;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 挑选应用字体的下拉列表<br>
 * app_font_select
 */
public class AppFontDropActivity extends AppDropActivity {
    /**
     * File names are scanned once in onCreate and reused by every popup.
     */
    private String[] fontFiles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取字体文件列表
        File fontDir = getDir("fonts", FileUtils.modeFlags);
        File externalFontDir = FileUtils.getAppDir("fonts");
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String fileName) {
                // The extension check ignores case, so "Sans.TTF" is accepted.
                if (StringUtils.isNotEmpty(fileName) && fileName.toLowerCase().endsWith(".ttf")) {
                    return true;
                }
                return false;
            }
        };
        fontFiles = fontDir.list(filter);
        // The external directory is used only when the private one lists nothing or cannot be
        // listed.
        if (fontFiles == null || fontFiles.length == 0) {
            fontFiles = externalFontDir.list(filter);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // 每选中一个项目，将选中结果刷新到列表和SP中
        if (selectedItem != null && anchorView != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // Ids above 0 are font entries, and the stored value is the menu title, which is the
            // file name without its extension. Ids 0 and -1 are stored as "0" and "-1".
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
            // The row's summary has already been set above, so the visible row changes without
            // rebuilding the adapter.
            editor.apply();
        }
        return false;
    }

    @Override
    protected void buildMenu(Menu menu) {
        // The fixed entries get ids 0 and -1. Font i gets id i+1 and order i+2, so fonts come
        // after them. For example, "Sans.ttf" at index 0 becomes id 1 with the title "Sans".
        menu.add(0, 0, 0, R.string.settings_none);
        menu.add(0, -1, 1, R.string.app_list_value_follow_global);
        if (fontFiles != null && fontFiles.length > 0) {
            for (int i = 0; i < fontFiles.length; i++) {
                menu.add(0, i + 1, i + 2, fontFiles[i].substring(0, fontFiles[i].length() - 4));
            }
        }
    }

    @Override
    protected void applyItemState(AppItem item) {
        // Apps with no saved value default to "-1", which means follow global.
        String font = prefs.getString(item.getPackageName(), "-1");
        if (font.equals("0") || font.equals("-1")) {
            item.setTag(font.equals("0") ? getResources().getString(R.string.settings_none) :
                    getResources().getString(R.string.app_list_value_follow_global));
        } else {
            item.setTag(font);
        }
    }
}
