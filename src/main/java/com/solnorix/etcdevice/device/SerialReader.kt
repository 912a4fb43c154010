/*
 * Reads a serial number as a string from a suspending call.
 */
package com.solnorix.etcdevice.device

interface SerialReader {
    suspend fun readSerialNumber(): String
}
