package com.solnorix.wlresources.widget.bottomsheet;

public interface BottomSheetCallbacks {

    /**
     * A selectable item type whose items are <code>SubtitledItem</code>s.
     */
    interface SelectableItem<T extends ItemLabels.SubtitledItem> {
    }


    /**
     * Called back when the top left, the top right or the bottom button clicks.
     */
    interface SheetButtonListener {
        /**
         * The argument is the builder that wired the button, not the sheet, so call its dismiss()
         * to close.
         */
        void onTopLeftClick(BottomSheetBuilder dialog);
        void onTopRightClick(BottomSheetBuilder dialog);
        void onBottomClick(BottomSheetBuilder dialog);
    }

    /**
     * Called back when a list item clicks.
     */
    interface ItemClickListener {
        void onItemClick(int i);
    }
}
