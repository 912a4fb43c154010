/*
 * Shared dialog key listener that reacts to no key event.
 */
package com.solnorix.etc.module.debitcard.bill

import android.content.DialogInterface
import android.view.KeyEvent

internal object NoOpKeyListener : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Returning false leaves every key, back included, to the dialog's default handling.
        return false
    }
}
