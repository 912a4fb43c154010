/*
 * A fragment that lets the user pick a bank card from a remotely fetched list and returns the pick
 * to its host activity as a result. setupView creates an empty adapter, adds an add-card footer
 * and starts the fetch. When the fetch succeeds, refreshBankList re-marks the card received under
 * "trans_prepaid_bank" and fills the adapter. Tapping a row selects it, clears the other rows,
 * puts the card in a RESULT_OK intent under the same key and finishes the activity. Any
 * onActivityResult fetches the list again, so the list is reloaded after returning from another
 * screen.
 */
package com.solnorix.etc.module.debitcard.apply.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckedTextView
import android.widget.ImageButton
import android.widget.ListView
import com.solnorix.etc.ktx.BaseFragment
import com.solnorix.etc.ktx.loadDrawable
import com.solnorix.etc.ktx.substringFrom
import com.solnorix.etc.module.charge.BaseListAdapter
import com.solnorix.etc.module.debitcard.bean.BankCardBean
import com.solnorix.etc.module.debitcard.bean.PrepaidBankBean
import com.solnorix.etc.module.debitcard.request.BankListTask
import com.solnorix.etc.widget.PreventOverFastClickListener
import com.solnorix.etccommon.helper.ActivityUtils
import com.solnorix.phantom.plugin.etc.R
import java.util.Locale

class PrepaidBankChoiceFragment : BaseFragment() {

    /**
     * Starts as the card passed in the arguments and is replaced on each tap; each reload uses it
     * to mark the chosen row again.
     */
    var mChoiceBankBean: BankCardBean? = null
    /**
     * Assigned in setupView; refreshBankList, the item click and handleBankChoice all use it, so
     * it must be set before they run.
     */
    lateinit var mAdapter: BankCardAdapter

    override fun analyzeBundle() {
        // The safe cast leaves this null when the argument is absent or is not a BankCardBean.
        mChoiceBankBean = arguments?.getSerializable("trans_prepaid_bank") as? BankCardBean
    }

    override fun setupView() {
        super.setupView()
        val cardList = ArrayList<BankCardBean>()
        // The list starts empty and gets its rows only when refreshBankList receives data.
        mAdapter = BankCardAdapter(activity, cardList)
        view!!.findViewById<ListView>(R.id.mListBackCard)!!.adapter = mAdapter
        val addFooter = layoutInflater.inflate(R.layout.layout_add_bank_card, null, false)
        addFooter.setOnClickListener(AddBankCardClickListener())
        view!!.findViewById<ListView>(R.id.mListBackCard)!!.addFooterView(addFooter)
        remoteBankList()
    }

    override fun generateLayoutId(): Int = R.layout.view_bank_card_choice_kt

    override fun registerListener() {
        super.registerListener()
        view!!.findViewById<ImageButton>(R.id.mIbtnBack)!!.setOnClickListener(object : PreventOverFastClickListener() {
            override fun onPerformClick(v: View) {
                activity?.finish()
            }
        })
        view!!.findViewById<ListView>(R.id.mListBackCard)!!.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            if (ActivityUtils.isActivityFinishing(activity)) return@OnItemClickListener
            handleBankChoice(mAdapter.getItem(position)!!)
        }
    }

    /**
     * The adapter's selectBankCard clears every other row, and the result carries the card under
     * the key that newInstance uses.
     */
    private fun handleBankChoice(bankCardBean: BankCardBean) {
        val data = Intent()
        bankCardBean.isSelect = true
        mChoiceBankBean = bankCardBean
        mAdapter.selectBankCard(bankCardBean)
        data.putExtra("trans_prepaid_bank", bankCardBean)
        activity?.setResult(Activity.RESULT_OK, data)
        activity?.finish()
    }

    fun refreshBankList(bankList: List<BankCardBean?>?, choiceBean: BankCardBean?) {
        // A null or empty list returns early, so the adapter keeps its previous rows.
        if (bankList.isNullOrEmpty()) {
            return
        }
        // This copies the chosen card's isSelect flag onto rows with the same bankcardId. For
        // example, with chosen id A marked true and rows A and B, row A becomes selected and row B
        // is left unchanged.
        choiceBean?.run {
            bankList
                    .filter { it?.bankcardId.equals(bankcardId) }
                    .forEach { it?.isSelect = choiceBean.isSelect }
        }
        mAdapter.setItems(bankList)
    }

    private fun remoteBankList() {
        object : BankListTask(activity) {
            override fun onSucceed(prepaidBankBean: PrepaidBankBean?) {
                super.onSucceed(prepaidBankBean)
                // A null response or null details becomes an empty list, which refreshBankList
                // then ignores.
                val bankList: List<BankCardBean> = prepaidBankBean?.bankAccountDetails ?: arrayListOf()
                refreshBankList(bankList, mChoiceBankBean)
            }

            override fun isShowProgressDialog(): Boolean = false
        }.queryBankList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list is fetched again for every request and result code.
        remoteBankList()
    }

    class BankCardAdapter(
            context: Context?,
            list: List<BankCardBean>?
    ) : BaseListAdapter<BankCardBean>(context, list) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            val view: View
            // Inflates a new row only when no recycled view is available; recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_bank_info, parent, false)!!
                holder = ViewHolder(view)
                view.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
                view = convertView
            }
            // This assumes the list holds no null entries.
            bindBankCard(mList[position]!!, holder)
            return view
        }

        private fun bindBankCard(bean: BankCardBean, holder: ViewHolder) {
            // only the last four characters of the masked account number are shown
            holder.bankView.text = mContext.getString(R.string.bank_name_info, bean.bankName,
                    bean.bankAccountNumMask.substringFrom(bean.bankAccountNumMask.length - 4))
            // The icon resource name is built from the lowercased bank code, so bank code ABC
            // becomes ic_b_abc.
            val iconName = "ic_b_${bean.bankCode.lowercase(Locale.getDefault())}"
            holder.bankView.setCompoundDrawablesWithIntrinsicBounds(
                    loadDrawable(mContext, iconName), null, null, null)
            holder.bankView.isChecked = bean.isSelect
        }

        class ViewHolder(view: View) {
            val bankView: CheckedTextView = view.findViewById(R.id.ctb_bank)
        }

        /**
         * This sets isSelect to false on every non-null row whose id differs from the chosen one.
         * It leaves the chosen row's flag as it is, because handleBankChoice already set it, and
         * then redraws the list.
         */
        fun selectBankCard(choiceBean: BankCardBean) {
            mList?.let {
                for (bean in it) {
                    if (!bean?.bankcardId.equals(choiceBean.bankcardId) && bean != null) {
                        bean.isSelect = false
                    }
                }
            }
            notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * This stores the card under the same key that analyzeBundle reads back.
         */
        fun newInstance(baseBean: BankCardBean?): PrepaidBankChoiceFragment {
            val fragment = PrepaidBankChoiceFragment()
            val args = Bundle()
            args.putSerializable("trans_prepaid_bank", baseBean)
            fragment.arguments = args
            return fragment
        }
    }
}
