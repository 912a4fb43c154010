/*
 * Routes an APDU command to the secure channel when isEsam is true, otherwise to the plain
 * channel.
 */
package com.solnorix.etcdevice.device

object ApduSupport {
    suspend fun transmit(
        channel: ApduChannel,
        command: String,
        isEsam: Boolean
    ): ByteArray =
        if (isEsam) channel.transmitSecure(command)
        else channel.transmitPlain(command)
}
