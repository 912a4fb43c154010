/*
 * Receives the outcome of a channel call: data, a numeric error, or a business error with a string
 * code.
 */
package com.solnorix.etcunite.config

/**
 * Only reset has a default empty body; onData, onError and onBusinessError must always be implemented.
 */
interface ChannelCallback {

    fun onData(data: Any?)

    fun onError(code: Int, message: String)

    fun onBusinessError(code: String, message: String)

    fun reset() {}
}
