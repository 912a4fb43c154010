/*
 * Shows the OBU mounting instructions. setupView loads an animated image, and registerListeners
 * styles the tip text and attaches the click handlers. Outside the etc-manager environment a
 * customer-service link is also shown. The next-step button does not navigate itself; it posts a
 * step name to the shared obuOccupyViewModel, and whatever observes stepType decides the next
 * page.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solnorix.etccommon.helper.callServiceRobot
import com.solnorix.etccommon.helper.trackTap
import com.solnorix.etcunite.common.isEtcManager
import com.solnorix.etcunite.common.show
import com.solnorix.obu.ui.AppResources
import com.solnorix.obu.ui.obuopen.base.BaseObuFragment

/**
 * obu粘贴指引
 */
class ObuPasteGuideFragment: BaseObuFragment() {
    override fun generateLayoutId() = AppResources.LayoutRes.fragment_obu_paste_guide
    override fun getPageAlias(): String = "etc_obu_activation_device_install"
    override fun setupView(view: View) {
        super.setupView(view)
        val ivObuType = requireView().findViewById<ImageView>(AppResources.IdRes.ivObuType)
        ivObuType.show("https://static.example/etc/app/gif/obu_paste_win.gif")
    }

    override fun registerListeners() {
        super.registerListeners()
        val tvTips = requireView().findViewById<TextView>(AppResources.IdRes.tvTips)
        if (tvTips != null) {
            val tipMessage = getString(AppResources.StringRes.obu_paste_guide_tips)
            val textBuilder = SpannableStringBuilder(tipMessage)
            // The last 11 characters of the tip get the color and the bold style. For example, a
            // 30-character tip is styled over indices 19 to 30. With the inclusive end, text
            // appended later would take the style too.
            textBuilder.setSpan(
                ForegroundColorSpan(Color.parseColor("#F43838")),
                tipMessage.length - 11,
                tipMessage.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            textBuilder.setSpan(
                StyleSpan(Typeface.BOLD),
                tipMessage.length - 11,
                tipMessage.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            tvTips.text = textBuilder
        }

        // etc-manager环境，不允许访问客服；
        if (isEtcManager) {
            // The safe calls let this run with layouts that lack the view.
            requireView().findViewById<TextView>(AppResources.IdRes.tvContactService)?.visibility =
                View.GONE
        } else {
            requireView().findViewById<TextView>(AppResources.IdRes.tvContactService)?.apply {
                visibility = View.VISIBLE
                val tipMessage = getString(AppResources.StringRes.obu_contact_service_tips)
                val textBuilder = SpannableStringBuilder(tipMessage)
                // Only index 7 to the end is recolored, so the first 7 characters keep the view's
                // default color.
                textBuilder.setSpan(
                    ForegroundColorSpan(Color.parseColor("#333333")),
                    7,
                    tipMessage.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                text = textBuilder
                setOnClickListener {
                    trackTap(pageAlias, "contact_customer")
                    // The qualified context refers to the fragment's context, because inside apply
                    // an unqualified context would resolve to the TextView.
                    callServiceRobot(this@ObuPasteGuideFragment.context)
                }
            }
        }
        requireView().findViewById<TextView>(AppResources.IdRes.btnSubmit)?.setOnClickListener {
            trackTap(pageAlias, "next_step")
            // postValue hands the step name to the stepType observers on the main thread.
            obuOccupyViewModel.stepType.postValue("StepOpenBluetoothGuide")
        }
    }
}
