/*
 * A title bar laid over a scrolling header, whose background fades from transparent to opaque as
 * the header moves. The two-argument constructor inflates the layout and finds the child views;
 * the single-argument one inflates nothing. The host calls setHeadViewHeight, then
 * setHeadViewYDistance on each scroll. That method sets the background alpha and calls
 * setTransparent to switch between light and dark icons.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.phantom.plugin.etc.R;

public class EtcHomeTitleBar extends FrameLayout {

    /**
     * 沉浸式状态栏的高度
     */
    private int mStatusBarHeight = 0;

    /**
     * 标题栏的高度
     */
    private int mTitleBarHeight = 0;

    /**
     * 头部大图背景的高度
     */
    private int mHeadViewHeight = 0;

    /**
     * 标题栏的底色
     */
    private int mTitleBarColor;

    /**
     * These are found by id in the inflated layout and stay null after the single-argument
     * constructor, which is why the public setters check for null.
     */
    private TextView mTvBarRightBtn;
    private LinearLayout mLlTitle;
    private ImageView mTvBarLeftBack;
    private TextView mTvBarTitle;

    public EtcHomeTitleBar(Context context) {
        super(context);
    }

    public EtcHomeTitleBar(Context context, AttributeSet attrs) {
        // The alpha is stripped from mc4 below so that setHeadViewYDistance can OR in its own
        // alpha byte; the bar therefore starts fully transparent.
        super(context, attrs);
        // 随着滑动改变的颜色不包括透明度
        mTitleBarColor = getResources().getColor(R.color.mc4) & 0x00FFFFFF;

        // Inflating with this as parent attaches the layout to this FrameLayout, so rootView is
        // this view and the lookups search its new children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.v_title_bar_etc_home, this);
        mLlTitle = (LinearLayout) rootView.findViewById(R.id.ll_title);
        FrameLayout flStatusBarPlace = (FrameLayout) rootView.findViewById(R.id.fl_status_bar_place);
        mTvBarRightBtn = (TextView) rootView.findViewById(R.id.tv_bar_right_btn);
        mTvBarLeftBack = (ImageView) rootView.findViewById(R.id.tv_bar_left_back);
        mTvBarTitle = (TextView) rootView.findViewById(R.id.tv_bar_title);
        mTitleBarHeight = getResources().getDimensionPixelOffset(R.dimen.dimen_44);
        // In this class mStatusBarHeight only ever holds 0, so the status-bar placeholder
        // collapses and getTitleBarHeight equals mTitleBarHeight.
        flStatusBarPlace.getLayoutParams().height = mStatusBarHeight;
        // 初始化透明状态
        mLlTitle.setBackgroundColor(mTitleBarColor);
        mTvBarTitle.setTextColor(getResources().getColor(R.color.mc4));
    }

    /**
     * 得到标题栏的高度，包括状态栏的高度
     */
    private int getTitleBarHeight() {
        return mTitleBarHeight + mStatusBarHeight;
    }

    /**
     * 设置头部的高度
     *
     * @param headViewHeight px
     */
    public void setHeadViewHeight(int headViewHeight) {
        mHeadViewHeight = headViewHeight;
    }

    /**
     * 设置头部滑动的距离
     *
     * @param distance 顾名思义就是头部滑动的距离
     */
    public void setHeadViewYDistance(int distance) {
        // The fade range R is mHeadViewHeight minus the title bar height. With a head of 600 and a
        // bar of 100, R is 500; a distance of 250 gives scale 0.5 and alpha (int)127.5 = 127, and
        // the icons turn dark because 250 reaches R/2.
        int color;
        if (distance <= 0) {
            //完全透明
            color = mTitleBarColor;
            setTransparent(true);
        } else if (distance > 0 && distance <= mHeadViewHeight - getTitleBarHeight()) {
            //根据移动的距离变化透明度
            float scale = (float) distance / (mHeadViewHeight - getTitleBarHeight());
            float alpha = 255 * scale;
            color = ((int) alpha << 24) | mTitleBarColor;
            if (distance >= (mHeadViewHeight - getTitleBarHeight()) / 2){
                setTransparent(false);
            } else {
                setTransparent(true);
            }
        } else {
            // Beyond R, or whenever R is not positive (for example while mHeadViewHeight is still
            // 0), any positive distance lands here and the bar is fully opaque, so the division
            // above never sees a zero range.
            color = mTitleBarColor | 0xFF000000;
            setTransparent(false);
        }
        mLlTitle.setBackgroundColor(color);
    }

    /**
     * 根据是否透明改变图标
     */
    public void setTransparent(boolean isTransparent) {
        // Until the first call, the title keeps the mc4 color set in the constructor while the
        // back and right icons keep whatever the layout gives them.
        if (isTransparent) {
            mTvBarLeftBack.setImageResource(R.drawable.icon_white_back);
            mTvBarRightBtn.setTextColor(getResources().getColor(R.color.mc4));
            mTvBarTitle.setTextColor(getResources().getColor(R.color.mc4));
            setRightBtnDrawable(R.drawable.icon_white_customer_service);
        } else {
            mTvBarLeftBack.setImageResource(R.drawable.icon_black_back);
            mTvBarRightBtn.setTextColor(getResources().getColor(R.color.color_333333));
            mTvBarTitle.setTextColor(getResources().getColor(R.color.color_333333));
            setRightBtnDrawable(R.drawable.icon_black_customer_service);
        }
    }

    public void setBarLeftVisibility(int visibility) {
        if (mTvBarLeftBack != null) {
            mTvBarLeftBack.setVisibility(visibility);
        }
    }

    public void setTitleText(String title) {
        if (mTvBarTitle != null) {
            mTvBarTitle.setText(title);
        }
    }

    public void setRightBtnVisibility(int visibility) {
        if (mTvBarRightBtn != null) {
            mTvBarRightBtn.setVisibility(visibility);
        }
    }

    public void setRightBtnText(String label) {
        if (mTvBarRightBtn != null) {
            mTvBarRightBtn.setText(label);
        }
    }

    public void setRightBtnClickListener(OnClickListener listener) {
        if (mTvBarRightBtn != null) {
            mTvBarRightBtn.setOnClickListener(listener);
        }
    }

    /**
     * The drawable becomes the top compound drawable at its intrinsic size, and the left, right
     * and bottom ones are cleared.
     */
    public void setRightBtnDrawable(int drawableId) {
        if (mTvBarRightBtn != null) {
            mTvBarRightBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(drawableId), null, null);
        }
    }

    public void setLeftBtnClickListener(OnClickListener listener) {
        if (mTvBarLeftBack != null) {
            mTvBarLeftBack.setOnClickListener(listener);
        }
    }
}
