/*
 * Sets the shared type view model's channel enum from the "channel" intent extra, then shows the
 * OBU type selection fragment in the container. The channel is stored before the fragment is
 * added, so the fragment finds it already in the view model.
 */
package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etc.channel.ObuChannelEnum
import com.solnorix.etccommon.helper.addFragment
import com.solnorix.obu.ui.AppResources
import com.solnorix.obu.ui.obuopen.base.BaseObuActivity

class ObuSelectActivity : BaseObuActivity() {


    override fun initData() {
        super.initData()
        // The extra must match one of these codes exactly. A missing extra (null) or any unlisted
        // code, e.g. "3302", gives UNKNOW.
        when (intent.getStringExtra("channel")) {
            "2301" -> {
                obuTypeViewModel.obuChannelEnum = ObuChannelEnum.Longtong
            }
            "3201" -> {
                obuTypeViewModel.obuChannelEnum = ObuChannelEnum.Sutong
            }
            "3301"-> {
                obuTypeViewModel.obuChannelEnum = ObuChannelEnum.ZheTong
            }
            "3701"-> {
                obuTypeViewModel.obuChannelEnum = ObuChannelEnum.Qilu
            }
            "4401"-> {
                obuTypeViewModel.obuChannelEnum = ObuChannelEnum.Yuetong
            }
            "4501"-> {
                obuTypeViewModel.obuChannelEnum = ObuChannelEnum.Guangxi
            }
            "5201"-> {
                obuTypeViewModel.obuChannelEnum = ObuChannelEnum.Qiantong
            }
            "6101"-> {
                obuTypeViewModel.obuChannelEnum = ObuChannelEnum.Sanqin
            }
            "9901"->{
                obuTypeViewModel.obuChannelEnum = ObuChannelEnum.ChangXing
            }
            else -> {
                obuTypeViewModel.obuChannelEnum = ObuChannelEnum.UNKNOW

            }
        }
        addFragment(
            ObuTypeSelectFragment(),
            AppResources.IdRes.frag_container
        )
    }
}
