package com.nortetia.flyme.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.nortetia.flyme.common.contacts.ContactAdapter;
import com.nortetia.flyme.common.utils.AppUtils;
import com.nortetia.flyme.widget.contacts.OnContactItemClickListener;
import com.nortetia.xzgzs.tools.app.AppItem;
import com.nortetia.xzgzs.tools.app.AppListAdapter;

import java.util.List;

/**
 * App list page. Type 1 lists user apps and type 2 system apps, from the installed packages or,
 * with launcherOnly, from the launcher entries. Until another provider is set, the rows are
 * AppListAdapter's.
 */
public class AppPageFragment extends ItemListFragment<AppItem>
        implements ItemListFragment.ItemLoader<AppItem>, ItemListFragment.AdapterProvider<AppItem> {

    public static AppPageFragment newInstance(int type) {
        return newInstance(type, false);
    }

    public static AppPageFragment newInstance(int type, boolean launcherOnly) {
        AppPageFragment fragment = new AppPageFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("launcherOnly", launcherOnly);
        fragment.setArguments(args);
        fragment.setItemLoader(fragment);
        fragment.setAdapterProvider(fragment);
        return fragment;
    }

    /**
     * Takes the place of any item click listener set before, and the other way round.
     */
    public void setOnContactItemClickListener(final OnContactItemClickListener listener) {
        setItemClickListener(new ItemClickListener<AppItem>() {
            @Override
            public void onItemClick(AppItem item, AdapterView<?> parent, View view, int position, long id) {
                listener.onContactItemClick(item, parent, view, position, id);
            }
        });
    }

    @Override
    public List<AppItem> loadItems(int position) {
        int type = getArguments().getInt("type");
        if (getArguments().getBoolean("launcherOnly")) {
            return AppUtils.getLauncherApps(getActivity(), type);
        }
        return AppUtils.getInstalledApps(getActivity(), type);
    }

    @Override
    public ContactAdapter<AppItem> createAdapter(List<AppItem> items, int position) {
        return new AppListAdapter(getActivity(), items);
    }
}
