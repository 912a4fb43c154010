/*
 * A ClickableSpan that draws its text in one fixed color resource without an underline, and does
 * nothing when clicked.
 */
package com.solnorix.etc.module.road.link;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solnorix.phantom.plugin.etc.R;

/**
 * @des 去掉默认下划线
 */

public class NoUnderlineClickableSpan extends ClickableSpan{

    private Context context;
    public NoUnderlineClickableSpan(Context context) {
        this.context=context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The super call runs first, so the color and underline set below override the link
        // defaults that ClickableSpan applies.
        super.updateDrawState(ds);
        ds.setColor(context.getResources().getColor(R.color.color_457DFF));
        ds.setUnderlineText(false);
    }
    @Override
    public void onClick(View widget) {

    }
}
