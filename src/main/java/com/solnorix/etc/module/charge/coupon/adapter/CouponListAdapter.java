/*
 * Binds coupon beans to list rows, reusing each row's ViewHolder. getView turns the coupon's
 * useLimit into a threshold amount, maps status to the price background, the use button and the
 * used mark, and checks the bound card against the coupon's card limits, which can grey a usable
 * coupon. Each row's expanded or collapsed state lives in the bean's isExtension flag, so a
 * recycled row is drawn again in the same state. The use button checks BindCardStore and then
 * either shows the bind-card dialog or routes to a deposit page through goDeposit, with the parsed
 * threshold as the amount.
 */
package com.solnorix.etc.module.charge.coupon.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.entities.BindCardInfo;
import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.module.charge.coupon.bean.ItemCouponListBean;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.debitcard.utiltool.DateFormats;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppLog;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.wlresources.widget.dialog.HcbDialog;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CouponListAdapter extends BaseListAdapter<ItemCouponListBean> {

    public CouponListAdapter(Context context, List<ItemCouponListBean> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view without a tag gets a fresh holder, so holder is never null below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coupon_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
        }
        final ItemCouponListBean item = getItem(position);
        // Final copy for the click listeners; holder itself is assigned in more than one branch
        // and cannot be captured.
        final ViewHolder holderRef = holder;
        if (null == item || null == item.coupons) {
            // The row is returned without binding when the bean or its coupons part is null.
            return convertView;
        }
        holder.tvCouponPrice.setText(mContext.getString(R.string.etc_amount_format, item.coupons.price));
        // Final so the use-button listener can pass it to goDeposit. Example: "2:100-200" gives
        // "100", and the format label is shown; "" gives the no-limit label.
        final String parsedLimit = parseRechargeLimit(item.coupons.useLimit);
        if (TextUtils.isEmpty(parsedLimit)) {
            holder.tvRechargeLimitPrice.setText(mContext.getString(R.string.label_coupon_no_limit_recharge));
        } else {
            holder.tvRechargeLimitPrice.setText(mContext.getString(R.string.format_recharge_coupon, parsedLimit));
        }
        holder.tvCouponEndTime.setText(mContext.getString(R.string.format_end_time, formatEndTime(item.coupons.endTime)));
        // Only case 1 attaches a use listener; the other cases hide the button, so a listener left
        // from an earlier bind on a recycled row is never visible.
        switch (item.coupons.status) {
            case 1:
                holder.llCouponPrice.setBackgroundResource(R.drawable.bg_coupon_red);
                holder.tvGoConsume.setVisibility(View.VISIBLE);
                holder.ivUsed.setVisibility(View.GONE);
                holder.tvGoConsume.setOnClickListener(new PreventOverFastClickListener() {
                    @Override
                    public void onPerformClick(View v) {
                        MbTrackHelper.trackTap("coupon", "usecoupon");
                        if (!BindCardStore.hasBindCard()) {
                            showBindCardDialog();
                        } else {
                            goDeposit(parsedLimit);
                        }
                    }
                });
                break;
            case 2:
                holder.llCouponPrice.setBackgroundResource(R.drawable.bg_coupon_gray);
                holder.tvGoConsume.setVisibility(View.GONE);
                holder.ivUsed.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.llCouponPrice.setBackgroundResource(R.drawable.bg_coupon_gray);
                holder.tvGoConsume.setVisibility(View.GONE);
                holder.ivUsed.setVisibility(View.GONE);
                break;
            default:
                holder.llCouponPrice.setBackgroundResource(R.drawable.bg_coupon_gray);
                holder.tvGoConsume.setVisibility(View.GONE);
                holder.ivUsed.setVisibility(View.GONE);
                break;
        }

        // Restores the panel chosen for this bean, because a recycled view may still show another
        // row's state.
        if (item.isExtension) {
            holder.llDescSimple.setVisibility(View.GONE);
            holder.llDescDetail.setVisibility(View.VISIBLE);
        } else {
            holder.llDescSimple.setVisibility(View.VISIBLE);
            holder.llDescDetail.setVisibility(View.GONE);
        }
        List<String> limits = null;
        if (item.couponLimitVO != null) {
            limits = item.couponLimitVO.limitCards;
        }
        String noUseTip = "";
        // The coupon is restricted only when it lists cards and the bound card's four-character
        // prefix is not among them.
        if (isBindCardRestricted(limits)) {
            noUseTip = mContext.getString(R.string.label_bind_card_coupon_limit);
        }
        if (TextUtils.isEmpty(noUseTip)) {
            holder.tvDescSimple.setText(buildCardLimitText(limits));
            holder.tvDescDetail1.setVisibility(View.GONE);
        } else {
            // The restriction tip replaces the simple text and shows as the first detail line. The
            // lines below override the status switch, so even a status-1 coupon turns grey and
            // loses its use button.
            holder.tvDescSimple.setText(noUseTip);
            holder.tvDescDetail1.setVisibility(View.VISIBLE);
            holder.tvDescDetail1.setText(noUseTip);
            // 挂卡不属于限制的卡券置灰
            holder.llCouponPrice.setBackgroundResource(R.drawable.bg_coupon_gray);
            // 挂卡不属于限制的卡券隐藏使用按钮
            holder.tvGoConsume.setVisibility(View.GONE);
            holder.ivUsed.setVisibility(View.GONE);
        }
        // The detail view always lists the card limits, whether or not the coupon is restricted.
        holder.tvDescDetail2.setText(buildCardLimitText(limits));
        String rules = buildRules(item.coupons.desc, item.couponLimitVO);
        if (TextUtils.isEmpty(rules)) {
            holder.tvDescDetail3.setVisibility(View.GONE);
        } else {
            holder.tvDescDetail3.setVisibility(View.VISIBLE);
            holder.tvDescDetail3.setText(rules);
        }
        holder.tvPackUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing to the bean, not only to the views, keeps the state when the row is
                // recycled and bound again.
                item.isExtension = false;
                holderRef.llDescSimple.setVisibility(View.VISIBLE);
                holderRef.llDescDetail.setVisibility(View.GONE);
            }
        });
        holder.tvExpansion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.isExtension = true;
                holderRef.llDescSimple.setVisibility(View.GONE);
                holderRef.llDescDetail.setVisibility(View.VISIBLE);
            }
        });

        return convertView;
    }

    public void goDeposit(String amount) {
        try {
            // An empty, zero, negative or non-numeric amount sends the user to the general service
            // page; a parse failure reaches the catch below.
            if (TextUtils.isEmpty(amount) || Double.parseDouble(amount) <= 0) {
                EtcRouter2.openUrlInCurrent("wlqq://activity/etc_service?_module_=etc");
            } else {
                // Example: amount "100" builds {"channel":"etc","amount":"100"}; it is URL-encoded
                // and passed as the order parameter. The amount stays a string.
                JSONObject object = new JSONObject();
                object.put("channel", "etc");
                object.put("amount", amount);
                EtcRouter2.openUrlInCurrent("ymm://etc/deposit-home?_module_=etc&order=" + Uri
                        .encode(object.toString()));
            }
        } catch (Exception e) {
            EtcRouter2.openUrlInCurrent("wlqq://activity/etc_service?_module_=etc");
        }
    }

    /**
     * 组装文案
     * <p>原描述为第1条，有限制天数时追加第2条</p>
     *
     * @param desc 文案描述
     */
    private String buildRules(String desc, ItemCouponListBean.CouponLimitVOBean limitVO) {
        // Stays false for a missing, zero, negative or non-numeric limitDays; a parse failure is
        // only logged.
        boolean hasLimitDays = false;
        try {
            if (limitVO != null && !TextUtils.isEmpty(limitVO.limitDays)) {
                hasLimitDays = Integer.parseInt(limitVO.limitDays) > 0;
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
        if (TextUtils.isEmpty(desc) && !hasLimitDays) {
            return "";
        }
        // Example: desc "X" and limitDays "7" give the rules prefix, then "1.X；2." and the days
        // text; with an empty desc the days text becomes rule 1.
        StringBuilder sb = new StringBuilder();
        // 文案描述以“1.”开头
        sb.append(mContext.getString(R.string.label_coupon_rules_start));
        sb.append("1.");
        if (!TextUtils.isEmpty(desc)) {
            sb.append(desc);
            if (hasLimitDays) {
                sb.append("；2.");
                sb.append(mContext.getString(R.string.format_coupon_limit_days, limitVO.limitDays));
            }
        } else {
            // limitVO is non-null here, because this branch runs only when desc is empty and
            // hasLimitDays is true, and hasLimitDays needs limitVO.
            sb.append(mContext.getString(R.string.format_coupon_limit_days, limitVO.limitDays));
        }
        return sb.toString();
    }

    /**
     * 取充值门槛价格：类型为"2"或"3"时取"-"前的金额，其余返回空
     */
    private String parseRechargeLimit(String useLimit) {
        if (TextUtils.isEmpty(useLimit)) {
            return "";
        }
        String[] split = useLimit.split(":");
        // Input without ":" has one part and gives "". Only types "2" and "3" yield an amount; for
        // example "1:50" gives "".
        if (split != null && split.length > 1) {
            String parsedFlag = split[0];
            if (!("2".equals(parsedFlag) || "3".equals(parsedFlag))) {
                return "";
            }
            if (split[1] == null) {
                return "";
            }
            String[] prices = split[1].split("-");
            if (prices != null && prices.length > 0) {
                // For "3:50" the split on "-" gives ["50"], so the whole value is returned.
                return prices[0];
            }
            return "";
        }
        return "";
    }

    /**
     * 不限制返回：无限制
     * 限制则返回：xxxx、xxxx
     */
    private String buildCardLimitText(List<String> limits) {
        if (CollectionUtils.isEmpty(limits)) {
            return mContext.getString(R.string.label_coupon_no_limit);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(mContext.getString(R.string.label_no_limit_card));
        // Each card tip is followed by "、", and the return strips the last character, which is
        // that trailing separator. Example: ["A","B"] gives the prefix label, tipA, "、", tipB.
        for (String n : limits) {
            sb.append(CommonUtils.getCardTip(n, mContext));
            sb.append("、");
        }
        return sb.toString().substring(0, sb.length() - 1);
    }

    private boolean isBindCardRestricted(List<String> limits) {
        if (CollectionUtils.isEmpty(limits)) {
            return false;
        }
        if (!BindCardStore.hasBindCard()) {
            return false;
        }
        BindCardInfo cardInfo = BindCardStore.getCurrentCard();
        // Card numbers that are empty or shorter than four characters never restrict a coupon,
        // since there is no prefix to compare.
        if (TextUtils.isEmpty(cardInfo.cardNo) || cardInfo.cardNo.length() < 4) {
            return false;
        }
        String cardTip = cardInfo.cardNo.substring(0, 4);
        //不包含则表示限制使用
        if (!limits.contains(cardTip)) {
            return true;
        } else {
            return false;
        }
    }

    private String formatEndTime(long endTime) {
        try {
            // endTime is taken as milliseconds since the epoch; a formatting failure leaves the
            // end-time text with an empty date.
            return DateFormats.dotDateFormat.format(new Date(endTime));
        } catch (Exception e) {
            return "";
        }
    }

    private void showBindCardDialog() {
        // mContext is cast to FragmentActivity to show the dialog and to BaseActivity in the
        // button handler, so this adapter needs a BaseActivity context that is also a
        // FragmentActivity, or these casts throw ClassCastException.
        new HcbDialog()
                .setMessage(R.string.dialog_bind_card_message)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning false leaves every key, back included, to the dialog's default
                        // handling.
                        return false;
                    }
                })
                .setPositiveButton(R.string.btn_go_bind_card, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EtcHelper.startBindCard(mContext, ((BaseActivity) (mContext)).isSupportNFC());
                    }
                })
                .show((FragmentActivity) mContext);
    }

    /**
     * Looks up each row view once per inflated row; getView stores it as the view tag.
     */
    class ViewHolder {
        private TextView tvCouponPrice;
        private TextView tvRechargeLimitPrice;
        private TextView tvCouponEndTime;
        private TextView tvGoConsume;
        private ImageView ivUsed;
        private LinearLayout llDescSimple;
        private TextView tvDescSimple;
        private TextView tvExpansion;
        private LinearLayout llDescDetail;
        private TextView tvDescDetail1;
        private TextView tvDescDetail2;
        private TextView tvDescDetail3;
        private TextView tvPackUp;
        private LinearLayout llCouponPrice;

        public ViewHolder(View rootView) {
            tvCouponPrice = (TextView) rootView.findViewById(R.id.tv_coupon_price);
            tvRechargeLimitPrice = (TextView) rootView.findViewById(R.id.tv_recharge_limit_price);
            tvCouponEndTime = (TextView) rootView.findViewById(R.id.tv_coupon_end_time);
            tvGoConsume = (TextView) rootView.findViewById(R.id.tv_go_consume);
            ivUsed = (ImageView) rootView.findViewById(R.id.iv_used);
            llDescSimple = (LinearLayout) rootView.findViewById(R.id.ll_desc_simple);
            tvDescSimple = (TextView) rootView.findViewById(R.id.tv_desc_simple);
            tvExpansion = (TextView) rootView.findViewById(R.id.tv_expansion);
            llDescDetail = (LinearLayout) rootView.findViewById(R.id.ll_desc_detail);
            tvDescDetail1 = (TextView) rootView.findViewById(R.id.tv_desc_detail1);
            tvDescDetail2 = (TextView) rootView.findViewById(R.id.tv_desc_detail2);
            tvDescDetail3 = (TextView) rootView.findViewById(R.id.tv_desc_detail3);
            tvPackUp = (TextView) rootView.findViewById(R.id.tv_pack_up);
            llCouponPrice = (LinearLayout) rootView.findViewById(R.id.ll_coupon_price);
        }
    }
}
