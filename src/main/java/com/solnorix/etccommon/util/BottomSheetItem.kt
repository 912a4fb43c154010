/*
 * Bottom sheet entry pairing a display title with a value of type T.
 */
package com.solnorix.etccommon.util

import com.solnorix.wlresources.widget.bottomsheet.item.IBottomSheetItem

/**
 * a generic bottom sheet item
 */
class BottomSheetItem<T>(private val title: String, val value: T) : IBottomSheetItem {

    override fun getTitle() = title

    fun getTitleText() = title
}
