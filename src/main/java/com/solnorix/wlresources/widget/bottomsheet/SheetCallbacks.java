package com.solnorix.wlresources.widget.bottomsheet;

/**
 * This is a series interfaces including <code>ButtonClickListener</code>, <code>IndexCallback</code>,
 * <code>ItemSelectListener</code>, <code>CheckChangeListener</code> and
 * <code>ItemBinder</code>.
 */
interface SheetCallbacks {

    /**
     * Button click listener.
     */
    interface ButtonClickListener {
        /**
         * Called when a button clicks.
         *
         * @param dialog The dialog.
         * @param which  The button click.
         */
        void onButtonClick(BottomSheet dialog, int which);
    }

    /**
     * Index callback will be called after the view clicked. It's the simple click listener and has none return.
     */
    interface IndexCallback {
        /**
         * The index of the clicked view. ItemSelectListener adds nothing to this, so one lambda
         * fits both types.
         */
        void onItemClick(int index);
    }

    /**
     * Item select listener.
     */
    interface ItemSelectListener extends IndexCallback {
    }

    /**
     * Item checked change listener.
     */
    interface CheckChangeListener {
        /**
         * checked is the state after the change, reported with the index of the changed item.
         */
        void onItemClick(int index, boolean checked);
    }

    /**
     * The <code>ItemBinder</code> binds the objects to views.
     */
    interface ItemBinder {
        /**
         * When the item view prepare to load, this will be called as a call back.
         *
         * @param position The position of the view on the list.
         * @param layout   The layout inflated for the object.
         * @param checked  Whether the item is checked.
         * @param item     The object.
         */
        void onItemClick(int position, int layout, boolean checked, BottomSheetCallbacks.SelectableItem item);
    }
}
