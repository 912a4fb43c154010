/*
 * Opens two bottom-sheet pickers on a FragmentActivity and reports the chosen entry through a
 * callback. The plate selector lists four plate colours with their drawables in an Adapter, and
 * its confirm button passes the colour and its index only when a row is selected. The
 * express-company selector shows a PickView over a string array, remembers the last picked index,
 * and reports name and index only from the top-right button.
 */
@file:JvmName("BottomSelectorKt")

package com.solnorix.etc.ktx

import androidx.fragment.app.FragmentActivity
import com.solnorix.etc.module.debitcard.utiltool.EnBillPlateColorEnum
import com.solnorix.etccommon.helper.showToast
import com.solnorix.phantom.plugin.etc.R
import com.solnorix.wlresources.widget.bottomsheet.BottomSheetBuilder
import com.solnorix.wlresources.widget.bottomsheet.BottomSheetCallbacks
import com.solnorix.wlresources.widget.picker.PickView
import com.solnorix.wlresources.widget.picker.listener.PickListener

fun FragmentActivity.showBottomPlateSelector(select: Int?, callback: (EnBillPlateColorEnum, Int) -> Unit) {
    val list = listOf(
        EnBillPlateColorEnum.BLUE to R.drawable.plate_blue,
        EnBillPlateColorEnum.YELLOW to R.drawable.plate_yellow,
        EnBillPlateColorEnum.GREEN to R.drawable.plate_green,
        EnBillPlateColorEnum.GRAY to R.drawable.plate_gray
    )
    val adapter = Adapter(list, select)

    BottomSheetBuilder<Any>()
        .setAdapter(
            adapter,
            R.string.choose_plate_color,
            object : BottomSheetCallbacks.SheetButtonListener {
                override fun onBottomClick(hcbBottomSheet: BottomSheetBuilder<*>) {
                    // With nothing selected a toast is shown and the sheet stays open for another
                    // try.
                    val index = adapter.selectIndex
                    if (index == null) {
                        showToast(R.string.no_plate_color)
                        return
                    }
                    // getOrNull skips the callback for an index outside the four entries, but the
                    // sheet is still dismissed.
                    list.getOrNull(index)?.let {
                        callback(it.first, index)
                    }
                    hcbBottomSheet.dismiss()
                }

                override fun onTopLeftClick(hcbBottomSheet: BottomSheetBuilder<*>) {
                }

                override fun onTopRightClick(hcbBottomSheet: BottomSheetBuilder<*>) {
                }
            }, R.string.confirm
        )
        .show(this)
}

fun FragmentActivity.showBottomSelector(select: Int?, callback: (String, Int) -> Unit) {
    val pickView = PickView(this)
    val array = resources.getStringArray(R.array.express_company)
    val title = getString(R.string.label_express_company)
    pickView.setItems(*array)
    val defaultSelect = select ?: 0
    // This local shadows the parameter and is shared by the listener and the confirm handler, so
    // the last pick wins: preset 2 then picking 5 reports array[5].
    var select = defaultSelect
    pickView.selectItem(defaultSelect, true)
    pickView.setOnPickListener(object : PickListener {
        override fun onPick(pickView: PickView, fromWhom: Int, havePicked: Int) {
            select = havePicked
        }
    })

    val bottomSheetBuilder = BottomSheetBuilder<Any>()
    // These labels are spread as varargs into setView as the sheet's buttons.
    val btn = resources.getStringArray(R.array.selector_btn_show)
    bottomSheetBuilder.setView(pickView, title,
        object : BottomSheetCallbacks.SheetButtonListener {
            override fun onTopLeftClick(builder: BottomSheetBuilder<*>?) {
                builder?.dismiss()
            }

            override fun onTopRightClick(builder: BottomSheetBuilder<*>?) {
                // select must be a valid index into array, since a preset outside it is not
                // range-checked here.
                callback.invoke(array[select], select)
                builder?.dismiss()
            }

            override fun onBottomClick(builder: BottomSheetBuilder<*>?) {
                // The top-left and bottom buttons close the sheet without calling back.
                builder?.dismiss()
            }
        }, *btn
    ).show(this)
}
