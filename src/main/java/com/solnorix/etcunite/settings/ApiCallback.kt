/*
 * Has the same four callbacks as ChannelCallback: data, business errors with a string code, and
 * other errors with an int code.
 */
package com.solnorix.etcunite.settings

/**
 * Only reset has a default; the other three must be implemented.
 */
interface ApiCallback {
    fun onData(data: Any?)
    fun onBusinessError(code: String, message: String)
    fun onError(code: Int, message: String)

    /**
     * Default implementation does nothing
     */
    fun reset() {
        // Default empty implementation
    }
}
