/*
 * Rebuilds a horizontal row of styled TextViews from a list of strings, one label per string, each
 * spaced and padded the same.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

/**
 * A row of small text labels.
 */
public class LabelLayout extends LinearLayout {

    public LabelLayout(Context context) {
        this(context, null);
    }

    public LabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setLabels(List<String> labels) {
        // Old labels are always removed first, so repeated calls replace the row, and a null list
        // leaves it empty.
        removeAllViews();
        if (labels == null) {
            return;
        }
        // 4 dp converted to pixels; at a density of 2.0 this is 8 px. It serves as both the side
        // padding of each label and the gap after it.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        for (String label : labels) {
            TextView view = new TextView(getContext());
            view.setText(label);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            view.setTextColor(getResources().getColor(R.color.color_fa871e));
            view.setBackgroundResource(R.drawable.bg_label);
            view.setPadding(padding, 0, padding, 0);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Every label gets the right margin, the last one included, which adds trailing space
            // to the row.
            params.rightMargin = padding;
            addView(view, params);
        }
    }
}
