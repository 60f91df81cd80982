/*
 * Binds AppItem entries into rows with a switch and reports each flip to an OnAppToggleListener.
 * The item's tag records the on state. bindItem checks the switch when the tag is non-null.
 * onCheckedChanged sets the tag to 1 or null before notifying, so a rebound row shows the latest
 * state.
 */
package com.nortetia.xzgzs.tools.app;

import android.content.Context;
import android.graphics.Color;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.nortetia.flyme.common.adapter.ViewHolder;
import com.nortetia.flyme.common.contacts.ContactAdapter;

import java.util.List;

public class AppSwitchAdapter extends ContactAdapter<AppItem>
        implements CompoundButton.OnCheckedChangeListener {

    public AppSwitchAdapter(Context context, List<AppItem> items, OnAppToggleListener listener,
            boolean disableFocus) {
        super(context, items, R.layout.package_item_switch_icon2_text);
        this.listener = listener;
        this.disableFocus = disableFocus;
    }

    private OnAppToggleListener listener = null;
    private boolean disableFocus = false;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Without a listener the item's tag is not updated either, so a toggle is not remembered
        // when the row is rebound.
        if (listener != null) {
            // The switch's tag holds the row's item, placed there in bindItem.
            AppItem appItem = (AppItem) buttonView.getTag();
            appItem.setTag(isChecked ? 1 : null);
            listener.onAppToggled(appItem, isChecked);
        }
    }

    @Override
    protected void bindItem(ViewHolder holder, AppItem item) {
        ImageView image = (ImageView) holder.findView(R.id.image);
        TextView text1 = (TextView) holder.findView(R.id.text1);
        Switch switchView = (Switch) holder.findView(R.id.switchWidget);
        // The listener and tag are set before setChecked. When a recycled switch changes state
        // here, onCheckedChanged fires for the newly bound item and notifies the listener.
        switchView.setOnCheckedChangeListener(this);
        switchView.setTag(item);
        switchView.setChecked(item.getTag() != null);
        // When disableFocus is true the switch cannot take focus, leaving focus to the list row.
        switchView.setFocusable(!disableFocus);
        TextView text2 = (TextView) holder.findView(R.id.text2);
        image.setImageDrawable(item.getIcon());
        text1.setText(item.getAppName());
        text2.setText(item.getPackageName());
        text2.setTextColor(item.isSystemApp() ? Color.RED : Color.BLACK);
    }

    public interface OnAppToggleListener {
        void onAppToggled(AppItem app, boolean isChecked);
    }

}
