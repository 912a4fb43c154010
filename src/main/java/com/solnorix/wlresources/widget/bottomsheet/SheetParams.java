/*
 * Holds a bottom sheet's settings as public mutable fields with defaults and no logic: title and
 * message, button labels and their click listeners, single and multi choice state, the content
 * source (items, custom view or adapter), layout and cancel flags, and dialog listeners. Each
 * button and the title keep both a resource id and a text side by side, and nothing here picks
 * between them.
 */
package com.solnorix.wlresources.widget.bottomsheet;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一些参数
 */
class SheetParams<T> {

    /**
     * Zero means no title resource; the text title is the separate CharSequence field below.
     */
    public int titleResId = 0;
    public int messageResId = 0;
    public CharSequence title = null;

    /* button text */
    public int topLeftResId = 0;
    /**
     * For each button, a resource id of 0 or a null text means that form is unset.
     */
    public int topRightResId = 0;
    public int bottomResId = 0;

    public CharSequence topLeftText = null;
    public CharSequence topRightText = null;
    public CharSequence bottomText = null;

    /* single choice */
    public int checkedIndex = -1;

    /* multi choice */
    public int selectedIndex;
    /**
     * Starts null until assigned, unlike selectedItems, which starts as an empty list.
     */
    public boolean[] checkedItems;
    public List<T> selectedItems = new ArrayList<>();

    public int itemHeight = 0;
    public View view = null;
    public List<T> items;
    public RecyclerView.Adapter adapter = null;
    /**
     * Default of 1 matches BottomSheetBuilder, which only passes a column count above 1.
     */
    public int columns = 1;
    /**
     * Default of 0 matches BottomSheetBuilder, which only passes a nonzero max height.
     */
    public int maxHeight = 0;

    /**
     * These four flags default to true, the same as in BottomSheetBuilder.
     */
    public boolean horizontalDivider = true;
    public boolean verticalDivider = true;
    public boolean canceledOnTouchOutside = true;
    public boolean cancelable = true;

    /* Callbacks. */
    public SheetCallbacks.ButtonClickListener topLeftListener = null;
    public SheetCallbacks.ButtonClickListener topRightListener = null;
    public SheetCallbacks.ButtonClickListener bottomListener = null;
    public SheetCallbacks.IndexCallback itemListener = null;
    public SheetCallbacks.ItemSelectListener itemSelectListener = null;
    public SheetCallbacks.CheckChangeListener checkListener = null;
    public SheetCallbacks.ItemBinder itemBinder = null;

    /* Show dismiss and cancel and key listener. */
    public DialogInterface.OnShowListener showListener = null;
    public DialogInterface.OnDismissListener dismissListener = null;
    public DialogInterface.OnCancelListener cancelListener = null;
    public DialogInterface.OnKeyListener keyListener = null;

    /* Listener called when loading starts. */
    public interface LoadListener {
        /**
         * Receives a boolean flag when loading starts.
         */
        void onLoadStart(boolean isLoad);
    }
    public LoadListener loadListener = null;
}
