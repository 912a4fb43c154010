package com.solnorix.etc.channel

import com.solnorix.etc.channel.obu.ChangeObuBiz
import com.solnorix.etc.channel.obu.ObuCardUpdater
import com.solnorix.etc.channel.obu.ObuIssuer
import com.solnorix.etc.channel.obu.QiluObuIssuer
import com.solnorix.etcdevice.device.EtcCardDevice

/**
 * Change-OBU calls go to ObuCardUpdater tagged with the Qilu channel, while issuing goes to
 * QiluObuIssuer.
 */
class QiluChannel(etcDevice: EtcCardDevice) : BaseEtcChannel(etcDevice), ChangeObuBiz by ObuCardUpdater(etcDevice, ObuChannelEnum.Qilu), ObuIssuer by QiluObuIssuer(etcDevice)
