/*
 * Draws the cancellation progress list, where each CardTypeProvider row is either a DebitCardOrder
 * (view type 1) or a DepositCancelItem (view type 0). Both kinds use the same
 * cancel_card_list_item layout through OrderViewHolder. Each bind fills the text fields, picks
 * colors with the resolve*Color helpers, and rebuilds the action buttons. Each button's id is
 * taken from its ButtonInfoBean, and its clicks go to a CardActionListener made for that row. The
 * listener dispatches on that id to detail queries, navigation, URL routes or a feedback task.
 * Most of these actions use the Activity stored by setActivity. A task the listener starts is kept
 * so cancelAllTasks can stop it.
 */
package com.solnorix.etc.module.cancelcard.apply;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.ConfigValueTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.ktx.ViewModelExtKt;
import com.solnorix.etc.module.cancelcard.bean.ButtonInfoBean;
import com.solnorix.etc.module.cancelcard.bean.CancelDetailInfo;
import com.solnorix.etc.module.cancelcard.bean.CardTypeProvider;
import com.solnorix.etc.module.cancelcard.bean.DepositCancelItem;
import com.solnorix.etc.module.cancelcard.helper.CancelCardHelper;
import com.solnorix.etc.module.cancelcard.helper.CancelNavigator;
import com.solnorix.etc.module.cancelcard.task.QueryApplyInfoTask;
import com.solnorix.etc.module.cancelcard.task.QueryCancelDetailTask;
import com.solnorix.etc.module.cancelcard.task.QueryOpenedCardByVanTask;
import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.module.common.viewmodel.DebitOrderViewModel;
import com.solnorix.etc.module.debitcard.utiltool.DebitChannelEnum;
import com.solnorix.etc.module.opencard.bean.DebitCardOrder;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.etc.utils.DialogUtils;
import com.solnorix.etc.utils.ToastUtils;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.text.StringUtils;
import com.solnorix.utils.collection.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

public class CancelProgressAdapter extends BaseListAdapter<CardTypeProvider> {

    private DebitOrderViewModel debitOrderViewModel = ViewModelExtKt.getViewModel(DebitOrderViewModel.class);

    /**
     * References to running tasks, held so that cancelAllTasks can cancel them.
     */
    private QueryOpenedCardByVanTask cancelTask;
    private QueryApplyInfoTask queryTask;
    private ConfigValueTask pendingTask;

    /**
     * The detail query, openCancelProgress, openCancelOrder, OpenProcessActivity and the feedback
     * query all take this Activity, so setActivity has to be called before buttons are tapped.
     */
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public CancelProgressAdapter(Context context, List<CardTypeProvider> list) {
        super(context, list);
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getCardType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Type 1 rows are cast to DebitCardOrder and type 0 rows to DepositCancelItem, so each
        // provider's getCardType must match its class. Any other type gets an empty View that is
        // never recycled.
        int type = getItemViewType(position);
        switch (type) {
            case 1:
                return createCardItemView(position, convertView, parent);
            case 0:
                return createDepositItemView(position, convertView, parent);
            default:
                return new View(parent.getContext());
        }

    }

    private View createCardItemView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        // Inflates and tags a new row only when there is no recycled view; otherwise the tagged
        // holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cancel_card_list_item, parent, false);
            holder = new OrderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        bindOrderItem(holder, (DebitCardOrder) mList.get(position));
        return convertView;
    }

    private View createDepositItemView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cancel_card_list_item, parent, false);
            holder = new OrderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        // This cast holds because getView only routes type 0 rows here.
        DepositCancelItem item = (DepositCancelItem) mList.get(position);

        Resources resources = mContext.getResources();

        DialogUtils.setTextOrEmpty(item.typeDes, holder.typeView);
        DialogUtils.setTextOrEmpty(item.statusDesc, holder.statusView);
        // The status line is colored from status and obuStatus, while the tip under it is colored
        // from thirdProgress.
        holder.statusView.setTextColor(resources.getColor(resolveDepositTextColor(item, false)));

        DialogUtils.setTextOrEmpty(item.subStatusDesc, holder.statusTipView);
        holder.statusTipView.setTextColor(resources.getColor(resolveOrderColor(item.thirdProgress, false)));
        holder.statusTipView.setVisibility(StringUtils.isNotEmpty(item.subStatusDesc) ? View.VISIBLE : View.GONE);

        DialogUtils.setTextOrEmpty(CommonUtils.maskName(item.vanNumber), holder.plateView);

        // The card line joins the name and the masked number with a space. With no name it starts
        // with that space, and with no number it is just the name. When both are empty the line is
        // hidden.
        StringBuilder builder = new StringBuilder();
        if (StringUtils.isNotEmpty(item.cardName)) {
            builder.append(item.cardName);
        }
        if (StringUtils.isNotEmpty(item.cardNo)) {
            builder.append(" ");
            builder.append(CommonUtils.maskIdCard(item.cardNo));
        }
        holder.cardNoView.setText(builder.toString());
        holder.cardNoView.setVisibility(StringUtils.isNotEmpty(builder.toString()) ? View.VISIBLE : View.GONE);

        // The OBU text is always formatted, but the line only shows when deviceId is non-empty.
        DialogUtils.setTextOrEmpty(resources.getString(R.string.label_obu_no, CommonUtils.maskIdCard(item.deviceId)), holder.obuNoView);
        holder.obuNoView.setVisibility(StringUtils.isNotEmpty(item.deviceId) ? View.VISIBLE : View.GONE);

        DialogUtils.setTextOrEmpty(item.description, holder.descView);
        holder.descView.setTextColor(resources.getColor(resolveDepositTextColor(item, true)));
        holder.descView.setVisibility(StringUtils.isNotEmpty(item.description) ? View.VISIBLE : View.GONE);

        DialogUtils.setTextOrEmpty(item.subDescription, holder.subDescView);
        holder.subDescView.setTextColor(resources.getColor(resolveOrderColor(item.thirdProgress, true)));
        holder.subDescView.setVisibility(StringUtils.isNotEmpty(item.subDescription) ? View.VISIBLE : View.GONE);


        // Built with the deposit constructor, so cancelItem is set and every button id in the
        // listener can act on this row.
        bindButtons(item.buttons, holder, new CardActionListener(item.type, item));
        return convertView;
    }

    /**
     * 取消所有任务
     */
    public void cancelAllTasks() {

        // Each held task is cancelled and its field cleared, so a second call, or a call before
        // any task exists, does nothing further.
        if (cancelTask != null) {
            cancelTask.cancelCurTask();
            cancelTask = null;
        }
        if (queryTask != null) {
            queryTask.cancelCurTask();
            queryTask = null;
        }

        if (pendingTask != null) {
            pendingTask.cancelCurTask();
            pendingTask = null;
        }

    }


    static class OrderViewHolder {
        View rootView;

        TextView typeView;
        TextView statusView;
        TextView statusTipView;
        TextView plateView;
        TextView cardNoView;
        TextView obuNoView;
        TextView descView;
        TextView subDescView;

        View dividerView;
        LinearLayout buttonContainer;

        OrderViewHolder(View convertView) {
            rootView = convertView;

            typeView = rootView.findViewById(R.id.tv_order_type);
            statusView = rootView.findViewById(R.id.tv_order_status);
            statusTipView = rootView.findViewById(R.id.tv_order_status_tip);
            plateView = rootView.findViewById(R.id.tv_order_plate);
            cardNoView = rootView.findViewById(R.id.tv_order_card_no);
            obuNoView = rootView.findViewById(R.id.tv_order_obu_no);
            descView = rootView.findViewById(R.id.tv_order_desc);
            subDescView = rootView.findViewById(R.id.tv_order_sub_desc);
            dividerView = rootView.findViewById(R.id.v_btn_divider);
            buttonContainer = rootView.findViewById(R.id.ll_btn_container);
        }

    }

    /**
     * The default is R.color.color_457DFF for the status line and hcb_neutral_4 for the
     * description. Status 1 switches to the error color only when thirdProgress is 3. Status 2
     * picks by obuStatus for OBU items (1 gives color_457DFF, 3 gives error, others neutral) and
     * is neutral otherwise. Statuses 5 and 7 are neutral and 8 is error. Example: status 2, an OBU
     * item, obuStatus 3 gives hcb_state_error for both lines.
     */
    private int resolveDepositTextColor(DepositCancelItem item, boolean isDesc) {
        int color = R.color.color_457DFF;
        if (isDesc) {
            color = R.color.hcb_neutral_4;
        }
        if (item == null) {
            return color;
        }
        int status = item.status;
        int obuStatus = item.obuStatus;
        switch (status) {
            case 1:
                if (item.thirdProgress == 3) {
                    color = R.color.hcb_state_error;
                }
                break;
            case 2:
                if (item.isObu()) {
                    if (obuStatus == 1) {
                        color = R.color.color_457DFF;
                    } else if (obuStatus == 3) {
                        color = R.color.hcb_state_error;
                    } else {
                        color = R.color.hcb_neutral_4;
                    }
                } else {
                    color = R.color.hcb_neutral_4;
                }
                break;
            case 5:
            case 7:
                color = R.color.hcb_neutral_4;
                break;
            case 8:
                color = R.color.hcb_state_error;
                break;
            default:
                break;
        }

        return color;
    }

    private void bindButtons(List<ButtonInfoBean> buttons, OrderViewHolder holder, CardActionListener listener) {
        // A null or empty list hides both the divider and the container and returns before
        // removeAllViews, so any old buttons stay inside the hidden container.
        boolean isEmpty = CollectionUtils.isEmpty(buttons);
        holder.dividerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        holder.buttonContainer.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        if (isEmpty) {
            return;
        }
        // A recycled row still holds the previous row's buttons, so they are removed before new
        // ones are added.
        holder.buttonContainer.removeAllViews();

        int buttonPaddingHor = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_7);
        int buttonPaddingVer = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_8);
        int buttonMargin = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_12);

        ListIterator<ButtonInfoBean> iterator = buttons.listIterator();
        int lastIndex = buttons.size() - 1;
        while (iterator.hasNext()) {
            int index = iterator.nextIndex();
            ButtonInfoBean btn = iterator.next();
            Button btnItem = new Button(mContext);
            btnItem.setPadding(buttonPaddingHor, buttonPaddingVer, buttonPaddingHor, buttonPaddingVer);
            btnItem.setText(btn.name);
            btnItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            //字体
            btnItem.setTypeface(Typeface.SANS_SERIF);
            // Only the last button becomes the filled main button, and only when there are at
            // least two. Example: with three buttons, lastIndex is 2, so index 2 is main and
            // indexes 0 and 1 use the alt style. A single button has lastIndex 0 and stays alt.
            boolean isMainBtn = index == lastIndex && lastIndex >= 1;
            //颜色
            btnItem.setTextColor(mContext.getResources().getColorStateList(isMainBtn ? R.color.color_ffffff_99ffffff : R.drawable.hcb_button_common_alt_textcolor));
            //背景图
            btnItem.setBackgroundResource(isMainBtn ? R.drawable.selector_button_small_6_radius : R.drawable.selector_button_small_alt_6_radius);
            // The ButtonInfoBean id becomes the view id, and CardActionListener switches on it to
            // choose the action.
            btnItem.setId(btn.id);
            btnItem.setOnClickListener(listener);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every button except the last gets a right margin of dimen_12 as a gap. The main
            // button and a lone button get none, so the row ends flush.
            params.setMargins(0, 0, isMainBtn || lastIndex == 0 ? 0 : buttonMargin, 0);
            holder.buttonContainer.addView(btnItem, params);
        }
    }

    private void openCancelProgress(String orderId, DepositCancelItem item) {
        // Stores the item's type and progress status through CancelCardHelper first, then opens
        // the progress screen for the order.
        CancelCardHelper.saveCancelType(item.type, item.cancelProgressStatus);
        CancelNavigator.openCancelProgress(activity, orderId, null);
    }

    /**
     * Queries the cancellation detail for orderId. When it succeeds, handleType picks the next
     * screen: true opens the cancel-success screen (button 1), and false opens the detail screen
     * (button 2 when no verification is needed).
     */
    private void queryCancelDetail(String orderId, boolean handleType) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        new QueryCancelDetailTask(activity) {

            @Override
            protected void onSucceed(CancelDetailInfo result) {
                handleDetail(result);
            }

            // Runs the task's own success handling through super.onSucceed before navigating with
            // the task's mActivity.
            protected void handleDetail(CancelDetailInfo detail) {
                super.onSucceed(detail);
                if (handleType) {
                    CancelNavigator.openCancelSuccess(mActivity, detail);
                } else {
                    CancelNavigator.gotoCancelDetail(mActivity, detail);
                }
            }

            @Override
            protected void onError(ErrorCode code) {
                super.onError(code);
            }
        }.execute(new RequestParams(map));
    }

    public final class CardActionListener extends PreventOverFastClickListener {
        int type;

        DebitCardOrder order;
        DepositCancelItem cancelItem;


        CardActionListener(int type, DepositCancelItem obj) {
            this.type = type;
            cancelItem = obj;
        }

        CardActionListener(int type, DebitCardOrder obj) {
            this.type = type;
            order = obj;
        }


        @Override
        public void onPerformClick(View v) {
            // Rows of type 2 only show the switch-card toast, whatever button is tapped.
            if (type == 2) {
                ToastUtils.showToast(R.string.toast_switch_card);
                return;
            }

            // Order rows carry no deposit item, so only the actions that do not read it run for them.
            if (cancelItem == null && v.getId() != 5 && v.getId() != 6 && v.getId() != 14 && v.getId() != 15) {
                return;
            }

            // Dispatches on the button id set in bindButtons; ids not listed here do nothing.
            switch (v.getId()) {
                case 1:
                    queryCancelDetail(cancelItem.orderId, true);
                    break;
                case 2:
                    CancelCardHelper.saveCancelType(cancelItem.type, cancelItem.cancelProgressStatus);
                    // Records the cancel type first. If CancelCardHelper says hasCard needs
                    // verification, the client-verify screen opens; otherwise the detail query
                    // runs, followed by the detail screen.
                    boolean verifyRequired = CancelCardHelper.isVerifyRequired(cancelItem.hasCard);
                    if (verifyRequired) {
                        CancelNavigator.gotoVerifyClient(cancelItem.orderId);
                    } else {
                        queryCancelDetail(cancelItem.orderId, false);
                    }
                    break;
                case 4:
                case 11:
                    openCancelProgress(cancelItem.orderId, cancelItem);
                    break;
                case 5:
                    EtcRouter2.openUrlInCurrent(DebitChannelEnum.getMoneyManagerUrl());
                    break;
                case 6:
                    openOnlineHomeUrl();
                    break;
                case 7:
                    OpenProcessActivity.start(activity, cancelItem.cardNo);
                    break;
                case 13:
                    CancelNavigator.openCancelOrder(activity, cancelItem.orderId);
                    break;
                case 14:
                    EtcRouter2.openUrlInCurrent("ymm://etc/prepaid-card-withdraw");
                    break;
                case 15:
                    // The returned task is kept so that cancelAllTasks can cancel it.
                    pendingTask = CancelCardHelper.queryFeedbackUrl(activity);
                    break;
                default:
                    break;
            }
        }
    }

    private void openOnlineHomeUrl() {
        // Reads the configured home URL with an empty default; if it is missing or empty, the tap
        // does nothing.
        String url = ConfigManager.getString("etc_online_open_url_home", "");
        if (TextUtils.isEmpty(url)) {
            return;
        }

        EtcRouter2.openUrlInCurrent(CommonUtils.appendQueryParams(url, new HashMap<String, String>()));
    }

    private void bindOrderItem(OrderViewHolder holder, DebitCardOrder order) {
        Resources resources = mContext.getResources();

        DialogUtils.setTextOrEmpty(order.typeDes, holder.typeView);
        DialogUtils.setTextOrEmpty(order.orderStatusDesc, holder.statusView);
        // Order rows color the status line by orderStatus and the tip under it by
        // authorizationStatus together with payStatus.
        holder.statusView.setTextColor(resources.getColor(resolveOrderStatusColor(order.orderStatus, false)));

        DialogUtils.setTextOrEmpty(order.subStatusDesc, holder.statusTipView);
        holder.statusTipView.setTextColor(resources.getColor(resolveAuthColor(order.authorizationStatus, order.payStatus, false)));
        holder.statusTipView.setVisibility(StringUtils.isNotEmpty(order.subStatusDesc) ? View.VISIBLE : View.GONE);

        DialogUtils.setTextOrEmpty(CommonUtils.maskName(order.vanNumber), holder.plateView);

        // Order rows have no device number, so the OBU line is always hidden for them.
        holder.obuNoView.setVisibility(View.GONE);

        StringBuilder builder = new StringBuilder();
        if (StringUtils.isNotEmpty(order.cancelCardTypeStr)) {
            builder.append(order.cancelCardTypeStr);
        }
        if (StringUtils.isNotEmpty(order.cancelCardNo)) {
            builder.append(" ");
            builder.append(CommonUtils.maskIdCard(order.cancelCardNo));
        }
        holder.cardNoView.setText(builder.toString());
        holder.cardNoView.setVisibility(StringUtils.isNotEmpty(builder.toString()) ? View.VISIBLE : View.GONE);

        DialogUtils.setTextOrEmpty(order.description, holder.descView);
        holder.descView.setTextColor(resources.getColor(resolveOrderStatusColor(order.orderStatus, true)));
        holder.descView.setVisibility(StringUtils.isNotEmpty(order.description) ? View.VISIBLE : View.GONE);

        DialogUtils.setTextOrEmpty(order.subDescription, holder.subDescView);
        holder.subDescView.setTextColor(resources.getColor(resolveAuthColor(order.authorizationStatus, order.payStatus, true)));
        holder.subDescView.setVisibility(StringUtils.isNotEmpty(order.subDescription) ? View.VISIBLE : View.GONE);

        // Built with the order constructor, so cancelItem stays null and the guard in
        // onPerformClick lets only ids 5, 6, 14 and 15 act.
        bindButtons(order.buttonInfoList, holder, new CardActionListener(order.type, order));
    }

    /**
     * The defaults match the other resolvers. An authState of 1 changes color only for payState 3
     * or 5 (error) and 4 (neutral). An authState of 2 is always error. Example: authState 1 with
     * payState 2 keeps the default, color_457DFF for the tip and hcb_neutral_4 for the
     * sub-description.
     */
    private int resolveAuthColor(int authState, int payState, boolean isDesc) {
        int color = R.color.color_457DFF;
        if (isDesc) {
            color = R.color.hcb_neutral_4;
        }
        switch (authState) {
            case 1:
                if (payState == 3) {
                    color = R.color.hcb_state_error;
                }
                if (payState == 4) {
                    color = R.color.hcb_neutral_4;
                }
                if (payState == 5) {
                    color = R.color.hcb_state_error;
                }
                break;
            case 2:
                color = R.color.hcb_state_error;
                break;
            default:
                break;
        }

        return color;
    }

    /**
     * For a deposit row's thirdProgress, 5 gives neutral, 3 and 6 give error, and any other value
     * keeps the default for the line.
     */
    private int resolveOrderColor(int state, boolean isDesc) {
        int color = R.color.color_457DFF;
        if (isDesc) {
            color = R.color.hcb_neutral_4;
        }
        switch (state) {
            case 5:
                color = R.color.hcb_neutral_4;
                break;
            case 3:
            case 6:
                color = R.color.hcb_state_error;
                break;
            default:
                break;
        }

        return color;
    }

    /**
     * For an order's orderStatus, 7 gives neutral and 3 gives error. Other states keep
     * color_457DFF on the status line and hcb_neutral_4 on the description.
     */
    private int resolveOrderStatusColor(int state, boolean isDesc) {
        int color = R.color.color_457DFF;
        if (isDesc) {
            color = R.color.hcb_neutral_4;
        }
        switch (state) {
            case 7:
                color = R.color.hcb_neutral_4;
                break;
            case 3:
                color = R.color.hcb_state_error;
                break;
            default:
                break;
        }

        return color;
    }
}
