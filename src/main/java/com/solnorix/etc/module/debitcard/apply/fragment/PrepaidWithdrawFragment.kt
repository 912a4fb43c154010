/*
 * Runs a screen that moves prepaid card balance to a bank card, either as a new withdrawal or as
 * an amount change on an existing order, depending on the type argument. Each onResume starts
 * several independent queries. The real-name result leads to the bank list (new) or to the order
 * detail (modify). The available amount leads to the base info, and then, in create mode only, to
 * the in-progress withdrawal query. Their results land in shared fields that drive the balance
 * tip, the bank row and whether the submit button is enabled. Submitting goes through the click
 * checks, an optional freeze-amount confirmation and, in create mode, a final confirm dialog, then
 * calls the create or modify request and opens the success screen.
 */
package com.solnorix.etc.module.debitcard.apply.fragment

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.solnorix.phantom.plugin.etc.R.id.mBtnPrepaidWithdraw
import com.solnorix.phantom.plugin.etc.R.id.mEtAmount
import com.solnorix.phantom.plugin.etc.R.id.mLlBankCard
import com.solnorix.phantom.plugin.etc.R.id.mPrepaidNoticeBar
import com.solnorix.phantom.plugin.etc.R.id.mTvAddNewCard
import com.solnorix.phantom.plugin.etc.R.id.mTvBankInfo
import com.solnorix.phantom.plugin.etc.R.id.mTvWithdrawBalance
import com.solnorix.phantom.plugin.etc.R.id.mTvWithdrawRuleIntro
import com.solnorix.etc.http.ConfigCallback
import com.solnorix.etc.http.task.ConfigValueTask
import com.solnorix.etc.http.task.RequestParams
import com.solnorix.etc.ktx.BaseFragment
import com.solnorix.etc.ktx.addDecimalLimiter
import com.solnorix.etc.ktx.loadDrawable
import com.solnorix.etc.ktx.showTextView
import com.solnorix.etc.ktx.substringFrom
import com.solnorix.etc.module.debitcard.PrepaidCardHelper
import com.solnorix.etc.module.debitcard.apply.PrepaidBankChoiceActivity
import com.solnorix.etc.module.debitcard.apply.PrepaidWithdrawDetailActivity
import com.solnorix.etc.module.debitcard.apply.PrepaidWithdrawSuccessActivity
import com.solnorix.etc.module.debitcard.bean.BankCardBean
import com.solnorix.etc.module.debitcard.bean.PrepaidBankBean
import com.solnorix.etc.module.debitcard.bean.PrepaidWithdrawAccount
import com.solnorix.etc.module.debitcard.bean.PrepaidWithdrawBean
import com.solnorix.etc.module.debitcard.request.AccountInfoTask
import com.solnorix.etc.module.debitcard.request.AvailableAmountTask
import com.solnorix.etc.module.debitcard.request.BankListTask
import com.solnorix.etc.module.debitcard.request.ModifyWithdrawAmountTask
import com.solnorix.etc.module.debitcard.request.PrepaidBaseTask
import com.solnorix.etc.module.debitcard.request.QueryWithdrawOrderDetailTask
import com.solnorix.etc.module.debitcard.request.QueryWithdrawingTask
import com.solnorix.etc.module.debitcard.request.RealNameTask
import com.solnorix.etc.module.debitcard.request.WithdrawApplyTask
import com.solnorix.etc.module.debitcard.utiltool.PlateCallback
import com.solnorix.etc.module.home.bean.PrepaidBaseBean
import com.solnorix.etc.router.EtcRouter2
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.etc.utils.KeyboardUtils
import com.solnorix.etc.widget.HcbNoticeBarMultiLines
import com.solnorix.etc.widget.PreventOverFastClickListener
import com.solnorix.etccommon.helper.ActivityUtils
import com.solnorix.etccommon.helper.showToast
import com.solnorix.phantom.plugin.etc.R
import com.solnorix.utils.text.StringUtils
import com.solnorix.wlresources.widget.dialog.HcbDialog
import java.math.BigDecimal
import java.util.Locale

class PrepaidWithdrawFragment : BaseFragment() {
    /**
     * Withdraw account info, loaded on each resume. While it is still null, tapping the balance
     * line fetches it and then opens the detail screen.
     */
    var mAccount: PrepaidWithdrawAccount? = null
    private var mConfigTask: ConfigValueTask<*>? = null
    private var mDayConfigTask: ConfigValueTask<*>? = null

    /**
     * Type argument from newInstance. 1 selects the modify page alias, and any other value uses
     * the create alias.
     */
    var mType = 0
    lateinit var mOrderId: String
    var mConfirmDialog: Dialog? = null
    var mVanNumber = ""
    var mVanPlateColor = ""
    var mCardNo = ""

    /**
     * Taken from PrepaidCardHelper.isStatusOne(mType) in analyzeBundle. It chooses modify versus
     * create in nearly every branch below.
     */
    var mIsModify = false
    /**
     * Set only by the real-name query; while false, canClickVerify shows the auth dialog instead
     * of acting.
     */
    var mIsAuth = false
    /**
     * Available amount from AvailableAmountTask, starting at zero; the upper bound that
     * showWithdrawTips checks the input against.
     */
    var mMostAmount: BigDecimal = BigDecimal.ZERO
    var mBaseBean: PrepaidBaseBean? = null

    var mBankListTask: BankListTask? = null
    /**
     * Card the withdrawal goes to. It comes from the first card in the list, from the order detail
     * in modify mode, or from the bank choice result.
     */
    var mChoiceBankBean: BankCardBean? = null
    var mBankList: List<BankCardBean>? = null
    /**
     * Non-null while an in-progress withdrawal exists; this blocks clicks and disables the submit
     * button.
     */
    var mWithdrawingBean: PrepaidWithdrawBean? = null
    /**
     * Wait days shown in the rule text and confirm dialog; stays at this default until the config
     * query answers.
     */
    var mWithdrawFreezeDay = "5"

    override fun getPageAlias(): String {
        return when (mType) {
            0 -> "prepaid_withdraw"
            1 -> "prepaid_withdraw_modify"
            else -> "prepaid_withdraw"
        }
    }

    override fun generateLayoutId(): Int {
        return R.layout.fragment_prepaid_card_withdraw
    }

    override fun analyzeBundle() {
        // Both arguments must be present, as newInstance always puts them; a missing orderId
        // throws here.
        mType = arguments!!.getInt("type")
        mOrderId = arguments!!.getString("orderId")!!
        mIsModify = PrepaidCardHelper.isStatusOne(mType)
    }

    override fun setupView() {
        super.setupView()
        requireView().findViewById<HcbNoticeBarMultiLines>(mPrepaidNoticeBar)?.setMessageAndShowRight(
            R.string.withdraw_notice,
            R.drawable.icon_arrow_golden
        )
    }

    override fun onResume() {
        super.onResume()
        initInfo()
    }

    /**
     * Runs on every resume, so returning from the bank choice, add-card or auth pages reloads
     * auth, amount and account state.
     */
    private fun initInfo() {
        if (this.mIsModify) {
            // In modify mode the rule intro is hidden and the card row is disabled, so an existing
            // order keeps its card.
            requireView().findViewById<TextView>(mTvWithdrawRuleIntro).visibility = View.GONE
            requireView().findViewById<LinearLayout>(mLlBankCard).isEnabled = false
        } else {
            requireView().findViewById<TextView>(mTvWithdrawRuleIntro).visibility = View.VISIBLE
            // Only create mode asks for the wait days; the callback value is cast to String and
            // passed to applyFreezeDay.
            mDayConfigTask = PrepaidCardHelper.queryWithdrawWaitDays(activity, ConfigCallback {
                applyFreezeDay(it as String)
            })
            requireView().findViewById<LinearLayout>(mLlBankCard).isEnabled = true
        }
        remoteIsRealName()
        remoteAvailableAmount()
        remoteWithdrawAccountInfo(false)
    }

    /**
     * Stores the day count before the tips query so the later confirm dialog uses the same value
     * shown in the rule text.
     */
    private fun applyFreezeDay(day: String) {
        mWithdrawFreezeDay = day
        mConfigTask = PrepaidCardHelper
            .queryWithdrawWaitTips(activity, resources, false,
                mWithdrawFreezeDay, requireView().findViewById(mTvWithdrawRuleIntro))
    }

    override fun registerListener() {
        super.registerListener()
        requireView().findViewById<Button>(mBtnPrepaidWithdraw).setOnClickListener(object : PreventOverFastClickListener() {
            override fun onPerformClick(v: View) {
                // Blank input is rejected before the confirm path, so showConfirmDialogOrNot
                // always parses real text.
                if (!canClickVerify()) {
                    return
                }
                if (mChoiceBankBean == null) {
                    showToast(R.string.toast_withdraw_bank_not_add)
                    return
                }
                if (requireView().findViewById<EditText>(mEtAmount).text.toString().isBlank()) {
                    showToast(R.string.withdraw_please_input)
                    return
                }
                MbTrackHelper.trackTap(pageAlias, "withdraw")
                KeyboardUtils.hideKeyboard(requireView().findViewById<EditText>(mEtAmount))
                showConfirmDialogOrNot(mMostAmount, mBaseBean)
            }
        })
        // The limiter callback reruns showWithdrawTips, so the tip line and button state follow
        // each change to the amount.
        requireView().findViewById<EditText>(mEtAmount)!!.addDecimalLimiter(2, object : PlateCallback {
            override fun onResult(str: String) {
                showWithdrawTips(mMostAmount, mBaseBean)
            }
        })
        requireView().findViewById<TextView>(mTvAddNewCard).setOnClickListener(object : PreventOverFastClickListener() {
            override fun onPerformClick(v: View) {
                if (!canClickVerify()) {
                    return
                }
                KeyboardUtils.hideKeyboard(requireView().findViewById<EditText>(mEtAmount))
                EtcRouter2.openUrlInCurrent("ymm://wallet/wallet_add_bankcard")
            }
        })
        requireView().findViewById<LinearLayout>(mLlBankCard).setOnClickListener(object : PreventOverFastClickListener() {
            override fun onPerformClick(v: View) {
                if (!canClickVerify()) {
                    return
                }
                KeyboardUtils.hideKeyboard(requireView().findViewById<EditText>(mEtAmount))
                MbTrackHelper.trackTap(pageAlias, "bank_card_switch")
                // Opens the bank chooser with the current card; the pick comes back through
                // onActivityResult.
                PrepaidBankChoiceActivity.start(activity!!, mChoiceBankBean)
            }
        })
        requireView().findViewById<HcbNoticeBarMultiLines>(mPrepaidNoticeBar).setOnClickListener(
            object : PreventOverFastClickListener() {
                override fun onPerformClick(v: View) {
                    if (ActivityUtils.isActivityFinishing(activity)) {
                        return
                    }
                    MbTrackHelper.trackTap(pageAlias, "view")
                    KeyboardUtils.hideKeyboard(requireView().findViewById<EditText>(mEtAmount))
                    // Only acts when an in-progress withdrawal was found, opening its detail by
                    // orderId.
                    mWithdrawingBean?.run { PrepaidCardHelper.openWithdrawDetail(orderId) }
                }
            })
        requireView().findViewById<TextView>(mTvWithdrawBalance).setOnClickListener(object : PreventOverFastClickListener() {
            override fun onPerformClick(v: View) {
                if (ActivityUtils.isActivityFinishing(activity)) {
                    return
                }
                KeyboardUtils.hideKeyboard(requireView().findViewById<EditText>(mEtAmount))

                // Copied into a local val so the null check and the start call see the same value.
                val account = mAccount
                if (account == null) {
                    remoteWithdrawAccountInfo(true)
                } else {
                    PrepaidWithdrawDetailActivity.start(activity!!, account)
                }
            }
        })
    }

    /**
     * 是否可以点击
     * 1.是否认证
     * 2.提现状态
     */
    private fun canClickVerify(): Boolean {
        if (ActivityUtils.isActivityFinishing(activity)) {
            return false
        }
        if (!this.mIsAuth) {
            showAuthDialog()
            return false
        }
        return if (isHaveWithdrawingOrder()) {
            false
        } else true
    }

    /**
     * 是否有正在提现中的小票
     */
    private fun isHaveWithdrawingOrder(): Boolean {
        return mWithdrawingBean != null
    }

    /**
     * 展示银行卡信息
     * @param bankBean
     */
    private fun showBankInfoOrAdd(bankBean: BankCardBean?) {
        if (bankBean == null) {
            requireView().findViewById<TextView>(mTvAddNewCard).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(mLlBankCard).visibility = View.GONE
            return
        }
        requireView().findViewById<TextView>(mTvAddNewCard).visibility = View.GONE
        requireView().findViewById<LinearLayout>(mLlBankCard).visibility = View.VISIBLE
        // The masked number is cut from length minus 4, for example a 19-character mask keeps
        // characters 15 to 18, the last four.
        requireView().findViewById<TextView>(mTvBankInfo).text =
            context!!.getString(R.string.bank_name_choice_info,
                bankBean.bankName, bankBean.bankAccountNumMask
                    .substringFrom(bankBean.bankAccountNumMask.length - 4))
        // The icon resource name comes from the bank code, for example code "XYZ" gives
        // "ic_b_xyz", resolved through loadDrawable.
        val drawableId = "ic_b_" + bankBean.bankCode.lowercase(Locale.getDefault())

        requireView().findViewById<TextView>(mTvBankInfo)
            .setCompoundDrawablesWithIntrinsicBounds(loadDrawable(context!!, drawableId), null,
                context!!.resources.getDrawable(R.drawable.icon_arrow_right), null)
    }

    /**
     * 提现申请，修改金额
     */
    private fun withdrawCreateOrModify() {
        val paramsMap = HashMap<String, Any>()
        if (mIsModify) {
            paramsMap.put("orderId", mOrderId)
            paramsMap.put("amount", requireView().findViewById<EditText>(mEtAmount).text.toString())
            object : ModifyWithdrawAmountTask(activity) {
                override fun onSucceed(result: String?) {
                    super.onSucceed(result)
                    handleSuccess()
                }
            }.execute(RequestParams(paramsMap))
        } else {
            paramsMap.put("transactionAmount", requireView().findViewById<EditText>(mEtAmount).text.toString())
            paramsMap.put("bankId", mChoiceBankBean?.bankcardId ?: "")
            paramsMap.put("bankNo", mChoiceBankBean?.bankAccountNumMask ?: "")
            paramsMap.put("bankCode", mChoiceBankBean?.bankCode ?: "")
            paramsMap.put("bankName", mChoiceBankBean?.bankName ?: "")

            object : WithdrawApplyTask(activity) {
                override fun onSucceed(result: String?) {
                    super.onSucceed(result)
                    handleSuccess()
                }
            }.execute(RequestParams(paramsMap))
        }
    }

    /**
     * Both requests end here. It shows the success screen with the entered amount, bank name and
     * last four digits, then finishes the activity so the form is not returned to.
     */
    private fun handleSuccess() {
        if (ActivityUtils.isActivityFinishing(activity)) return
        val addInfo = resources.getString(R.string.bank_withdraw_info,
            mChoiceBankBean?.bankName ?: "",
            (mChoiceBankBean?.bankAccountNumMask ?: "").substringFrom(((mChoiceBankBean?.bankAccountNumMask
                ?: "").length - 4)))
        PrepaidWithdrawSuccessActivity.start(activity!!,
            requireView().findViewById<EditText>(mEtAmount).text.toString(), addInfo, mType)
        activity?.finish()
    }

    /**
     * 查询银行卡列表
     */
    private fun remoteBankList() {
        object : BankListTask(activity) {
            override fun onSucceed(result: PrepaidBankBean?) {
                super.onSucceed(result)
                handleBankList(result)
            }
        }.queryBankList()
    }

    /**
     * 查询银行卡列表结果
     * @param bankBean
     */
    private fun handleBankList(bankBean: PrepaidBankBean?) {
        if (ActivityUtils.isActivityFinishing(activity)) {
            return
        }

        mBankList = bankBean?.bankAccountDetails ?: ArrayList()
        // Auto-selects the first card only when nothing is chosen yet, so a card picked in the
        // chooser survives the reload on resume.
        if (mChoiceBankBean == null) {
            mBankList?.let {
                if (it.isNotEmpty()) {
                    it[0]?.run {
                        isSelect = true
                        mChoiceBankBean = this
                    }
                }
            }
        }
        showBankInfoOrAdd(mChoiceBankBean)
    }

    /**
     * 查询当前的提现小票根据OrderId
     * @param aOrderId
     */
    private fun remoteWithdrawDetail(aOrderId: String) {

        val paramsMap = HashMap<String, Any>()
        paramsMap.put("orderId", aOrderId)

        object : QueryWithdrawOrderDetailTask(activity) {
            override fun onSucceed(result: PrepaidWithdrawBean?) {
                super.onSucceed(result)
                handleWithdrawDetail(result)
            }
        }.execute(RequestParams(paramsMap))
    }


    /**
     * Rebuilds a card object from the order's bank fields so the modify screen shows the order's
     * card; a null result leaves the selection unchanged.
     */
    private fun handleWithdrawDetail(withdrawBean: PrepaidWithdrawBean?) {
        if (ActivityUtils.isActivityFinishing(activity)) return
        withdrawBean?.run {
            val bankBean = BankCardBean()
            bankBean.bankName = bankName
            bankBean.bankAccountNumMask = bankNo
            bankBean.bankCode = bankCode
            bankBean.bankcardId = bankId
            mChoiceBankBean = bankBean
            showBankInfoOrAdd(mChoiceBankBean)
        }
    }

    /**
     * 查询当前的提现金额
     */
    private fun remoteAvailableAmount() {
        val params = HashMap<String, Any>()
        object : AvailableAmountTask(activity) {
            override fun onSucceed(t: BigDecimal) {
                super.onSucceed(t)
                handleAvailableAmount(t)
            }
        }.execute(RequestParams(params))
    }

    /**
     * 处理返回的金额之结果
     * @param availableAmount
     */
    private fun handleAvailableAmount(availableAmount: BigDecimal) {
        if (ActivityUtils.isActivityFinishing(activity)) return
        this.mMostAmount = availableAmount
        remotePrepaidBase()
    }

    /**
     * 查询预付卡基础信息(为展示文案提供信息)
     */
    private fun remotePrepaidBase() {
        val params = HashMap<String, Any>()
        object : PrepaidBaseTask(activity) {
            override fun onSucceed(result: PrepaidBaseBean?) {
                super.onSucceed(result)
                handlePrepaidBase(result)
            }
        }.execute(RequestParams(params))
    }

    /**
     * 首次查询并提示已有提现
     * @param basePrepaidBean
     */
    private fun handlePrepaidBase(basePrepaidBean: PrepaidBaseBean?) {
        if (ActivityUtils.isActivityFinishing(activity)) return
        this.mBaseBean = basePrepaidBean
        showWithdrawTips(mMostAmount, mBaseBean)
        if (!this.mIsModify) {
            remoteWithdrawing()
        }
    }

    /**
     * The account is stored for later taps; when jump is true, the detail screen opens as soon as
     * it arrives.
     */
    private fun remoteWithdrawAccountInfo(jump: Boolean) {
        val params = HashMap<String, Any>()
        object : AccountInfoTask(activity) {
            override fun onSucceed(account: PrepaidWithdrawAccount) {
                super.onSucceed(account)
                if (ActivityUtils.isActivityFinishing(activity)) return
                mAccount = account
                if (jump) {
                    PrepaidWithdrawDetailActivity.start(activity!!, account)
                }
            }
        }.execute(RequestParams(params))
    }

    /**
     * Empty input counts as "0.00". Example with available 100 and freeze 20: input 120 is over,
     * so the over tip shows and the button is disabled; input 90 leaves 10, below 20, so the
     * freeze warning shows but the button stays enabled; input 50 leaves 50, so the plain
     * available line shows.
     */
    private fun showWithdrawTips(mostAmount: BigDecimal, basePrepaidBean: PrepaidBaseBean?) {
        val withdrawAmount = if (StringUtils.isEmpty(requireView().findViewById<EditText>(mEtAmount).text.toString()))
            "0.00" else requireView().findViewById<EditText>(mEtAmount).text.toString()
        var content = getString(R.string.tips_available_amount, PrepaidCardHelper.formatAmount(mostAmount))
        var color = resources.getColor(R.color.hcb_neutral_4)
        val freezeAmount = basePrepaidBean?.freezeAmount ?: BigDecimal.ZERO
        // Sets the button for the non-over case first; only the over branch below disables it
        // again.
        btnIsEnabled(withdrawAmount, false)
        // 大于可提现金额
        if (BigDecimal(withdrawAmount) > mostAmount) {
            content = getString(R.string.tips_withdraw_over_available, PrepaidCardHelper.formatAmount(mostAmount))
            color = resources.getColor(R.color.hcb_aid_3)
            btnIsEnabled(withdrawAmount, true)
        } else if (mostAmount.subtract(BigDecimal(withdrawAmount)) < freezeAmount) {
            content = getString(R.string.tips_withdraw_above_freeze,
                PrepaidCardHelper.formatAmount(basePrepaidBean?.freezeAmount))
            color = resources.getColor(R.color.hcb_aid_3)
        }
        requireView().findViewById<TextView>(mTvWithdrawBalance)!!.showTextView(content)
        requireView().findViewById<TextView>(mTvWithdrawBalance).setTextColor(color)
    }

    /**
     * 当前输入金额是否可使用确定按钮
     * @param withdrawAmount
     */
    private fun btnIsEnabled(withdrawAmount: String, overAmount: Boolean) {
        requireView().findViewById<Button>(mBtnPrepaidWithdraw).isEnabled =
            !isHaveWithdrawingOrder() && StringUtils.isTextValid(withdrawAmount) && !overAmount
    }

    /**
     * 查询当前的提现小票
     */
    private fun remoteWithdrawing() {
        val params = HashMap<String, Any>()
        // Sends the current values of the card and vehicle fields, which stay empty strings unless
        // assigned from outside.
        params["cardNo"] = mCardNo
        params["vanNumber"] = mVanNumber
        params["vanPlateColor"] = mVanPlateColor

        object : QueryWithdrawingTask(activity) {
            override fun onSucceed(withdrawingBean: PrepaidWithdrawBean?) {
                super.onSucceed(withdrawingBean)
                if (ActivityUtils.isActivityFinishing(activity)) return
                mWithdrawingBean = withdrawingBean
                // The notice bar is shown only while an in-progress withdrawal exists; it is also
                // the entry to that order's detail.
                requireView().findViewById<HcbNoticeBarMultiLines>(mPrepaidNoticeBar).visibility =
                    if (withdrawingBean != null) View.VISIBLE else View.GONE
            }
        }.execute(RequestParams(params))
    }

    /**
     * 是否实名
     */
    private fun remoteIsRealName() {
        val paramsMap = HashMap<String, Any>()
        object : RealNameTask(activity) {
            override fun onSucceed(result: Boolean) {
                super.onSucceed(result)
                handleRealNameResult(result)
            }
        }.execute(RequestParams(paramsMap))
    }

    /**
     * 实名认证结果
     * @param isRealName
     */
    private fun handleRealNameResult(isRealName: Boolean) {
        if (ActivityUtils.isActivityFinishing(activity)) {
            return
        }
        mIsAuth = isRealName
        if (isRealName) {
            if (mIsModify) {
                remoteWithdrawDetail(mOrderId)
            } else {
                remoteBankList()
            }
        } else {
            showAuthDialog()
        }
    }

    /**
     * 展示实名认证dialog
     */
    private fun showAuthDialog() {
        MbTrackHelper.trackTap(pageAlias, "popup_of_attestation")
        val dialog = HcbDialog()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setTitle(R.string.title_auth).setMessage(R.string.tips_auth_real_name)
            .setPositiveButton(R.string.auth_verified, DialogInterface.OnClickListener { dialog, which ->
                MbTrackHelper.trackTap(pageAlias, "attestation")
                EtcRouter2.openUrlInCurrent("ymm://wallet/wallet_auth")
            })
            .setNegativeButton(DialogInterface.OnClickListener { dialog, which ->
                MbTrackHelper.trackTap(pageAlias, "cancel2")
            }).show(activity)

    }

    /**
     * Uses the same remainder test as showWithdrawTips. With available 100, freeze 20 and input
     * 90, the remainder of 10 triggers a second confirmation first. Modify then submits directly,
     * while create still goes through the wait-days confirm dialog. Over-limit input cannot arrive
     * here because the button is disabled.
     */
    private fun showConfirmDialogOrNot(mostAmount: BigDecimal, prepaidBaseBean: PrepaidBaseBean?) {
        val withdrawAmount = if (StringUtils.isEmpty(requireView().findViewById<EditText>(mEtAmount).text.toString())) "0"
        else requireView().findViewById<EditText>(mEtAmount).text.toString()
        val freezeAmount: BigDecimal = prepaidBaseBean?.freezeAmount ?: BigDecimal.ZERO
        if (mostAmount.subtract(BigDecimal(withdrawAmount)) < freezeAmount) {
            MbTrackHelper.trackTap(pageAlias, "popup_of_two_confirm")
            val dialog = HcbDialog()
            dialog.setCanceledOnTouchOutside(false)
            dialog.setMessage(resources.getString(R.string.withdraw_confirm_tips,
                PrepaidCardHelper.formatAmount(freezeAmount)))
                .setPositiveButton(R.string.confirm_withdraw, DialogInterface.OnClickListener { dialog, which ->
                    MbTrackHelper.trackTap(pageAlias, "confirm")
                    if (mIsModify) {
                        withdrawCreateOrModify()
                    } else {
                        showWithdrawConfirmDialog()
                    }
                }).setNegativeButton(R.string.re_input, DialogInterface.OnClickListener { dialog, which ->
                    MbTrackHelper.trackTap(pageAlias, "cancel")
                }).show(activity)
        } else {
            if (mIsModify) {
                withdrawCreateOrModify()
            } else {
                showWithdrawConfirmDialog()
            }

        }
    }

    /**
     * Only the button with id btn_dialog_go_on submits; the dialog is kept so onDestroy can
     * dismiss it.
     */
    private fun showWithdrawConfirmDialog() {
        mConfirmDialog = PrepaidCardHelper.showWithdrawConfirmDialog(activity,
            mWithdrawFreezeDay, object : View.OnClickListener {
                override fun onClick(v: View) {
                    when (v.id) {
                        R.id.btn_dialog_go_on -> withdrawCreateOrModify()
                    }
                }

            })
    }

    override fun onStop() {
        // Hides the keyboard before the view leaves the screen.
        KeyboardUtils.hideKeyboard(requireView().findViewById<EditText>(mEtAmount))
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 选择银行卡后返回
        if (requestCode == 5743 && data != null && resultCode == Activity.RESULT_OK) {
            mChoiceBankBean = data.getSerializableExtra("trans_prepaid_bank") as BankCardBean?
            showBankInfoOrAdd(mChoiceBankBean)
        }
    }

    /**
     * Cancels the pending config queries and dismisses the confirm dialog so none of them reach
     * the fragment after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mConfigTask?.cancelCurTask()
        mConfigTask = null
        mDayConfigTask?.cancelCurTask()
        mDayConfigTask = null
        mConfirmDialog?.dismiss()
        mConfirmDialog = null
    }

    companion object {
        /**
         * Puts the type and orderId that analyzeBundle later reads with non-null assertions.
         */
        fun newInstance(type: Int, orderId: String): PrepaidWithdrawFragment {
            val fragment = PrepaidWithdrawFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putString("orderId", orderId)
            fragment.arguments = bundle
            return fragment
        }
    }

}
