/*
 * Base for app lists in which tapping a row opens a popup menu anchored at the app's label.
 * Subclasses add the menu entries in buildMenu, turn stored choices into each item's tag in
 * applyItemState, and handle menu clicks. The preferences file is named by the launching intent's
 * action. selectedItem and anchorView are set when a popup opens and cleared when it is dismissed,
 * and the subclasses check both for null before acting.
 */
package com.nortetia.xzgzs.tools.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import com.nortetia.flyme.common.contacts.ContactAdapter;
import com.nortetia.flyme.common.contacts.ContactItem;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.widget.AppPageFragment;
import com.nortetia.flyme.widget.ContactFragment;
import com.nortetia.xzgzs.tools.R;

import java.util.List;

/**
 * 应用的下拉列表
 */
public abstract class AppDropActivity extends TabAppListActivity
        implements PopupMenu.OnDismissListener, PopupMenu.OnMenuItemClickListener, ContactFragment.OnItemClickListener<AppItem>, ContactFragment.AdapterFactory<AppItem> {
    protected AppItem selectedItem;
    protected AppDropdownAdapter adapter;
    protected View anchorView;
    /**
     * Per-app choices for this screen, in a file named by the intent action.
     */
    protected SharedPreferences prefs;

    protected AppPageFragment createDropFragment(int position) {
        // The superclass fragment must be an AppPageFragment, or the cast throws. The fragment's
        // click and adapter callbacks are then pointed at this activity.
        AppPageFragment appPageFragment = (AppPageFragment) super.createFragment(position);
        appPageFragment.setItemClickListener(this);
        appPageFragment.setAdapterProvider(this);
        return appPageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences(getIntent().getAction(), FileUtils.modeFlags);
    }

    @Override
    protected Fragment createFragment(int index) {
        return createDropFragment(index);
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        selectedItem = null;
        anchorView = null;
    }

    protected abstract void buildMenu(Menu menu);

    protected abstract void applyItemState(AppItem item);

    @Override
    public ContactAdapter<AppItem> createAdapter(List<AppItem> apps, int position) {
        // applyItemState runs on every item before the adapter is built, so each row's tag already
        // holds its label. A null list gives a null adapter. The adapter field keeps the most
        // recently built adapter.
        if (apps != null) {
            for (ContactItem item : apps) {
                applyItemState((AppItem) item);
            }
            adapter = new AppDropdownAdapter(AppDropActivity.this, apps);
            return adapter;
        }
        return null;
    }

    @Override
    public void onItemClick(AppItem appItem, AdapterView<?> adapterView, View v, int p, long id) {
        launchAppSettings(appItem, adapterView, v, p, id);
    }

    @Override
    public void launchAppSettings(AppItem appItem, AdapterView<?> adapterView, View anchor, int p, long id) {
        anchorView = anchor;
        selectedItem = appItem;
        // The popup is anchored at the tapped row's app_label view. anchor itself is kept so the
        // click handler can update that row's summary.
        PopupMenu popup = new PopupMenu(AppDropActivity.this, anchor.findViewById(R.id.app_label));
        Menu menu = popup.getMenu();
        buildMenu(menu);
        popup.setOnMenuItemClickListener(this);
        popup.setOnDismissListener(this);
        popup.show();
    }
}
