/*
 * Tabbed screen built on a ViewPager whose pages come from createFragment and whose tab labels
 * come from getTabTitles, linked to a TabLayout. A subclass may swap in its own header views
 * through getCustomLayoutId. The title comes from the intent's "title" extra and is replaced by
 * the intent's data string when that is non-empty. The back button finishes the activity, and
 * setTitle writes into the layout's own title view.
 */
package com.nortetia.xzgzs.tools.base;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.xzgzs.R;

public abstract class TabBaseActivity extends AppCompatActivity {

    private TextView titleView;

    protected abstract Fragment createFragment(int position);
    protected abstract String[] getTabTitles();

    /**
     * Zero means no custom layout, so the default children of the group stay.
     */
    protected int getCustomLayoutId() {
        return 0;
    }

    protected int getDefaultTabIndex() {
        return 0;
    }

    protected ImageButton getActionButton() {
        return (ImageButton) findViewById(R.id.action_button);
    }

    protected ImageButton getBackButton() {
        return (ImageButton)findViewById(R.id.back_button);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden on entry and pans the window instead of resizing it.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_tab_base);

        int customId = getCustomLayoutId();
        if (customId != 0) {
            ViewGroup group = (ViewGroup)findViewById(R.id.custom_view_group);
            // The default contents are cleared first, so the custom layout replaces them rather
            // than adding to them.
            group.removeAllViews();
            getLayoutInflater().inflate(customId, group);
        }

        titleView = (TextView) findViewById(android.R.id.title);
        titleView.setText(getIntent().getStringExtra("title"));
        // The data string takes precedence over the "title" extra when it is non-empty.
        final String title = getIntent().getDataString();
        if (StringUtils.isNotEmpty(title)) {
            titleView.setText(title);
        }

        final ViewPager pager = (ViewPager) findViewById(R.id.content);
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);
        // Set after linking the tabs, so the tab strip and the pager both start on the default
        // index.
        pager.setCurrentItem(getDefaultTabIndex());

        ImageButton backButton = (ImageButton)findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Routes titles to the layout's title view rather than to the action bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // getTabTitles is called on every request, so its length must match the positions
            // createFragment handles.
            return getTabTitles()[position];
        }

        @Override
        public int getCount() {
            return getTabTitles().length;
        }

        /**
         * Keeps any arguments the fragment already has and adds its tab index, so tab 2 gets
         * position 2.
         */
        @Override
        public Fragment getItem(int position) {
            final Fragment fragment = createFragment(position);
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }
    }

}
