/*
 * Shows bottom-sheet pickers on a FragmentActivity and reports the choice through a callback. The
 * plate picker lists four plate colours in an adapter and reads the adapter's selected index when
 * the primary button is pressed. The express-company picker loads names and button labels from
 * resources, tracks the wheel position in a captured variable, and reports the name at that
 * position when the secondary button is pressed.
 */
package com.solnorix.etc.ktx

import androidx.fragment.app.FragmentActivity
import com.solnorix.etc.module.debitcard.utiltool.EnBillPlateColorEnum
import com.solnorix.etccommon.util.showToast
import com.solnorix.phantom.plugin.etc.R
import com.solnorix.wlresources.widget.bottomsheet.BottomSheet
import com.solnorix.wlresources.widget.bottomsheet.BottomSheetCallbacks
import com.solnorix.wlresources.widget.picker.PickView
import com.solnorix.wlresources.widget.picker.PickViewCallbacks

/**
 * 底部车牌颜色选择器
 */
fun FragmentActivity.showBottomPlateSelector(
  selectIndex: Int?,
  callback: (enBillPlateColorEnum: EnBillPlateColorEnum, selectIndex: Int) -> Unit
) {
  // List order sets each colour's index, so the selectIndex passed in and returned refers to this
  // order.
  val plateColorList = listOf(
    EnBillPlateColorEnum.BLUE to R.drawable.plate_blue,
    EnBillPlateColorEnum.YELLOW to R.drawable.plate_yellow,
    EnBillPlateColorEnum.GREEN to R.drawable.plate_green,
    EnBillPlateColorEnum.GRAY to R.drawable.plate_gray
  )
  val adapter =
    Adapter(
      plateColorList, selectIndex
    )
  BottomSheet<Any>()
    .setListContent(
      adapter, R.string.choose_plate_color,
      object : BottomSheetCallbacks.OnActionListener {
        override fun onPrimaryClick(hcbBottomSheet: BottomSheet<*>) {
          // With nothing selected, a toast is shown and the sheet stays open.
          if (adapter.selectIndex == null) {
            showToast(R.string.no_plate_color)
            return
          }
          adapter.selectIndex?.let { index ->
            plateColorList.getOrNull(index)?.let {
              callback.invoke(it.first, index)
            }
          }
          hcbBottomSheet.dismiss()
        }

        override fun onCloseClick(hcbBottomSheet: BottomSheet<*>) {}

        override fun onSecondaryClick(hcbBottomSheet: BottomSheet<*>) {}

      }, R.string.confirm
    ).show(this)
}

fun FragmentActivity.showBottomSelector(
  selectIndex: Int?,
  callback: (expressCompany: String, selectIndex: Int) -> Unit
) {
  val view = PickView(this)
  val items = resources.getStringArray(R.array.express_company)
  val title = getString(R.string.label_express_company)
  view.setItems(*items)
  // A null selectIndex starts at the first item. A non-null one is expected to be within the items
  // array, because it is used to index it on confirm.
  var selectPosition = selectIndex ?: 0
  view.setSelectedIndex(selectPosition, true)
  view.setOnSelectedListener(object : PickViewCallbacks.OnSelectedListener {
    override fun onSelected(pickView: PickView, level: Int, position: Int) {
      // Each wheel change overwrites the position, so confirm reports the last position shown.
      selectPosition = position
    }
  })

  val selectorDialog = BottomSheet<Any>()
  val btns = resources.getStringArray(R.array.selector_btn_show)

  selectorDialog.setViewContent(
    view,
    title,
    object : BottomSheetCallbacks.OnActionListener {
      override fun onCloseClick(bottomSheet: BottomSheet<*>?) {
        bottomSheet?.dismiss()
      }

      override fun onSecondaryClick(bottomSheet: BottomSheet<*>?) {
        // Only the secondary button confirms. The primary and close buttons just dismiss without
        // calling the callback.
        callback.invoke(items[selectPosition], selectPosition)
        bottomSheet?.dismiss()
      }

      override fun onPrimaryClick(bottomSheet: BottomSheet<*>?) {
        bottomSheet?.dismiss()
      }

    },
    *btns
  ).show(this)
}
