/*
 * Text field that shows a clear icon at its right edge only while it is enabled, focused and
 * non-empty, and empties itself when a finished touch lands on that icon. Text changes and focus
 * changes both recompute the icon's visibility through setClearIconVisible.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.solnorix.phantom.plugin.etc.R;

public class ClearEditText extends EditText {

    private Drawable mClearDrawable;

    private static final int DRAWABLE_LEFT = 0;
    private static final int DRAWABLE_TOP = 1;
    private static final int DRAWABLE_RIGHT = 2;
    private static final int DRAWABLE_BOTTOM = 3;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mClearDrawable = getResources().getDrawable(R.drawable.icon_input_del);
    }


    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Uses hasFocus() because no focus flag is passed in. Clearing the text through the icon
        // re-enters this method and hides the icon again.
        setClearIconVisible(isEnabled() && hasFocus() && text.length() > 0);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(isEnabled() && focused && length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Reads whatever drawable currently sits on the right. That is null while the icon is
            // hidden, so a touch there then clears nothing.
            Drawable drawable = getCompoundDrawables()[DRAWABLE_RIGHT];
            if (drawable != null &&
                    event.getX() <= (getWidth()) &&
                    event.getX() >= getWidth() - getPaddingRight() - drawable.getBounds().width()) {
                setText("");
            }
        }
        // The event is still passed on, so normal cursor and focus handling runs after the clear.
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        // Swaps only the right drawable and keeps the other three, so drawables set in the layout
        // survive the toggle.
        setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[DRAWABLE_LEFT],
                getCompoundDrawables()[DRAWABLE_TOP],
                visible ? mClearDrawable : null,
                getCompoundDrawables()[DRAWABLE_BOTTOM]);
    }

}
