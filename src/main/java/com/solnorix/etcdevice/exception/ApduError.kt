/*
 * Exception that carries an APDU device error code and reuses its message.
 */
package com.solnorix.etcdevice.exception

class ApduError(val apduDeviceErrorCode: APDUDeviceErrorCode) : Exception(apduDeviceErrorCode.message)
