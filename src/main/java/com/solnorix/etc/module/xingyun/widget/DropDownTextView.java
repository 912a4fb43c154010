/*
 * A TextView that serves as the header of a drop-down filter: it opens a BasePopupWindow below
 * itself, shows the popup's current text and restyles its colour and arrow by state. showPopup
 * logs an analytics event, sizes the popup to fill the screen beneath the view and anchors it on
 * the activity's decor view. hidePopup dismisses it, copies the chosen text back and reports this
 * view's position to the listener. Position and DropDownManager reach the popup whether they are
 * set before or after setPopWindow.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solnorix.analytics.Analytics;
import com.solnorix.etc.module.xingyun.DropDownManager;
import com.solnorix.phantom.plugin.etc.R;

/**
 * 可点击弹出框的TextView.
 */
public class DropDownTextView extends TextView {

    private BasePopupWindow popup;
    /**
     * Handed to the popup through setSelectedCode and reported to the listener when the popup
     * closes.
     */
    private int position;
    private DropDownManager manager;

    private OnDropdownTextListener listener;
    private Context context;

    private View anchorView;
    private int popWidth;
    private int popHeight;
    private int popOffsetY;
    /**
     * Label of the analytics event; a null or empty label skips tracking.
     */
    private String clickLabel;

    public DropDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void showPopup() {
        if (!TextUtils.isEmpty(clickLabel)) {
            Analytics.getInstance().trackEvent("etc_data", clickLabel);
        }
        setSelected(true);
        setTextColor(getContext().getResources().getColor(R.color.color_333333));
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_up_arrow_black, 0);
        if (popup != null) {
            getPopSizeIfNeeded();
            // The size is applied only when both values are positive; a view at or below the
            // screen bottom gives zero or less and the popup keeps its own size.
            if (popWidth > 0 && popHeight > 0) {
                popup.setWidth(popWidth);
                popup.setHeight(popHeight);
            }
            popup.showAtLocation(anchorView, Gravity.START | Gravity.TOP, 0, popOffsetY);
        }
    }

    public void hidePopup() {
        if (popup != null) {
            popup.dismiss();
            // The text is refreshed before the listener fires, so a listener that reads
            // getValueShow sees the new value.
            setText(popup.getDisplayText());

            if (listener != null) {
                listener.onSelected(position);
            }
        }

        setSelected(false);
        // Dark text and arrow mark a valid choice; gray covers no valid choice and no popup.
        if (popup != null && popup.isSelectionValid()) {
            setTextColor(getContext().getResources().getColor(R.color.color_333333));
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down_arrow_black, 0);
        } else {
            setTextColor(getContext().getResources().getColor(R.color.color_999999));
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down_arrow_gray, 0);
        }
    }

    public boolean isSelectionValid() {
        return popup != null && popup.isSelectionValid();
    }

    public void refreshValueShow() {
        if (popup != null) {
            setText(popup.getDisplayText());
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPopWindow(BasePopupWindow popup) {
        if (popup == null) {
            return;
        }

        this.popup = popup;
        setText(popup.getDisplayText());
        this.popup.setSelectedCode(position);
        this.popup.setListener(manager);
    }

    /**
     * Both getters read the popup directly, so setPopWindow must have run first.
     */
    public String getValueShow() {
        return popup.getDisplayText();
    }

    public Object getValueQuery() {
        return popup.getKey();
    }

    public void setPosition(int position) {
        this.position = position;
        if (popup != null) {
            popup.setSelectedCode(position);
        }
    }

    public void setManager(DropDownManager manager) {
        this.manager = manager;
        if (popup != null) {
            popup.setListener(manager);
        }
    }

    /**
     * Recomputed on every show. Width is the full screen width and height is the screen height
     * minus this view's bottom edge, e.g. 1920 - (300 + 120) = 1500 px for a view at y = 300 that
     * is 120 px tall. The cast needs the view's context to be an Activity, whose decor view
     * becomes the anchor.
     */
    private void getPopSizeIfNeeded() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        int[] loc = new int[2];
        getLocationOnScreen(loc);
        popOffsetY = loc[1] + getHeight();
        anchorView = ((Activity) context).getWindow().getDecorView();
        height -= popOffsetY;

        popWidth = width;
        popHeight = height;
    }

    public void setClickLabel(String clickLabel) {
        this.clickLabel = clickLabel;
    }

    public void setOnDropdownTextListener(OnDropdownTextListener listener) {
        this.listener = listener;
    }

    public interface OnDropdownTextListener {

        void onSelected(int position);
    }
}
