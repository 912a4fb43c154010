/*
 * Always reports a retry count of 0, which DeviceConnector treats as passed authentication.
 */
package com.solnorix.etcdevice.connection

import com.solnorix.etcdevice.device.RetryCounter

class DefaultAuthAdapter: RetryCounter {
    override suspend fun getRetryCount(): Int {
        return 0
    }
}
