/*
 * A list preference whose row can show an extra app icon and an app-picker button when the
 * selected value equals the value configured by the visible_value attribute. The views are looked
 * up in onCreateView. updateAppIcon toggles them and loads the icon of the package stored under
 * the key plus "_package". Clicking the widget frame starts AppSelectExActivity for a result with
 * requestCode. Value changes, initial value setup and fragment refreshes all pass through
 * updateAppIcon.
 */
package com.nortetia.xzgzs.tools.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.app.AppSelectExActivity;
import com.nortetia.xzgzs.tools.base.BasePreferenceFragment;

/**
 * The list preference that let you set the preference value for all the apps or special app.
 */

public class ActionListPreference extends ListPreference implements BasePreferenceFragment.Refreshable {
    /**
     * Derived from the class hash so the hosting activity can recognise results coming from the
     * app picker.
     */
    public static int requestCode = ActionListPreference.class.hashCode();

    private String selectedPackage;


    private LinearLayout widgetFrame;
    private ImageView appIconView;

    private String expectedValue;

    private ImageView iconView;

    public ActionListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable
                .ActionListPreference);
        // Only this constructor reads visible_value; with the other constructors expectedValue
        // stays null and updateAppIcon does nothing.
        expectedValue = styledAttributes.getString(R.styleable.ActionListPreference_visible_value);
        styledAttributes.recycle();
    }

    public ActionListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ActionListPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ActionListPreference(Context context) {
        super(context);
    }

    @Override
    protected boolean callChangeListener(Object newValue) {

        // Updates the icon views before listeners see the value, so the row already reflects the
        // new choice.
        updateAppIcon(newValue);
        return super.callChangeListener(newValue);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        iconView = (ImageView) view.findViewById(android.R.id.icon1);
        // Image level 0 when enabled and 10000 when disabled lets a level-list drawable show the
        // disabled look.
        iconView.setImageLevel(this.isEnabled() ? 0 : 10000);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        appIconView = (ImageView) view.findViewById(android.R.id.icon2);
        iconView = (ImageView) view.findViewById(android.R.id.icon1);
        widgetFrame = (LinearLayout) view.findViewById(android.R.id.widget_frame);
        // The picker receives the current package, the preference key and the companion key where
        // the chosen package is kept; getContext() must be an Activity for the cast below.
        widgetFrame.setClickable(true);
        widgetFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), AppSelectExActivity.class);
                intent.putExtra("result", selectedPackage);
                intent.putExtra("key", getKey());
                intent.putExtra("keyExt", getKey() + "_package");
                intent.putExtra("title", getContext().getString(R.string.select_app));

                ((Activity) getContext()).startActivityForResult(intent, requestCode);
            }
        });
        // The views only exist from here on, so updateAppIcon calls made earlier had no effect and
        // the current value is applied now.
        updateAppIcon(getValue());
        return view;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Uses the declared default value, not the restored one, when deciding whether to show the
        // icon.
        updateAppIcon(defaultValue);
        super.onSetInitialValue(restoreValue, defaultValue);
    }

    @Override
    public void refresh() {
        updateAppIcon(getValue());
    }

    protected void updateAppIcon(Object value) {
        // Does nothing until the views exist and a visible_value is configured; INVISIBLE keeps
        // the row's layout space unchanged when hidden.
        if (expectedValue != null && appIconView != null) {
            if (expectedValue.equals(value)) {
                appIconView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
                widgetFrame.setVisibility(View.VISIBLE);
                try {
                    String key = getKey() + "_package";
                    // The package is re-read from shared preferences each time, so a package
                    // stored by the picker appears on the next refresh; an unknown package leaves
                    // the previous icon and only prints the exception.
                    selectedPackage = this.getSharedPreferences().getString(key, null);
                    Drawable appIcon = getContext().getPackageManager().getApplicationIcon
                            (selectedPackage);
                    appIconView.setImageDrawable(appIcon);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                widgetFrame.setVisibility(View.INVISIBLE);
                appIconView.setVisibility(View.INVISIBLE);
                iconView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
