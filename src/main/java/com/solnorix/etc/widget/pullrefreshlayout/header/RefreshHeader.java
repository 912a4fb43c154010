/*
 * Pull-to-refresh header view that inflates its own row layout and reacts to PullRefreshLayout
 * pull callbacks. onPullChange maps the pull fraction to the tip text. At exactly 1.0 it also
 * starts the image's background animation, when that background is an AnimationDrawable.
 * onPullReset restores the pull text and stops that animation. The other callbacks do nothing, so
 * the header changes state only through these two paths.
 */
package com.solnorix.etc.widget.pullrefreshlayout.header;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.widget.pullrefreshlayout.PullRefreshLayout;
import com.solnorix.phantom.plugin.etc.R;

/**
 * ListView的刷新Header
 */
public class RefreshHeader extends LinearLayout implements
        PullRefreshLayout.OnPullListener {

    // 上下文
    private Context mContext;
    // 进度动画图片
    private ImageView mCarImgView;
    // 提示文字控件
    private TextView mHeaderTip;

    /**
     * Inflated root holding the tip text and the image; it is added as this layout's only child.
     */
    private ViewGroup mContent;

    public RefreshHeader(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    // 初始化View
    private void init(Context context) {
        // Inflated with no parent, so its layout parameters come only from the explicit params
        // passed to addView below.
        mContent = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.listview_head, null);
        mHeaderTip = (TextView) mContent.findViewById(R.id.head_tipsTextView);
        mCarImgView = (ImageView) mContent.findViewById(R.id.head_arrowImageView);
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.TOP;
        addView(mContent, p);
    }


    @Override
    public void onPullChange(float pullPercent) {
        // For example 0.5 shows the pull text, exactly 1.0 switches to refreshing, and 1.2 shows
        // the release text.
        if (pullPercent < 1.0f) {
            pullToRefresh();
        } else if (pullPercent == 1.0f) {
            refreshing();
        } else {
            releaseToRefresh();
        }
    }

    @Override
    public void onPullHolding() {

    }

    @Override
    public void onPullHoldTrigger() {

    }

    @Override
    public void onPullHoldUnTrigger() {

    }

    @Override
    public void onPullFinish() {

    }

    @Override
    public void onPullReset() {
        reset();
    }

    /**
     * reset
     */
    public void reset() {
        mHeaderTip.setText(mContext.getString(R.string.pull_to_refresh));
        // The animation is stopped only when the image background is an AnimationDrawable; any
        // other background is left unchanged.
        if (mCarImgView.getBackground() != null && mCarImgView.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) mCarImgView.getBackground()).stop();
        }
    }

    /**
     * 刷新中
     */
    public void refreshing() {
        mHeaderTip.setText(mContext.getString(R.string.refreshing));
        if (mCarImgView.getBackground() != null && mCarImgView.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) mCarImgView.getBackground()).start();
        }
    }

    /**
     * 拉动刷新
     */
    public void pullToRefresh() {
        mHeaderTip.setText(mContext.getString(R.string.pull_to_refresh));
    }

    /**
     * 释放刷新
     */
    public void releaseToRefresh() {
        mHeaderTip.setText(mContext.getString(R.string.release_to_refresh));
    }
}
