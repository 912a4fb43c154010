/*
 * Shows the result of an OBU device check in a centred dialog and turns its two-character
 * activation status into a label, colour, description and button behaviour. onCreate fills the
 * views from ObuCheckInfo, then asks the status helpers for the text and the confirm button's
 * action. Status "00" opens an activation web page. "01" only closes the dialog. Any other status,
 * for a user who is not an ETC manager, starts a background config query and then opens a mini
 * program with a follow link built from the reply.
 */
package com.solnorix.obu.ui.obuopen.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.solnorix.etcunite.UniteConfig
import com.solnorix.etcunite.common.isEtcManager
import com.solnorix.etcunite.common.openUrl
import com.solnorix.etcunite.common.selectUrl
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.obu.ui.AppResources
import com.solnorix.obu.ui.obuopen.api.QueryParamConfigRequest
import com.solnorix.obu.ui.obuopen.bean.ActiveSuccessJump
import com.solnorix.obu.ui.obuopen.utils.BridgeApp

import java.net.URLEncoder

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Builds the dialog on the given Activity. That Activity is also used for colour lookup, opening
 * URLs and the mini program launch.
 */
class ObuCheckResultDialog(
    private val context: Activity,
    private val obuCheckInfo: ObuCheckInfo
) : Dialog(context, AppResources.StyleRes.alert_dialog) {
    /**
     * setContentView must run first: every findViewById below, including the one inside
     * getActiveStatusText, reads from this layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppResources.LayoutRes.dialog_obu_check_result)
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        window?.setGravity(Gravity.CENTER)
        window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        findViewById<TextView>(AppResources.IdRes.tv_obu_no).text = obuCheckInfo.obuId
        // Rows for optional fields are hidden when the value is null or empty, so blank labels
        // never show.
        findViewById<RelativeLayout>(AppResources.IdRes.ll_contractNo).visibility =
            if (obuCheckInfo.contractNo.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        findViewById<TextView>(AppResources.IdRes.tv_contract_no).text = obuCheckInfo.contractNo
        findViewById<TextView>(AppResources.IdRes.tv_card_no).text = obuCheckInfo.etcCard
        findViewById<RelativeLayout>(AppResources.IdRes.ll_vanNumber).visibility =
            if (obuCheckInfo.vanNumber.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        findViewById<TextView>(AppResources.IdRes.tv_vanNumber).text = obuCheckInfo.vanNumber
        findViewById<TextView>(AppResources.IdRes.tv_valid).text = obuCheckInfo.valid
        findViewById<TextView>(AppResources.IdRes.tv_active_status).text =
            getActiveStatusText(obuCheckInfo.activeStatus)
        findViewById<TextView>(AppResources.IdRes.tv_content).text =
            getStatusDescription(obuCheckInfo.activeStatus)
        findViewById<TextView>(AppResources.IdRes.btn_confirm).text = getConfirmText(obuCheckInfo.activeStatus)
        findViewById<TextView>(AppResources.IdRes.btn_confirm).setOnClickListener {
            this.handleActiveStatus(obuCheckInfo.activeStatus)
        }
        findViewById<TextView>(AppResources.IdRes.btn_cancel).visibility =
            if (obuCheckInfo.activeStatus != "01" && (!isEtcManager || obuCheckInfo.activeStatus == "00")) {
                View.VISIBLE
            } else {
                View.GONE
            }
        findViewById<TextView>(AppResources.IdRes.btn_cancel).text = getCancelText(obuCheckInfo.activeStatus)
        findViewById<TextView>(AppResources.IdRes.btn_cancel).setOnClickListener { this.dismiss() }
        findViewById<ImageView>(AppResources.IdRes.btn_close).setOnClickListener { this.dismiss() }
    }

    /**
     * Besides returning the label, this sets the status text colour as a side effect, so it only
     * works after the layout is inflated. A null status falls into the else branch.
     */
    fun getActiveStatusText(status: String?): String {
        return when (status) {
            "00" -> {
                findViewById<TextView>(AppResources.IdRes.tv_active_status).setTextColor(context.resources.getColor(AppResources.ColorRes.color_ff7000))
                "未激活"
            }
            "01" -> {
                findViewById<TextView>(AppResources.IdRes.tv_active_status).setTextColor(context.resources.getColor(AppResources.ColorRes.color_457dff))
                "已激活"
            }
            else -> {
                findViewById<TextView>(AppResources.IdRes.tv_active_status).setTextColor(context.resources.getColor(AppResources.ColorRes.color_1a1a1a))
                "未知"
            }
        }
    }

    /**
     * 根据状态获取状态描述
     */
    fun getStatusDescription(status: String?): String {
        // A null or unrecognised status gets the generic description.
        return when (status) {
            "00" -> "您当前设备状态为‘未激活’，请点击下方‘去激活’按钮前往激活设备，遇到问题请关注‘示例ETC服务’公众号获取人工服务。"
            "01" -> "您当前设备状态为‘已激活’，请您使用设备放心通行，遇到问题请关注‘示例ETC服务’公众号获取人工服务。"
            else -> "您当前设备状态为‘未知’，请点击下方‘去关注’按钮关注‘示例ETC服务’公众号获取人工服务。"
        }
    }

    /**
     * 根据状态获取确认按钮文字
     */
    private fun getConfirmText(status: String?): String {
        // The labels match the branches in handleActiveStatus, so text and click action stay
        // consistent for each status and manager flag.
        return when (status) {
            "00" -> "去激活"
            "01" -> "确定"
            else -> if (isEtcManager) "确定" else "去关注"
        }
    }

    /**
     * 根据状态获取取消按钮文字
     */
    private fun getCancelText(status: String?): String {
        // "01" returns an empty string, but onCreate hides the cancel button for that status
        // anyway.
        return when (status) {
            "00" -> "知道了"
            "01" -> ""
            else -> "知道了"
        }
    }

    /**
     * Every branch dismisses the dialog and returns. Only the last branch does background work.
     */
    private fun handleActiveStatus(status: String?) {
        when (status) {
            "00" -> {
                val url = selectUrl(
                    "https://static.example/etc-post-sales/#/obu-active",
                    "https://qastatic.example/etc-post-sales/#/obu-active",
                    "https://qastatic.example/etc-post-sales/#/obu-active"
                )
                // The selected URL is opened before dismissal, while the dialog's Activity is
                // still in use.
                openUrl(context, url)
                this@ObuCheckResultDialog.dismiss()
                return
            }

            "01" -> {
                dismiss()
                return
            }

            else -> if (isEtcManager) {
                dismiss()
                return
            } else {
                // The coroutine is not tied to the dialog, so it keeps running after the dismiss
                // below. Any failure in the query or launch is only printed.
                GlobalScope.launch {
                    try {
                        jumpToMiniProgram()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                this@ObuCheckResultDialog.dismiss()
                return
            }
        }
    }

    /**
     * 查询激活成功跳转配置，并打开小程序关注页
     */
    suspend fun jumpToMiniProgram() {
        // Turns a callback-based config request into a suspending call, parses the JSON reply, and
        // opens the mini program even when no config arrives.
        val request = QueryParamConfigRequest()
        val raw = mutableMapOf(
            "key" to "etc.active.success.imgs"
        )
        val requestName = "query-param-config"
        val rawMessage = false
        // Each callback path resumes the continuation once. A null reply skips parsing, so config
        // stays null.
        val config: ActiveSuccessJump? = suspendCoroutine<String?> { cont ->
            val callback = object : ChannelCallback {
                override fun onError(code: Int, msg: String) {
                    try {
                        // Replies whose message contains the timeout marker get a friendlier
                        // network-delay message. Other errors keep their original text plus the
                        // request name.
                        if (msg.contains("TIMEOUT-ERROR")) {
                            //超时错误
                            cont.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($requestName)"))
                        } else cont.resumeWithException(Exception("网络异常 : $msg ($requestName)"))
                    } catch (e: Exception) {
                        cont.resumeWithException(Exception("网络异常 : $msg ($requestName)"))
                    }
                }

                override fun onBusinessError(code: String, msg: String) {
                    when (code) {
                        "24171001" -> {
                            cont.resumeWithException(Exception("业务异常 : $msg ($requestName)_${code}"))
                        }

                        else -> {
                            // rawMessage is fixed to false here, so the prefixed message is the
                            // one used.
                            if (rawMessage) {
                                cont.resumeWithException(Exception(msg))
                            } else {
                                cont.resumeWithException(Exception("业务异常 : $msg ($requestName)"))
                            }
                        }
                    }
                }

                override fun onData(data: Any?) {
                    try {
                        // A non-String payload fails the cast. The error is caught and turned into
                        // a data-error exception.
                        cont.resume(data as String?)
                    } catch (e: Exception) {
                        cont.resumeWithException(Exception("业务异常 : 返回数据异常 ($requestName)"))
                    }
                }

            }
            // handleParams sends the request with the key map. The coroutine stays suspended until
            // one of the callbacks above fires.
            UniteConfig.instance
                .taskFactory(request, callback, context)
                .handleParams(raw)
        }?.let {
            try {
                // Malformed JSON is caught and yields null rather than failing the whole jump.
                Gson().fromJson(it, ActiveSuccessJump::class.java)
            } catch (e: Exception) {
                e.printStackTrace();null
            }
        }
        // The scheme URL is URL-encoded as a query value, so "a b/c" becomes "a+b%2Fc". With no
        // config, followUrl is empty.
        BridgeApp.MiniProgram
            .open(
                context,
                "YOUR_MINI_PROGRAM_ID",
                "pages/index/index?followUrl=" + URLEncoder.encode(config?.schemeUrl ?: "")
            )
    }
}
