/*
 * Exception type whose message is required and non-null, passed on to Exception.
 */
package com.solnorix.etccommon.error

class CommonError(override val message: String) : Exception(message)
