/*
 * Holds only OnItemClickListener, which adds nothing to BottomSheetCallbacks.ItemClickListener and
 * is the type BottomSheetDialog.setData accepts.
 */
package com.solnorix.wlresources.widget.bottomsheet;

/**
 * Row clicks of {@link BottomSheetDialog}; the rows themselves are the sheet's {@link Adapter}.
 */
public final class BottomSheetAdapter {

    private BottomSheetAdapter() {
    }

    public interface OnItemClickListener extends BottomSheetCallbacks.ItemClickListener {
    }
}
