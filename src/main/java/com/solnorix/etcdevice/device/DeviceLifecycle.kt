/*
 * Lifecycle hooks with empty default bodies, so implementers override only what they need.
 */
package com.solnorix.etcdevice.device

interface DeviceLifecycle {
    fun onStart() {}
    fun onStop() {}
    fun onRelease() {}
}
