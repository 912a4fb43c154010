/*
 * Lists ObuMfr entries fetched by the getAllObuMfr request and offers a right-hand action that
 * moves to a channel-selection step instead. setupView sets the header, binds an ObuMfrAdapter to
 * obuList and launches a coroutine that shows a progress dialog, awaits the request, refills
 * obuList and refreshes the adapter. Failures come back as exceptions built in the callback and
 * are shown in a one-button dialog. The coroutine is held in loadJob so onDestroyView can cancel
 * it and close the progress dialog.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.solnorix.etccommon.util.showOneBtnTipDialog
import com.solnorix.etcunite.EtcUniteConfig
import com.solnorix.etcunite.common.MainHandler
import com.solnorix.etcunite.net.NetCallback
import com.solnorix.etcunite.net.NetRequest
import com.solnorix.obu.ui.R
import com.solnorix.obu.ui.obuopen.adapter.ObuMfrAdapter
import com.solnorix.obu.ui.obuopen.base.BaseObuFragment
import com.solnorix.obu.ui.obuopen.bean.ObuMfr
import com.solnorix.obu.ui.obuopen.request.GetAllObuMfrRequest
import com.solnorix.swipemenulistview.SwipeMenuListView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class MyObuListFragment : BaseObuFragment() {

    lateinit var adapter: ObuMfrAdapter
    /**
     * Shared by reference with the adapter and only ever changed in place.
     */
    val obuList: ArrayList<ObuMfr> = ArrayList()
    /**
     * Null until setupView launches the load, and reset to null once onDestroyView cancels it.
     */
    private var loadJob: Job? = null

    override fun generateLayoutId(): Int = R.layout.fragment_my_obu_list

    override fun setupView(view: View) {
        super.setupView(view)

        requireView().findViewById<TextView>(R.id.tvTitle)!!.text = "选择激活设备"


        requireView().findViewById<TextView>(R.id.tvRightAction)!!.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvRightAction)!!.text = "其他设备激活 "
        requireView().findViewById<TextView>(R.id.tvRightAction)!!.setOnClickListener { goNormal() }


        // activity!! throws if the fragment has no activity when setupView runs.
        adapter = ObuMfrAdapter(activity!!, obuList, obuOccupyViewModel, obuTypeViewModel)
        requireView().findViewById<SwipeMenuListView>(R.id.lvMyObu)!!.adapter = adapter

        requireView().findViewById<SwipeMenuListView>(R.id.lvMyObu)!!.setEmpty("未查询到您的卡片信息\n请点击自主激活选择渠道和设备")


        // GlobalScope is not bound to this fragment, so the job must be cancelled by hand; the
        // dispatcher wraps MainHandler.handler, so the body runs on that handler's thread.
        loadJob = GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {
            try {
                showProgressDig("连接中...")

                val params: MutableMap<String, Any> = LinkedHashMap()
                val request: NetRequest = GetAllObuMfrRequest()
                val hostActivity: Activity? = activity
                val apiName = "getAllObuMfr"
                // 把回调式的网络请求转换为挂起调用
                val list: List<ObuMfr> = suspendCancellableCoroutine { continuation ->
                    EtcUniteConfig.instance.requestFactory(request, object : NetCallback {
                        override fun onNetworkError(errorCode: Int, msg: String) {
                            try {
                                // A message containing TIMEOUT-ERROR gets a fixed latency text,
                                // while any other network error carries the raw msg; both end with
                                // apiName so the dialog names the call.
                                if (msg.contains("TIMEOUT-ERROR")) {
                                    continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($apiName)"))
                                } else {
                                    continuation.resumeWithException(Exception("网络异常 : $msg ($apiName)"))
                                }
                            } catch (e: Exception) {
                                continuation.resumeWithException(Exception("网络异常 : $msg ($apiName)"))
                            }
                        }

                        override fun onBizError(code: String, msg: String) {
                            continuation.resumeWithException(Exception("业务异常 : $msg ($apiName)"))
                        }

                        @Suppress("UNCHECKED_CAST")
                        override fun onSuccess(data: Any?) {
                            try {
                                // The cast checks only that data is a List, not its element types;
                                // null or non-list data throws and is reported as a business
                                // error.
                                continuation.resume(data as List<ObuMfr>)
                            } catch (e: Exception) {
                                continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($apiName)"))
                            }
                        }
                    }, hostActivity).execute(params)
                }

                // Replaces the previous items. The adapter was built on this same list instance, so
                // notifying it is enough to show the rows.
                obuList.clear()
                obuList.addAll(list)

                adapter.notifyDataSetChanged()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so it never shows an error dialog; dismissProgressDig
                // below is then skipped, which is why onDestroyView also dismisses it.
                throw e
            } catch (e: Exception) {
                // Every resumeWithException from the callback lands here, and a null message falls
                // back to a generic text.
                this@MyObuListFragment.showOneBtnTipDialog(message = e.message ?: "运行时异常")

                e.printStackTrace()
            }
            // Reached after success or a handled error, closing the dialog opened before the
            // request.
            dismissProgressDig()
        }

    }


    override fun onDestroyView() {
        // Cancelling ends the suspended request with CancellationException, so obuList and the
        // adapter are not updated after the view is gone.
        loadJob?.cancel()
        loadJob = null
        dismissProgressDig()
        super.onDestroyView()
    }

    private fun goNormal() {
        // Only posts the step name to stepType; this fragment does nothing else to change screens.
        obuOccupyViewModel.stepType.postValue("StepSelectChannel")
    }

}
