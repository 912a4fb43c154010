/*
 * Routes the user to the right ETC page without showing content of its own. setupView fetches the
 * online style config and caches it. requestDefaultCardType then checks the session and fetches
 * the default card type, and openTargetPage turns that result into a status, opens a page and
 * finishes. Every failure or missing session falls through to openTargetPage(null), except a
 * successful style response that arrives after the activity is already finishing or destroyed.
 */
package com.solnorix.etc.module.home.ui.activity

import com.storage.cache.CacheStore
import com.solnorix.etc.http.task.RequestParams
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.module.common.DefaultCardTypeHelper
import com.solnorix.etc.module.home.bean.DefaultCardTypeBean
import com.solnorix.etc.module.home.bean.OnlineStyleConfigBean
import com.solnorix.etc.module.home.task.DefaultCardTypeTask
import com.solnorix.etc.module.home.task.OnlineStyleConfigTask
import com.solnorix.etc.plugins.EtcPublicFun
import com.solnorix.etc.utils.EtcHelper
import com.solnorix.etc.utils.toOnlineStyleData
import com.solnorix.etcunite.common.openUrl
import com.solnorix.phantom.plugin.etc.R
import com.lorvonix.lib.commonbusiness.ymmbase.util.JsonUtil

/**
 * ETC 服务 ETC办理 的中转Activity，本身不展示Fragment，根据默认卡类型打开目标页面后结束自己
 *
 */
class EtcTransActivity : BaseActivity() {

    companion object {}

    /**
     * These strings are compared with defaultCardType from the server bean.
     */
    private val depositCardType = "DEPOSIT_CARD"
    private val creditCardType = "CREDIT_CARD"
    private val prePayCreditCardType = "PRE_PAY_CREDIT_CARD"

    override fun setupView() {
        super.setupView()
        val params = RequestParams(hashMapOf<String, Any>())
        // The style request runs first, and the card type request starts only from its callbacks,
        // so the two never overlap.
        object : OnlineStyleConfigTask(this) {
            override fun onSucceed(aBean: OnlineStyleConfigBean) {
                // Only while the page is alive is the converted style stored as JSON under
                // "etc_style_config" and routing continued; otherwise nothing is cached and
                // nothing opens.
                super.onSucceed(aBean)
                //检查页面处于可用状态
                if (!this@EtcTransActivity.isFinishing && !this@EtcTransActivity.isDestroyed) {
                    //更新缓存中的数据
                    CacheStore.put("etc_style_config", JsonUtil.toJson(aBean.toOnlineStyleData()))
                    //继续后续逻辑
                    requestDefaultCardType()
                }
            }

            override fun onError() {
                super.onError()
                // A failed style request still continues routing, just without updating the cache.
                requestDefaultCardType()
            }
        }.execute(params)
    }

    private fun requestDefaultCardType() {
        //检查登录情况
        if (!EtcPublicFun.getInstance().hasSession()) {
            // Without a session no request is made, and the null bean leads to the apply page.
            openTargetPage(null)
        } else {
            val params = RequestParams(hashMapOf<String, Any>())
            object : DefaultCardTypeTask(null) {
                override fun onSucceed(aBean: DefaultCardTypeBean) {
                    // The bean is saved through DefaultCardTypeHelper before routing.
                    super.onSucceed(aBean)
                    //把数据保存在本地缓存
                    DefaultCardTypeHelper.saveDefaultCardType(aBean)
                    //跳转到目标页面
                    openTargetPage(aBean)
                }

                override fun onError() {
                    super.onError()
                    // A failed card type request routes as if no bean existed, opening the apply
                    // page.
                    openTargetPage(null)
                }
            }.execute(params)
        }
    }

    private fun openTargetPage(bean: DefaultCardTypeBean?) {
        // Status starts as tab_new_apply, so a null bean or an unrecognised card type opens the
        // apply page.
        var status = "tab_new_apply"
        if (bean != null) {
            if (bean.defaultCardType != null && bean.defaultCardType == prePayCreditCardType) {
                // For PRE_PAY_CREDIT_CARD only positionType decides: 1 gives apply, 2 gives
                // prepaid, and any other value keeps apply.
                if (bean.positionType == 1) {
                    status = "tab_new_apply"
                } else if (bean.positionType == 2) {
                    status = "tab_new_prepaid"
                }
            } else {
                // Example: CREDIT_CARD with haveOrder true gives tab_new_debit, while the same
                // bean with haveOrder false is reset to tab_new_apply below.
                if (bean.defaultCardType == depositCardType) {
                    status = "tab_new_apply"
                } else if (bean.defaultCardType == creditCardType) {
                    status = "tab_new_debit"
                } else if (bean.defaultCardType == prePayCreditCardType) {
                    status = "tab_new_prepaid"
                }
                //没有订单时一律办理ETC
                if (!bean.haveOrder) {
                    status = "tab_new_apply"
                }
            }
        }
        // Apply and prepaid both open the web URL from applyEtcCardWebV2; only debit opens a
        // native screen.
        if ("tab_new_apply" == status) {//办理ETC
            openUrl(this, EtcHelper.applyEtcCardWebV2())
        } else if ("tab_new_debit" == status) {
            // The debit screen receives this activity's extras, so the caller's bundle passes
            // through. If mActivity is null, nothing opens.
            if (mActivity != null) {
                DebitCardHomeActivity.start(mActivity, mActivity.intent.extras)
            }
        } else if ("tab_new_prepaid" == status) {
            openUrl(this, EtcHelper.applyEtcCardWebV2())
        }
        // finish runs on every branch, including when nothing was opened, so this page leaves the
        // back stack once routing is done.
        this@EtcTransActivity.finish()
    }

    override fun getTitleResourceId(): Int = R.string.btn_debit_card

    override fun getContentViewLayout(): Int = R.layout.activity_etc_transform
}
