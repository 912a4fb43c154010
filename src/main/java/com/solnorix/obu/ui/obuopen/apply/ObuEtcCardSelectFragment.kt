/*
 * Lists the activation channels for the step stored in obuTypeViewModel.cardTypeGoTo and routes a
 * tapped channel to the fragment for that step. The tapped channel is first saved in the shared
 * obuTypeViewModel so later pages can read it. For the Bluetooth-guide step, a server channel
 * check runs first; it wraps a callback-based task in a suspending call, so that a failure becomes
 * a thrown Exception shown in a dialog. ETC-manager mode adds a release-record action and an
 * edit-info button.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.solnorix.etc.channel.ObuChannelEnum
import com.solnorix.etccommon.helper.startFragment
import com.solnorix.etccommon.helper.trackTap
import com.solnorix.etcunite.UniteConfig
import com.solnorix.etcunite.common.isEtcManager
import com.solnorix.etcunite.common.MainHandler
import com.solnorix.etcunite.common.openUrl
import com.solnorix.etcunite.common.showPage
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import com.solnorix.obu.ui.R
import com.solnorix.obu.ui.obuopen.adapter.ChannelAdapter
import com.solnorix.obu.ui.obuopen.api.ActiveChannelCheckRequest
import com.solnorix.obu.ui.obuopen.base.BaseObuFragment
import com.solnorix.obu.ui.obuopen.ktx.listChannels
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.launch

class ObuEtcCardSelectFragment : BaseObuFragment() {
  companion object {
    const val BACK_KEY = "back_key"
    const val BACK_LAST_PAGE = "back_card_select_page"
  }

  override fun generateLayoutId(): Int = R.layout.fragment_obu_etc_card_select

  override fun setupView(view: View) {
    super.setupView(view)

    // The adapter and the click handler both use listChannels with the same cardTypeGoTo, so grid
    // position i must match the list order for the right channel to be picked.
    requireView().findViewById<GridView>(R.id.gvChannel).adapter =
      ChannelAdapter(activity!!, obuTypeViewModel.cardTypeGoTo)

    requireView().findViewById<GridView>(R.id.gvChannel).numColumns = 2

    requireView().findViewById<GridView>(R.id.gvChannel).setOnItemClickListener { _, _, i, _ ->
      val channel = listChannels(obuTypeViewModel.cardTypeGoTo)[i]
      // The tap event name is the channel code with a "ch_" prefix, so code "X" is tracked as
      // "ch_X".
      trackTap(getPageAlias(), "ch_" + channel.code)
      // The channel is stored before navigation so the next page can read it from the shared view
      // model.
      obuTypeViewModel.obuChannelEnum = channel
      // A step value with no branch below does nothing more, but the channel is still stored and
      // the tap tracked.
      when (obuTypeViewModel.cardTypeGoTo) {
        "StepSelectChannel" ->
          startFragment(R.id.frag_container, ObuEtcCardSelectFragment())

        "StepPlateCheck" ->
          startFragment(R.id.frag_container, ObuPlateFragment())

        "StepBluetoothGuide" ->
          GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {
            // This runs on the main handler's dispatcher, so the fragment switch and the dialogs
            // happen on the main thread. If the check throws, no navigation takes place.
            try {
              obuChannelCheck(channel)
              val bundle = Bundle()
              // The bundle tells the Bluetooth guide page that its back target is this channel
              // page.
              bundle.putString(BACK_KEY, BACK_LAST_PAGE)
              startFragment(R.id.frag_container, ObuBtGuideFragment(), bundle)
            } catch (e: Exception) {
              // A null message counts as empty. Only messages containing this marker get the
              // coloured dialog variant.
              if ((e.message ?: "").contains("设备激活-激活")) {
                showErrorDialogNoRetryColor(e, "设备激活-激活")
              } else {
                showErrorDialogNoRetry(e)
              }
              e.printStackTrace()
            }
          }

        "StepNoCardActive" ->
          startFragment(R.id.frag_container, NoCardActiveFragment())

        "StepSwitchSuccess" ->
          //换机成功
          startFragment(R.id.frag_container, ObuSwitchSuccessFragment())

        "StepCheckObu" ->
          startFragment(R.id.frag_container, ObuCheckFragment())

        "StepToChange" ->
          //去换机
          startFragment(R.id.frag_container, ObuDeviceChangeFragment())

        "StepToOpenCard" ->
          startFragment(R.id.frag_container, ObuDeviceOpenFragment())

        "StepOpenSuccess" ->
          startFragment(R.id.frag_container, ObuOpenSuccessFragment())

        "StepReadCard" ->
          startFragment(R.id.frag_container, ObuReadCardFragment())

        "StepOpenBluetoothGuide" ->
          startFragment(R.id.frag_container, ObuOpenBtGuideFragment())

        "StepChooseObuType" ->
          startFragment(R.id.frag_container, ObuTypeSelectFragment())

        "StepPasteGuide" ->
          startFragment(R.id.frag_container, ObuPasteGuideFragment())

        "StepTest" ->
          startFragment(R.id.frag_container, ObuTestFragment())

      }
    }

    if (isEtcManager) {
      requireView()
        .findViewById<TextView>(R.id.tvRightAction).visibility = View.VISIBLE
      requireView()
        .findViewById<TextView>(R.id.tvRightAction).text = "发行记录"
      requireView()
        .findViewById<TextView>(R.id.tvRightAction)
        .setOnClickListener {
          // The release-record page is opened by its alias into the same fragment container.
          showPage(activity!!, "obu_release_record", R.id.frag_container)
        }
      requireView()
        .findViewById<TextView>(R.id.btn_go_edit_info).visibility = View.VISIBLE
      requireView()
        .findViewById<TextView>(R.id.btn_go_edit_info)
        .setOnClickListener {
          // With no arguments the click does nothing. A missing key passes the default string
          // "false" to openUrl.
          arguments?.let { bundle ->
            val url = bundle.getString("etcAdminObuActiveUrl", "false")
            openUrl(activity!!, url)
          }
        }
    } else {
      requireView().findViewById<TextView>(R.id.btn_go_edit_info).visibility = View.GONE
    }
  }

  /**
   * Checks the selected activation channel with the server; throws on failure.
   */
  suspend fun obuChannelCheck(channel: ObuChannelEnum) {
    // The same parameter map goes both to the callback and to handleParams on the created task.
    val map = mutableMapOf(
      "channel" to channel.code,
      "clientType" to "android",
    )
    val config = ActiveChannelCheckRequest()
    // The activity is read once, so the callback and the task factory receive the same reference.
    val hostActivity = activity
    // The coroutine suspends until ChannelCheckCallback resumes it. The returned data is
    // discarded, and resumeWithException rethrows here to the caller.
    suspendCoroutine<Any?> {
      UniteConfig.instance.taskFactory.invoke(
        config,
        ChannelCheckCallback(it, config, "ActiveChannelCheck", true, hostActivity, map),
        hostActivity
      )
        .handleParams(map)
    }
  }

  /**
   * Adapts ChannelCallback to a coroutine. Every outcome resumes the continuation, and failures arrive
   * as an Exception whose message is shown to the user.
   */
  class ChannelCheckCallback(
    private val continuation: Continuation<Any?>,
    private val config: Config,
    private val tag: String,
    private val flag: Boolean,
    private val activity: Activity?,
    private val params: Map<String, String>
  ) : ChannelCallback {

    override fun onError(code: Int, msg: String) {
      try {
        // A message with the timeout marker is replaced by a fixed network-delay text. Any other
        // message is wrapped with the tag appended.
        if (msg.contains("TIMEOUT-ERROR")) {
          continuation.resumeWithException(
            Exception("网络异常 : 网络延迟，请稍后重新尝试 ($tag)")
          )
        } else {
          continuation.resumeWithException(
            Exception("网络异常 : $msg ($tag)")
          )
        }
      } catch (e: Exception) {
        continuation.resumeWithException(
          Exception("网络异常 : $msg ($tag)")
        )
      }
    }

    override fun onBusinessError(code: String, msg: String) {
      // One specific code always gets the prefixed form with the tag and code appended. For other
      // codes, flag decides the form; obuChannelCheck passes true, so the user sees the server
      // message unchanged.
      when (code) {
        "24171001" -> {
          continuation.resumeWithException(
            Exception("业务异常 : $msg ($tag)_$code")
          )
        }

        else -> {
          if (flag) {
            continuation.resumeWithException(
              Exception(msg)
            )
          } else {
            continuation.resumeWithException(
              Exception("业务异常 : $msg ($tag)")
            )
          }
        }
      }
    }

    override fun onData(data: Any?) {
      try {
        // On success the data becomes the suspended call's result.
        continuation.resume(data)
      } catch (e: Exception) {
        continuation.resumeWithException(
          Exception("业务异常 : 返回数据异常 ($tag)")
        )
      }
    }
  }

  /**
   * This alias tags every tap event recorded by this page.
   */
  override fun getPageAlias(): String = "etc_obu_activation_manual_channel"

}
