/*
 * Binds invoice application records to list rows and turns each row's issue and mailing status
 * into up to three action buttons. getView resets the recycled row, then chooses which buttons
 * show, with their labels and click listeners. Every button carries the row's item as its tag, so
 * the shared listener fields read it back and route to a private action: opening the detail or
 * invoice screen, paying, cancelling, refunding postage, emailing or opening logistics tracking.
 * Refund, cancel and email actions trigger InvoiceRefreshCache on success. The actions cast the
 * context to Activity, and the email dialog casts it to FragmentActivity.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.analytics.Analytics;
import com.solnorix.common.dialog.AlertDialogBuilder;
import com.solnorix.common.toast.ToastManager;
import com.solnorix.dialog.AbsWLQQDialog;
import com.solnorix.dialog.WLQQDialogUtil;
import com.solnorix.dialog.listener.OnTwoBtnClickListener;
import com.solnorix.dialog.model.DialogLevel;
import com.solnorix.dialog.model.DialogParams;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.module.xingyun.XingYunApplyDetailActivity;
import com.solnorix.etc.module.xingyun.XingyunInvoiceBrowseActivity;
import com.solnorix.etc.module.xingyun.api.CancelInvoiceOrderTask;
import com.solnorix.etc.module.xingyun.api.InvoiceListTask;
import com.solnorix.etc.module.xingyun.api.InvoiceRefundTask;
import com.solnorix.etc.module.xingyun.api.PackInvoiceTask;
import com.solnorix.etc.module.xingyun.beans.InvoiceApplyItem;
import com.solnorix.etc.module.xingyun.beans.InvoiceInfoItem;
import com.solnorix.etc.module.xingyun.beans.RealApplyStatus;
import com.solnorix.etc.module.xingyun.beans.XYMailStatus;
import com.solnorix.etc.module.xingyun.events.InvoiceRefreshCache;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.utils.EmailUtil;
import com.solnorix.etc.utils.WalletPayHelper;
import com.solnorix.host.client.utils.JsonUtil;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppContext;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.utils.convert.number.NumberParser;
import com.solnorix.wlresources.widget.dialog.HcbDialog;
import com.solnorix.wlresources.widget.dialog.InputValidator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发票历史列表adapter
 */

public class InvoiceHistoryAdapter extends BaseListAdapter<InvoiceApplyItem> {

    /**
     * Formats addTime, read as epoch milliseconds, as year-month-day only, so the time of day is
     * dropped; getView is its only user in this class.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public InvoiceHistoryAdapter(Context context, List<InvoiceApplyItem> items) {
        super(context, items);
    }

    /**
     * Rows are recycled, so every view whose look depends on status is reset before the status
     * branches: status colour back to neutral, post status visible, fail reason hidden. Without
     * these resets, a row that once showed the issue-failed layout would keep its red colour or
     * fail reason when reused for another item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InvoiceApplyItem item = getItem(position);
        InvoiceItemViewHolder viewHolder;
        // A recycled view with no holder tag gets a new holder here, so the cast only meets views
        // that already carry an InvoiceItemViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_invoice_history, null);
            viewHolder  = new InvoiceItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (InvoiceItemViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new InvoiceItemViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
        }

        // A null item returns before any field is reset, so the row keeps whatever it showed last.
        if (item == null) {
            return convertView;
        }

        // invoiceNum is a string; a value NumberParser can't read falls back to 0, and zero or
        // negative counts show the no-data label instead of a count.
        int invoiceNum = NumberParser.parseInt(item.invoiceNum, 0);
        if (invoiceNum <= 0) {
            viewHolder.sumCountText.setText(R.string.label_no_data);
        } else {
            viewHolder.sumCountText.setText(mContext.getString(R.string.format_invoice_sum_count, String.valueOf(invoiceNum)));
        }
        viewHolder.plateText.setText(item.vanNumber);
        // A null realApplyStatus, or a code that fromCode maps to null, leaves the status text
        // empty and later hides all three buttons.
        RealApplyStatus applyStatus = null;
        if (item.realApplyStatus != null) {
            applyStatus = RealApplyStatus.fromCode(item.realApplyStatus);
        }
        viewHolder.statusText.setText(applyStatus == null ? "" : applyStatus.getDesc());
        viewHolder.statusText.setTextColor(AppContext.getContext().getResources().getColor(R.color.hcb_neutral_4));
        // The amount is divided by 100.0 before formatting, e.g. 1250 shows as 12.5 and 1200 as
        // 12.0, because String.valueOf of a double keeps at least one decimal.
        viewHolder.amountText.setText(String.format(mContext.getString(R.string.label_writeup_money), String.valueOf(item.getInvoiceAmount() / 100.0)));
        // The post status shows the mail status description by default; the switch below rewraps
        // only NOT_APPLY and WAIT_MAIL in their bracketed tip strings.
        XYMailStatus mailStatus = XYMailStatus.fromCode(item.postageApplyStatus);
        viewHolder.postStatusText.setVisibility(View.VISIBLE);
        viewHolder.postStatusText.setText(mailStatus.getDesc());

        switch (mailStatus) {
            case NOT_APPLY:
                viewHolder.postStatusText.setText(mContext.getString(R.string.label_no_choose_mail_tip_bracket, mailStatus.getDesc()));
                break;
            case WAIT_MAIL:
                viewHolder.postStatusText.setText(mContext.getString(R.string.label_wait_mail_tip_bracket, mailStatus.getDesc()));
                break;
        }


        // A missing or non-numeric addTime leaves time at 0, and any value not above 0 shows an
        // empty date.
        long time = 0;

        try {
            time = Long.parseLong(item.addTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewHolder.timeText.setText(time > 0 ? dateFormat.format(new Date(time)) : "");

        // Tagging all three buttons with the item lets the shared listener fields find which row
        // was clicked; this must run on every bind because the buttons move between items on
        // reuse.
        viewHolder.firstActionBtn.setTag(item);
        viewHolder.secondActionBtn.setTag(item);
        viewHolder.thirdActionBtn.setTag(item);

        viewHolder.failReasonLayout.setVisibility(View.GONE);
        // With no known issue status, no action applies; the early return also skips the
        // status-specific colours.
        if (applyStatus == null) {
            viewHolder.firstActionBtn.setVisibility(View.GONE);
            viewHolder.secondActionBtn.setVisibility(View.GONE);
            viewHolder.thirdActionBtn.setVisibility(View.GONE);
            return convertView;
        }
        switch (applyStatus) {
            // An unpaid application can be cancelled or paid; the fail-reason area is reused to
            // show a payment tip, and the postage line is hidden.
            case NOT_PAID:
                viewHolder.firstActionBtn.setVisibility(View.GONE);
                viewHolder.secondActionBtn.setVisibility(View.VISIBLE);
                viewHolder.secondActionBtn.setText(R.string.text_cancel_apply);
                viewHolder.secondActionBtn.setOnClickListener(cancelListener);
                viewHolder.thirdActionBtn.setVisibility(View.VISIBLE);
                viewHolder.thirdActionBtn.setText(R.string.goto_pay);
                viewHolder.thirdActionBtn.setOnClickListener(payListener);
                viewHolder.postStatusText.setVisibility(View.GONE);
                viewHolder.failReasonLayout.setVisibility(View.VISIBLE);
                viewHolder.failReasonText.setText(R.string.label_invoice_pay_tip);
                viewHolder.statusText.setTextColor(AppContext.getContext().getResources().getColor(R.color.hcb_aid_1));
                break;
            // While issuing, detail is the only action, placed in the second slot.
            case ISSUING:
                viewHolder.firstActionBtn.setVisibility(View.GONE);
                viewHolder.secondActionBtn.setVisibility(View.VISIBLE);
                viewHolder.secondActionBtn.setText(R.string.text_see_detail);
                viewHolder.secondActionBtn.setOnClickListener(detailListener);
                viewHolder.thirdActionBtn.setVisibility(View.GONE);
                viewHolder.statusText.setTextColor(AppContext.getContext().getResources().getColor(R.color.hcb_aid_1));
                break;
            // A failed issue shows the failure reason in the error colour and, for known mail
            // states, a detail button in the first slot; the other two slots depend on the mail
            // status.
            case ISSUE_FAILED:
                viewHolder.failReasonLayout.setVisibility(View.VISIBLE);
                viewHolder.failReasonText.setText(item.applyFailReason);
                viewHolder.statusText.setTextColor(AppContext.getContext().getResources().getColor(R.color.hcb_state_error));
                viewHolder.firstActionBtn.setVisibility(View.VISIBLE);
                viewHolder.firstActionBtn.setText(R.string.text_see_detail);
                viewHolder.firstActionBtn.setOnClickListener(detailListener);
                switch (mailStatus) {
                    case NOT_APPLY:
                        viewHolder.secondActionBtn.setVisibility(View.GONE);
                        viewHolder.thirdActionBtn.setVisibility(View.GONE);
                        break;
                    case WAIT_MAIL:
                        viewHolder.secondActionBtn.setVisibility(View.GONE);
                        // A postage refund is offered only when the postage fee is above 0 and
                        // postPayStatus is "1"; e.g. a fee of 0, or a status of "2" or "3", hides
                        // the button.
                        if (item.getPostageFee() > 0 && "1".equals(item.postPayStatus)) {
                            viewHolder.thirdActionBtn.setVisibility(View.VISIBLE);
                            viewHolder.thirdActionBtn.setText(R.string.btn_refund_mail_fee);
                            viewHolder.thirdActionBtn.setOnClickListener(refundListener);
                        } else {
                            viewHolder.thirdActionBtn.setVisibility(View.GONE);
                        }
                        break;
                    case MAIL_FINISH:
                        viewHolder.secondActionBtn.setVisibility(View.GONE);
                        viewHolder.thirdActionBtn.setVisibility(View.GONE);
                        break;
                    // An unlisted mail status hides every button, including the detail button set
                    // just above.
                    default:
                        viewHolder.firstActionBtn.setVisibility(View.GONE);
                        viewHolder.secondActionBtn.setVisibility(View.GONE);
                        viewHolder.thirdActionBtn.setVisibility(View.GONE);
                        break;
                }
                // A postPayStatus of "2" or "3" replaces the postage text set earlier with the
                // refund-in-progress or refunded label, whatever the mail branch chose.
                if ("2".equals(item.postPayStatus)) {
                    viewHolder.postStatusText.setText(mContext.getString(R.string.format_refund_ing));
                } else if ("3".equals(item.postPayStatus)) {
                    viewHolder.postStatusText.setText(mContext.getString(R.string.format_refunded));
                }
                break;
            // For known mail states an issued invoice offers detail first, then email plus
            // view-invoice before mailing, or logistics plus view-invoice once mailing has
            // finished.
            case ISSUE_DONE:
                viewHolder.firstActionBtn.setVisibility(View.VISIBLE);
                viewHolder.firstActionBtn.setText(R.string.text_see_detail);
                viewHolder.firstActionBtn.setOnClickListener(detailListener);
                switch (mailStatus) {
                    case NOT_APPLY:
                    case WAIT_MAIL:
                        viewHolder.secondActionBtn.setVisibility(View.VISIBLE);
                        viewHolder.secondActionBtn.setText(R.string.btn_send_email);
                        viewHolder.secondActionBtn.setOnClickListener(sendEmailListener);
                        viewHolder.thirdActionBtn.setVisibility(View.VISIBLE);
                        viewHolder.thirdActionBtn.setText(R.string.btn_query_invoice);
                        viewHolder.thirdActionBtn.setOnClickListener(queryInvoiceListener);
                        break;
                    case MAIL_FINISH:
                        viewHolder.secondActionBtn.setVisibility(View.VISIBLE);
                        viewHolder.secondActionBtn.setText(R.string.btn_query_logistics);
                        viewHolder.secondActionBtn.setOnClickListener(trackLogisticsListener);
                        viewHolder.thirdActionBtn.setVisibility(View.VISIBLE);
                        viewHolder.thirdActionBtn.setText(R.string.btn_query_invoice);
                        viewHolder.thirdActionBtn.setOnClickListener(queryInvoiceListener);
                        break;
                    default:
                        viewHolder.firstActionBtn.setVisibility(View.GONE);
                        viewHolder.secondActionBtn.setVisibility(View.GONE);
                        viewHolder.thirdActionBtn.setVisibility(View.GONE);
                }
                break;
            // Any other issue status hides every button and keeps the neutral status colour set
            // above.
            default:
                viewHolder.firstActionBtn.setVisibility(View.GONE);
                viewHolder.secondActionBtn.setVisibility(View.GONE);
                viewHolder.thirdActionBtn.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Opens tracking only when the etc_invoice_logistics_track config value is non-empty;
     * otherwise the click does nothing and no event is logged. The express company and number are
     * appended directly after that value without encoding, preceded by an empty cardName
     * parameter.
     */
    private void trackLogistics(InvoiceApplyItem item) {
        String trackUrl = ConfigManager.getString("etc_invoice_logistics_track", "");
        if (!TextUtils.isEmpty(trackUrl)) {
            EtcRouter2.openWebUrl(trackUrl + "cardName=&com=" + item.expressCompany + "&num=" + item.expressNumber);
            Analytics.getInstance().trackEvent("etc_data", "Click_View_logistics_information");
        }
    }

    /**
     * Requests the invoices for the item's orderId with a progress dialog shown, then opens the
     * browse screen with them. An empty response does nothing. A response that fails to parse, or
     * parses to no entries, shows the no-e-ticket toast instead of opening the screen.
     */
    private void queryInvoice(InvoiceApplyItem item) {
        Map<String, Object> map = new HashMap<>();
        InvoiceListTask invoiceListTask = new InvoiceListTask((Activity) mContext) {
            @Override
            protected void onSucceed(String jsonResponse) {
                super.onSucceed(jsonResponse);
                if (!TextUtils.isEmpty(jsonResponse)) {
                    List<InvoiceInfoItem> invoiceMainCardItems = null;
                    try {
                        // The TypeToken asks for an ArrayList, which the cast in the extra below
                        // relies on.
                        invoiceMainCardItems = JsonUtil.fromJson(jsonResponse, new TypeToken<ArrayList<InvoiceInfoItem>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (CollectionUtils.isEmpty(invoiceMainCardItems)) {
                        ToastManager.getInstance().show(R.string.toast_no_e_ticket);
                        return;
                    }

                    Intent intent = new Intent(mContext, XingyunInvoiceBrowseActivity.class);
                    intent.putExtra("key_extra_invoices", (ArrayList<InvoiceInfoItem>) invoiceMainCardItems);
                    mContext.startActivity(intent);
                    Analytics.getInstance().trackEvent("etc_data", "Click_Check_invoice");
                }
            }

            @Override
            protected boolean isShowProgressDialog() {
                return true;
            }
        };
        map.put("orderId", item.orderId);
        invoiceListTask.execute(new RequestParams(map));
    }

    /**
     * Asks for confirmation before requesting a postage refund. The left button only closes the
     * dialog; the right one closes it and sends the refund request for orderId. On success a toast
     * is shown and the invoice cache refresh is triggered.
     */
    private void applyRefund(InvoiceApplyItem item) {
        DialogParams params = new DialogParams(
                "",
                mContext.getString(R.string.dialog_invoice_refund_tip),
                DialogLevel.ALERT,
                mContext.getString(R.string.back),
                mContext.getString(R.string.apply_refund)
        );
        WLQQDialogUtil.createTwoBtnDialog((Activity) mContext, params, new OnTwoBtnClickListener() {
            @Override
            public void onLeftBtnClick(AbsWLQQDialog absWLQQDialog, View view) {
                absWLQQDialog.dismiss();
            }

            @Override
            public void onRightBtnClick(AbsWLQQDialog absWLQQDialog, View view) {
                absWLQQDialog.dismiss();
                Map<String, Object> map = new HashMap<>();
                map.put("orderId", item.orderId);
                new InvoiceRefundTask((Activity) mContext) {
                    @Override
                    protected void onSucceed(Void aVoid) {
                        super.onSucceed(aVoid);
                        ToastManager.getInstance().show(R.string.toast_refund_apply_success);
                        InvoiceRefreshCache.getInstance().refresh(null);
                    }
                }.execute(new RequestParams(map));
            }
        }).show();
    }

    /**
     * Logs the click, then pays through WalletPayHelper using the plural orderIds and parnerIds
     * fields rather than the orderId used by the other actions.
     */
    private void payOrder(InvoiceApplyItem item) {
        Analytics.getInstance().trackEvent("etc_data", "Click_Payment");
        WalletPayHelper.startPay((Activity) mContext, item.orderIds, "", item.parnerIds, "", null);
    }

    /**
     * Passes the whole item as the key_apply_item extra, which requires InvoiceApplyItem to be a
     * type an Intent can store.
     */
    private void showApplyDetail(InvoiceApplyItem item) {
        Intent intent = new Intent(mContext, XingYunApplyDetailActivity.class);
        intent.putExtra("key_apply_item", item);
        mContext.startActivity(intent);
    }

    /**
     * Sends the cancel request for orderId without asking; confirmCancelApply is the path that
     * asks first. A successful cancel triggers the cache refresh.
     */
    private void cancelApplyRequest(InvoiceApplyItem item) {
        CancelInvoiceOrderTask orderTask = new CancelInvoiceOrderTask((Activity) mContext) {
            @Override
            protected void onSucceed(Void resp) {
                super.onSucceed(resp);
                InvoiceRefreshCache.getInstance().refresh(null);
            }
        };

        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", item.orderId);
        orderTask.execute(new RequestParams(map));
    }


    /**
     * Only the yes button on the right reaches cancelApplyRequest; choosing no or dismissing the
     * cancelable dialog leaves the order unchanged.
     */
    private void confirmCancelApply(InvoiceApplyItem item) {
        new AlertDialogBuilder(mContext)
                .setCancelable(true)
                .setLeftButtonText(mContext.getString(R.string.string_btn_no))
                .setRightButtonText(mContext.getString(R.string.string_btn_yes))
                .setMessage(mContext.getString(R.string.string_confirm_cancel))
                .setRightButtonListener(new AlertDialogBuilder.DialogClickListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dialog) {
                        dialog.dismiss();
                        cancelApplyRequest(item);
                    }
                })
                .setLeftButtonListener(new AlertDialogBuilder.DialogClickListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The send happens inside the validator, not in the positive-button listener, which is empty.
     * A non-empty address that passes EmailUtil and is shorter than 50 characters calls
     * sendInvoiceEmail and returns true. An empty address shows the input tip, and an invalid
     * address or one of 50 or more characters shows the error tip; both return false. The key
     * listener returns false, so it consumes no keys.
     */
    private void showSendEmailDialog(final InvoiceApplyItem item) {
        new HcbDialog()
                .setTitle(R.string.title_send_to_email)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return false;
                    }
                })
                .setEditText(mContext.getString(R.string.toast_email_input_tip), new InputValidator() {
                    @Override
                    public boolean validate(CharSequence emailAddrs) {
                        String email = emailAddrs.toString();
                        if (TextUtils.isEmpty(email)) {
                            ToastManager.getInstance().show(mContext.getString(R.string.toast_email_input_tip));
                            return false;
                        } else if (!EmailUtil.isValidEmail(email) || email.length() >= 50) {
                            ToastManager.getInstance().show(mContext.getString(R.string.toast_email_error_tip));
                            return false;
                        } else {
                            sendInvoiceEmail(item.orderId, email);
                            return true;
                        }
                    }
                })
                .setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .show(((FragmentActivity) mContext));
    }

    /**
     * Sends orderId and mailAddress with PackInvoiceTask; on success it shows the sent toast and
     * triggers the cache refresh.
     */
    private void sendInvoiceEmail(String orderId, String email) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("mailAddress", email);
        PackInvoiceTask packInvoiceTask = new PackInvoiceTask((Activity) mContext) {
            @Override
            protected void onSucceed(String packInvoiceResult) {
                super.onSucceed(packInvoiceResult);
                ToastManager.getInstance().show(R.string.toast_send_email_success);
                InvoiceRefreshCache.getInstance().refresh(null);
            }
        };
        packInvoiceTask.execute(new RequestParams(map));
    }

    /**
     * The listener fields are set by field initializers, which run during construction, so they
     * exist before the first getView call even though they are declared after it. Each listener
     * ignores a click on a view whose tag is not an InvoiceApplyItem.
     */
    private View.OnClickListener queryInvoiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() instanceof InvoiceApplyItem) {
                queryInvoice((InvoiceApplyItem) view.getTag());
            }
        }
    };

    private View.OnClickListener trackLogisticsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() instanceof InvoiceApplyItem) {
                trackLogistics((InvoiceApplyItem) view.getTag());
            }
        }
    };

    private View.OnClickListener sendEmailListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() instanceof InvoiceApplyItem) {
                showSendEmailDialog((InvoiceApplyItem) view.getTag());
            }
        }
    };

    private View.OnClickListener payListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() instanceof InvoiceApplyItem) {
                payOrder((InvoiceApplyItem) view.getTag());
            }
        }
    };

    private View.OnClickListener detailListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() instanceof InvoiceApplyItem) {
                showApplyDetail((InvoiceApplyItem) view.getTag());
            }
        }
    };

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() instanceof InvoiceApplyItem) {
                confirmCancelApply((InvoiceApplyItem) view.getTag());
            }
        }
    };

    private View.OnClickListener refundListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() instanceof InvoiceApplyItem) {
                applyRefund((InvoiceApplyItem) view.getTag());
            }
        }
    };

    /**
     * Caches the child views of item_invoice_history so each inflated row looks them up once; the
     * three action buttons are TextViews whose text, listener and visibility change with status.
     */
    private class InvoiceItemViewHolder {
        TextView plateText;
        TextView statusText;
        TextView amountText;
        TextView postStatusText;
        TextView timeText;
        TextView firstActionBtn;
        TextView secondActionBtn;
        TextView thirdActionBtn;
        LinearLayout failReasonLayout;
        TextView failReasonText;
        TextView sumCountText;


        public InvoiceItemViewHolder(View itemView) {
            plateText = (TextView) itemView.findViewById(R.id.tv_plate_number);
            statusText = (TextView) itemView.findViewById(R.id.tv_issue_status);
            amountText = (TextView) itemView.findViewById(R.id.tv_invoice_amount);
            postStatusText = (TextView) itemView.findViewById(R.id.tv_invoice_post_status);
            timeText = (TextView) itemView.findViewById(R.id.tv_invoice_time);
            firstActionBtn = (TextView) itemView.findViewById(R.id.tv_applyitem_btn1);
            secondActionBtn = (TextView) itemView.findViewById(R.id.tv_applyitem_btn2);
            thirdActionBtn = (TextView) itemView.findViewById(R.id.tv_applyitem_btn3);
            failReasonLayout = (LinearLayout) itemView.findViewById(R.id.ll_fail_reason);
            failReasonText = (TextView) itemView.findViewById(R.id.tv_fail_reason);
            sumCountText = (TextView) itemView.findViewById(R.id.tv_sum_count);
        }
    }
}
