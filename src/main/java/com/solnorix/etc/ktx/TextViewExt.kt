/*
 * Extensions that fill text views only with non-blank strings, and that keep a money EditText
 * within a set number of decimal places while reporting each filtered value to a PlateCallback.
 */
package com.solnorix.etc.ktx

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.solnorix.etc.module.debitcard.utiltool.PlateCallback

fun EditText.showEditView(s: String?) {
    if (s?.isNotBlank() == true) {
        setText(s)
        try {
            // Moves the caret to the end of the new text; any failure here is only logged.
            setSelection(s.length)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

fun TextView.showTextView(s: String?) {
    if (s?.isNotBlank() == true) {
        setText(s)
    }
}

fun EditText.addDecimalLimiter(decimalPlaces: Int, inputListener: PlateCallback) {
    addTextChangedListener(object : TextWatcher { // 输入内容变化后监听
        override fun afterTextChanged(s: Editable?) {
            // Reads the view's current text rather than the s argument.
            val moneyValue = text!!.toString()
            if (moneyValue.isEmpty()) {
                inputListener.onResult(moneyValue)
                return
            }
            val filterValue = decimalLimiter(moneyValue, decimalPlaces)
            if (filterValue != moneyValue) {
                // setText triggers this watcher again; that pass sees already-filtered text, skips
                // this branch and reports it, so onResult runs once per pass.
                setText(filterValue)
                setSelection(text!!.length)
            }
            inputListener.onResult(filterValue)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

/**
 * 限制金额输入，小数点后按指定位数截取
 */
fun EditText.decimalLimiter(string: String, decimalPlaces: Int): String {
    var string = string
    //判断是否是小数点
    if (string[0] == '.') {
        string = "0$string"
    }
    val lenth = string.length
    var pointCount = 0 //统计小数点出现的个数
    for (element in string) if (element == '.') pointCount++
    //金额内部输入另一个小数点导致判断
    if (pointCount > 1) {
        // Only the last point is dropped: "12.3." gives "12.3".
        return StringBuilder(string).deleteCharAt(string.lastIndexOf('.')).toString()
    }
    var result = ""
    var isPoint = false//小数点后标记
    var numberLen = 0 //小数点后输入的状态变量
    // Copies characters until the count after the point exceeds decimalPlaces; with 2, "3.456"
    // returns "3.45" when the 6 is reached.
    for (i in 0 until lenth) {
        val s = string[i]
        //如果遇到小数点，那么就开始标记
        if (s == '.' || isPoint) {
            if (s == '.') isPoint = true else {
                numberLen++
                //小数点后输入位数超过限制
                if (numberLen > decimalPlaces) return result
            }
        }
        result += s
    }
    return result
}
