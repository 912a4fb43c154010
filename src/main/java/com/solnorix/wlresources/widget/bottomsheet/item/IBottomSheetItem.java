package com.solnorix.wlresources.widget.bottomsheet.item;

import com.solnorix.wlresources.widget.bottomsheet.ItemLabels;

/**
 * A row of {@link com.solnorix.wlresources.widget.bottomsheet.BottomSheetDialog}: a titled item.
 */
public interface IBottomSheetItem extends ItemLabels.Titled {
}
