package com.solnorix.etcunite.config

/**
 * Only reset has a default empty body; onData, onError and put2 must always be implemented.
 */
interface Callback2 {

    fun onData(data: Any?)

    fun onError(code: Int, message: String)

    fun put2(key: String, value: String)

    fun reset() {}
}
