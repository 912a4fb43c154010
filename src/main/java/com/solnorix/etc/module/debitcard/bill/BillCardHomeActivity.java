/*
 * Hosts the bill home view as a standalone screen. setupView hides the base title bar and shows
 * the view's own back button, then hides the view's right-side action. It binds the view in
 * non-embedded mode, so the view can use this activity for its banner lifecycle and its request,
 * and it routes the view's back tap to barLeftClick.
 */
package com.solnorix.etc.module.debitcard.bill;

import android.os.Bundle;
import android.view.View;

import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.phantom.plugin.etc.R;

/**
 * 出账分类页面
 */
public class BillCardHomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupView() {
        super.setupView();
        if (findViewById(R.id.title_layout) != null) {
            findViewById(R.id.title_layout).setVisibility(View.GONE);
        }
        // The cast expects the layout to hold a BillCardHomeView under this id; the null check
        // skips all view setup if none is found.
        BillCardHomeView billCardView = (BillCardHomeView) findViewById(R.id.bill_home_view);
        if (billCardView != null) {
            billCardView.showBackButton();
            billCardView.setRightVisibility(View.GONE);
            billCardView.bindActivity(false, mActivity);
            billCardView.setCallListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.tv_back) {
                        barLeftClick();
                    }
                }
            });
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.bill_card_home_activity;
    }

    @Override
    protected int getTitleResourceId() {
        return 0;
    }

    @Override
    public String getPageAlias() {
        return "pv_bill_card_home";
    }
}
