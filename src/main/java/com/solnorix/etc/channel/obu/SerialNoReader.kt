package com.solnorix.etc.channel.obu

import com.synevik.util.SimpleUtils
import com.solnorix.etc.channel.EsamSysFile
import com.solnorix.etcdevice.device.EtcCardDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SerialNoReader(val device: EtcCardDevice) : SerialNoProvider {

    companion object {
        private var TAG = "CheckObuDefault"
    }

    /**
     * Runs on Dispatchers.IO to keep device I/O off the caller's thread; the ESAM root is selected
     * first so the READ BINARY reads there.
     */
    override suspend fun readSerialNo(): EsamSysFile = withContext(Dispatchers.IO) {
        //切换esam
        device.apduIntoRootDir(true)

        // READ BINARY, 0x2B bytes
        val result = device.transmitSecure("00B081002B")
        // tag and hex dump are evaluated but not logged
        TAG
        SimpleUtils.bytes2hex(result)
        EsamSysFile(result)
    }
}
