/*
 * Keeps a list of TabItemView in the same order as the ViewPager's pages, so tab i stands for page
 * i. Selection flows both ways: tapping a tab checks it, moves the pager and tells the
 * OnClickTabListener, while a swipe only updates the check state. showTabView changes visibility
 * without touching the pager.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solnorix.phantom.plugin.etc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页底部标签栏：每个标签对应 ViewPager 的一页，按 tag 选中、显示或隐藏
 */
public class BottomTabView extends LinearLayout {
    private final List<TabItemView> mTabs = new ArrayList<>();
    private ViewPager mViewPager;
    private OnClickTabListener mListener;
    private String mSelectedTag;

    public BottomTabView(Context context) {
        this(context, null);
    }

    public BottomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabViewsAndViewPager(List<TabItemView> tabs, ViewPager viewPager, String selectTag) {
        // Old views and entries are dropped so a second call replaces the tab set rather than
        // appending.
        removeAllViews();
        mTabs.clear();
        mTabs.addAll(tabs);
        mViewPager = viewPager;
        for (final TabItemView tab : tabs) {
            // Width 0 with weight 1 gives every tab an equal share of the bar.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read before selecting, so the listener gets the previous and new tags, which
                    // are equal when the current tab is tapped again.
                    String old = mSelectedTag;
                    setSelectTabByTag(tab.tag);
                    if (mListener != null) {
                        mListener.onClick(old, tab.tag);
                    }
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages beyond the tab count leave selection as it is; select is used instead of
                // setSelectTabByTag because the pager is already on that page.
                if (position < mTabs.size()) {
                    select(mTabs.get(position).tag);
                }
            }
        });
        // Falls back to the first tab when selectTag is null, and to no selection when the list is
        // empty.
        setSelectTabByTag(selectTag != null ? selectTag : tabs.isEmpty() ? null : tabs.get(0).tag);
    }

    public void setOnClickTabListener(OnClickTabListener listener) {
        mListener = listener;
    }

    public void setSelectTabByTag(String tag) {
        select(tag);
        // An unknown or null tag unchecks every tab and leaves the pager where it is; with
        // duplicate tags the pager ends on the last match.
        for (int i = 0; i < mTabs.size(); i++) {
            if (mTabs.get(i).tag.equals(tag) && mViewPager != null) {
                mViewPager.setCurrentItem(i, false);
            }
        }
    }

    public void showTabView(String tag, int visibility) {
        for (TabItemView tab : mTabs) {
            if (tab.tag.equals(tag)) {
                tab.setVisibility(visibility);
            }
        }
    }

    /**
     * The card-type filter is the page's business; the tab only shows or hides.
     */
    public void showTabView(String tag, int visibility, int type) {
        showTabView(tag, visibility);
    }

    private void select(String tag) {
        mSelectedTag = tag;
        for (TabItemView tab : mTabs) {
            tab.setChecked(tab.tag.equals(tag));
        }
    }

    public interface OnClickTabListener {
        void onClick(String oldSelectTabTag, String newSelectTabTag);
    }

    /**
     * One tab: icon over title, with a red point when asked.
     */
    public static class TabItemView extends LinearLayout {
        public final String tag;
        private final int mNormalIcon;
        private final int mSelectedIcon;
        private final ImageView mIcon;
        private final TextView mTitle;

        public TabItemView(Context context, String tag, String title, int normalIcon, int selectedIcon) {
            this(context, tag, title, normalIcon, selectedIcon, false);
        }

        public TabItemView(Context context, String tag, String title, int normalIcon, int selectedIcon, boolean showRedPoint) {
            super(context);
            this.tag = tag;
            mNormalIcon = normalIcon;
            mSelectedIcon = selectedIcon;
            // Inflated straight into this LinearLayout, so the item layout's views become its
            // children.
            LayoutInflater.from(context).inflate(R.layout.v_bottom_tab_item, this, true);
            setOrientation(VERTICAL);
            mIcon = findViewById(R.id.iv_tab_icon);
            mTitle = findViewById(R.id.tv_tab_title);
            mTitle.setText(title);
            findViewById(R.id.v_tab_red_point).setVisibility(showRedPoint ? VISIBLE : GONE);
            // Every tab starts unchecked; the bar's select call checks the chosen one afterwards.
            setChecked(false);
        }

        void setChecked(boolean checked) {
            // Selected state goes on both the title and the whole tab, so state selectors in the
            // layout switch along with the icon.
            mIcon.setImageResource(checked ? mSelectedIcon : mNormalIcon);
            mTitle.setSelected(checked);
            setSelected(checked);
        }
    }
}
