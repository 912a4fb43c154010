/*
 * Shows a home-page guide dialog built from an EtcBusinessGuideBean: title, content, a coupon list
 * capped to a visible height, and up to two action buttons created in code. Whether the user has
 * bound cards is read once in the constructor. That flag picks the prefix of every analytics event
 * name, and each name ends with the bean id. onCreate finds the views, then binds the bean and
 * records a show event. The close icon and each button record their own event and dismiss the
 * dialog. A button can then open its forward URL.
 */
package com.solnorix.etc.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnorix.analytics.Analytics;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.module.xingyun.widget.CouponAdapter;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.utils.display.DensityUtils;

/**
 * desc: ETC的业务指南
 */
public class EtcBusinessGuideDialog extends Dialog {


    private TextView mTvTitle;
    private TextView mTvContent;
    private ImageView mIvClose;
    private ListView mLvCoupon;
    private LinearLayout mLlOperate;

    private EtcBusinessGuideBean mEtcBusinessGuideBean;
    /**
     * When there are more than two coupons, the list height is set to this many rows, so the third
     * row shows by half.
     */
    private static final float MAX_COUPON_COUNT = 2.5f;
    /**
     * Only the first two entries of the button list are considered.
     */
    private static final int BUTTON_LIMIT_SIZE = 2;
    /**
     * Button height in dp, converted to pixels when each button is built.
     */
    private static final int BUTTON_HEIGHT = 45;
    /**
     * Passed to TextView.setTextSize, which reads it as sp.
     */
    private static final int BUTTON_TEXT_SIZE = 18;

    /**
     * 用来判断是上传何种打点
     */
    private boolean mIsBindCardUser = false;

    public EtcBusinessGuideDialog(Context context, EtcBusinessGuideBean bean) {
        super(context, R.style.alert_dialog);
        mEtcBusinessGuideBean = bean;
        // Read only once, here, so a bind that happens later does not change the event names this
        // dialog sends.
        mIsBindCardUser = BindCardStore.hasBindCards();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_home);
        mTvTitle = (TextView) findViewById(com.lorvonix.lib.advert.view.R.id.tv_title);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mLvCoupon = (ListView) findViewById(R.id.lv_coupon);
        mLlOperate = (LinearLayout) findViewById(R.id.ll_operate);

        // bindDataView uses the views found above, so it must run after them.
        bindDataView();
    }

    private void bindDataView() {

        // With no bean nothing is bound: no show event is recorded, no text is set, and the close
        // icon gets no listener.
        if (mEtcBusinessGuideBean == null) {
            return;
        }
        // 打点每一个弹框
        Analytics.getInstance().trackEvent("etc_data",
                mIsBindCardUser ? "etcHomePage_advert_show_" + mEtcBusinessGuideBean.id : "etcHomePage_unBind_advert_show_" + mEtcBusinessGuideBean.id);

        final Context context = getContext();
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same naming as the show event. For a bound user and id "12" this sends
                // etcHomePage_advert_exit_12; otherwise it sends
                // etcHomePage_unBind_advert_exit_12.
                Analytics.getInstance().trackEvent("etc_data",
                        mIsBindCardUser ? "etcHomePage_advert_exit_" + mEtcBusinessGuideBean.id : "etcHomePage_unBind_advert_exit_" + mEtcBusinessGuideBean.id);

                dismissDialog();
            }
        });
        mTvTitle.setText(mEtcBusinessGuideBean.title);
        mTvContent.setText(mEtcBusinessGuideBean.content);
        // With a null or empty coupon list, the list's adapter and height are left untouched.
        if (!CollectionUtils.isEmpty(mEtcBusinessGuideBean.couponList)) {
            CouponAdapter couponAdapter = new CouponAdapter(context, mEtcBusinessGuideBean.couponList);
            mLvCoupon.setAdapter(couponAdapter);
            // For more than two coupons, the first row is measured with unspecified specs. The
            // list height is then fixed at 2.5 rows plus 12dp twice. For example, a 60px row at 3x
            // density gives 60*2.5 + 36*2 = 222px. Two or fewer coupons wrap their content.
            if (mEtcBusinessGuideBean.couponList.size() > 2) {
                View childView = couponAdapter.getView(0, null, mLvCoupon);
                childView.measure(0, 0);
                int height = childView.getMeasuredHeight();
                int maxHeight = (int) (height * MAX_COUPON_COUNT + DensityUtils.dp2px(context, 12) * 2) ;
                mLvCoupon.getLayoutParams().height = maxHeight;
            } else {
                mLvCoupon.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        if (!CollectionUtils.isEmpty(mEtcBusinessGuideBean.buttonList)) {
            // Clears any views the layout already holds before the generated buttons are added.
            mLlOperate.removeAllViews();
            int size = mEtcBusinessGuideBean.buttonList.size();
            // Caps the count at two, so a list of three entries yields a size of 2 and the third
            // entry is ignored.
            if (mEtcBusinessGuideBean.buttonList.size() >= BUTTON_LIMIT_SIZE) {
                size = BUTTON_LIMIT_SIZE;
            }
            for (int i = 0; i < size; i++) {
                final EtcBusinessGuideBean.ButtonListBean buttonListBean = mEtcBusinessGuideBean.buttonList.get(i);
                // Null entries are skipped but still use up an index. For example, [null, b] shows
                // only b, with the left margin and the attend_2 event.
                if (buttonListBean != null) {
                    TextView textView = new TextView(context);
                    // A width of 0 with weight 1 splits the row evenly. Only buttons after the
                    // first get a 15dp left gap.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, DensityUtils.dp2px(context, BUTTON_HEIGHT));
                    lp.weight = 1;
                    if (size > 1 && i > 0) {
                        lp.setMargins(DensityUtils.dp2px(context, 15), 0, 0, 0);
                    }
                    textView.setLayoutParams(lp);
                    textView.setTextSize(BUTTON_TEXT_SIZE);
                    // Type 1 gets the fee07b background with 1F2533 text. Type 0 and any other
                    // type get the white background with F9805F text.
                    switch (buttonListBean.type) {
                        case EtcBusinessGuideBean.ButtonListBean.TYPE_BUTTON_0:
                            textView.setBackgroundResource(R.drawable.shape_white_3_radius);
                            textView.setTextColor(context.getResources().getColor(R.color.color_F9805F));
                            break;
                        case EtcBusinessGuideBean.ButtonListBean.TYPE_BUTTON_1:
                            textView.setBackgroundResource(R.drawable.shape_fee07b_3_radius);
                            textView.setTextColor(context.getResources().getColor(R.color.color_1F2533));
                            break;
                        default:
                            textView.setBackgroundResource(R.drawable.shape_white_3_radius);
                            textView.setTextColor(context.getResources().getColor(R.color.color_F9805F));
                            break;
                    }
                    textView.setGravity(Gravity.CENTER);
                    textView.setText(buttonListBean.name);
                    final int finalI = i;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Index 0 sends attend_1 and index 1 sends attend_2, each with the
                            // same bound or unBind prefix as the other events.
                            if (finalI == 0) {
                                Analytics.getInstance().trackEvent("etc_data",
                                        mIsBindCardUser ? "etcHomePage_advert_attend_1_" + mEtcBusinessGuideBean.id : "etcHomePage_unBind_advert_attend_1_" + mEtcBusinessGuideBean.id);
                            } else {
                                if (finalI == 1) {
                                    Analytics.getInstance().trackEvent("etc_data",
                                            mIsBindCardUser ? "etcHomePage_advert_attend_2_" + mEtcBusinessGuideBean.id : "etcHomePage_unBind_advert_attend_2_" + mEtcBusinessGuideBean.id);
                                }
                            }

                            dismissDialog();
                            // The dialog closes before any navigation. A forwardType of TEXT, in
                            // any case, or an empty URL only closes it. A null forwardType counts
                            // as not TEXT.
                            if (!"TEXT".equalsIgnoreCase(buttonListBean.forwardType)) {
                                if (!TextUtils.isEmpty(buttonListBean.forwardUrl)) {
                                    EtcRouter2.openUrlInCurrent(buttonListBean.forwardUrl);
                                }
                            }


                        }
                    });
                    mLlOperate.addView(textView);
                }
            }
        }
    }

    /**
     * 手动关闭Dialog
     */
    private void dismissDialog() {
        // Exceptions from dismiss are printed rather than passed on to the close and button
        // handlers.
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
