/*
 * Shows a Bluetooth-opening guide with two animated images, then moves the flow on by posting step
 * names to obuOccupyViewModel.stepType instead of starting fragments directly. In ETC-manager
 * mode, a right-hand action skips ahead to plate check and the contact-service tip is hidden.
 * Other users instead see a partly coloured tip that calls the service robot. The submit button
 * advances to card reading in both modes.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solnorix.etccommon.helper.callServiceRobot
import com.solnorix.etccommon.helper.trackTap
import com.solnorix.etcunite.common.isEtcManager
import com.solnorix.etcunite.common.show
import com.solnorix.obu.ui.R
import com.solnorix.obu.ui.obuopen.base.BaseObuFragment

class ObuOpenBtGuideFragment : BaseObuFragment() {

  override fun generateLayoutId(): Int = R.layout.fragment_obu_open_bluetooth_guide

  override fun setupView(view: View) {
    super.setupView(view)

    requireView().findViewById<ImageView>(R.id.ivObuOpenType1)!!.show("https://static.example/etc/app/gif/obu_open_bt_1.gif")
    requireView().findViewById<ImageView>(R.id.ivObuOpenType2)!!.show("https://static.example/etc/app/gif/obu_open_bt_2.gif")
  }

  override fun registerListeners() {
    super.registerListeners()

    // Managers get a shortcut straight to plate check instead of the customer-service link.
    if (isEtcManager) {
      requireView().findViewById<TextView>(R.id.tvContactService)?.apply {
        visibility = View.GONE
      }

      requireView().findViewById<TextView>(R.id.tvRightAction)?.apply {
        text = "快速发行OBU"
        visibility = View.VISIBLE
        // If looking up the colour fails, the default text colour stays and the click listener
        // below is still attached.
        try {
          setTextColor(this@ObuOpenBtGuideFragment.resources.getColor(R.color.obu_color_AC1))
        } catch (e: Exception) {
          e.printStackTrace()
        }

        setOnClickListener {
          obuOccupyViewModel.stepType.postValue("StepPlateCheck")
        }
      }
    } else {
      requireView().findViewById<TextView>(R.id.tvContactService)?.apply {
        visibility = View.VISIBLE
        val text = getString(R.string.obu_contact_service_tips)
        val styledText = SpannableStringBuilder(text)
          .apply {
            // Only characters from index 7 to the end are recoloured. SPAN_EXCLUSIVE_INCLUSIVE
            // extends the colour to text inserted at the end.
            setSpan(
                ForegroundColorSpan(Color.parseColor("#333333")),
                7,
                text.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
          }
        this.text = styledText

        setOnClickListener {
          trackTap(getPageAlias(), "contact_customer")
          // The service robot is called with the fragment's context, not the TextView's.
          callServiceRobot(this@ObuOpenBtGuideFragment.context)
        }
      }
    }

    requireView().findViewById<TextView>(R.id.btnSubmit)?.apply {
      setOnClickListener {
        trackTap(getPageAlias(), "next_step")
        // Both modes move on to the card-reading step from this button.
        obuOccupyViewModel.stepType.postValue("StepReadCard")
      }
    }
  }

  override fun getPageAlias(): String = "etc_obu_device_bluetooth_open"

}
