/*
 * Shows the discount options from an OnlineDiscountDetail: a rebate description rendered from HTML
 * above a list of card entries. The constructors inflate the layout into this view and attach an
 * adapter with an empty list. setData later sets the view's height and fills both parts.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.module.cancelcard.bean.OnlineDiscountDetail;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.utils.display.DensityUtils;

import java.util.ArrayList;

/**
 * 优惠方式展示
 */
public class DiscountView extends LinearLayout {

    private TextView mTvDiscountOthers;
    private DiscountInfoAdapter mAdapter;

    public DiscountView(Context context) {
        super(context);
        initialize(context);
    }

    public DiscountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DiscountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public DiscountView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    private void initialize(Context context) {
        View.inflate(context, R.layout.view_discount_show, this);
        mTvDiscountOthers = (TextView) findViewById(R.id.tv_discount_others);
        WrapHeightListView mLvDiscountInfo = (WrapHeightListView) findViewById(R.id.lv_discount_info);
        // The list starts empty. setData replaces its items when card info is present.
        mAdapter = new DiscountInfoAdapter(context, new ArrayList<>());
        mLvDiscountInfo.setAdapter(mAdapter);
    }

    public void setData(OnlineDiscountDetail discountDetail) {
        // The height is fixed at three fifths of the screen height before the null check, so even
        // null data resizes the view. A 2340px screen gives 2340*3/5 = 1404px. The view must
        // already have layout params.
        int maxHeight = DensityUtils.getScreenSize(getContext()).y * 3/5;
        getLayoutParams().height = maxHeight;
        if (discountDetail == null) {
            return;
        }

        // An empty description or an empty card list leaves the previously shown text or items in
        // place.
        if (!TextUtils.isEmpty(discountDetail.rebateDesc)) {
            mTvDiscountOthers.setText(Html.fromHtml(discountDetail.rebateDesc));
        }

        if (!CollectionUtils.isEmpty(discountDetail.cardInfo)) {
            mAdapter.setItems(discountDetail.cardInfo);
        }
    }
}
