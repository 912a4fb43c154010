/*
 * Clickable text span drawn in a fixed resource color without an underline; clicking it does
 * nothing.
 */
package com.solnorix.etc.module.road.link;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solnorix.phantom.plugin.etc.R;

public class NoUnderlineLinkSpan extends ClickableSpan {

    private Context context;

    public NoUnderlineLinkSpan(Context context) {
        this.context = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Runs after super, so it replaces the default link color and underline.
        ds.setColor(context.getResources().getColor(R.color.color_457DFF));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
    }
}
