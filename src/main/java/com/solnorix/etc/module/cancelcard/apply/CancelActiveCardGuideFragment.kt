/*
 * Guides the user through cancelling a card and activating a new one. The start button passes the
 * NFC flag from its arguments to WriteupNavigator with the "action_debit_cancel" action, tracks
 * the click and closes the host. The step-two link opens a dialog that can skip straight to
 * DebitOpenWriteCardActivity instead.
 */
package com.solnorix.etc.module.cancelcard.apply

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.solnorix.etc.ktx.BaseFragment
import com.solnorix.etc.module.debitcard.apply.DebitOpenWriteCardActivity
import com.solnorix.etc.module.writeup.WriteupNavigator
import com.solnorix.etc.track.EtcTrackHelper
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.phantom.plugin.etc.R
import com.solnorix.wlresources.widget.dialog.HcbDialog

/**
 * 注销卡指南页面
 */
class CancelActiveCardGuideFragment : BaseFragment() {

    override fun generateLayoutId(): Int {
        return R.layout.fragment_cancel_active_card_guide
    }

    override fun registerListener() {
        super.registerListener()
        MbTrackHelper.trackErrorDeprecatedCode("CancelActiveCardGuideFragment")
        view!!.findViewById<Button>(R.id.btnStartActive)!!.setOnClickListener {
            // arguments!! throws if the fragment was created without the bundle that
            // CancelActiveCardGuideActivity attaches in setupView.
            WriteupNavigator.startWithAction(activity, arguments!!.getBoolean("isSupportNFC"), "action_debit_cancel")
            EtcTrackHelper.track("label_logout_card_activate_start")
            activity?.finish()
        }

        view!!.findViewById<TextView>(R.id.tvStep2Action)!!.setOnClickListener {
            EtcTrackHelper.track("label_logout_card_activate_card-no")
            // The negative button only dismisses the dialog. The positive one dismisses it, opens
            // the card-writing activity and finishes the host activity, so the guide does not stay
            // underneath.
            HcbDialog().setTitle("该情况处理方法如下")
                    .setMessage("1.直接将新卡连接充值宝，激活新卡\n2.卡内余额将在一个月内退还到您的银行账户")
                    .setNegativeButton("取消") { di, _ -> di.dismiss() }
                    .setPositiveButton("激活新卡") { di, _ ->
                        di.dismiss()
                        startActivity(Intent(activity, DebitOpenWriteCardActivity::class.java))
                        activity?.finish()
                    }.show(activity)
        }
    }

}
