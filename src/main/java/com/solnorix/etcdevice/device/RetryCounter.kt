/*
 * Declares a single suspending query that returns a retry count as an integer.
 */
package com.solnorix.etcdevice.device

interface RetryCounter {
    suspend fun getRetryCount(): Int
}
