/*
 * Hosts PrepaidBankChoiceFragment in a transparent container, where a bank card is chosen during
 * withdrawal. start passes the current card, which may be null, as an extra and launches the page
 * for a result. analyseTransData reads the card into mBean, and setupView hands it to the
 * fragment, so the extra has to be parsed before setupView runs. Pressing back does nothing on
 * this page.
 */
package com.solnorix.etc.module.debitcard.apply

import android.app.Activity
import android.content.Intent
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.module.debitcard.apply.fragment.PrepaidBankChoiceFragment
import com.solnorix.etc.module.debitcard.bean.BankCardBean
import com.solnorix.etccommon.helper.addFragment
import com.solnorix.phantom.plugin.etc.R

/**
 * 提现确认页
 */
class PrepaidBankChoiceActivity : BaseActivity() {

    var mBean: BankCardBean? = null

    private var fragment: PrepaidBankChoiceFragment? = null

    override fun setupView() {
        super.setupView()

        fragment = PrepaidBankChoiceFragment.newInstance(mBean)
        addFragment(fragment!!, R.id.frag_container)
    }

    override fun analyseTransData(intent: Intent?) {
        // start() accepts a null card; the page then lists the cards with none chosen.
        mBean = intent?.getSerializableExtra("trans_prepaid_bank") as? BankCardBean
    }

    override fun getContentViewLayout(): Int {
        return R.layout.activity_common_fragment_no_title_container_transparent
    }

    override fun getTitleResourceId(): Int {
        return R.string.title_withdraw
    }

    override fun onBackPressed() {
        // 禁用返回键
    }

    companion object {
        fun start(activity: Activity, bankCard: BankCardBean?) {
            val intent = Intent(activity, PrepaidBankChoiceActivity::class.java)
            intent.putExtra("trans_prepaid_bank", bankCard)
            // The caller gets the result back in its onActivityResult under this request code.
            activity.startActivityForResult(intent, 5743)
        }
    }
}
