/*
 * Shows a re-sign agreement page for a loan bill. setupView builds one protocol line that holds
 * two tappable, colored agreement titles. The agree button asks for the contract signing to be
 * retried, but only once the checkbox is ticked. start writes the bill and resign info as extras,
 * and analyseTransData reads them back; loanBill is lateinit, so this must happen before setupView
 * and the listeners use it. mustSign sets the decline button's label, whether declining opens the
 * bill detail, and whether the signing task shows its toast.
 */
package com.solnorix.etc.module.debitcard.apply

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.solnorix.etc.http.task.RequestParams
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.module.debitcard.PrepaidCardHelper as PrepaidHelper
import com.solnorix.etc.module.debitcard.bean.LoanBill
import com.solnorix.etc.module.debitcard.bean.ResignInfo
import com.solnorix.etc.module.debitcard.request.RetrySignContractTask
import com.solnorix.etc.router.EtcRouter2
import com.solnorix.etc.utils.EtcHelper
import com.solnorix.etc.widget.PreventOverFastClickListener
import com.solnorix.etccommon.helper.ActivityUtils
import com.solnorix.phantom.plugin.etc.R

/**
 * 补签协议
 */
class DebitSignAgreementActivity : BaseActivity() {

    private lateinit var loanBill: LoanBill
    private var mustSign: Boolean = false

    override fun analyseTransData(intent: Intent?) {
        // Both extras are cast without a null check, so the page needs both of them to have been
        // put by start.
        loanBill = intent?.getSerializableExtra("loan_bill") as LoanBill
        val resignInfo: ResignInfo = intent.getSerializableExtra("resign_info") as ResignInfo
        mustSign = resignInfo.isMustSign
    }

    override fun getContentViewLayout(): Int {
        return R.layout.activity_debit_sign_agreement_kt
    }

    override fun getTitleResourceId(): Int {
        return 0
    }

    /**
     * This is called with mustSign. When signing is mandatory, the task shows its toast and an
     * error returns early, so the user stays on this page to retry. When it is optional, an error
     * leads silently to the bill detail, just as success does.
     */
    private fun requestSign(showToastFlag: Boolean) {
        // The request carries no parameters of its own.
        val params = HashMap<String, Any>()
        object : RetrySignContractTask(mActivity) {
            override fun onSucceed(result: String?) {
                // Skips navigation if the page is already finishing, for example because the user
                // left while the request ran.
                if (ActivityUtils.isActivityFinishing(mActivity)) {
                    return
                }

                PrepaidHelper.openLoanBillDetail(mActivity, loanBill)
                finish()
            }

            override fun isShowToast(): Boolean {
                return showToastFlag
            }

            override fun onError() {
                super.onError()
                if (ActivityUtils.isActivityFinishing(mActivity)) {
                    return
                }
                if (showToastFlag) {
                    return
                }

                PrepaidHelper.openLoanBillDetail(mActivity, loanBill)
                finish()
            }

            override fun isShowProgressDialog(): Boolean {
                return true
            }
        }.execute(RequestParams(params))
    }

    override fun setupView() {
        super.setupView()
        // The line is built as the agree label, then the resign protocol title, then the fixed
        // notice title. applyLinkSpan finds each title by its first occurrence in this full text.
        val text = StringBuffer(getString(R.string.label_i_agree))
        val protocol = getString(R.string.resign_protocol)
        text.append(protocol)
        text.append("《电子签名数字证书用户使用须知》")
        val spannableStringBuilder = SpannableString(text)
        applyLinkSpan(spannableStringBuilder, text.toString(), protocol,
                PrepaidHelper.getResignProtocolUrl("DEBIT_CARD"))

        applyLinkSpan(spannableStringBuilder, text.toString(),
                "《电子签名数字证书用户使用须知》","https://events.example/notice")
        findViewById<TextView>(R.id.tv_protocol)!!.text = spannableStringBuilder
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        findViewById<TextView>(R.id.tv_protocol)!!.movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_protocol)!!.visibility = View.VISIBLE
        // With mustSign the decline button reads as close; otherwise it reads as a refusal.
        findViewById<TextView>(R.id.tv_no_agree)!!.text =
                if (mustSign) getString(R.string.close) else getString(R.string.bill_no_agree)
    }

    /**
     * 设置颜色和点击
     */
    private fun applyLinkSpan(spannableStringBuilder: SpannableString, text: String, linkText: String, url: String) {
        try {
            // If linkText is absent, indexOf gives -1 and setSpan throws for a negative start; the
            // catch prints the stack trace and leaves that part as plain text. Example: a
            // 4-character label followed by a 6-character title gives the range 4..10.
            val startIndex = text.indexOf(linkText)
            val endIndex = startIndex + linkText.length
            // The click span and the color span share the same range. SPAN_EXCLUSIVE_EXCLUSIVE
            // keeps the span from growing when text is inserted at its edges.
            spannableStringBuilder.setSpan(AgreementSpan(url), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.setSpan(ForegroundColorSpan(resources.getColor(R.color.color_358ff3)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens url through the web route on tap and ignores an empty url. It also turns off the
     * default underline, so the link shows only by its color.
     */
    class AgreementSpan constructor(private val url: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            if (TextUtils.isEmpty(url)) {
                return
            }
            EtcRouter2.openWebUrl(url)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    override fun registerListeners() {
        super.registerListeners()
        findViewById<TextView>(R.id.tv_agree)!!.setOnClickListener(object : PreventOverFastClickListener() {
            override fun onPerformClick(v: View?) {
                // Auth status is queried on every tap, before the checkbox is checked.
                EtcHelper.queryAuthStatus()
                val checkBox = findViewById<CheckBox>(R.id.cb_protocol)!!
                if (checkBox.isChecked) {
                    requestSign(mustSign)
                } else {
                    showToast(R.string.toast_agree_protocol)
                }
            }
        })

        findViewById<TextView>(R.id.tv_no_agree)!!.setOnClickListener(object : PreventOverFastClickListener() {
            override fun onPerformClick(v: View?) {
                // Declining a mandatory signing only closes the page, while declining an optional
                // one still goes on to the bill detail.
                if (!mustSign) {
                    PrepaidHelper.openLoanBillDetail(mActivity, loanBill)
                }
                finish()
            }
        })
    }

    companion object {

        /**
         * The two objects are put under the same keys that analyseTransData reads back with
         * getSerializableExtra.
         */
        fun start(activity: Context, loanBill: LoanBill, resignInfo: ResignInfo) {
            val intent = Intent(activity, DebitSignAgreementActivity::class.java)
            intent.putExtra("loan_bill", loanBill)
            intent.putExtra("resign_info", resignInfo)
            activity.startActivity(intent)
        }
    }
}
