/*
 * Pairs a content value with a fixed title, returned both as a String and as the ItemLabels.Titled
 * title.
 */
package com.solnorix.etccommon.helper

import com.solnorix.wlresources.widget.bottomsheet.ItemLabels

class TitledItem<T>(private val title: String, val content: T) :
    ItemLabels.Titled {
    fun getTitleText(): String {
        return title
    }

    override fun getTitle(): CharSequence? {
        return title
    }
}
