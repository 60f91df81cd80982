/*
 * Binds AppItem entries into plain list rows: icon, app name, and package name drawn in red for
 * system apps and black otherwise. ContactAdapter owns the item list and calls bindItem for each
 * row.
 */
package com.nortetia.xzgzs.tools.app;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetia.flyme.common.adapter.ViewHolder;
import com.nortetia.flyme.common.contacts.ContactAdapter;

import java.util.List;

public class AppListAdapter extends ContactAdapter<AppItem> {

    public AppListAdapter(Context context, List<AppItem> items) {
        // The row layout must contain the image, text1 and text2 views that bindItem looks up.
        super(context, items, R.layout.package_item_icon2_text);
    }

    @Override
    protected void bindItem(ViewHolder holder, AppItem item) {
        ImageView image = (ImageView) holder.findView(R.id.image);
        TextView text1 = (TextView) holder.findView(R.id.text1);
        TextView text2 = (TextView) holder.findView(R.id.text2);

        image.setImageDrawable(item.getIcon());
        text1.setText(item.getAppName());
        text2.setText(item.getPackageName());
        text2.setTextColor(item.isSystemApp() ? Color.RED : Color.BLACK);
    }

}
