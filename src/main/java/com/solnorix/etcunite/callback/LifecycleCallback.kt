/*
 * Declares a callback with two no-argument hooks, onPrepare and onFinish.
 */
package com.solnorix.etcunite.callback

interface LifecycleCallback {
    fun onPrepare()
    fun onFinish()
}
