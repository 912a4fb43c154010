/*
 * Shows the details of one invoice application passed in by the caller, fetches its current record
 * from the server, and fills the status header, invoice block, postage block and action buttons
 * from that response. The flow runs from onCreate through loadApplyDetail, whose success callback
 * drives updateStatus, updatePostageInfo and updateInvoiceInfo. Each action (pay, cancel, postage
 * refund, e-mail resend) ends by calling loadApplyDetail again, so the screen is redrawn from
 * fresh server data. The applyItem field holds the orderId used by every request. The invoiceList
 * field is filled in the background for the invoice browser.
 */
package com.solnorix.etc.module.xingyun;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.solnorix.analytics.Analytics;
import com.solnorix.common.toast.ToastManager;
import com.solnorix.common.dialog.AlertDialogBuilder;
import com.solnorix.dialog.AbsWLQQDialog;
import com.solnorix.dialog.WLQQDialogUtil;
import com.solnorix.dialog.listener.OnTwoBtnClickListener;
import com.solnorix.dialog.model.DialogLevel;
import com.solnorix.dialog.model.DialogParams;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.constanct.DateFormats;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.xingyun.events.InvoiceRefreshCache;
import com.solnorix.etc.module.xingyun.api.CancelInvoiceOrderTask;
import com.solnorix.etc.module.xingyun.api.InvoiceApplyDetailTask;
import com.solnorix.etc.module.xingyun.api.InvoiceListTask;
import com.solnorix.etc.module.xingyun.api.InvoiceRefundTask;
import com.solnorix.etc.module.xingyun.api.PackInvoiceTask;
import com.solnorix.etc.module.xingyun.beans.InvoiceApplyDetailBean;
import com.solnorix.etc.module.xingyun.beans.InvoiceApplyItem;
import com.solnorix.etc.module.xingyun.beans.InvoiceApplyTitle;
import com.solnorix.etc.module.xingyun.beans.InvoiceInfoItem;
import com.solnorix.etc.module.xingyun.beans.RealApplyStatus;
import com.solnorix.etc.module.xingyun.beans.XYMailStatus;
import com.solnorix.etc.module.xingyun.widget.InvoiceTitleListView;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.etc.utils.EmailUtil;
import com.solnorix.etc.utils.WalletPayHelper;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.host.client.utils.JsonUtil;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.utils.convert.number.NumberParser;
import com.solnorix.wlresources.widget.dialog.HcbDialog;
import com.solnorix.wlresources.widget.dialog.InputValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XingYunApplyDetailActivity extends BaseActivity {

    //region - UI fields
    private View statusBgView;
    private ImageView statusIcon;
    private TextView statusDesc1;
    private TextView statusDesc2;

    //发票信息
    private InvoiceTitleListView invoiceTitleList;
    private TextView invoiceTypeText;
    private TextView invoiceCountText;
    private TextView invoiceMoneyText;
    private TextView plateNoText;
    private TextView etcCardNoText;
    private TextView cardTypeText;
    private TextView applyTimeText;
    private TextView orderNoText;

    //邮寄纸票
    private LinearLayout mailPaperLayout;
    private TextView mailFeeText;
    private TextView receiveNameText;
    private TextView receivePhoneText;
    private TextView receiveAddressText;

    //邮箱接收电子发票
    private LinearLayout emailLayout;
    private TextView emailText;

    //邮寄与物流状态
    private TextView postStateDescText;
    private TextView mailStatusDescText;
    private TextView logisticsText;

    //按钮
    private LinearLayout actionLayout;
    private TextView btn1;
    private TextView btn2;
    //endregion

    private InvoiceApplyItem applyItem;
    /**
     * Stays null until loadInvoiceList succeeds, which happens only when the status is ISSUE_DONE.
     * openInvoiceBrowser reads it.
     */
    private ArrayList<InvoiceInfoItem> invoiceList;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_invoice_detail;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_invoice_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra, or one of another type, shows an error toast and closes the screen
        // before any request is made.
        Serializable serializable = getIntent().getSerializableExtra("key_apply_item");
        if (serializable != null && serializable instanceof InvoiceApplyItem) {
            applyItem = (InvoiceApplyItem) serializable;
            // Views must be bound before loadApplyDetail, because its callback writes straight
            // into these fields.
            initViews();
            loadApplyDetail();
        } else {
            showToast(getString(R.string.error_unknown_data_error));
            finish();
        }
    }

    private void initViews() {
        statusBgView = findViewById(R.id.fl_invoice_status_bg);
        statusIcon = (ImageView) findViewById(R.id.iv_invoice_status_icon);
        statusDesc1 = (TextView) findViewById(R.id.tv_invoice_status_desc1);
        statusDesc2 = (TextView) findViewById(R.id.tv_invoice_status_desc2);

        invoiceTitleList = (InvoiceTitleListView) findViewById(R.id.v_invoice_title);
        invoiceTypeText = (TextView) findViewById(R.id.tv_invoice_type);
        invoiceCountText = (TextView) findViewById(R.id.tv_invoice_count);
        invoiceMoneyText = (TextView) findViewById(R.id.tv_invoice_money);
        plateNoText = (TextView) findViewById(R.id.tv_plate_no);
        etcCardNoText = (TextView) findViewById(R.id.tv_etc_card_no);
        cardTypeText = (TextView) findViewById(R.id.tv_card_type);
        applyTimeText = (TextView) findViewById(R.id.tv_apply_time);
        orderNoText = (TextView) findViewById(R.id.tv_order_no);

        mailPaperLayout = (LinearLayout) findViewById(R.id.ll_mail_paper);
        mailFeeText = (TextView) findViewById(R.id.tv_mail_fee);
        receiveNameText = (TextView) findViewById(R.id.tv_receive_name);
        receivePhoneText = (TextView) findViewById(R.id.tv_receive_phone);
        receiveAddressText = (TextView) findViewById(R.id.tv_receive_address_detail);

        emailLayout = (LinearLayout) findViewById(R.id.ll_email);
        emailText = (TextView) findViewById(R.id.tv_email);

        postStateDescText = (TextView) findViewById(R.id.tv_post_state_desc);

        actionLayout = (LinearLayout) findViewById(R.id.ll_action);
        btn1 = (TextView) findViewById(R.id.tv_btn_1);
        btn2 = (TextView) findViewById(R.id.tv_btn_2);

        logisticsText = (TextView) findViewById(R.id.tv_logistics);
        mailStatusDescText = (TextView) findViewById(R.id.tv_mail_status_desc);
    }

    /**
     * The update methods run in this order: status, postage, invoice. A null response or a null
     * record returns early and leaves whatever the views last showed. The title relations are
     * copied into InvoiceApplyTitle objects only when the list is non-empty. Otherwise the title
     * view keeps its previous titles.
     */
    private void loadApplyDetail() {
        Map<String, Object> data = new HashMap<>();
        data.put("orderId", applyItem.orderId);
        new InvoiceApplyDetailTask(this) {
            @Override
            protected void onSucceed(InvoiceApplyDetailBean result) {
                super.onSucceed(result);
                if (result == null) {
                    return;
                }
                if (result.invoiceApplyRecord == null) {
                    return;
                }
                updateStatus(result.invoiceApplyRecord, result.postageOrder);
                updatePostageInfo(result.postageOrder);
                updateInvoiceInfo(result.invoiceApplyRecord);
                if (!CollectionUtils.isEmpty(result.titleRelationList)) {
                    List<InvoiceApplyTitle> list = new ArrayList<>();
                    for (InvoiceApplyDetailBean.TitleRelationListBean bean : result.titleRelationList) {
                        InvoiceApplyTitle title = new InvoiceApplyTitle();
                        title.titleName = bean.titleName;
                        title.titleId = bean.titleId;
                        title.taxNo = bean.taxNo;
                        list.add(title);
                    }
                    invoiceTitleList.setTitles(list, true);
                }
            }
        }.execute(new RequestParams(data));
    }

    /**
     * Picks the header text, colours, icon and buttons from the apply status, and the postage line
     * from the mail status. A null postage bean counts as NOT_APPLY. A missing or unrecognised
     * apply status returns before any view is touched.
     */
    public void updateStatus(InvoiceApplyDetailBean.InvoiceApplyRecordBean recordBean,
            InvoiceApplyDetailBean.PostageOrderBean postageBean) {
        RealApplyStatus status = null;
        if (recordBean.realApplyStatus != null) {
            status = RealApplyStatus.fromCode(recordBean.realApplyStatus);
        }
        XYMailStatus mailStatus = (postageBean == null) ?
                XYMailStatus.NOT_APPLY :
                XYMailStatus.fromCode(postageBean.postageApplyStatus);

        if (status == null) {
            return;
        }

        statusDesc1.setText(status.getDesc());
        postStateDescText.setText(mailStatus.getDesc());
        updateMailStatus(mailStatus);

        // The action bar and logistics link are hidden first, so a reload after a status change
        // does not leave the previous state's buttons visible. Only the cases below turn them back
        // on.
        actionLayout.setVisibility(View.GONE);
        logisticsText.setVisibility(View.GONE);

        switch (status) {
            // Unpaid orders offer cancel (behind a confirm dialog) and pay.
            case NOT_PAID:
                actionLayout.setVisibility(View.VISIBLE);
                btn1.setVisibility(View.VISIBLE);
                btn2.setVisibility(View.VISIBLE);
                btn1.setText(R.string.text_cancel_apply);
                btn2.setText(R.string.goto_pay);
                btn1.setOnClickListener(new PreventOverFastClickListener() {
                    @Override
                    public void onPerformClick(View v) {
                        showCancelApplyDialog();
                    }
                });
                btn2.setOnClickListener(new PreventOverFastClickListener() {
                    @Override
                    public void onPerformClick(View v) {
                        goToPay();
                    }
                });
                statusDesc2.setText("");
                statusBgView.setBackgroundResource(R.drawable.cancel_record_gray_bg);
                statusIcon.setImageResource(R.drawable.icon_invoice_status_done);
                break;
            case ISSUING:
                statusDesc2.setText(R.string.label_open_invoice_ing_tip);
                statusBgView.setBackgroundResource(R.drawable.cancel_record_blue_bg);
                statusIcon.setImageResource(R.drawable.icon_invoice_status_ing);
                break;
            // A failed issue shows the server's fail reason as the second line.
            case ISSUE_FAILED:
                statusDesc2.setText(recordBean.applyFailReason);
                statusBgView.setBackgroundResource(R.drawable.cancel_record_red_bg);
                statusIcon.setImageResource(R.drawable.icon_invoice_status_fail);
                switch (mailStatus){
                    // The refund-postage button appears only when all three conditions hold. For
                    // example, a fee of 0, or a postPayStatus other than "1", leaves the action
                    // bar hidden.
                    case WAIT_MAIL:
                        //订单有邮费，并且邮费已付款
                        if (postageBean != null && postageBean.getPostageFee() > 0 &&
                                "1".equals(postageBean.postPayStatus)) {
                            actionLayout.setVisibility(View.VISIBLE);
                            btn1.setVisibility(View.GONE);
                            btn2.setVisibility(View.VISIBLE);
                            btn2.setText(R.string.btn_refund_mail_fee);
                            btn2.setOnClickListener(new PreventOverFastClickListener() {
                                @Override
                                public void onPerformClick(View v) {
                                    showRefundDialog(applyItem);
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
                // This runs after updateMailStatus and the earlier postStateDescText assignment on
                // purpose. A postPayStatus of "2" or "3" overwrites the postage line with the
                // refund-in-progress or refunded text and clears the mail tip.
                if (postageBean != null) {
                    if ("2".equals(postageBean.postPayStatus)) {
                        postStateDescText.setText(R.string.format_refund_ing);
                        mailStatusDescText.setText("");
                    } else if ("3".equals(postageBean.postPayStatus)) {
                        postStateDescText.setText(R.string.format_refunded);
                        mailStatusDescText.setText("");
                    }
                }
                break;
            case ISSUE_DONE:
                // Starts the background fetch that openInvoiceBrowser needs. Until it returns,
                // tapping the query button shows the no-invoice toast.
                loadInvoiceList();
                statusDesc2.setText(R.string.label_open_invoice_success_tip);
                statusBgView.setBackgroundResource(R.drawable.cancel_record_gray_bg);
                statusIcon.setImageResource(R.drawable.icon_invoice_status_done);

                actionLayout.setVisibility(View.VISIBLE);
                btn1.setVisibility(View.VISIBLE);
                btn2.setVisibility(View.VISIBLE);
                btn1.setText(R.string.title_send_to_email);
                btn1.setOnClickListener(new PreventOverFastClickListener() {
                    @Override
                    public void onPerformClick(View v) {
                        showSendEmailDialog();
                    }
                });
                btn2.setText(R.string.btn_query_invoice);
                btn2.setOnClickListener(new PreventOverFastClickListener() {
                    @Override
                    public void onPerformClick(View v) {
                        openInvoiceBrowser();
                    }
                });
                switch (mailStatus) {
                    // MAIL_FINISH can only come from a non-null postageBean, because a null bean
                    // maps to NOT_APPLY. That is why the click handler reads its express fields
                    // without a null check.
                    case MAIL_FINISH:
                        logisticsText.setVisibility(View.VISIBLE);
                        logisticsText.setOnClickListener(new PreventOverFastClickListener() {
                            @Override
                            public void onPerformClick(View v) {
                                openLogistics(postageBean.expressCompany, postageBean.expressNumber);
                            }
                        });
                        break;
                }
                break;
            default:
                statusDesc2.setText("");
                statusBgView.setBackgroundResource(R.drawable.cancel_record_red_bg);
                statusIcon.setImageResource(R.drawable.icon_invoice_status_fail);
                break;
        }
    }

    /**
     * Only WAIT_MAIL and NOT_APPLY get a tip. Every other mail status clears the text, so stale
     * text from an earlier load does not remain.
     */
    private void updateMailStatus(XYMailStatus status) {
        switch (status) {
            case WAIT_MAIL:
                mailStatusDescText.setText(R.string.label_wait_mail_tip);
                break;
            case NOT_APPLY:
                mailStatusDescText.setText(R.string.label_no_choose_mail_tip);
                break;
            default:
                mailStatusDescText.setText("");
                break;
        }
    }

    /**
     * Fills the invoice block from the record. The amount is divided by 100.0, so 1250 is shown as
     * 12.5.
     */
    public void updateInvoiceInfo(InvoiceApplyDetailBean.InvoiceApplyRecordBean bean) {
        invoiceTypeText.setText(bean.getInvoiceTypeDesc());
        plateNoText.setText(bean.vanNumber);
        etcCardNoText.setText(CommonUtils.getCardTip(bean.cardNo, this) + " " +
                CommonUtils.maskIdCard(bean.cardNo));
        invoiceMoneyText.setText(getString(R.string.label_writeup_money, String.valueOf(bean.getInvoiceAmount() / 100.0)));
        // A count that is zero or below, including the fallback 0, shows the no-data label.
        // Otherwise the count is joined to the unit string, for example "3" followed by
        // text_zhang.
        int m = NumberParser.parseInt(bean.invoiceNum, 0);
        if (m <= 0) {
            invoiceCountText.setText(R.string.label_no_data);
        } else {
            invoiceCountText.setText(String.valueOf(m) +
                    getString(R.string.text_zhang)
            );
        }
        long time = 0;
        // A null or non-numeric addTime throws and is caught, which leaves time at 0. The apply
        // time then shows as empty instead of a date.
        try {
            time = Long.parseLong(bean.addTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        applyTimeText.setText(time > 0 ? DateFormats.dateFormat.get().format(new Date(time)) : "");
        orderNoText.setText(bean.orderId);
        // The e-mail row appears only when the record carries an address.
        if (!TextUtils.isEmpty(bean.mailAddress)) {
            emailLayout.setVisibility(View.VISIBLE);
            emailText.setText(bean.mailAddress);
        } else {
            emailLayout.setVisibility(View.GONE);
        }
        cardTypeText.setText(CommonUtils.getCardType(bean.cardNo));
    }

    /**
     * Hides the whole paper-mail block when there is no postage order, or when its status is
     * NOT_APPLY. Past that check postageBean is non-null. The fee is divided by 100.0 the same way
     * as the invoice amount.
     */
    public void updatePostageInfo(InvoiceApplyDetailBean.PostageOrderBean postageBean) {
        XYMailStatus mailStatus = (postageBean == null) ?
                XYMailStatus.NOT_APPLY : XYMailStatus.fromCode(postageBean.postageApplyStatus);
        if (mailStatus == XYMailStatus.NOT_APPLY) {
            mailPaperLayout.setVisibility(View.GONE);
            return;
        } else {
            mailPaperLayout.setVisibility(View.VISIBLE);
        }
        receiveNameText.setText(postageBean.name);
        receiveAddressText.setText(postageBean.address);
        receivePhoneText.setText(CommonUtils.maskPhone(postageBean.phone));
        mailFeeText.setText(getString(R.string.format_mail_service_fee, String.valueOf(postageBean.getPostageFee() / 100.0)));
    }

    private void goToPay() {
        // Hands the order ids and partner ids to the wallet helper. The empty strings and the null
        // are passed through unchanged.
        WalletPayHelper.startPay(this, applyItem.orderIds,
                "", applyItem.parnerIds, "", null);
    }

    /**
     * The left button only dismisses the dialog. The right button dismisses it, then posts the
     * refund for this orderId. On success it reloads the details, shows a toast and calls
     * InvoiceRefreshCache.
     */
    private void showRefundDialog(final InvoiceApplyItem applyItem) {
        WLQQDialogUtil.createTwoBtnDialog(this, new DialogParams("", getString(R.string.dialog_invoice_refund_tip),
                DialogLevel.ALERT, getString(R.string.back), getString(R.string.apply_refund)),
                new OnTwoBtnClickListener() {
                    @Override
                    public void onLeftBtnClick(AbsWLQQDialog dialog, View v) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightBtnClick(AbsWLQQDialog dialog, View v) {
                        dialog.dismiss();
                        Map<String, Object> data = new HashMap<>();
                        data.put("orderId", applyItem.orderId);
                        new InvoiceRefundTask(mActivity) {
                            @Override
                            protected void onSucceed(Void result) {
                                super.onSucceed(result);
                                loadApplyDetail();
                                ToastManager.getInstance().show(R.string.toast_refund_apply_success);
                                InvoiceRefreshCache.getInstance().refresh(null);
                            }
                        }.execute(new RequestParams(data));
                    }
                }).show();
    }

    /**
     * 打开物流详情
     */
    public void openLogistics(String code, String id) {
        // With no configured base URL nothing opens and no event is tracked. The query is appended
        // directly to the base, so the configured value must already end where "cardName=" can
        // follow. For example, code "X" and id "123" give base + "cardName=&com=X&num=123".
        String logisticsUrl = ConfigManager.getString("etc_invoice_logistics_track", "");
        if (!TextUtils.isEmpty(logisticsUrl)) {
            EtcRouter2.openWebUrl(logisticsUrl + "cardName=" + "" + "&com=" + code + "&num=" + id);
            Analytics.getInstance().trackEvent("etc_data", "Click_View_logistics_information");
        }
    }


    private void openInvoiceBrowser() {
        // Covers both cases: the list was never loaded (status not ISSUE_DONE, or the fetch has
        // not finished or failed) and the server returned no invoices.
        if (invoiceList == null || invoiceList.size() == 0) {
            showToast(getString(R.string.toast_no_e_ticket));
            return;
        }
        Intent i = new Intent(this, XingyunInvoiceBrowseActivity.class);
        i.putExtra("key_extra_invoices", invoiceList);
        startActivity(i);
        Analytics.getInstance().trackEvent("etc_data", "Click_Check_invoice");
    }

    private void loadInvoiceList() {
        HashMap<String, Object> params = new HashMap<>();
        // Runs without a progress dialog, since it is a background prefetch. On a parse failure
        // the exception is only printed and invoiceList keeps its previous value.
        InvoiceListTask task = new InvoiceListTask(this) {
            @Override
            protected void onSucceed(String result) {
                super.onSucceed(result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        invoiceList = JsonUtil.fromJson(result, new TypeToken<ArrayList<InvoiceInfoItem>>() {}.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }
        };
        // The orderId is added after the task is built but before execute, which is when the
        // params are used.
        params.put("orderId", applyItem.orderId);
        task.execute(new RequestParams(params));
    }

    private void showSendEmailDialog() {
        new HcbDialog()
                .setTitle(R.string.title_send_to_email)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning false leaves every key event, including back, to the dialog's
                        // default handling.
                        return false;
                    }
                })
                .setEditText(getString(R.string.toast_email_input_tip), new InputValidator() {
                    @Override
                    public boolean validate(CharSequence input) {
                        // An empty input gives the input hint. An address that fails EmailUtil, or
                        // has 50 or more characters, gives the format error, so at most 49
                        // characters pass. A valid address starts the send from inside the
                        // validator and returns true.
                        String inputString = input.toString();
                        if (TextUtils.isEmpty(inputString)) {
                            ToastManager.getInstance().showText(getString(R.string.toast_email_input_tip));
                            return false;
                        } else if (!EmailUtil.isEmail(inputString) || inputString.length() >= 50) {
                            ToastManager.getInstance().showText(getString(R.string.toast_email_error_tip));
                            return false;
                        } else {
                            sendEmail(inputString);
                            return true;
                        }
                    }
                })
                .setPositiveButton(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show(this);
    }

    /**
     * Asks the server to send the invoices for this order to the given address. On success it
     * shows a toast and reloads the details, which can change the e-mail row.
     */
    private void sendEmail(String email) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", applyItem.orderId);
        params.put("mailAddress", email);
        new PackInvoiceTask(this) {
            @Override
            protected void onSucceed(String result) {
                super.onSucceed(result);
                showToast(R.string.toast_send_email_success);
                loadApplyDetail();
            }
        }.execute(new RequestParams(params));
    }


    /**
     * The request runs only from the positive button, after the dialog is dismissed. The negative
     * button and a cancel by touch or back do nothing else.
     */
    private void showCancelApplyDialog() {
        new AlertDialogBuilder(this)
                .setCancelable(true)
                .setNegativeText(getString(R.string.string_btn_no))
                .setPositiveText(getString(R.string.string_btn_yes))
                .setMessage(getString(R.string.string_confirm_cancel))
                .setPositiveClickListener(new AlertDialogBuilder.DialogClickListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dialog) {
                        dialog.dismiss();
                        cancelApply();
                    }
                })
                .setNegativeClickListener(new AlertDialogBuilder.DialogClickListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void cancelApply() {
        // On success the details are reloaded, which normally moves the screen out of the NOT_PAID
        // layout, and InvoiceRefreshCache is notified.
        CancelInvoiceOrderTask task = new CancelInvoiceOrderTask(mActivity) {
            @Override
            protected void onSucceed(Void result) {
                super.onSucceed(result);
                loadApplyDetail();
                InvoiceRefreshCache.getInstance().refresh(null);
            }
        };
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", applyItem.orderId);
        task.execute(new RequestParams(params));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Only a RESULT_OK result for request code 10000 triggers the reload and cache refresh.
        // Any other result is ignored.
        if (resultCode == RESULT_OK && requestCode == 10000) {
            loadApplyDetail();
            InvoiceRefreshCache.getInstance().refresh(null);
        }
    }

    @Override
    public String getPageAlias() {
        return "Access_View_application";
    }
}
