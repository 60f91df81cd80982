/*
 * A clickable row that shows a title and a url text and launches the activity class named by that
 * url. The constructor reads the src, text and url attributes and then inflates the row layout.
 * Clicks on any part of the row reach this view because it intercepts all touch events, and
 * launchActivity starts the class resolved by setUrl.
 */
package com.nortetia.xzgzs.tools.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.xzgzs.tools.R;

public class ActivityLinkItem extends LinearLayout {
    protected Context context = null;
    private Drawable image;
    private CharSequence title;
    private String url;
    private Class<? extends Activity> targetActivity = null;
    private TextView titleView;
    private TextView urlView;
    public Drawable getImage() {
        return image;
    }

    public CharSequence getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public ActivityLinkItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ActivityLinkItem);
        image = styledAttributes.getDrawable(R.styleable.ActivityLinkItem_src);
        title = styledAttributes.getText(R.styleable.ActivityLinkItem_text);
        setUrl(styledAttributes.getString(R.styleable.ActivityLinkItem_url));
        styledAttributes.recycle();
        LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        initView(context,mInflater);


        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                launchActivity();
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every touch keeps the child text views from consuming clicks, so the row's
        // own click listener always handles them.
        return true;
    }

    public void launchActivity() {
        // Does nothing when the url was empty or named no loadable class.
        if (this.targetActivity != null) {
            Intent intent = new Intent();
            intent.setClass(this.context, this.targetActivity);
            startActivityIntent(intent);
        }
    }

    protected void initView(Context context, LayoutInflater mInflater)
    {
        // Title and url text are copied to the views only here; setTitle and setUrl later change
        // only the fields.
        mInflater.inflate(R.layout.activity_link_item_layout,this);
        titleView= (TextView) this.findViewById(R.id.title);
        urlView= (TextView) this.findViewById(R.id.url);
        titleView.setText(title);

        urlView.setText(url);
    }
    /**
     * Kept separate so subclasses can change how the intent is started, for example for a result.
     */
    protected void startActivityIntent(Intent intent)
    {
        this.context.startActivity(intent);
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setUrl(String url) {
        // An unchanged url is ignored, so the class is not resolved again. A new url first clears
        // targetActivity, so a failed lookup leaves no stale target.
        if (!StringUtils.isEqual(url,this.url)) {
            this.url = url;
            targetActivity = null;
            if (StringUtils.isNotEmpty(url)) {
                // a leading dot means a class relative to the app package
                if(url.indexOf(".")==0)
                    url=context.getPackageName()+url;
                try {

                    // With package "com.example.app", the url ".ui.AboutActivity" resolves to
                    // "com.example.app.ui.AboutActivity"; the url field keeps the unprefixed text.
                    this.targetActivity = Class.forName(url).asSubclass(Activity.class);

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    this.targetActivity = null;
                }
            }
        }
    }
}
