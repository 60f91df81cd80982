/*
 * Shows a sorted, searchable list of contact-style items with a letter side bar for jumping to
 * sections; subclasses supply the items and the adapter. onCreate sets the layout and calls
 * initViews, which wires the side bar and search box and starts a load. LoadDataTask fetches,
 * sorts and builds the adapter, then hands them to the main thread, and only there are items and
 * adapter set. Until then, search and side-bar touches do nothing, because both check those fields
 * for null.
 */
package com.nortetia.xzgzs.tools.controls;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortetia.flyme.common.contacts.ContactAdapter;
import com.nortetia.flyme.common.contacts.ContactComparator;
import com.nortetia.flyme.common.contacts.ContactItem;
import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SortListActivity<T extends ContactItem> extends BaseActivity {

    private SideBar sideBar;
    private TextView letterOverlay;
    private ClearEditText searchBox;
    private ContactAdapter<T> adapter;
    private ListView listView;
    private View loadingView;
    private List<T> items;
    private ContactComparator comparator = new ContactComparator();

    protected void showLoading() {
        loadData(true);
    }

    protected int getLayoutId() {
        return R.layout.activity_sort_list;
    }

    protected ListView getListView() {
        return (ListView) findViewById(android.R.id.list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(getLayoutId());
        // loadingView must be found before initViews, which starts the first load and shows it.
        loadingView = findViewById(R.id.sort_loading);
        initViews();
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(parent, view, position, id);
            }
        });
    }

    /**
     * Called on a background thread; the returned list is then sorted in place.
     */
    protected abstract List<T> fetchItems();

    protected abstract ContactAdapter<T> createAdapter(List<T> items);

    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {

    }

    protected void filterItems(String inputKey) {
        // With no items loaded, or an empty list, the adapter is left untouched.
        if (items != null && items.size() > 0) {
            List<T> filterDataList = new ArrayList<T>();
            // An empty key sorts and shows the items list itself rather than a copy.
            if (TextUtils.isEmpty(inputKey)) {
                filterDataList = items;
            } else {
                filterDataList.clear();

                for (T sortModel : items) {
                    String name = sortModel.getName();
                    // Trimmed and lowercased inside the loop, which is harmless to repeat. A
                    // whitespace-only key passes the isEmpty check, trims to an empty string and
                    // then matches every name. Otherwise an item matches when its name contains
                    // the key or its pinyin starts with it, so "zh" matches a pinyin of "zhang".
                    inputKey = inputKey.trim().toLowerCase();
                    if (name.toLowerCase().contains(inputKey) || (sortModel.getPinyin().toLowerCase().startsWith(inputKey))) {
                        filterDataList.add(sortModel);
                    }
                }
            }

            Collections.sort(filterDataList, comparator);
            adapter.setItems(filterDataList);
            adapter.notifyDataSetChanged();
        }
    }

    protected void loadData(boolean showLoading) {
        listView.setVisibility(View.GONE);
        if (showLoading) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Each call starts a new task that replaces items and adapter when it finishes; the
        // argument is passed through but not read.
        new LoadDataTask().execute(new String[]{""});
    }

    /**
     * Needs a finished load, since adapter is null before then.
     */
    protected void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        sideBar = (SideBar) findViewById(R.id.side_bar);
        letterOverlay = (TextView) findViewById(R.id.letter_overlay);
        sideBar.setTextView(letterOverlay);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (adapter != null) {
                    // getPositionForSection receives the first character of the touched label; -1
                    // means no item in that section, so the list stays where it is.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }
            }
        });

        listView = getListView();
        // listView must be assigned before showLoading, because loadData hides it.
        showLoading();

        searchBox = (ClearEditText) findViewById(R.id.search_box);
        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterItems(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * fetchItems, sorting and createAdapter run in the background. Setting the items and adapter
     * fields, attaching the adapter and swapping the views run on the main thread through progress
     * updates.
     */
    class LoadDataTask extends AsyncTask {
        private List<T> loadedItems;
        private ContactAdapter<T> loadedAdapter;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadItems((String[]) params);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // The Integer[] holds only 100, and updateAdapter ignores it; the progress update
            // exists so that updateAdapter runs on the main thread.
            updateAdapter((Integer[]) values);
        }

        protected String loadItems(String... args) {

            loadedItems = fetchItems();
            Collections.sort(loadedItems, comparator);
            loadedAdapter = createAdapter(loadedItems);
            // publishProgress queues updateAdapter on the main thread; the task returns null and
            // has no post-execute step.
            publishProgress(new Integer[]{100});
            return null;
        }

        protected void updateAdapter(Integer... progress) {
            items = loadedItems;
            adapter = loadedAdapter;
            listView.setAdapter(adapter);
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
