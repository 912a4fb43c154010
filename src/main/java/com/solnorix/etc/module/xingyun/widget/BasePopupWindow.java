/*
 * Base for the filter drop-down popups: it keeps the context, a DropDownManager listener and an
 * integer code set from outside, while each subclass reports its selected key, display text and
 * whether that selection is usable.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.content.Context;
import android.widget.PopupWindow;

import com.solnorix.etc.module.xingyun.DropDownManager;

public abstract class BasePopupWindow extends PopupWindow {
    protected Context context;
    protected DropDownManager listener;
    protected int selectedCode;

    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;

        setBackgroundDrawable(null);
    }

    public abstract Object getKey();
    public abstract String getDisplayText();
    public abstract boolean isSelectionValid();

    public void setSelectedCode(int code) {
        selectedCode = code;
    }

    public void setListener(DropDownManager listener) {
        this.listener = listener;
    }

}
