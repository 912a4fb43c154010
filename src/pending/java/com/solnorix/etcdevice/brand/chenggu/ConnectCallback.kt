/*
 * Turns link status events from the sender into failures of a suspended transmitAlt call:
 * disconnect, error and message events each resume with an ApduException, while onConnected does
 * nothing.
 */
package com.solnorix.etcdevice.brand.chenggu

import com.dratetia.bluetoothstatusapi.callback.StatusListener
import com.solnorix.etcdevice.exception.ApduException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

class ConnectCallback(private val continuation: Continuation<ByteArray>) : StatusListener {
    override fun onDisconnected() {
        continuation.resumeWithException(ApduException("连接断开"))
    }

    override fun onError() {
        continuation.resumeWithException(ApduException("连接超时"))
    }

    override fun onMessage(message: String?) {
        continuation.resumeWithException(ApduException("连接错误 $message"))
    }

    override fun onConnected() {
    }

}
