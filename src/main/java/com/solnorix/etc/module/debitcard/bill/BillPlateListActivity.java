/*
 * Shows one bill's summary and the vehicles charged on it. setupView reads the bill, its status
 * code and the card type from the launching intent, fills the status label and the date and amount
 * fields, then fetches the vehicles through CreditCardBillCarsTask into a PlateBillAdapter,
 * switching the empty-state layout to match. A pull-down header refresh fetches the list again
 * without a progress dialog. Tapping the top item opens BillSearchCarActivity with the same bill,
 * status and card type so the vehicles can be filtered by plate. The refreshing flag decides
 * whether a response replaces the rows or is appended to them.
 */
package com.solnorix.etc.module.debitcard.bill;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.debitcard.bean.JzBillItem;
import com.solnorix.etc.module.debitcard.bean.JzCreditCardCarItem;
import com.solnorix.etc.module.debitcard.request.CreditCardBillCarsTask;
import com.solnorix.etc.module.debitcard.utiltool.DateFormats;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.swipemenulistview.HeaderRefreshListener;
import com.solnorix.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 某个车牌的账单列表：已出账单、未出账单
 */
public class BillPlateListActivity extends BaseActivity {

    /**
     * Card type from the intent; sent with every request, given to the adapter and forwarded to
     * the plate search screen.
     */
    private String cardType;

    /**
     * 账单相关信息
     */
    private JzBillItem billItem;

    /**
     * 订单状态：0-未还款、1-已还款、2-未出账
     */
    private String billStatus;

    /**
     * Empty-state layout; hidden at setup, then shown or hidden after each response according to
     * the adapter's total row count.
     */
    private LinearLayout noDataLayout;

    /**
     * Header row whose tap opens the plate search screen.
     */
    private LinearLayout topItemLayout;

    /**
     * 车辆账单流水列表
     */
    private SwipeMenuListView listView;

    private PlateBillAdapter adapter;

    /**
     * Starts false, so the first load appends into the empty adapter and stops the footer; only
     * the header refresh sets it, and nothing here sets it back, so every later result replaces
     * the rows.
     */
    private boolean refreshing;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override protected void setupView() {
        super.setupView();

        // If the extra is missing the status is null, none of the three branches below matches,
        // and the title, status label and tips keep whatever the layout gives them.
        this.billStatus = getIntent().getStringExtra("billStatus");
        this.billItem = (JzBillItem) getIntent().getSerializableExtra("billItemInfo");
        this.cardType = getIntent().getStringExtra("cardType");

        TextView tvOneTip = findViewById(R.id.tv_one_tip);
        TextView tvTwoTip = findViewById(R.id.tv_two_tip);
        topItemLayout = findViewById(R.id.ll_top_item);

        TextView tvBillStatus = findViewById(R.id.tv_status_tip);

        TextView tvBillDate = findViewById(R.id.tv_info_one);
        TextView tvLatestRepaymentDate = findViewById(R.id.tv_info_two);
        TextView tvRepaymentAmount = findViewById(R.id.tv_info_three);
        TextView tvServerFee = findViewById(R.id.tv_info_four);
        TextView tvLateFee = findViewById(R.id.tv_info_five);

        TextView tvListTitle = findViewById(R.id.tv_list_title);
        listView = findViewById(R.id.lv_charge_record);

        noDataLayout = findViewById(R.id.lv_no_data);
        noDataLayout.setVisibility(View.GONE);

        // The adapter starts empty and is filled only by loadBills' success callback.
        adapter = new PlateBillAdapter(mActivity, new ArrayList<JzCreditCardCarItem>());
        listView.setAdapter(adapter);
        adapter.setCardType(this.cardType);

        // The three branches differ only in which string resource fills the status label.
        if ("0".equals(billStatus)) {
            setTitleText(mActivity.getString(R.string.bill_detail));

            tvBillStatus.setVisibility(View.VISIBLE);
            tvBillStatus.setText(mActivity.getString(R.string.status_formatted, mActivity.getString(R.string.wait_repay)));

            tvListTitle.setText(mActivity.getString(R.string.consume_query));
            if (billItem != null) {
                // vehiclesCount is put into a string resource and rendered with Html.fromHtml, so
                // markup inside that resource shows as styled text.
                tvOneTip.setText(Html.fromHtml(mActivity.getString(R.string.traffic_cars_num, billItem.vehiclesCount)));
            }
            tvTwoTip.setText("");
        } else if ("1".equals(billStatus)) {
            setTitleText(mActivity.getString(R.string.bill_detail));

            tvBillStatus.setVisibility(View.VISIBLE);
            tvBillStatus.setText(mActivity.getString(R.string.status_formatted, mActivity.getString(R.string.has_repay)));

            tvListTitle.setText(mActivity.getString(R.string.consume_query));
            if (billItem != null) {
                tvOneTip.setText(Html.fromHtml(mActivity.getString(R.string.traffic_cars_num, billItem.vehiclesCount)));
            }
            tvTwoTip.setText("");
        } else if ("2".equals(billStatus)) {
            setTitleText(mActivity.getString(R.string.bill_detail));

            tvBillStatus.setVisibility(View.VISIBLE);
            tvBillStatus.setText(mActivity.getString(R.string.status_formatted, mActivity.getString(R.string.wait_out_bill_ex)));

            tvListTitle.setText(mActivity.getString(R.string.consume_query));
            if (billItem != null) {
                tvOneTip.setText(Html.fromHtml(mActivity.getString(R.string.traffic_cars_num, billItem.vehiclesCount)));
            }
            tvTwoTip.setText("");
        }

        // Dates arrive as strings of epoch milliseconds. If billedDate is not a valid long, for
        // example null or "abc", the bill date falls back to the current time, and a bad
        // loanDueDate then falls back to that bill date, so both fields show today.
        if (billItem != null) {
            long bd = System.currentTimeMillis();
            try {
                bd = Long.parseLong(billItem.billedDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 解析失败时沿用账单日期
            long ld = bd;
            try {
                ld = Long.parseLong(billItem.loanDueDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvBillDate.setVisibility(View.VISIBLE);
            // Both dates go through DateFormats.dotDateFormat; the amount, service charge and
            // penalty are inserted into their format strings as they stand.
            tvBillDate.setText(mActivity.getString(R.string.bill_date_format, DateFormats.dotDateFormat.format(new Date(bd))));
            tvLatestRepaymentDate.setVisibility(View.VISIBLE);
            tvLatestRepaymentDate.setText(mActivity.getString(R.string.latest_repay_date_format, DateFormats.dotDateFormat.format(new Date(ld))));
            tvRepaymentAmount.setVisibility(View.VISIBLE);
            tvRepaymentAmount.setText(mActivity.getString(R.string.repay_amount_formatted_ex, billItem.repaymentAmount));
            tvServerFee.setVisibility(View.VISIBLE);
            tvServerFee.setText(mActivity.getString(R.string.bill_server_fee_format, billItem.serviceCharge));
            tvLateFee.setVisibility(View.VISIBLE);
            tvLateFee.setText(mActivity.getString(R.string.bill_late_fee_format, billItem.penalty));
        }

        // The first load shows a progress dialog; header refreshes do not.
        loadBills(true);
    }

    /**
     * No title resource; the title comes from setTitleText in setupView, and only for statuses 0,
     * 1 and 2.
     */
    @Override protected int getTitleResourceId() {
        return 0;
    }

    @Override protected int getContentViewLayout() {
        return R.layout.activity_bill_detail;
    }

    @Override protected void registerListeners() {
        super.registerListeners();

        // The flag is set right after the request is issued and is read when the callbacks run.
        listView.setOnHeaderRefreshListener(new HeaderRefreshListener() {
            @Override public void onHeaderRefresh() {
                loadBills(false);
                refreshing = true;
            }
        });

        topItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The bill is forwarded only when present; status and card type are always put,
                // even when null.
                Intent intent = new Intent(mActivity, BillSearchCarActivity.class);
                if (billItem != null) {
                    intent.putExtra("billItemInfo", billItem);
                }
                intent.putExtra("billStatus", billStatus);
                intent.putExtra("cardType", cardType);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * billId and loanProjNo are sent only when a bill was passed in; cardType is always sent.
     * Success fills the list, and both error paths stop whichever refresh indicator is active.
     */
    private void loadBills(final boolean isShowDialog) {
        HashMap<String, Object> params = new HashMap<>();
        if (billItem != null) {
            params.put("billId", billItem.id);
        }
        params.put("cardType", cardType);
        if (billItem != null) {
            params.put("loanProjNo", billItem.loanProjNo);
        }

        new CreditCardBillCarsTask(this) {
            @Override protected void onSucceed(List<JzCreditCardCarItem> data) {
                showBills(data);
            }

            protected void showBills(List<JzCreditCardCarItem> items) {
                // Calls the base task's onSucceed with the items before updating the list, so the
                // base class's own success handling still runs.
                super.onSucceed(items);
                if (refreshing) {
                    adapter.clear();
                    listView.stopHeaderRefresh();
                } else {
                    listView.stopFooterRefresh();
                }

                // An empty response adds no rows but still reaches the empty-state check below.
                if (items.size() > 0) {
                    adapter.addItems(items);
                }
                adapter.notifyDataSetChanged();

                // The check uses the adapter's total, so an appended empty response leaves earlier
                // rows and hides the empty-state layout.
                if (adapter.getItemCount() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override protected boolean isShowProgressDialog() {
                return isShowDialog;
            }

            @Override protected void onError(ErrorCode errorCode) {
                super.onError(errorCode);

                // Only for this one error code is the list emptied, which then shows the
                // empty-state layout; other codes leave the existing rows in place.
                if (errorCode != null && "20010049".equals(errorCode.getCode())) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }

                if (adapter.getItemCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                // A refresh just stops the header spinner; any other load also marks the footer as
                // failed.
                if (refreshing) {
                    listView.stopHeaderRefresh();
                } else {
                    listView.showFooterLoadFailed();
                    listView.stopFooterRefresh();
                }
            }

            // This error path has no code to check, so the rows and the empty-state layout are
            // left as they are.
            @Override protected void onError() {
                super.onError();
                if (refreshing) {
                    listView.stopHeaderRefresh();
                } else {
                    listView.showFooterLoadFailed();
                    listView.stopFooterRefresh();
                }
            }
        }.execute(new RequestParams(params));
    }

    /**
     * Fixed alias this page reports to the base class.
     */
    @Override public String getPageAlias() {
        return "pv_bill_plate_list";
    }

}
