/*
 * Assembles a channel on BaseEtcChannel: change-OBU calls delegate to UnsupportedChangeObuBiz and
 * throw, while issuing calls delegate to ObuSanqinActivator, built from the same device and
 * command provider.
 */
package com.solnorix.etc.channel

import com.solnorix.etc.channel.obu.ChangeObuBiz
import com.solnorix.etc.channel.obu.ObuIssuer
import com.solnorix.etc.channel.obu.ObuSanqinActivator
import com.solnorix.etc.channel.obu.UnsupportedChangeObuBiz
import com.solnorix.etcdevice.device.EtcCardDevice

class CmdChannel(etcDevice: EtcCardDevice, cmdCreator: CommandProvider) :
    BaseEtcChannel(etcDevice),
    ChangeObuBiz by UnsupportedChangeObuBiz(),
    ObuIssuer by ObuSanqinActivator(etcDevice, cmdCreator)
