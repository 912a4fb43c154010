/*
 * Declares two no-argument callbacks, onStart and onFinish, for implementers.
 */
package com.solnorix.etcunite.callback

interface Listener {
    fun onStart()
    fun onFinish()
}
