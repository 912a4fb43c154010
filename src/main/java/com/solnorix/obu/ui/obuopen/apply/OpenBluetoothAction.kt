/*
 * Logs an open-Bluetooth tap, then asks the hosting activity to enable the given adapter.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.bluetooth.BluetoothAdapter
import com.solnorix.etccommon.util.trackTap
import com.solnorix.obu.ui.obuopen.ktx.enableBluetooth

internal class OpenBluetoothAction(
    private val adapter: BluetoothAdapter,
    private val listener: NextStepClickListener
) : () -> Unit {

    override fun invoke() {
        enableBluetooth()
    }

    fun enableBluetooth() {
        trackTap(listener.fragment.getPageAlias(), "open_bluetooth")
        // A detached fragment has no activity, so the enable request is skipped after the tap is
        // logged.
        listener.fragment.activity?.let { it.enableBluetooth(adapter) }
    }
}
