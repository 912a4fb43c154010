/*
 * Runs a blocking block on a pool thread while the caller suspends, so a timeout or cancellation
 * can interrupt that thread rather than wait.
 */
package com.solnorix.etcunite.common

import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/**
 * 在线程池中执行[block]，超时或取消时中断执行线程
 */
suspend fun <T> withTimeoutOrInterrupt(timeMillis: Long, block: () -> T): T {
    return withTimeout(timeMillis) {
        suspendCancellableCoroutine {
            val future = Executors.newCachedThreadPool().submit(Runnable {
                try {
                    val result = block()
                    it.resume(result)
                } catch (e: InterruptedException) {
                    // An interrupt from cancel(true) becomes CancellationException, matching the
                    // already-cancelled coroutine.
                    it.resumeWithException(CancellationException())
                } catch (e: Throwable) {
                    it.resumeWithException(e)
                }
            })
            // On timeout or cancellation this interrupts the worker; block stops only if it reacts
            // to interruption.
            it.invokeOnCancellation { future.cancel(true) }
        }
    }
}
