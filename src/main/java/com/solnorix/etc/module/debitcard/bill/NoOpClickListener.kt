/*
 * Shared dialog click listener that does nothing when any button is pressed.
 */
package com.solnorix.etc.module.debitcard.bill

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
