package com.nortetia.flyme.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list with one row layout. Each row is inflated once and keeps its ViewHolder in
 * its tag; the list is used as given, not copied.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    private List<T> items;
    private int layoutResId;

    public BaseListAdapter(Context context, List<T> items, int layoutResId) {
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
    }

    protected abstract void bindItem(ViewHolder holder, T item);

    /**
     * Rebinds a row that is already on screen; by default through the row's ViewHolder.
     */
    public void refreshView(View view, T item) {
        bindItem((ViewHolder) view.getTag(), item);
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * Refreshes the row at position only when the list view shows it now.
     */
    public void refreshVisibleItem(AbsListView listView, int position) {
        int first = listView.getFirstVisiblePosition();
        if (position >= first && position <= listView.getLastVisiblePosition()) {
            refreshView(listView.getChildAt(position - first), getItem(position));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindItem(holder, getItem(position));
        return convertView;
    }
}
