/*
 * Dialog button listener whose clicks do nothing; one shared instance.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
