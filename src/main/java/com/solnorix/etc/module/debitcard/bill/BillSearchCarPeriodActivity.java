/*
 * Pages through the vehicle bills for a date range, optionally filtered by one plate. cardType,
 * startTime and endTime come from the intent and go to the PlateBillAdapter. Each
 * CreditCardPeriodBillTask request sends them with pageNo, a page size of 20, and carNo when a
 * plate is chosen. A header refresh or a new plate choice sets refreshing, so page 1 is requested
 * and its response replaces the rows. A footer pull clears refreshing, so the next page is
 * requested and appended. pageNo moves on after every success, and load-more is switched off when
 * a page comes back empty while rows are already shown.
 */
package com.solnorix.etc.module.debitcard.bill;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.debitcard.bean.JzCreditCardCarItem;
import com.solnorix.etc.module.debitcard.bean.JzPlateBillByByPeriod;
import com.solnorix.etc.module.debitcard.request.CreditCardPeriodBillTask;
import com.solnorix.etc.widget.ChoosePlateNumberActivity;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.swipemenulistview.FooterRefreshListener;
import com.solnorix.swipemenulistview.HeaderRefreshListener;
import com.solnorix.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索车辆，展示时间段账单
 */
public class BillSearchCarPeriodActivity extends BaseActivity {

    private String cardType;

    /**
     * Next page to request when appending. The first load sends 1 and a success leaves 2; a footer
     * pull sends 2 and leaves 3; a successful refresh sends 1 and resets this to 2.
     */
    private long pageNo = 1;

    /**
     * Period bounds from the intent, passed unchanged to the adapter and to every request as
     * startTimeStr.
     */
    private String startTime;
    /**
     * Sent unchanged as endTimeStr.
     */
    private String endTime;

    /**
     * Plate filter; an empty string means no filter, and carNo is then left out.
     */
    private String plateNumber;

    private LinearLayout noDataLayout;

    /**
     * 车辆账单流水列表
     */
    private SwipeMenuListView listView;

    private PlateBillAdapter adapter;

    private TextView searchView;
    private TextView amountView;

    /**
     * True requests page 1 and replaces the rows; false requests pageNo and appends. It starts
     * false, but the first load still asks for page 1 because pageNo starts at 1.
     */
    private boolean refreshing;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override protected void setupView() {
        super.setupView();

        listView = findViewById(R.id.lv_charge_record);

        noDataLayout = findViewById(R.id.lv_no_data);

        searchView = findViewById(R.id.tv_search);
        amountView = findViewById(R.id.tv_list_title);

        noDataLayout.setVisibility(View.GONE);

        this.cardType = getIntent().getStringExtra("cardType");
        this.startTime = getIntent().getStringExtra("startTime");
        this.endTime = getIntent().getStringExtra("endTime");

        adapter = new PlateBillAdapter(mActivity, new ArrayList<JzCreditCardCarItem>());
        // The adapter is given the same period that the requests use.
        adapter.setPeriod(startTime, endTime, true);
        adapter.setCardType(this.cardType);

        listView.setAdapter(adapter);

        plateNumber = "";
        // Runs before the listeners are registered, with an empty plate and a progress dialog.
        loadPeriodBills(true);

        amountView.setText(mActivity.getString(R.string.search_car_amount, "0"));
    }

    @Override protected int getContentViewLayout() {
        return R.layout.activity_bill_period_search_by_plate;
    }

    @Override protected int getTitleResourceId() {
        return R.string.select_plate_number;
    }

    @Override protected void registerListeners() {
        super.registerListeners();

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                choosePlateNumber(plateNumber);
            }
        });

        listView.setOnHeaderRefreshListener(new HeaderRefreshListener() {
            @Override public void onHeaderRefresh() {
                // Re-enables load-more, which an earlier empty page may have switched off, and
                // requests page 1; the page is reset only once it succeeds.
                listView.setRefreshFooterEnable(true);
                amountView.setText(mActivity.getString(R.string.search_car_amount, "0"));
                refreshing = true;
                loadPeriodBills(true);
            }
        });

        // The footer pull is the only place that sets refreshing back to false, so loads after it
        // append until the next refresh or plate choice.
        listView.setOnFooterRefreshListener(new FooterRefreshListener() {
            @Override public void onFooterRefresh() {
                refreshing = false;
                loadPeriodBills(false);
            }
        });
    }

    private void loadPeriodBills(final boolean isShowDialog) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cardType", cardType);
        // For example, after two successful footer pulls pageNo is 4, so a refresh sends 1 while a
        // further footer pull sends 4.
        params.put("pageNo", refreshing ? 1 : pageNo);
        params.put("pageSize", 20);
        if (!TextUtils.isEmpty(plateNumber)) {
            params.put("carNo", plateNumber);
        }
        params.put("startTimeStr", startTime);
        params.put("endTimeStr", endTime);

        new CreditCardPeriodBillTask(this) {
            @Override protected void onSucceed(JzPlateBillByByPeriod data) {
                showPeriodBills(data);
            }

            protected void showPeriodBills(JzPlateBillByByPeriod items) {
                super.onSucceed(items);
                if (items != null) {
                    // The count label takes the response's tc value directly, not the number of
                    // rows on this page; a null response leaves the label unchanged.
                    amountView.setText(mActivity.getString(R.string.search_car_amount, items.tc));
                }
                // A refresh loaded page 1. Advances before the rows are checked, so an empty page
                // still moves the counter on.
                if (refreshing) {
                    pageNo = 1;
                }
                pageNo++;
                // A null response or a null or empty datas list is treated as an empty page.
                List<JzCreditCardCarItem> itemList = new ArrayList<>();
                if (items != null) {
                    if (items.datas != null && items.datas.size() > 0) {
                        itemList.addAll(items.datas);
                    }
                }
                if (refreshing) {
                    adapter.clear();
                    listView.stopHeaderRefresh();
                    // A successful refresh turns load-more back on, undoing any earlier
                    // switch-off.
                    listView.setRefreshFooterEnable(true);
                } else {
                    listView.stopFooterRefresh();
                }

                // If the adapter is still empty after an empty page, load-more stays enabled and
                // only the empty-state layout appears.
                if (itemList.size() > 0) {
                    adapter.addItems(itemList);
                } else {
                    // 没有更多数据时关闭上拉加载
                    if (adapter.getItemCount() > 0) {
                        listView.setRefreshFooterEnable(false);
                    }
                }
                adapter.notifyDataSetChanged();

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

                // For this one error code the list is emptied; other codes keep the rows already
                // loaded.
                if (errorCode != null && "20010049".equals(errorCode.getCode())) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }

                if (adapter.getItemCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                // A failed load does not advance pageNo, so the next footer pull asks for the same
                // page again.
                if (refreshing) {
                    listView.stopHeaderRefresh();
                } else {
                    listView.showFooterLoadFailed();
                    listView.stopFooterRefresh();
                }
            }

            // This error path has no code to check, so only the refresh indicators change.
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
     * Same picker launch as the plate search screen: prefilled plate, maximum length 8, request
     * code 166.
     */
    private void choosePlateNumber(String plateNumber) {
        Intent intent = new Intent(this, ChoosePlateNumberActivity.class);
        intent.putExtra("plate_number_extra", plateNumber);
        intent.putExtra("max_length", 8);
        startActivityForResult(intent, 166);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new plate starts over: pageNo goes back to 1, the count is zeroed, and the refresh
        // replaces the rows.
        if (requestCode == 166 && resultCode == RESULT_OK && data != null) {
            pageNo = 1;
            plateNumber = data.getStringExtra("plate_number_extra");
            searchView.setText(plateNumber);
            amountView.setText(mActivity.getString(R.string.search_car_amount, "0"));
            refreshing = true;
            loadPeriodBills(true);
        } else {
            // A cancelled or unmatched result drops an active plate filter and reloads page 1 of
            // the whole period; with no filter set nothing is requested.
            if (!TextUtils.isEmpty(plateNumber)) {
                pageNo = 1;
                plateNumber = "";
                searchView.setText("");
                amountView.setText(mActivity.getString(R.string.search_car_amount, "0"));
                refreshing = true;
                loadPeriodBills(true);
            }
        }
    }

    /**
     * Fixed alias this page reports to the base class.
     */
    @Override public String getPageAlias() {
        return "pv_bill_search_period";
    }

}
