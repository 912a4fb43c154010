/*
 * Animates the shown number from 0 up to a target over one second with ease-in-out pacing;
 * ObjectAnimator finds setNumber by reflection through the property name "number".
 */
package com.solnorix.etc.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView

class RunTextView : TextView {

  private var number: Float = 0f

  private val duration = 1000

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  // Public setter so that ObjectAnimator can drive the "number" property
  fun setNumber(aNumber: Float) {
    number = aNumber
    // Each frame shows two decimals in the default locale, so a target of 12.5 ends as 12.50.
    text = String.format("%.2f", number)
  }

  fun runWithAnimation(number: Float) {
    val animator = ObjectAnimator.ofFloat(this, "number", 0f, number)
    animator.duration = duration.toLong()
    animator.interpolator = AccelerateDecelerateInterpolator()
    animator.start()
  }

}
