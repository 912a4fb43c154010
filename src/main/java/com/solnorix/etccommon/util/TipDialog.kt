/*
 * Gives AlertStatusDialog's title, confirm, cancel and dismiss calls the names the util helpers
 * use. Button listeners receive this TipDialog instead of the base dialog type.
 */
package com.solnorix.etccommon.util

import android.content.Context
import com.solnorix.etccommon.ui.AlertStatusDialog

/**
 * The tip dialog of the util helpers: an [AlertStatusDialog] under the names they call.
 */
class TipDialog(context: Context) : AlertStatusDialog(context) {

    interface OnButtonClickListener {
        fun onClick(dialog: TipDialog)
    }

    fun setTitleText(title: String) = setDialogTitle(title)

    fun setConfirmListener(listener: OnButtonClickListener) = setConfirmClickListener { listener.onClick(this) }

    fun setCancelListener(listener: OnButtonClickListener) = setCancelClickListener { listener.onClick(this) }

    fun close() = dismissWithAnimation()
}
