/*
 * Issues and activates an OBU on an EtcDevice by sending it encrypted commands. Each write builds
 * a JSON param from a command and a type, gets a response whose wrtCode is appended to the
 * command, and transmits the result. Issuing writes the system record, then the car record, then
 * calls checkObuStatus. Activation uses requestActiveCode instead and reports success once the
 * write is sent.
 */
package com.solnorix.etc.channel.obu

import com.google.gson.JsonObject
import com.solnorix.etc.channel.CommandSet
import com.solnorix.etcdevice.device.EtcDevice

class OpenObuSanqin(private val etcDevice: EtcDevice, private val cmdCreator: CommandSet) : BaseObuChannel(etcDevice) {

    companion object {
        private const val TAG = "OpenObuSanqin"
    }

    override suspend fun openObu() {
        // A failed card check writes nothing and throws with the card number and device id.
        if (validateWithCard()) {
            openObuStepByStep()
        } else {
            throw Exception("不支持Obu发行\ncardNo:${getCardNo()} \ndeviceId${getDeviceId()}")
        }
    }

    override suspend fun activeObu() {
        val activeCmd = cmdCreator.activeSysInfoCmd()
        val param = JsonObject().apply {
            addProperty("cmd", activeCmd)
            addProperty("type", 2)
        }
        val obuCmd = requestActiveCode(param) {
            etcDevice.updateSysInfoState(true)
        }
        // Reporting happens only if the transmit returns without throwing.
        etcDevice.transmitEncrypted(activeCmd + obuCmd.wrtCode)
        reportActiveSuccess()
    }

    private suspend fun openObuStepByStep() {
        // 先释放系统，后释放车辆
        val sysInfoCmd = cmdCreator.releaseSysInfoCmd()
        writeServiceCmd(2, sysInfoCmd,
                onSuccess = { etcDevice.updateSysInfoState(true) }
        )
        val carInfoCmd = cmdCreator.releaseCarInfoCmd()
        writeServiceCmd(1, carInfoCmd,
                onSuccess = { etcDevice.updateCarInfoState(true) }
        )
        checkObuStatus()
    }

    /**
     * The type tags the record, as seen in the callers: 2 is system info and 1 is car info.
     */
    private suspend fun writeServiceCmd(type: Int, cmd: String, onSuccess: suspend () -> Unit) {
        val param = JsonObject().apply {
            addProperty("cmd", cmd)
            addProperty("type", type)
        }
        val response = requestObuCmd(param, onSuccess = onSuccess)
        etcDevice.transmitEncrypted(cmd + response.wrtCode)
    }

}
