/*
 * Lists the consume records for a car within a start and end time taken from the intent. It pages
 * the same way as BillConsumeRecordActivity but sends BillPeriodDetailRequest. setupView shows the
 * masked plate and card numbers plus the amount, then starts the first load, and both pull-down
 * refresh and pull-up loading call loadRecords. The shared pageNo and refreshing fields choose the
 * requested page and whether results replace or extend the adapter, which also sets the empty view
 * and the footer.
 */
package com.solnorix.etc.module.debitcard.bill;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.debitcard.bean.JzCreditCardBillDetailInfo;
import com.solnorix.etc.module.debitcard.bean.JzCreditCardBillDetailItem;
import com.solnorix.etc.module.debitcard.bean.JzCreditCardCarItem;
import com.solnorix.etc.module.debitcard.request.BillPeriodDetailRequest;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.swipemenulistview.FooterRefreshListener;
import com.solnorix.swipemenulistview.HeaderRefreshListener;
import com.solnorix.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 指定出账周期的出账详情
 */
public class BillConsumeRecordPeriodActivity extends BaseActivity {

    private SwipeMenuListView listView;
    private ConsumeRecordAdapter adapter;
    private LinearLayout emptyView;
    private String cardType;
    private JzCreditCardCarItem carItem;
    /**
     * Next page for pull-up loads; it begins at 1 and after each success is one past the page just
     * loaded.
     */
    private long pageNo = 1;
    /**
     * Start and end of the period, sent unchanged; both are null when the intent lacks them.
     */
    private String startTime;
    private String endTime;
    /**
     * True only while a pull-down refresh is in flight. The first load from setupView runs with it
     * false and still requests page 1, because pageNo starts there.
     */
    private boolean refreshing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupView() {
        super.setupView();
        TextView infoOne = (TextView) findViewById(R.id.tv_info_one);
        TextView infoTwo = (TextView) findViewById(R.id.tv_info_two);
        TextView infoThree = (TextView) findViewById(R.id.tv_info_three);
        listView = (SwipeMenuListView) findViewById(R.id.lv_charge_record);
        emptyView = (LinearLayout) findViewById(R.id.lv_no_data);
        emptyView.setVisibility(View.GONE);
        adapter = new ConsumeRecordAdapter(mActivity, new ArrayList<JzCreditCardBillDetailItem>());
        listView.setAdapter(adapter);

        carItem = (JzCreditCardCarItem) getIntent().getSerializableExtra("plateBillInfo");
        cardType = getIntent().getStringExtra("cardType");
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        setTitleText(mActivity.getString(R.string.consume_record));
        if (carItem != null) {
            String plateNo = carItem.carNumber;
            if (TextUtils.isEmpty(plateNo)) {
                plateNo = mActivity.getString(R.string.wait_data);
            } else {
                // Non-empty plate and card numbers are masked through CommonUtils before display;
                // empty ones show wait_data instead.
                plateNo = CommonUtils.maskName(plateNo);
            }
            infoOne.setText(mActivity.getString(R.string.plate_no_format, plateNo));
            String cardNo = carItem.cardNo;
            if (TextUtils.isEmpty(cardNo)) {
                cardNo = mActivity.getString(R.string.wait_data);
            } else {
                cardNo = CommonUtils.maskFirstAndLast4(cardNo);
            }
            infoTwo.setText(mActivity.getString(R.string.etc_card_no, cardNo));
            infoThree.setText(mActivity.getString(R.string.consume_amount_formatted, carItem.amount));
        }
        // Shows a progress dialog; on success pageNo moves to 2.
        loadRecords(true);
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        listView.setOnHeaderRefreshListener(new HeaderRefreshListener() {
            @Override
            public void onHeaderRefresh() {
                // The refresh requests page 1; the page is reset only once it succeeds.
                refreshing = true;
                loadRecords(true);
            }
        });
        listView.setOnFooterRefreshListener(new FooterRefreshListener() {
            @Override
            public void onFooterRefresh() {
                // Footer loads request pageNo and append to the current rows.
                refreshing = false;
                loadRecords(false);
            }
        });
    }

    private void loadRecords(boolean isShowProgress) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Unlike BillConsumeRecordActivity, no billId is sent; the time range goes as startTimeStr
        // and endTimeStr.
        if (carItem != null) {
            params.put("carNo", carItem.carNumber);
            params.put("loanProjNo", carItem.loanProjNo);
        }
        params.put("startTimeStr", startTime);
        params.put("endTimeStr", endTime);
        params.put("cardType", cardType);
        // Example: with pageNo 3 after two loads, a pull-up sends 3 and leaves 4, while a refresh
        // sends 1 and leaves 2.
        params.put("pageNo", refreshing ? 1 : pageNo);
        params.put("pageSize", 20);
        new BillPeriodDetailRequest(this) {
            @Override
            protected void onSucceed(JzCreditCardBillDetailInfo result) {
                handleBillDetail(result);
            }

            protected void handleBillDetail(JzCreditCardBillDetailInfo detailInfo) {
                super.onSucceed(detailInfo);
                // A refresh loaded page 1. The page advances on every success, including an empty page.
                if (refreshing) {
                    pageNo = 1;
                }
                pageNo++;
                List<JzCreditCardBillDetailItem> items = new ArrayList<>();
                if (detailInfo != null && detailInfo.datas != null && detailInfo.datas.size() > 0) {
                    items.addAll(detailInfo.datas);
                }
                if (refreshing) {
                    // A refresh replaces the rows and re-enables a footer that an earlier empty
                    // page may have disabled.
                    adapter.clear();
                    listView.stopHeaderRefresh();
                    listView.setRefreshFooterEnable(true);
                } else {
                    listView.stopFooterRefresh();
                }
                if (items.size() > 0) {
                    adapter.addItems(items);
                } else {
                    // An empty page with rows already shown ends pull-up loading; with no rows the
                    // empty view shows below and the footer is left as it was.
                    if (adapter.getItemCount() > 0) {
                        listView.setRefreshFooterEnable(false);
                    }
                }
                adapter.notifyDataSetChanged();

                if (adapter.getItemCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected boolean isShowProgressDialog() {
                // Pull-up loads pass false, so no dialog appears over the list.
                return isShowProgress;
            }

            @Override
            protected void onError(ErrorCode error) {
                super.onError(error);
                // Only this error code empties the list before the empty-view check.
                if (error != null && "20010049".equals(error.getCode())) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
                // On any other error, rows from earlier loads stay and pageNo is unchanged, so a
                // retry asks for the same page.
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (refreshing) {
                    listView.stopHeaderRefresh();
                } else {
                    listView.onFooterRefreshFailed();
                    listView.stopFooterRefresh();
                }
            }

            @Override
            protected void onError() {
                super.onError();
                if (refreshing) {
                    listView.stopHeaderRefresh();
                } else {
                    listView.onFooterRefreshFailed();
                    listView.stopFooterRefresh();
                }
            }
        }.execute(new RequestParams(params));
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_bill_period_consume_record;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.consume_record;
    }

    @Override
    public String getPageAlias() {
        return "pv_bill_consume_record_period";
    }
}
