/*
 * Runs a blocking function on a worker thread while the calling coroutine suspends, giving up
 * after the time limit; the function's result or thrown error is passed back through the
 * continuation.
 */
package com.solnorix.etcunite.common

import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/**
 * 协程超时调用
 */
suspend fun <T> runWithTimeout(timeMillis: Long, func: () -> T): T {
    return withTimeout(timeMillis) {
        suspendCancellableCoroutine { continuation ->
            val future = Executors.newCachedThreadPool().submit(Runnable {
                try {
                    continuation.resume(func())
                } catch (e: InterruptedException) {
                    continuation.resumeWithException(CancellationException())
                } catch (e: Throwable) {
                    continuation.resumeWithException(e)
                }
            })
            // When withTimeout cancels the coroutine, this interrupts the worker, and its
            // InterruptedException is then reported as a cancellation.
            continuation.invokeOnCancellation {
                future.cancel(true)
            }
        }
    }
}
