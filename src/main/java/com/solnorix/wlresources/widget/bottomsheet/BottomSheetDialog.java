/*
 * Passes titled items to BottomSheetBuilder.setItems and adds close as another name for dismiss.
 */
package com.solnorix.wlresources.widget.bottomsheet;

import com.solnorix.wlresources.widget.bottomsheet.item.IBottomSheetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of titled items with a close button ({@link BottomSheetBuilder#setItems}), under the
 * names the etccommon util helpers call.
 */
public class BottomSheetDialog<T extends IBottomSheetItem> extends BottomSheetBuilder<T> {

    public BottomSheetDialog<T> setData(List<T> items, BottomSheetAdapter.OnItemClickListener listener) {
        // Copies the list, so later changes to the caller's list do not reach the sheet; a null
        // list throws NullPointerException here.
        setItems(new ArrayList<ItemLabels.Titled>(items), listener);
        return this;
    }

    public void close() {
        dismiss();
    }
}
