/*
 * Declares a single suspending lookup that returns a card number as a string.
 */
package com.solnorix.etcdevice.device

interface CardNoProvider {
    suspend fun getCardNo(): String
}
