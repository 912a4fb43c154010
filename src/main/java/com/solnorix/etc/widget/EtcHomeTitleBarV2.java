/*
 * A fading home title bar with the same scroll fade and light/dark switch as EtcHomeTitleBar, but
 * its right button is a container holding an image and a text. Its icon can come from URLs stored
 * by setOnlineConfig or the setIcon setters. setTransparent picks the stored URL for the current
 * state, or falls back to a bundled drawable. Stored URLs are only applied on the next
 * setTransparent call, so they need to be set before the scroll callbacks run, or the old icon
 * stays until the next one.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.module.home.bean.OnlineStyleData;
import com.solnorix.etcunite.common.EtcUniteKt;
import com.solnorix.phantom.plugin.etc.R;

public class EtcHomeTitleBarV2 extends FrameLayout {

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

    private TextView mTvBarRightBtn;
    private LinearLayout mLlTitle;
    private ImageView mTvBarLeftBack;
    private ImageView mIvBarRightBtn;
    private TextView mTvBarTitle;
    /**
     * The right-button click listener is attached to this container, not to the text view as in
     * EtcHomeTitleBar.
     */
    private LinearLayout btnBarRight;

    /**
     * These hold icon URLs for the opaque (dark) and transparent (light) states; a null or empty
     * value means the bundled drawable is used.
     */
    private String iconRightBtnDark;
    private String iconRightBtnLight;

    public EtcHomeTitleBarV2(Context context) {
        super(context);
    }

    public EtcHomeTitleBarV2(Context context, AttributeSet attrs) {
        // The alpha is masked off so that setHeadViewYDistance can supply its own, leaving the bar
        // fully transparent at first.
        super(context, attrs);
        // 随着滑动改变的颜色不包括透明度
        mTitleBarColor = getResources().getColor(R.color.mc4) & 0x00FFFFFF;

        View rootView = LayoutInflater.from(context).inflate(R.layout.v_title_bar_etc_home_v2, this);
        mLlTitle = (LinearLayout) rootView.findViewById(R.id.ll_title);
        FrameLayout flStatusBarPlace = (FrameLayout) rootView.findViewById(R.id.fl_status_bar_place);
        mTvBarRightBtn = (TextView) rootView.findViewById(R.id.tv_bar_right_btn);
        mTvBarLeftBack = (ImageView) rootView.findViewById(R.id.tv_bar_left_back);
        mIvBarRightBtn = (ImageView) rootView.findViewById(R.id.iv_bar_right_btn);
        mTvBarTitle = (TextView) rootView.findViewById(R.id.tv_bar_title);
        btnBarRight = (LinearLayout) rootView.findViewById(R.id.btn_bar_right);
        mTitleBarHeight = getResources().getDimensionPixelOffset(R.dimen.dimen_44);
        // mStatusBarHeight stays 0 in this class, so the placeholder collapses and the fade range
        // depends only on the title height.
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
        // With a head of 400 and a bar of 100, R is 300; a distance of 90 gives scale 0.3 and
        // alpha (int)76.5 = 76, below R/2 = 150, so the icons stay light.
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
            if (distance >= (mHeadViewHeight - getTitleBarHeight()) / 2) {
                setTransparent(false);
            } else {
                setTransparent(true);
            }
        } else {
            // This branch is taken past R, and for any positive distance while R is not positive,
            // which keeps the division above away from a zero range.
            color = mTitleBarColor | 0xFF000000;
            setTransparent(false);
        }
        mLlTitle.setBackgroundColor(color);
    }


    /**
     * 根据是否透明改变图标
     */
    public void setTransparent(boolean isTransparent) {
        // Each state prefers its own stored URL, and an empty one falls back to the bundled
        // customer-service drawable, so setting a URL to null restores the default icon on the
        // next call.
        if (isTransparent) {
            mTvBarLeftBack.setImageResource(R.drawable.icon_white_back);
            mTvBarRightBtn.setTextColor(getResources().getColor(R.color.mc4));
            mTvBarTitle.setTextColor(getResources().getColor(R.color.mc4));
            if (!TextUtils.isEmpty(iconRightBtnLight)) {
                setRightBtnURL(iconRightBtnLight);
            } else {
                setRightBtnDrawable(R.drawable.icon_white_customer_service);
            }
        } else {
            mTvBarLeftBack.setImageResource(R.drawable.icon_black_back);
            mTvBarRightBtn.setTextColor(getResources().getColor(R.color.color_333333));
            mTvBarTitle.setTextColor(getResources().getColor(R.color.color_333333));
            if (!TextUtils.isEmpty(iconRightBtnDark)) {
                setRightBtnURL(iconRightBtnDark);
            } else {
                setRightBtnDrawable(R.drawable.icon_black_customer_service);
            }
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
        if (btnBarRight != null) {
            btnBarRight.setOnClickListener(listener);
        }
    }

    public void setRightBtnDrawable(int drawableId) {
        if (mTvBarRightBtn != null) {
            mIvBarRightBtn.setImageResource(drawableId);
        }
    }

    /**
     * Null or empty URLs are ignored; any other URL is passed to EtcUniteKt.show together with the
     * right image view.
     */
    public void setRightBtnURL(String url) {
        if (mIvBarRightBtn != null && !TextUtils.isEmpty(url)) {
            EtcUniteKt.show(mIvBarRightBtn, url);
        }
    }


    public void setLeftBtnClickListener(OnClickListener listener) {
        if (mTvBarLeftBack != null) {
            mTvBarLeftBack.setOnClickListener(listener);
        }
    }

    /**
     * These setters only store the value; the visible icon changes on the next setTransparent
     * call.
     */
    public void setIconRightBtnDark(String iconRightBtnBlack) {
        this.iconRightBtnDark = iconRightBtnBlack;
    }

    public void setIconRightBtnLight(String iconRightBtnWhite) {
        this.iconRightBtnLight = iconRightBtnWhite;
    }

    /**
     * The label falls back to label_customer_service when data or its text is missing. Icon URLs
     * are only overwritten by non-empty values, so a config without icons keeps the earlier URLs,
     * and nothing here redraws the icon.
     */
    public void setOnlineConfig(OnlineStyleData data) {
        if (data != null && !TextUtils.isEmpty(data.getText())) {
            setRightBtnText(data.getText());
        } else {
            setRightBtnText(getContext().getString(R.string.label_customer_service));
        }
        if (data != null && !TextUtils.isEmpty(data.getIconLight())) {
            setIconRightBtnLight(data.getIconLight());
        }
        if (data != null && !TextUtils.isEmpty(data.getIconDark())) {
            setIconRightBtnDark(data.getIconDark());
        }
    }
}
