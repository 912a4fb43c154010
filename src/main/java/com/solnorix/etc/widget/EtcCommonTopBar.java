/*
 * Builds the shared title bar from a fixed layout. The left back button presses back on the
 * hosting Activity, the title is set directly, and the right button is made visible by
 * setOnlineConfig. The right button's text and icon come from an OnlineStyleData, and its click
 * handler is supplied separately by the caller through setRightBtnClickListener.
 */
package com.solnorix.etc.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.module.home.bean.OnlineStyleData;
import com.solnorix.etcunite.common.EtcUniteKt;
import com.solnorix.phantom.plugin.etc.R;

/**
 * 通用标题栏：返回、标题、右侧在线客服入口（文字和图标取自在线样式配置）
 */
public class EtcCommonTopBar extends LinearLayout {
    private final TextView mTvTitle;
    private final TextView mTvRight;
    private final ImageView mIvRight;
    private final View mBtnRight;

    public EtcCommonTopBar(Context context) {
        this(context, null);
    }

    public EtcCommonTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the layout's views become children of this bar and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.v_etc_common_top_bar, this, true);
        mTvTitle = findViewById(R.id.tv_bar_title);
        mTvRight = findViewById(R.id.tv_bar_right_btn);
        mIvRight = findViewById(R.id.iv_bar_right_btn);
        mBtnRight = findViewById(R.id.btn_bar_right);
        findViewById(R.id.tv_bar_left_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a context that is not an Activity, the back button does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
    }

    public void setTopBarTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * Shows the online-service entry with the configured text and dark icon.
     */
    public void setOnlineConfig(OnlineStyleData config) {
        // A null config returns before anything changes, so the right button keeps whatever
        // visibility the layout gave it.
        if (config == null) {
            return;
        }
        mBtnRight.setVisibility(VISIBLE);
        // Empty text keeps the text already in the layout instead of clearing it.
        if (!TextUtils.isEmpty(config.getText())) {
            mTvRight.setText(config.getText());
        }
        // Only a non-empty dark icon value is passed to EtcUniteKt.show for the right image.
        if (!TextUtils.isEmpty(config.getIconDark())) {
            EtcUniteKt.show(mIvRight, config.getIconDark());
        }
    }

    /**
     * The listener goes on the whole right button, not only on its text or icon.
     */
    public void setRightBtnClickListener(OnClickListener listener) {
        mBtnRight.setOnClickListener(listener);
    }
}
