/*
 * Extensions that fill text views only with non-blank values, and that keep numeric EditText input
 * to one decimal point with a bounded number of fractional digits. addDecimalLimiter attaches a
 * TextWatcher that runs decimalLimiter on each change. When the result differs, the watcher writes
 * back the trimmed text, then reports the final string to the StringCallback.
 */
package com.solnorix.etc.ktx

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.solnorix.etc.module.debitcard.utiltool.StringCallback

/**
 * Null or blank values leave the current text untouched. Otherwise the cursor moves to the end,
 * and a failing setSelection is only printed.
 */
fun EditText.showEditView(value: String?) {
    if (!value.isNullOrBlank()) {
        setText(value)
        try {
            setSelection(value.length)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

fun TextView.showTextView(value: String?) {
    if (!value.isNullOrBlank()) {
        setText(value)
    }
}

fun EditText.addDecimalLimiter(decimalCount: Int, inputListener: StringCallback) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            // Reads the view's current text rather than the editable argument.
            val s = text!!.toString()
            // Empty text is reported as is. This also keeps decimalLimiter from reading s[0] of an
            // empty string.
            if (s.isEmpty()) {
                inputListener.onResult(s)
                return
            }
            val temp = decimalLimiter(s, decimalCount)
            // setText re-enters this watcher. The second pass sees an already limited string, so
            // temp equals s and the cycle stops.
            if (temp != s) {
                setText(temp)
                setSelection(text!!.length)
            }
            inputListener.onResult(temp)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    })
}

/**
 * Keeps at most one decimal point and at most [decimals] digits after it.
 */
fun EditText.decimalLimiter(string: String, decimals: Int): String {
    var s = string
    //限制第一个输入的是小数点，自动变成 0.xx
    if (s[0] == '.') {
        // A leading point gets a zero, e.g. ".5" becomes "0.5".
        s = "0$s"
    }
    var result = ""
    var decimalNumber = 0
    var isContainsDecimal = false
    val sSize = s.length - 1
    val count = (0..sSize).count { ".".contains(s[it]) }
    //限制输入两个小数点自动去掉
    if (count > 1) {
        // Only the first point is kept, e.g. "1.2.3" becomes "1.23". This return skips the digit
        // limit; the watcher's re-entered pass applies it.
        return s.substring(0, s.indexOf('.') + 1) + s.substring(s.indexOf('.') + 1).replace(".", "")
    }
    for (i in 0..sSize) {
        if (s[i] == '.' || isContainsDecimal) {
            if (s[i] == '.') {
                isContainsDecimal = true
            } else {
                decimalNumber += 1
                // Digits past the limit are cut, e.g. "3.14159" with decimals 2 gives "3.14".
                if (decimalNumber > decimals) {
                    return result
                }
            }
        }
        result += s[i]
    }
    return result
}
