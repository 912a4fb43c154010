/*
 * Shows the user's coupons for one status as a paged list with pull-to-refresh and load-more.
 * newInstance stores the status in the arguments and onCreate reads it back. setupView binds the
 * adapter to the shared mItemCouponListBeans list. initDataLazy, header pulls and message 3 all
 * call reloadData, which resets paging and fetches page 0. Footer pulls advance mPageIndex and
 * fetch the next page. mIsRefreshing lets only one request run at a time, and onRefreshDone clears
 * it and switches between the list and the empty placeholder.
 */
package com.solnorix.etc.module.charge.coupon.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.charge.coupon.adapter.CouponListAdapter;
import com.solnorix.etc.module.charge.coupon.bean.ItemCouponListBean;
import com.solnorix.etc.module.charge.coupon.request.CouponListTask;
import com.solnorix.etc.mvp.BaseLazyMvpFragment;
import com.solnorix.etc.mvp.BasePresenter;
import com.solnorix.etc.widget.IonMessage;
import com.solnorix.etc.widget.UIMessageCenter;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.swipemenulistview.FooterRefreshListener;
import com.solnorix.swipemenulistview.HeaderRefreshListener;
import com.solnorix.swipemenulistview.SwipeMenuListView;
import com.solnorix.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class EtcCouponFragment extends BaseLazyMvpFragment implements IonMessage {
    private static final String EXTRA_COUPON_STATUS = "extra_coupon_status";
    public static final int TYPE_NO_USE = 1;//未使用
    public static final int TYPE_USED = 2;//已使用
    public static final int TYPE_OVER_TIME = 3;//过期

    private static final int PAGE_SIZE = 20;// 页面大小

    private SwipeMenuListView mLvCoupon;
    private CouponListAdapter mAdapter;
    /**
     * Keeps TYPE_NO_USE only when there are no arguments; if the bundle lacks the key, getInt
     * yields 0, which matches none of the TYPE constants.
     */
    private int mCouponStatus = TYPE_NO_USE;//优惠券状态
    private LinearLayout mLlEmptyZone;

    private boolean mHasMore = true;// 是否还有更多数据
    private boolean mIsRefreshing = false;
    private int mPageIndex = 0;// 当前页号
    /**
     * One list instance is shared with the adapter for the fragment's lifetime; pages are appended
     * to it and resetCondition clears it in place.
     */
    private ArrayList<ItemCouponListBean> mItemCouponListBeans = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIMessageCenter.getInstance().registerFun(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCouponStatus = bundle.getInt(EXTRA_COUPON_STATUS);
        }
    }

    public static EtcCouponFragment newInstance(int couponStatus) {
        EtcCouponFragment fragment = new EtcCouponFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_COUPON_STATUS, couponStatus);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getContentViewLayout() {
        return R.layout.fragment_coupon;
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Without this guard a second request could append a duplicate or out-of-order page to the
        // shared list.
        if (mIsRefreshing) {
            return;
        }
        mIsRefreshing = true;
        CouponListTask couponListTask = new CouponListTask(getActivity()) {
            @Override
            protected void onSucceed(ArrayList<ItemCouponListBean> itemCouponListBeans) {
                handleCouponList(itemCouponListBeans);
            }

            protected void handleCouponList(ArrayList<ItemCouponListBean> list) {
                super.onSucceed(list);
                if (null != list) {
                    if (list.size() > 0) {
                        mItemCouponListBeans.addAll(list);
                        mAdapter.setItems(mItemCouponListBeans);
                    }
                    // A short page ends paging. With PAGE_SIZE 20, a page of 20 keeps load-more
                    // on, and a page of 13 disables the footer. When the total is an exact
                    // multiple of 20, one more fetch returning 0 items is needed to stop.
                    if (list.size() < PAGE_SIZE) {
                        mHasMore = false;
                        mLvCoupon.setRefreshFooterEnable(false);
                    }
                }
                onRefreshDone();
            }

            @Override
            protected void onError() {
                super.onError();
                // Undoes the footer's increment so the next pull retries the same page; page 0 is
                // never taken below zero.
                if (mPageIndex > 0) {
                    mPageIndex--;
                }
                onRefreshDone();
            }
        };
        HashMap<String, Object> params = new HashMap<>();
        params.put("status", mCouponStatus);
        // Sent zero-based: reloadData always starts at 0 and each footer pull adds 1.
        params.put("pageNum", mPageIndex);
        params.put("pageSize", PAGE_SIZE);
        couponListTask.execute(new RequestParams(params));
    }


    @Override
    protected void registerListeners() {
        super.registerListeners();

        mLvCoupon.setOnHeaderRefreshListener(new HeaderRefreshListener() {
            @Override
            public void onHeaderRefresh() {
                // Stops the spinner the pull just started, since the pending request will not be
                // restarted.
                if (mIsRefreshing) {
                    mLvCoupon.stopHeaderRefresh();
                    return;
                }
                reloadData();
            }
        });

        mLvCoupon.setOnFooterRefreshListener(new FooterRefreshListener() {
            @Override
            public void onFooterRefresh() {
                if (mIsRefreshing) {
                    mLvCoupon.stopFooterRefresh();
                    return;
                }
                // Increments before loading so the request carries the next page number; onError
                // rolls it back on failure.
                if (mHasMore) {
                    mPageIndex++;
                    loadData();
                }
            }
        });

    }

    @Override
    protected void initDataLazy() {
        // Shows the header spinner for the first load; onRefreshDone stops it.
        mLvCoupon.startHeaderRefresh();
        reloadData();
    }

    /**
     * Must run before loadData so page 0 replaces the list rather than appending to old results.
     */
    private void resetCondition() {
        mItemCouponListBeans.clear();
        mAdapter.setItems(mItemCouponListBeans);
        mPageIndex = 0;
        mHasMore = true;
        mLvCoupon.setRefreshFooterEnable(true);
    }

    public void reloadData() {
        resetCondition();
        loadData();
    }

    @Override
    protected void setupView(View view) {
        super.setupView(view);
        mLvCoupon = (SwipeMenuListView) view.findViewById(R.id.smlv_charge_records);
        mAdapter = new CouponListAdapter(getActivity(), mItemCouponListBeans);
        mLvCoupon.setAdapter(mAdapter);
        mLlEmptyZone = (LinearLayout) view.findViewById(R.id.ll_empty_placeholder);
    }


    /**
     * 加载数据完成
     */
    private void onRefreshDone() {
        mIsRefreshing = false;
        // Both spinners are stopped because either a header or a footer pull may have started this
        // request.
        mLvCoupon.stopFooterRefresh();
        mLvCoupon.stopHeaderRefresh();

        if (CollectionUtils.isEmpty(mItemCouponListBeans)) {
            mLlEmptyZone.setVisibility(View.VISIBLE);
            mLvCoupon.setVisibility(View.GONE);
        } else {
            mLlEmptyZone.setVisibility(View.GONE);
            mLvCoupon.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UIMessageCenter.getInstance().removeFun(this);
    }

    @Override
    public void onMessage(Message msg) {
        // Skips messages until isSetupView reports true, because reloadData uses mAdapter and
        // mLvCoupon, which setupView assigns.
        if (!isSetupView()) {
            return;
        }
        if (msg.what == 3) {
            reloadData();
        }
    }

}
