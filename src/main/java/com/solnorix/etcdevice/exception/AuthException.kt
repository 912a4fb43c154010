/*
 * Exception carrying a scene string and an optional reason, with no message set.
 */
package com.solnorix.etcdevice.exception

class AuthException(val scene: String, val reason: String? = null) : Exception()
