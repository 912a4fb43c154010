/*
 * A CheckBox that removes its default background and draws its box with an app drawable.
 */
package com.solnorix.wlresources.widget.checkbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.solnorix.wlresources.R;

public class HcbCheckBox extends CheckBox {
    public HcbCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A null background removes the platform's default one.
        setBackground(null);
        setButtonDrawable(R.drawable.hcb_btn_check);
    }
}
