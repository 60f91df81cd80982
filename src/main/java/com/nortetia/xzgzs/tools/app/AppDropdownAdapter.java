/*
 * Binds AppItem entries into dropdown rows. Each row shows the icon, the app name, the package
 * name (red for system apps, black otherwise), a fixed arrow image, and the item's tag as a
 * summary line. ContactAdapter holds the items and calls bindItem for each row.
 */
package com.nortetia.xzgzs.tools.app;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetia.flyme.common.adapter.ViewHolder;
import com.nortetia.flyme.common.contacts.ContactAdapter;
import com.nortetia.flyme.common.utils.DrawableUtils;

import java.util.List;

public class AppDropdownAdapter extends ContactAdapter<AppItem> {

    public AppDropdownAdapter(Context context, List<AppItem> items) {
        super(context, items, R.layout.dropdown_item_icon2_text);
    }

    @Override
    protected void bindItem(ViewHolder holder, AppItem item) {
        ImageView image = (ImageView) holder.findView(R.id.image);
        TextView text1 = (TextView) holder.findView(R.id.text1);
        TextView text2 = (TextView) holder.findView(R.id.text2);
        TextView text3 = (TextView) holder.findView(R.id.list_summary);

        image.setImageDrawable(item.getIcon());
        text1.setText(item.getAppName());
        text2.setText(item.getPackageName());
        text2.setTextColor(item.isSystemApp() ? Color.RED : Color.BLACK);
        // The image variable is reused for the second image slot, which always shows the same
        // named arrow drawable from the row's resources.
        image = (ImageView) holder.findView(R.id.image2);
        image.setImageDrawable(DrawableUtils.loadDrawableByName(holder.getConvertView()
                .getResources(), "dropdown_ic_arrow_disabled_holo_light"));

        // The tag is cast to CharSequence, so a non-null tag must be one or the cast throws; a
        // null tag clears the summary.
        text3.setText(item.getTag() == null ? null : (CharSequence) (item.getTag()));
    }

}
