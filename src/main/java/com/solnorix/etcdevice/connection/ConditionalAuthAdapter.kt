/*
 * Delegates the retry count to one of two RetryCounter instances, choosing by a suspend condition
 * that is evaluated again on each getRetryCount call.
 */
package com.solnorix.etcdevice.connection

import com.solnorix.etcdevice.device.RetryCounter

class ConditionalAuthAdapter(
    private val trueAuthAdapter: RetryCounter,
    private val falseAuhAdapter: RetryCounter,
    private val condition: suspend () -> Boolean
) : RetryCounter {
    /**
     * Starts true and is overwritten with the condition's result at every getRetryCount call.
     */
    private var conditionValue: Boolean = true
    override suspend fun getRetryCount(): Int {
        conditionValue = condition()
        return if (condition())
            trueAuthAdapter.getRetryCount()
        else
            falseAuhAdapter.getRetryCount()
    }
}
