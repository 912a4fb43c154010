/*
 * Hands a transmitAlt reply back to the suspended caller. Success resumes with the data, or with
 * an empty array when it is null, and returns true. Failure resumes with an ApduException and
 * returns false.
 */
package com.solnorix.etcdevice.brand.chenggu

import com.dratetia.bluetoothstatusapi.callback.DataCallback
import com.solnorix.etcdevice.exception.ApduException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class SendCallback(private val continuation: Continuation<ByteArray>) : DataCallback {
    override fun onSuccess(message: String?, data: ByteArray?): Boolean {
        continuation.resume(data ?: ByteArray(0))
        return true
    }

    override fun onFailure(error: ByteArray?): Boolean {
        continuation.resumeWithException(ApduException(""))
        return false
    }
}
