/*
 * Shows the OBU activation result page. It fills the plate, card and device details from the
 * shared occupy view model, sets the result tip from the channel's open strategy, and wires the
 * finish and recharge buttons, both of which close the host activity. Outside the etc-manager
 * environment it also fetches a remote config entry through the channel task factory.
 * QueryResultCallback turns that callback into a suspend result, the JSON is parsed into
 * ActiveSuccessJump, and a non-empty icon URL reveals an image button whose
 * ActiveJumpClickListener opens a mini program with the jump's scheme URL. If the fetch fails, the
 * button keeps whatever visibility the layout gave it.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.solnorix.etc.channel.getResultTip
import com.solnorix.etccommon.helper.trackTapWithRegion
import com.solnorix.etcunite.UniteConfig
import com.solnorix.etcunite.common.MainHandler
import com.solnorix.etcunite.common.isEtcManager
import com.solnorix.etcunite.common.show
import com.solnorix.etcunite.common.openUrl
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.obu.ui.AppResources
import com.solnorix.obu.ui.obuopen.api.QueryParamConfigRequest
import com.solnorix.obu.ui.obuopen.base.BaseObuFragment
import com.solnorix.obu.ui.obuopen.bean.ActiveSuccessJump
import com.solnorix.obu.ui.obuopen.bean.getDisplayTextByColorString
import com.solnorix.obu.ui.obuopen.ktx.openStrategy
import com.solnorix.obu.ui.obuopen.utils.BridgeApp
import java.net.URLEncoder
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * OBU开通成功
 */
class ObuOpenSuccessFragment : BaseObuFragment() {
    override fun generateLayoutId() = AppResources.LayoutRes.fragment_obu_open_success
    override fun getPageAlias(): String? = "etc_obu_activation_success"
    override fun onBackPressed(): Boolean {

        // 点“完成”才能返回
        return true
    }

    override fun setupView(view: View) {
        super.setupView(view)

        // Runs each time obuItem changes; a null item leaves the fields that are already shown
        // untouched.
        obuOccupyViewModel.obuItem.observe(this, {
            if (it != null) {
                requireView().findViewById<TextView>(AppResources.IdRes.tvPlateNumber).text =
                    it.vanNumber
                requireView().findViewById<TextView>(AppResources.IdRes.tvPlateColor).text =
                    getDisplayTextByColorString(it.vanPlateColor)
                requireView().findViewById<TextView>(AppResources.IdRes.tvCardType).text =
                    it.cardName
                requireView().findViewById<TextView>(AppResources.IdRes.tvCardNo).text =
                    it.etcCard
                requireView().findViewById<TextView>(AppResources.IdRes.tvPlateNumber).text =
                    it.vanNumber
            }
        })
        // The fetch runs on a coroutine bound to the main handler, so queryEtcConfig can update
        // views after it resumes; any exception from the callback or the view lookups is printed
        // and swallowed here.
        if (!isEtcManager) {
            GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {
                try {
                    queryEtcConfig()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        requireView().findViewById<TextView>(AppResources.IdRes.tvObuNo).text =
            obuOccupyViewModel.obuId
        requireView().findViewById<TextView>(AppResources.IdRes.tvTitle).text =
            getString(AppResources.StringRes.obu_device_active)
        requireView().findViewById<TextView>(AppResources.IdRes.tvResultTip).text =
            obuTypeViewModel.obuChannelEnum.openStrategy().getResultTip()
        requireView().findViewById<TextView>(AppResources.IdRes.tvObuPledgeStatus).text =
            obuOccupyViewModel.obuPledgeStatusTip
        // The back arrow is hidden, so finish and recharge are the only buttons that leave this
        // page.
        requireView().findViewById<ImageView>(AppResources.IdRes.ivLeftAction).visibility = View.GONE
        requireView().findViewById<TextView>(AppResources.IdRes.tvFinish).setOnClickListener {
            trackTapWithRegion(pageAlias!!, "over", "Operation")
            activity?.finish()
        }
        // In etc-manager the recharge button is hidden, but the listener below is still attached.
        if (isEtcManager) {
            requireView().findViewById<TextView>(AppResources.IdRes.tv_go_recharge).visibility =
                View.GONE
        }
        requireView().findViewById<TextView>(AppResources.IdRes.tv_go_recharge).setOnClickListener {
            trackTapWithRegion(pageAlias!!, "recharge", "Operation")
            // The recharge route is opened first and this activity is then finished, so the user
            // lands on recharge rather than coming back here.
            activity?.let { openUrl(it, "ymm://etc/prepaid-card-recharge") }
            activity?.finish()
        }
    }


    /**
     * Suspends until the config task calls back. onData resumes with the raw string, while onError
     * and onBusinessError resume with an exception that propagates to the try block in setupView.
     */
    private suspend fun queryEtcConfig() {

        val config = QueryParamConfigRequest()
        val params = mutableMapOf("key" to "etc.active.success.imgs")
        // The activity is read before suspending and throws if the fragment is already detached.
        val hostActivity = activity!!
        val content = suspendCoroutine<String?> { continuation ->
            UniteConfig.instance.taskFactory.invoke(
                config,
                QueryResultCallback(
                    continuation,
                    "query-param-config",
                    false,
                    hostActivity,
                    params
                ), hostActivity
            ).handleParams(params)
        }
        // A null response and malformed JSON both yield null, which the check below treats the
        // same as a missing icon.
        val jump = try {
            if (content != null) {
                Gson().fromJson<ActiveSuccessJump>(content, ActiveSuccessJump::class.java)
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // An empty iconUrl hides the button exactly as a null jump does.
        if (jump?.iconUrl.isNullOrEmpty()) {
            requireView().findViewById<ImageView>(AppResources.IdRes.btn_wexin_active).visibility =
                View.GONE
        } else {
            requireView().findViewById<ImageView>(AppResources.IdRes.btn_wexin_active).apply {
                visibility = View.VISIBLE
                // The non-null assertions hold because isNullOrEmpty returned false, which needs
                // both jump and iconUrl to be present.
                this.show(jump!!.iconUrl!!)
            }.setOnClickListener(ActiveJumpClickListener(this, jump))
            // This Resource-region event is recorded when the button is shown, not when it is
            // tapped.
            trackTapWithRegion(pageAlias!!, "etc_active_wechat", region = "Resource")
        }
    }

    /**
     * Adapts ChannelCallback to a Continuation, with every callback method resuming it. The task
     * must therefore call exactly one of them once, because a second resume on the same
     * continuation throws.
     */
    class QueryResultCallback(
        private val continuation: Continuation<String?>,
        private val name: String,
        private val flag: Boolean,
        private val activity: Activity,
        private val params: Map<String, String>
    ) : ChannelCallback {

        override fun onError(code: Int, msg: String) {
            try {
                // A message containing TIMEOUT-ERROR is replaced by a fixed delay message; both
                // forms append name to show which request failed.
                if (msg.contains("TIMEOUT-ERROR")) {
                    continuation.resumeWithException(
                        Exception(
                            "网络异常 : 网络延迟，请稍后重新尝试 ($name)"
                        )
                    )
                } else {
                    continuation.resumeWithException(Exception("网络异常 : $msg ($name)"))
                }
            } catch (e: Exception) {
                continuation.resumeWithException(Exception("网络异常 : $msg ($name)"))
            }
        }

        /**
         * Code 24171001 keeps the code in the message. Other codes use msg alone when flag is set,
         * or the name-suffixed form otherwise; queryEtcConfig passes false.
         */
        override fun onBusinessError(code: String, msg: String) {
            when (code) {
                "24171001" -> {
                    continuation.resumeWithException(Exception("业务异常 : $msg ($name)_$code"))
                }
                else -> {

                    if (flag) {
                        continuation.resumeWithException(Exception(msg))
                    } else {
                        continuation.resumeWithException(Exception("业务异常 : $msg ($name)"))
                    }
                }
            }
        }

        override fun onData(obj: Any?) {
            try {
                // A non-String object fails this cast and is reported as a data error; a null obj
                // resumes with null, which the caller treats as having no config.
                val data = obj as String?
                continuation.resume(data)
            } catch (e: Exception) {
                continuation.resumeWithException(
                    Exception(
                        "业务异常 : 返回数据异常 ($name)"
                    )
                )
            }
        }

    }

    /**
     * Keeps the fragment and the parsed jump so a tap can open the mini program from the host
     * activity.
     */
    private class ActiveJumpClickListener(
        private val fragment: ObuOpenSuccessFragment,
        private val jump: ActiveSuccessJump
    ) : View.OnClickListener {
        /**
         * schemeUrl is URL-encoded so it travels as a single followUrl query value inside the mini
         * program path.
         */
        override fun onClick(v: View) {
            // 微信小程序
            BridgeApp.MiniProgram.open(
                fragment.activity!!,
                "MINI_PROGRAM_ORIGINAL_ID",
                "pages/index/index?followUrl=" + URLEncoder.encode(jump.schemeUrl)
            )
        }

    }
}
