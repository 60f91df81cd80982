/*
 * Defines a menu button link that inflates its own icon-and-title layout, filling it from the
 * inherited image and title, and adds the title it displays as a "title" extra to the intent it
 * launches.
 */
package com.nortetia.xzgzs.tools.controls;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetia.xzgzs.tools.R;

public class ImageMenuBtn extends ActivityLinkItem {
    private ImageView iconView;
    private TextView titleView;

    public ImageMenuBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context, LayoutInflater inflater) {
        inflater.inflate(R.layout.fly_menu_btn, this);
        iconView = (ImageView) this.findViewById(R.id.fly_icon);
        titleView = (TextView) this.findViewById(R.id.fly_title);
        // The image is set as the background rather than the image source, so it is stretched to
        // the view's bounds.
        iconView.setBackground(this.getImage());
        titleView.setText(getTitle());
    }

    @Override
    protected void startActivityIntent(Intent intent) {
        // Relies on initView having run, otherwise titleView is null.
        intent.putExtra("title", titleView.getText().toString());
        super.startActivityIntent(intent);
    }
}
