/*
 * Fills the cancellation result page from the DebitOrderViewModel's current debit order and card
 * balance. Card and bank numbers are masked, the bank name is shown as given, and the balance is
 * formatted from fen to yuan. The continue button tracks a label, opens DebitOpenWriteCardActivity
 * and closes the host.
 */
package com.solnorix.etc.module.cancelcard.apply

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.solnorix.etc.ktx.BaseFragment
import com.solnorix.etc.ktx.getViewModel
import com.solnorix.etc.module.common.viewmodel.DebitOrderViewModel
import com.solnorix.etc.module.debitcard.apply.DebitOpenWriteCardActivity
import com.solnorix.etc.track.EtcTrackHelper
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.etc.utils.EtcHelper
import com.solnorix.phantom.plugin.etc.R

/**
 * 注销卡结果页面
 */
class CancelCardResultFragment : BaseFragment() {

    override fun generateLayoutId(): Int {
        return R.layout.fragment_cancel_card_result
    }

    override fun setupView() {
        super.setupView()
        MbTrackHelper.trackErrorDeprecatedCode("CancelCardResultFragment")
        val viewModel = getViewModel(DebitOrderViewModel::class.java)

        // Masking keeps the first and last four characters, so "1234567890123456" becomes "1234
        // **** **** 3456". A null order or number, or one of four characters or fewer, leaves the
        // layout's own text in place.
        viewModel.debitCardOrder.value?.cancelCardNo?.let { cancelCardNo ->
            if (cancelCardNo.length > 4) {
                view!!.findViewById<TextView>(R.id.tvEtcCardNo)!!.text =
                        "${cancelCardNo.take(4)}" + " **** **** " + cancelCardNo.takeLast(4)
            }
        }

        // The bank card number uses the same masking and length rule as the ETC card number above.
        viewModel.debitCardOrder.value?.bankCardNo?.let { bankCardNo ->
            if (bankCardNo.length > 4) {
                view!!.findViewById<TextView>(R.id.tvBankCardNo)!!.text =
                        "${bankCardNo.take(4)}" + " **** **** " + bankCardNo.takeLast(4)
            }
        }

        // A null order or bank name is passed straight to setText, which shows empty text instead
        // of keeping the layout default.
        view!!.findViewById<TextView>(R.id.tvBankName)!!.text =
                viewModel.debitCardOrder.value?.bankName

        // The value goes to formatFenToYuan. If cardBalance or its current value is null, the code
        // falls back to 0, so the page shows a zero amount instead of failing.
        view!!.findViewById<TextView>(R.id.tvBalance)!!.text =
                "￥" + EtcHelper.formatFenToYuan(viewModel.cardBalance?.value ?: 0)

        view!!.findViewById<Button>(R.id.btnContinueActive)!!.setOnClickListener {
            EtcTrackHelper.track("label_logout_card_oldcard_reading-success_next")
            startActivity(Intent(activity, DebitOpenWriteCardActivity::class.java))
            activity?.finish()
        }
    }
}
