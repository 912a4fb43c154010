/*
 * Extension helpers that show bottom-sheet pickers and one- or two-button alert dialogs from a
 * Fragment or FragmentActivity. Every entry point first checks ActivityUtils.isActivityFinishing
 * and returns without showing anything when the host is finishing or null. The Fragment one-button
 * variants forward to the FragmentActivity versions, while the two-button variants build their
 * dialog directly on the fragment's activity. Button handlers dismiss the dialog with animation
 * and then run the caller's callback, and pickers report the chosen item through a
 * MutableLiveData.
 */
package com.solnorix.etccommon.helper

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.solnorix.etccommon.ui.AlertStatusDialog
import com.solnorix.wlresources.widget.bottomsheet.BottomSheetBuilder
import com.solnorix.wlresources.widget.bottomsheet.BottomSheetCallbacks
import com.solnorix.wlresources.widget.bottomsheet.ItemLabels

/**
 * TitledItem implements ItemLabels.Titled, so this typed list passes straight to
 * showBottomDialogBase.
 */
fun <T> Fragment.showBottomDialog(list: List<TitledItem<T>>,
                                  liveData: MutableLiveData<TitledItem<T>>) {
    if (ActivityUtils.isActivityFinishing(activity)) return
    showBottomDialogBase(list, liveData)
}

fun <T> Fragment.showBottomDialogBase(list: List<T>, liveData: MutableLiveData<T>) where T : ItemLabels.Titled {
    if (ActivityUtils.isActivityFinishing(activity)) return
    val sheet = BottomSheetBuilder<T>()
    // The listener indexes the same list handed to the sheet, so index 2 posts list[2] to liveData
    // and then closes the sheet.
    sheet.setItems(list, object : BottomSheetCallbacks.ItemClickListener {
        override fun onItemClick(index: Int) {
            liveData.value = list[index]
            sheet.dismiss()
        }
    })
    sheet.show(activity)

}

/**
 * Returns null without showing anything when the fragment has no activity, and Unit otherwise.
 */
fun Fragment.showOneBtnTipDialog(contentText: String, btnString: String = "确定", cancelable: Boolean = true, action: (() -> Unit) = {}): Unit? =
    activity?.run {
        this.showOneBtnTipDialog(contentText, btnString, cancelable, action)
    }

fun FragmentActivity.showOneBtnTipDialog(contentText: String, btnString: String = "确定", cancelable: Boolean = true, action: () -> Unit = {}) {
    if (ActivityUtils.isActivityFinishing(this)) return
    val dialog = AlertStatusDialog(this)
    dialog.setDialogTitle("温馨提示")
    dialog.setContent(contentText)
    dialog.setCancelable(cancelable)
    // Hiding the cancel button leaves confirm as the only button.
    dialog.setCancelButtonVisible(false)
    dialog.setConfirmText(btnString)
    dialog.setConfirmClickListener(object : AlertStatusDialog.ActionListener {
        override fun onAction(alert: AlertStatusDialog) {
            // The dialog is dismissed first, so action runs only after dismissal has been
            // requested.
            alert.dismissWithAnimation()
            action()
        }
    })
    dialog.show()
}

/**
 * Supplies the defaults that the FragmentActivity overload lacks; a null highlightText is passed
 * on unchanged.
 */
fun Fragment.showOneBtnTipDialogColor(contentText: String, btnString: String = "确定", cancelable: Boolean = true, action: (() -> Unit) = {}, highlightText: String? = null): Unit? =
    activity?.run {
        this.showOneBtnTipDialogColor(contentText, btnString, cancelable, action, highlightText)
    }

fun FragmentActivity.showOneBtnTipDialogColor(contentText: String, btnString: String, cancelable: Boolean, action: () -> Unit, highlightText: String?) {
    if (ActivityUtils.isActivityFinishing(this)) return
    val dialog = AlertStatusDialog(this)
    dialog.setDialogTitle("温馨提示")
    // Content and highlight go to one call instead of setContent; highlightText may be null.
    dialog.setHighlightedContent(contentText, highlightText)
    dialog.setCancelable(cancelable)
    dialog.setCancelButtonVisible(false)
    dialog.setConfirmText(btnString)
    dialog.setConfirmClickListener(object : AlertStatusDialog.ActionListener {
        override fun onAction(alert: AlertStatusDialog) {
            alert.dismissWithAnimation()
            action()
        }
    })
    dialog.show()
}

/**
 * 显示两个button的弹框
 */
fun Fragment.showTwoBtnTipDialog(
        title: String? = null,
        contentText: String,
        textConfirm: String = "确定",
        textCancel: String = "取消",
        cancelable: Boolean = true,
        cancelAction: (() -> Unit) = {},
        confirmAction: (() -> Unit) = {}
) {
    // A detached fragment has a null activity, which counts as finishing, so nothing is shown.
    if (ActivityUtils.isActivityFinishing(this.activity)) return
    val dialog = AlertStatusDialog(this.activity)
    // The default title is set first and replaced only when a non-null title is given.
    dialog.setDialogTitle("温馨提示")
    if (title != null) {
        dialog.setDialogTitle(title)
    }
    dialog.setContent(contentText)
    dialog.setCancelable(cancelable)
    dialog.setCancelButtonVisible(true)
    dialog.setCancelText(textCancel)
    dialog.setConfirmText(textConfirm)
    // Each button dismisses the dialog before calling its own callback; the empty default lambdas
    // make either callback optional.
    dialog.setCancelClickListener(object : AlertStatusDialog.ActionListener {
        override fun onAction(alert: AlertStatusDialog) {
            alert.dismissWithAnimation()
            cancelAction()
        }
    })
    dialog.setConfirmClickListener(object : AlertStatusDialog.ActionListener {
        override fun onAction(alert: AlertStatusDialog) {
            alert.dismissWithAnimation()
            confirmAction()
        }
    })
    dialog.show()
}

/**
 * 显示两个button的弹框，可带错误文本提示
 */
fun Fragment.showTwoBtnTipDialogAndErr(
    title: String? = null,
    contentText: String,
    errorTip: String?,
    textConfirm: String = "确定",
    textCancel: String = "取消",
    cancelable: Boolean = true,
    cancelAction: () -> Unit = {},
    confirmAction: () -> Unit = {}
) {
    if (ActivityUtils.isActivityFinishing(this.activity)) return
    val dialog = AlertStatusDialog(activity)
    dialog.setDialogTitle("温馨提示")
    if (title != null) {
        dialog.setDialogTitle(title)
    }
    dialog.setContent(contentText)
    // A null errorTip leaves the tip unset instead of passing null on.
    if (null != errorTip) {
        dialog.setErrorTip(errorTip)
    }
    dialog.setCancelable(cancelable)
    dialog.setCancelButtonVisible(true)
    dialog.setCancelText(textCancel)
    dialog.setConfirmText(textConfirm)
    dialog.setCancelClickListener(object : AlertStatusDialog.ActionListener {
        override fun onAction(alert: AlertStatusDialog) {
            alert.dismissWithAnimation()
            cancelAction()
        }
    })
    dialog.setConfirmClickListener(object : AlertStatusDialog.ActionListener {
        override fun onAction(alert: AlertStatusDialog) {
            alert.dismissWithAnimation()
            confirmAction()
        }
    })
    dialog.show()
}
