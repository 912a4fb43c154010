/*
 * Completes BaseEtcChannel by delegation. OBU change operations go to UnsupportedChangeObuBiz,
 * issuing goes to ActivationCommand, and switching goes to ChangXingObuSwitcher. The last two are
 * built over the same device that is passed to the base class.
 */
package com.solnorix.etc.channel

import com.solnorix.etc.channel.obu.ActivationCommand
import com.solnorix.etc.channel.obu.ChangeObuBiz
import com.solnorix.etc.channel.obu.ObuIssuer
import com.solnorix.etc.channel.obu.ObuSwitch
import com.solnorix.etc.channel.obu.ChangXingObuSwitcher
import com.solnorix.etc.channel.obu.UnsupportedChangeObuBiz
import com.solnorix.etcdevice.device.EtcCardDevice

class EtcChannel(
    etcDevice: EtcCardDevice
) : BaseEtcChannel(etcDevice), ChangeObuBiz by UnsupportedChangeObuBiz(), ObuIssuer by ActivationCommand(
    etcDevice
), ObuSwitch by ChangXingObuSwitcher(
    etcDevice
)
