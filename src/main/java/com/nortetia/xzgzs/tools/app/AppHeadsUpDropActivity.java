/*
 * Per-app heads-up setting with three states, saved as ints under the package name: 0 for default,
 * 1 for open, -1 for close. Rows show a green open label, a red close label or the plain default
 * label. The three labels are built once in onCreate and the same objects are shared as tags by
 * every row.
 */
package com.nortetia.xzgzs.tools.app;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.nortetia.xzgzs.tools.R;

/**
 * 悬浮通知下拉列表<br>
 * app_headsup_select
 */
public class AppHeadsUpDropActivity extends AppDropActivity {
    /**
     * The same span objects are set as the tag of many rows, so none of them may be changed after
     * onCreate.
     */
    private SpannableString greenLabel;
    private SpannableString redLabel;
    private CharSequence defaultLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String label = getString(R.string.app_list_value_open);
        greenLabel = new SpannableString(label);
        // The color span covers the whole label.
        greenLabel.setSpan(new ForegroundColorSpan(Color.GREEN), 0, label.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        label = getString(R.string.app_list_value_close);
        redLabel = new SpannableString(label);
        redLabel.setSpan(new ForegroundColorSpan(Color.RED), 0, label.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        defaultLabel = getString(R.string.app_list_value_default);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (selectedItem != null && anchorView != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // The menu id is saved directly, so the ids in buildMenu are the stored values.
            editor.putInt(selectedItem.getPackageName(), menuItem.getItemId());
            editor.apply();
            // Any id other than 1 or -1 shows the default label, which matches how applyItemState
            // reads it.
            switch (menuItem.getItemId()) {
                default:
                    selectedItem.setTag(defaultLabel);
                    break;
                case 1:
                    selectedItem.setTag(greenLabel);
                    break;
                case -1:
                    selectedItem.setTag(redLabel);
                    break;
            }
            ((TextView) anchorView.findViewById(R.id.list_summary)).setText((CharSequence) selectedItem.getTag());
        }
        return false;
    }

    @Override
    protected void buildMenu(Menu menu) {
        // The entries appear in the order default, open, close, but their ids are 0, 1 and -1.
        menu.add(0, 0, 0, R.string.app_list_value_default);
        menu.add(0, 1, 1, R.string.app_list_value_open);
        menu.add(0, -1, 2, R.string.app_list_value_close);
    }

    @Override
    protected void applyItemState(AppItem item) {
        // Apps with no saved value read 0 and show the default label.
        int state = prefs.getInt(item.getPackageName(), 0);
        switch (state) {
            default:
                item.setTag(defaultLabel);
                break;
            case 1:
                item.setTag(greenLabel);
                break;
            case -1:
                item.setTag(redLabel);
                break;
        }
    }
}
