package com.solnorix.wlresources.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.solnorix.wlresources.widget.picker.listener.PickListener;

/**
 * Single-column wheel that picks one of the given texts by index.
 */
public class PickView extends NumberPicker {

    public PickView(Context context) {
        this(context, null);
    }

    public PickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
    }

    public void setItems(String... items) {
        // The old texts are cleared first so a shorter list never meets a larger max value.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, items.length - 1));
        setDisplayedValues(items.length == 0 ? null : items);
    }

    public void selectItem(int index, boolean smooth) {
        setValue(index);
    }

    public int getSelectedIndex() {
        return getValue();
    }

    public void setOnPickListener(final PickListener listener) {
        setOnValueChangedListener(listener == null ? null : new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onPick(PickView.this, oldVal, newVal);
            }
        });
    }
}
