/*
 * Builds title tabs and links them to a ViewPager. A tab click sets the pager's page, and the
 * pager's callbacks come back here. onPageSelected marks the tab, and every callback is passed on
 * to the listeners added with addOnPageChangeListener. Tab i, child view i and page i stay matched
 * because all three come from the same loop index.
 */
package com.huawei.ahdp.virtualkeyboard.view.tablayout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.ahdp.plugins.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of title tabs joined to a ViewPager: tapping a tab shows its page, and the tab of the
 * shown page is marked.
 */
public class TabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {
    /**
     * Kept in the same order as the child views, so markTab can treat an index as a page position.
     */
    private final List<View> tabs = new ArrayList<>(2);

    /**
     * Called in the order they were added. None are ever removed.
     */
    private final List<OnPageChangeListener> listeners = new ArrayList<>(1);

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Adds one tab per title. Tab i shows page i.
     */
    public void setupWithViewPager(TabTitles titles, final ViewPager viewPager) {
        // Both are cleared so a repeated setup does not keep the old tabs next to the new ones.
        removeAllViews();
        tabs.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // An empty title list leaves the row without tabs, and markTab then has nothing to mark.
        for (int i = 0; i < titles.titles.size(); i++) {
            View tab = inflater.inflate(R.layout.hw_tab_item_layout, this, false);
            ((TextView) tab.findViewById(R.id.tv_tab)).setText(titles.titles.get(i));
            // A final copy of the loop index for the click listener to capture.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly. With three tabs, each gets a third of
            // the width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
        }
        viewPager.addOnPageChangeListener(this);
        // ViewPager sends no onPageSelected for the page already shown, so its tab is marked here
        // directly.
        markTab(viewPager.getCurrentItem());
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * A position with no tab, such as -1, leaves every tab unmarked.
     */
    private void markTab(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == position);
            // INVISIBLE keeps the line's space, so a tab's height does not change when it is
            // marked.
            tabs.get(i).findViewById(R.id.tab_line).setVisibility(i == position ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        for (OnPageChangeListener listener : listeners) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Tabs are marked before the listeners run, so the listeners see the updated tabs.
        markTab(position);
        for (OnPageChangeListener listener : listeners) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        for (OnPageChangeListener listener : listeners) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /**
     * The tab titles, in page order.
     */
    public static class TabTitles {
        private List<String> titles = new ArrayList<>(2);

        public void setTitles(List<String> titles) {
            this.titles = titles;
        }
    }
}
