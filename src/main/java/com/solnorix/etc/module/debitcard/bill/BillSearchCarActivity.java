/*
 * Lists the vehicles on one bill, optionally narrowed to a single plate. setupView reads the bill
 * and card type from the intent and loads every vehicle. Tapping the search field opens
 * ChoosePlateNumberActivity, and its result sets plateNumber, which loadCars sends as carNo. Every
 * reload after setup sets refreshing first, so its response replaces the rows. The count label is
 * reset to zero before each load and updated from the size of a non-empty response. Leaving the
 * picker without a result while a plate is set clears the filter and reloads all vehicles.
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
import com.solnorix.etc.module.debitcard.bean.JzBillItem;
import com.solnorix.etc.module.debitcard.bean.JzCreditCardCarItem;
import com.solnorix.etc.module.debitcard.request.CreditCardBillCarsTask;
import com.solnorix.etc.widget.ChoosePlateNumberActivity;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.swipemenulistview.HeaderRefreshListener;
import com.solnorix.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillSearchCarActivity extends BaseActivity {

    private String cardType;

    /**
     * 账单相关信息
     */
    private JzBillItem billItem;

    /**
     * Current plate filter; an empty string means no filter, and loadCars then leaves out carNo.
     */
    private String plateNumber;

    private LinearLayout noDataLayout;

    /**
     * 车辆账单流水列表
     */
    private SwipeMenuListView listView;

    private PlateBillAdapter adapter;

    /**
     * Shows the chosen plate and opens the plate picker on tap.
     */
    private TextView searchView;
    /**
     * Count label for the vehicles returned by the latest load.
     */
    private TextView amountView;

    /**
     * False only for the first load from setupView, which appends into the empty adapter; header
     * refresh and picker results set it before reloading, so those responses replace the rows.
     */
    private boolean refreshing;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override protected void setupView() {
        super.setupView();

        this.billItem = (JzBillItem) getIntent().getSerializableExtra("billItemInfo");
        this.cardType = getIntent().getStringExtra("cardType");

        listView = findViewById(R.id.lv_charge_record);

        noDataLayout = findViewById(R.id.lv_no_data);

        searchView = findViewById(R.id.tv_search);
        amountView = findViewById(R.id.tv_list_title);

        noDataLayout.setVisibility(View.GONE);

        adapter = new PlateBillAdapter(mActivity, new ArrayList<JzCreditCardCarItem>());
        adapter.setCardType(this.cardType);
        listView.setAdapter(adapter);

        // Set before the first request so that request carries no carNo.
        plateNumber = "";
        loadCars(true);
        // Set after the request is issued; a non-empty success response then overwrites it with
        // the real count.
        amountView.setText(mActivity.getString(R.string.search_car_amount, "0"));
    }

    @Override protected int getContentViewLayout() {
        return R.layout.activity_bill_search_by_plate;
    }

    @Override protected int getTitleResourceId() {
        return R.string.select_plate_number;
    }

    @Override protected void registerListeners() {
        super.registerListeners();

        listView.setOnHeaderRefreshListener(new HeaderRefreshListener() {
            @Override public void onHeaderRefresh() {
                // Unlike the bill list screen, this refresh shows the progress dialog and zeroes
                // the count before loading.
                amountView.setText(mActivity.getString(R.string.search_car_amount, "0"));
                refreshing = true;
                loadCars(true);
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                choosePlateNumber(plateNumber);
            }
        });
    }

    /**
     * Same parameters as the bill list screen, plus carNo when a plate is chosen.
     */
    private void loadCars(final boolean isShowDialog) {
        HashMap<String, Object> params = new HashMap<>();
        if (billItem != null) {
            params.put("billId", billItem.id);
        }
        if (!TextUtils.isEmpty(plateNumber)) {
            params.put("carNo", plateNumber);
        }
        params.put("cardType", cardType);
        if (billItem != null) {
            params.put("loanProjNo", billItem.loanProjNo);
        }

        new CreditCardBillCarsTask(this) {
            @Override protected void onSucceed(List<JzCreditCardCarItem> data) {
                showCars(data);
            }

            protected void showCars(List<JzCreditCardCarItem> items) {
                super.onSucceed(items);
                if (refreshing) {
                    adapter.clear();
                    listView.stopHeaderRefresh();
                } else {
                    listView.stopFooterRefresh();
                }

                if (items.size() > 0) {
                    // The label shows the size of this response, for example "3" for three
                    // vehicles; an empty response leaves the "0" set before the reload.
                    amountView.setText(mActivity.getString(R.string.search_car_amount, String.valueOf(items.size())));
                    adapter.addItems(items);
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
                super.onError();

                // For this one error code the list is emptied; for other codes existing rows stay
                // and the empty-state layout appears only when the adapter is already empty.
                if (errorCode != null && "20010049".equals(errorCode.getCode())) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
                if (adapter.getItemCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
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
     * Opens the picker prefilled with the current plate and a maximum length of 8;
     * onActivityResult matches request code 166.
     */
    private void choosePlateNumber(String plateNumber) {
        Intent intent = new Intent(this, ChoosePlateNumberActivity.class);
        intent.putExtra("plate_number_extra", plateNumber);
        intent.putExtra("max_length", 8);
        startActivityForResult(intent, 166);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed pick replaces the filter and reloads from scratch; the picker's extra is
        // stored as it stands, and an empty or null plate then sends no carNo.
        if (requestCode == 166 && resultCode == RESULT_OK && data != null) {
            plateNumber = data.getStringExtra("plate_number_extra");
            searchView.setText(plateNumber);
            amountView.setText(mActivity.getString(R.string.search_car_amount, "0"));
            refreshing = true;
            loadCars(true);
        } else {
            if (!TextUtils.isEmpty(plateNumber)) {
                plateNumber = "";
                searchView.setText("");
                amountView.setText(mActivity.getString(R.string.search_car_amount, "0"));
                refreshing = true;
                loadCars(true);
            }
        }
    }

    /**
     * Fixed alias this page reports to the base class.
     */
    @Override public String getPageAlias() {
        return "pv_bill_search";
    }

}
