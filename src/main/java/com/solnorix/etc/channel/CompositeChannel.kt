/*
 * Builds a channel on BaseEtcChannel whose change, issue and switch behaviour come from the three
 * implementations the caller passes in, through Kotlin interface delegation.
 */
package com.solnorix.etc.channel

import com.solnorix.etc.channel.obu.ChangeObuBiz
import com.solnorix.etc.channel.obu.ObuIssuer
import com.solnorix.etc.channel.obu.ObuSwitch
import com.solnorix.etcdevice.device.EtcCardDevice

class CompositeChannel(
    etcDevice: EtcCardDevice,
    openObu: ObuIssuer,
    changeObuBiz: ChangeObuBiz,
    switchObu: ObuSwitch
) : BaseEtcChannel(etcDevice),
    ChangeObuBiz by changeObuBiz,
    ObuIssuer by openObu,
    ObuSwitch by switchObu
