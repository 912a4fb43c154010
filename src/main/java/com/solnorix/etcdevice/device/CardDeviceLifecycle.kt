/*
 * Optional open, close and reset hooks for a card device.
 */
package com.solnorix.etcdevice.device

/**
 * Every hook defaults to a no-op, so implementers override only what they need.
 */
interface CardDeviceLifecycle {
    fun open() {}
    fun close() {}
    fun reset() {}
}
