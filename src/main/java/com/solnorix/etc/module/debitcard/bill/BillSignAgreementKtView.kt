/*
 * Shows an agreement prompt. showAgreement joins the contract names into a formatted tip, turns
 * each contract that has a URL into a link that opens a web page, makes this view visible and
 * slides the inner panel in. The disagree button and the back key run the hide animation, whose
 * end listener sets the whole view GONE. The agree button records a tap event and passes the click
 * to the listener given through setClickListener. Layout and animations are loaded once from init,
 * so the lateinit fields are set before any public method runs.
 */
package com.solnorix.etc.module.debitcard.bill

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView

import com.solnorix.etc.module.debitcard.bean.BillAgreementInfo
import com.solnorix.etc.router.EtcRouter2
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.phantom.plugin.etc.R

/**
 * 此类已废弃
 * @description: 账单签约协议弹窗
 */
@Deprecated("已废弃，由新重签协议弹窗代替")
class BillSignAgreementKtView @JvmOverloads constructor(context: Context, attrs : AttributeSet) : LinearLayout(context, attrs)  {

    /**
     * Inner panel that the show and hide animations run on, while this outer view stays as the
     * full-size container.
     */
    private lateinit var rootAniView: LinearLayout
    private lateinit var billAgreementTip: TextView
    private lateinit var billNoAgree: TextView
    private lateinit var billAgree: TextView

    /**
     * Receives only the agree click; while null, agree just records the tap.
     */
    private var clickListener: OnClickListener? = null

    private lateinit var showAnimation: Animation
    private lateinit var hideAnimation: Animation
    private lateinit var inFromRightAnimation: Animation
    private lateinit var leftToRightAnimation: Animation

    init {
        initViews()
    }

    private fun initViews() {
        // Clears existing children so that exactly one copy of the layout is added.
        removeAllViews()
        // 加载布局
        val layoutInflater = LayoutInflater.from(context)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        // Inflated with attachToRoot false so that addView can apply the MATCH_PARENT params built
        // above.
        val view: View? = layoutInflater.inflate(R.layout.bill_sign_agreement_view_kt, this, false)
        view?.let {
            addView(it, params)
            //自用组件视图id
            rootAniView = it.findViewById(R.id.ll_root_ani_view)
            billAgreementTip = it.findViewById(R.id.tv_bill_agreement_tip)
            billNoAgree = it.findViewById(R.id.tv_bill_no_agree)
            billAgree = it.findViewById(R.id.tv_bill_agree)

            showAnimation = AnimationUtils.loadAnimation(context, R.anim.home_down_to_up)
            hideAnimation = AnimationUtils.loadAnimation(context, R.anim.home_up_to_down)
            inFromRightAnimation = AnimationUtils.loadAnimation(context, R.anim.in_from_right)
            leftToRightAnimation = AnimationUtils.loadAnimation(context, R.anim.left_to_right)
            // 点击事件
            bindClickListeners()
        }
    }

    fun showAgreement(data: BillAgreementInfo?){
        data?.let { info ->
            info.list?.let { list ->
                if(list.size > 0){
                    var agreements = ""
                    // Names are joined with no separator, e.g. contracts "A" and "B" give "AB" as
                    // the single format argument.
                    list.forEachIndexed { index, agreementItem -> agreements += agreementItem.contract }
                    // 占位替换
                    var builder = StringBuffer()
                    val fromHtml: String = resources.getString(R.string.bill_sign_agreement_tip_format, agreements)
                    builder.append(fromHtml)
                    val spannableString = SpannableString(builder)
                    // Only items with both a contract name and a URL become links, each found by
                    // searching the formatted text.
                    list.forEach { item ->
                        if(!TextUtils.isEmpty(item.contract) && !TextUtils.isEmpty(item.url)){
                            setLinkSpan(spannableString, builder.toString(), item.contract, item.url)
                        }
                    }
                    billAgreementTip.text = spannableString
                    billAgreementTip.movementMethod = LinkMovementMethod.getInstance()
                    billAgreementTip.visibility = View.VISIBLE
                }
            }
        }
        // Runs even when data or its list is null or empty, so the panel then shows whatever tip
        // text it already had.
        visibility = View.VISIBLE
        showAnimated(rootAniView)
    }

    private fun setLinkSpan(
        spannableString: SpannableString,
        fullText: String,
        keyTxt: String,
        url: String
    ) {
        try {
            // Uses the first occurrence only; if keyTxt is not in the text, start is -1, setSpan
            // throws and the catch leaves that contract as plain text.
            val start: Int = fullText.indexOf(keyTxt)
            spannableString.setSpan(
                AgreementLinkSpan(url),
                start,
                start + keyTxt.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            //设置颜色
            spannableString.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.color_AC1)),
                start,
                start + keyTxt.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // The inner panel is reset to VISIBLE whatever value is passed, so the next show starts
        // its animation from a visible panel.
        rootAniView?.visibility = View.VISIBLE
    }

    fun hide(){
        hideAnimated(rootAniView)
    }

    fun setClickListener(clickListener: OnClickListener) {
        this.clickListener = clickListener;
    }

    private fun bindClickListeners() {
        // One listener serves both buttons and picks the action by view id; any exception is
        // printed and swallowed.
        val viewClickListener = View.OnClickListener {
            try {
                when (it.id) {
                    R.id.tv_bill_no_agree -> {
                        // Disagree only hides the prompt; the outside listener is not called.
                        hideAnimated(rootAniView!!)
                        MbTrackHelper.trackTap("etc_bill_wait_repay_list",  "etc_bill_click_disagree") // "不同意"按钮点击
                    }

                    R.id.tv_bill_agree -> {
                        MbTrackHelper.trackTap("etc_bill_wait_repay_list","etc_bill_click_agree") // "同意"按钮点击
                        // The prompt stays open here; hiding after agree is left to the listener
                        // through hide().
                        clickListener?.onClick(it)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        billAgree.setOnClickListener(viewClickListener)
        billNoAgree.setOnClickListener(viewClickListener)
    }

    /**
     * 视图动画显示
     */
    private fun showAnimated(view: View) {
        view.visibility = View.VISIBLE
        view.startAnimation(showAnimation)
    }

    /**
     * 视图动画隐藏，结束后隐藏整个弹窗
     */
    private fun hideAnimated(view: View) {
        // The listener is replaced on every call, and when the animation ends it sets the whole
        // view GONE, not just the animated panel.
        hideAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                visibility = View.GONE
            }
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        view.startAnimation(hideAnimation)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 判断按键
        if (keyCode == KeyEvent.KEYCODE_BACK && visibility == View.VISIBLE) {
            // 拦截返回键并隐藏蒙层
            hideAnimated(rootAniView)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    class AgreementLinkSpan(private val url: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            // A click on a link with an empty URL does nothing.
            if(!TextUtils.isEmpty(url)){
                EtcRouter2.openWebUrl(url)
            }
        }
        override fun updateDrawState(ds: TextPaint) {
            //去掉下划线
            ds.isUnderlineText = false
        }
    }

}
