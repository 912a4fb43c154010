/*
 * Shows a coupon list split across three tabs, each tab backed by its own EtcCouponFragment page
 * in a view pager. setupView finds the views, adds a customer-service button to the title bar and
 * builds the pager, and registerListeners then wires the tab labels. A tab click logs a tap event
 * and calls one select method, which restyles all three tabs and moves the pager, so tab styling
 * and the current page always change together. The "未使用" tab is selected when the pager is first
 * built.
 */
package com.solnorix.etc.module.charge.coupon.activity;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solnorix.etc.module.charge.coupon.fragment.EtcCouponFragment;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.widget.NoScrollViewPager;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;

import java.util.ArrayList;
import java.util.List;

public class EtcCouponListActivity extends BaseActivity {

    /**
     * Each tab is a label plus an indicator view under it; every select method sets both for all
     * three tabs, so a new tab needs a field pair here and a line in each select method.
     */
    private TextView tabNoUse;
    private TextView tabUsed;
    private TextView tabOverTime;
    private View viewNoUse;
    private View viewUsed;
    private View viewOverTime;
    private NoScrollViewPager couponPager;

    @Override
    protected void setupView() {
        super.setupView();
        tabNoUse = (TextView) findViewById(R.id.tv_no_use);
        tabUsed = (TextView) findViewById(R.id.tv_used);
        tabOverTime = (TextView) findViewById(R.id.tv_over_time);
        viewNoUse = findViewById(R.id.v_no_use);
        viewUsed = findViewById(R.id.v_used);
        viewOverTime = findViewById(R.id.v_over_time);
        // Cast to NoScrollViewPager; the layout must declare that widget under this id, or the
        // cast throws.
        couponPager = (NoScrollViewPager) findViewById(R.id.vp_coupon);
        setRightBtnText(getString(R.string.contact_customer_service));
        setRightBtnVisibility(View.VISIBLE);
        // Runs last because it uses couponPager and, through selectNoUseTab, every tab view found
        // above.
        setupPager();
    }

    private void setupPager() {
        CouponPagerAdapter adapter = new CouponPagerAdapter(getSupportFragmentManager());
        // Adding order fixes the tab mapping: positions 0, 1 and 2 hold the fragments built with
        // 1, 2 and 3, and the select methods move to those positions.
        adapter.addFragment(EtcCouponFragment.newInstance(1));
        adapter.addFragment(EtcCouponFragment.newInstance(2));
        adapter.addFragment(EtcCouponFragment.newInstance(3));
        // The adapter is set before the first tab is selected so that setCurrentItem(0) has pages
        // to move to.
        couponPager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every page attached, so switching tabs does not
        // rebuild fragments or their lists.
        couponPager.setOffscreenPageLimit(3);
        // 默认“未使用”
        selectNoUseTab();
    }

    @Override
    protected void registerListeners() {
        // The tab fields are assigned in setupView; if this ran first, the setOnClickListener
        // calls below would throw NullPointerException.
        super.registerListeners();
        setRightBtnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                EtcHelper.contactCustomerService(mActivity);
            }
        });

        tabNoUse.setOnClickListener(tabClickListener);
        tabUsed.setOnClickListener(tabClickListener);
        tabOverTime.setOnClickListener(tabClickListener);
    }

    /**
     * A field initializer, so the listener already exists when registerListeners attaches it; one
     * instance serves all three tabs and tells them apart by view id.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_no_use) {
                // Each tap is logged under the page alias "coupon" with a per-tab action name
                // before the tab switches.
                MbTrackHelper.trackTap(getPageAlias(), "noused");
                selectNoUseTab();
            } else if (id == R.id.tv_used) {
                MbTrackHelper.trackTap(getPageAlias(), "useable");
                selectUsedTab();
            } else if (id == R.id.tv_over_time) {
                MbTrackHelper.trackTap(getPageAlias(), "overdue");
                selectOverTimeTab();
            }
        }
    };

    /**
     * The selected tab gets fake-bold text, text color hcb_neutral_1 and indicator color
     * hcb_vi_common; the other two get hcb_neutral_3 text and an hcb_neutral_10 indicator.
     */
    private void selectNoUseTab() {
        tabNoUse.getPaint().setFakeBoldText(true);
        tabUsed.getPaint().setFakeBoldText(false);
        tabOverTime.getPaint().setFakeBoldText(false);
        tabNoUse.setTextColor(getResources().getColor(R.color.hcb_neutral_1));
        viewNoUse.setBackgroundColor(getResources().getColor(R.color.hcb_vi_common));
        tabUsed.setTextColor(getResources().getColor(R.color.hcb_neutral_3));
        viewUsed.setBackgroundColor(getResources().getColor(R.color.hcb_neutral_10));
        tabOverTime.setTextColor(getResources().getColor(R.color.hcb_neutral_3));
        viewOverTime.setBackgroundColor(getResources().getColor(R.color.hcb_neutral_10));
        // Moving the pager here keeps the visible page in step with the tab style.
        couponPager.setCurrentItem(0);
    }

    private void selectUsedTab() {
        tabNoUse.getPaint().setFakeBoldText(false);
        tabUsed.getPaint().setFakeBoldText(true);
        tabOverTime.getPaint().setFakeBoldText(false);
        tabNoUse.setTextColor(getResources().getColor(R.color.hcb_neutral_3));
        viewNoUse.setBackgroundColor(getResources().getColor(R.color.hcb_neutral_10));
        tabUsed.setTextColor(getResources().getColor(R.color.hcb_neutral_1));
        viewUsed.setBackgroundColor(getResources().getColor(R.color.hcb_vi_common));
        tabOverTime.setTextColor(getResources().getColor(R.color.hcb_neutral_3));
        viewOverTime.setBackgroundColor(getResources().getColor(R.color.hcb_neutral_10));
        couponPager.setCurrentItem(1);
    }

    private void selectOverTimeTab() {
        tabNoUse.getPaint().setFakeBoldText(false);
        tabUsed.getPaint().setFakeBoldText(false);
        tabOverTime.getPaint().setFakeBoldText(true);
        tabNoUse.setTextColor(getResources().getColor(R.color.hcb_neutral_3));
        viewNoUse.setBackgroundColor(getResources().getColor(R.color.hcb_neutral_10));
        tabUsed.setTextColor(getResources().getColor(R.color.hcb_neutral_3));
        viewUsed.setBackgroundColor(getResources().getColor(R.color.hcb_neutral_10));
        tabOverTime.setTextColor(getResources().getColor(R.color.hcb_neutral_1));
        viewOverTime.setBackgroundColor(getResources().getColor(R.color.hcb_vi_common));
        couponPager.setCurrentItem(2);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_etc_coupon_list;
    }

    @Override
    public String getPageAlias() {
        // Also used as the page name in every tab tap event sent from this screen.
        return "coupon";
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_etc_coupon;
    }

    /**
     * Holds fragments built up front in a list rather than creating them on demand, so positions
     * must be filled with addFragment before the adapter is set on the pager.
     */
    static class CouponPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();

        public CouponPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment) {
            mFragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            // position comes from the pager and stays below getCount, which is the list size.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

}
