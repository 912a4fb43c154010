/*
 * Fragment and activity extensions that show a bottom sheet picker or TipDialog prompts. Each
 * returns without showing anything when the host activity is null or finishing. The picker reports
 * the chosen item by setting it on the given MutableLiveData. The tip dialogs close themselves
 * before running the caller's action. One-button dialogs hide the cancel button, while two-button
 * dialogs wire both buttons.
 */
package com.solnorix.etccommon.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.solnorix.etccommon.util.TipDialog
import com.solnorix.wlresources.widget.bottomsheet.BottomSheetAdapter
import com.solnorix.wlresources.widget.bottomsheet.BottomSheetDialog
import com.solnorix.wlresources.widget.bottomsheet.item.IBottomSheetItem

/**
 * 底部弹窗选择，选中的条目写入liveData
 */
fun <T> Fragment.showBottomDialog(list: List<BottomSheetItem<T>>, liveData: MutableLiveData<BottomSheetItem<T>>) {
    if (isActivityFinished(activity)) return
    // The same check is repeated inside showBottomDialogBase, so calling that function directly is
    // guarded too.
    showBottomDialogBase(list, liveData)
}

fun <T : IBottomSheetItem> Fragment.showBottomDialogBase(list: List<T>, liveData: MutableLiveData<T>) {
    if (isActivityFinished(activity)) return
    val bottomPlateNumberDialog: BottomSheetDialog<T> = BottomSheetDialog()
    bottomPlateNumberDialog.setData(list, object : BottomSheetAdapter.OnItemClickListener {
        override fun onItemClick(position: Int) {
            // LiveData.setValue must run on the main thread, where view clicks are delivered.
            // Tapping position 1 posts list[1].
            liveData.value = list[position]
            bottomPlateNumberDialog.close()
        }
    })
    bottomPlateNumberDialog.show(activity)
}

/**
一个按钮的提示弹窗
 */
fun Fragment.showOneBtnTipDialog(contentText: String,
                                 btnString: String = "确定",
                                 cancelable: Boolean = true,
                                 action: () -> Unit = {}): Unit? {
    // Returns null when the fragment has no activity, otherwise Unit after delegating to the
    // activity version.
    return activity?.let { it.showOneBtnTipDialog(contentText, btnString, cancelable, action) }
}

fun FragmentActivity.showOneBtnTipDialog(contentText: String,
                                         btnString: String = "确定",
                                         cancelable: Boolean = true,
                                         action: () -> Unit = {}) {
    // Nothing is shown when the activity is finishing, and the action then never runs.
    if (isActivityFinished(this)) return
    TipDialog(this).apply {
        setTitleText("温馨提示")
        setContent(contentText)
        this.setCancelable(cancelable)
        setCancelButtonVisible(false)
        setConfirmText(btnString)
        setConfirmListener(object : TipDialog.OnButtonClickListener {
            override fun onClick(dialog: TipDialog) {
                // The dialog is closed before the action runs, so it is already closed even if the
                // action throws.
                dialog.close()
                action.invoke()
            }
        })
        show()
    }
}

/**
二个按钮的提示弹窗，title可选，不传时使用默认标题
 */
fun Fragment.showTwoBtnTipDialog(title: String? = null,
                                 contentText: String,
                                 textConfirm: String = "确定",
                                 textCancel: String = "取消",
                                 cancelable: Boolean = true,
                                 cancelAction: () -> Unit = {},
                                 confirmAction: () -> Unit = {}) {
    if (isActivityFinished(activity)) return
    // activity is non-null here because isActivityFinished returns true for null.
    val tipDialog = TipDialog(activity!!)
    tipDialog.setTitleText("温馨提示")
    // The default title is set first and replaced only when title is non-null; null keeps the
    // default.
    title?.let { tipDialog.setTitleText(it) }
    tipDialog.setContent(contentText)
    tipDialog.setCancelable(cancelable)
    tipDialog.setCancelButtonVisible(true)
    tipDialog.setCancelText(textCancel)
    tipDialog.setConfirmText(textConfirm)
    tipDialog.setCancelListener(object : TipDialog.OnButtonClickListener {
        override fun onClick(dialog: TipDialog) {
            // Each button closes the dialog and then runs only its own action.
            dialog.close()
            cancelAction.invoke()
        }
    })
    tipDialog.setConfirmListener(object : TipDialog.OnButtonClickListener {
        override fun onClick(dialog: TipDialog) {
            dialog.close()
            confirmAction.invoke()
        }
    })
    tipDialog.show()
}
