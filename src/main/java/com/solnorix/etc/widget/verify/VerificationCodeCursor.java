/*
 * Blinking cursor view that inflates its layout into itself. Whenever the view is made visible it
 * runs an endlessly repeating fade, and any other visibility clears the fade. The animation is
 * built once in init, which every constructor calls before setVisibility can be used.
 */
package com.solnorix.etc.widget.verify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.solnorix.phantom.plugin.etc.R;

/**
 * 闪烁光标
 */
public class VerificationCodeCursor extends LinearLayout {

    // 基础视图
    private View mView;

    // 渐隐渐现动画
    private Animation mAlphaAnimation;


    public VerificationCodeCursor(Context context) {
        super(context);
        init(context);
    }

    public VerificationCodeCursor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerificationCodeCursor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public VerificationCodeCursor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // 添加View
        mView = View.inflate(context, R.layout.verify_code_cursor, this);

        // 渐隐渐现
        mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        // Fades in over 500 ms and then reverses, so one full blink takes one second.
        mAlphaAnimation.setDuration(500);
        mAlphaAnimation.setInterpolator(new LinearInterpolator());
        mAlphaAnimation.setRepeatCount(Animation.INFINITE);
        mAlphaAnimation.setRepeatMode(Animation.REVERSE);
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            mView.startAnimation(mAlphaAnimation);
        } else {
            mView.clearAnimation();
        }
        super.setVisibility(visibility);
    }
}
