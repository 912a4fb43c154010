/*
 * Shows a paged list of per-vehicle bill items for one card type over a user-chosen date range, 20
 * items per request. setupView fills both date views with defaults and makes the first load.
 * Header pulls, footer pulls and changed dates all go through loadBills, which reads the range
 * back from the date views' text. The listeners and the task callbacks share pageNo, refreshing,
 * startTime and endTime: refreshing decides whether a response replaces the list or is appended,
 * and pageNo moves only on success.
 */
package com.solnorix.etc.module.debitcard.bill;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.etc.constanct.DateFormats;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.TaskParams;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.debitcard.bean.JzCreditCardCarItem;
import com.solnorix.etc.module.debitcard.bean.JzPlateBillByByPeriod;
import com.solnorix.etc.module.debitcard.request.CreditCardPeriodBillTask;
import com.solnorix.etc.module.debitcard.utiltool.DatePickerHelper;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.swipemenulistview.FooterRefreshListener;
import com.solnorix.swipemenulistview.HeaderRefreshListener;
import com.solnorix.swipemenulistview.SwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BillDetailByDateActivity extends BaseActivity {

    private SwipeMenuListView listView;
    private PlateBillAdapter adapter;
    private TextView startTimeView;
    private TextView endTimeView;
    /**
     * Epoch millis of the start and end dates as last parsed by loadBills. The date pickers
     * compare against them to decide whether to reload, and the card-number row passes them on.
     */
    private long startTime;
    private long endTime;
    private String cardType;

    private TextView carNumView;

    /**
     * Next page to request on a footer load. It starts at 1, and each successful response leaves
     * it one past the page just shown.
     */
    private long pageNo = 1;
    private LinearLayout noDataLayout;

    /**
     * True when the pending request should replace the list (header pull or changed date) rather
     * than append to it. It also makes the request ask for page 1 whatever pageNo holds.
     */
    private boolean refreshing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupView() {
        super.setupView();
        cardType = getIntent().getStringExtra("cardType");

        carNumView = (TextView) findViewById(R.id.tv_car_num);
        listView = (SwipeMenuListView) findViewById(R.id.lv_charge_record);
        noDataLayout = (LinearLayout) findViewById(R.id.lv_no_data);
        noDataLayout.setVisibility(View.GONE);

        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView =(TextView) findViewById(R.id.tv_end_time);
        startTimeView.setText(getDefaultStartDate());
        endTimeView.setText(getDefaultEndDate());

        // The adapter starts empty. The first load below runs with refreshing still false, so its
        // response takes the append path and completes the footer indicator, and pageNo goes from
        // 1 to 2.
        adapter = new PlateBillAdapter(this.mActivity, new ArrayList<JzCreditCardCarItem>());
        adapter.setPeriod(getDefaultStartDate(), getDefaultEndDate(), true);
        adapter.setCardType(cardType);
        listView.setAdapter(adapter);
        carNumView.setText(this.mActivity.getString(R.string.search_car_amount, "0"));

        loadBills(true);

    }

    /**
     * Start of the default range: one month and one day before today, formatted yyyy-MM-dd so
     * loadBills can parse it back with the same pattern. Run on the 31st of a month whose previous
     * month has 30 days, Calendar pins the month step to the 30th and the day step gives the 29th.
     */
    public String getDefaultStartDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        calendar.add(Calendar.MONTH, -1);
        calendar.add(Calendar.DATE, -1);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    /**
     * End of the default range: yesterday, in the same yyyy-MM-dd form.
     */
    public String getDefaultEndDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        calendar.add(Calendar.DATE, -1);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(calendar.getTime());
    }


    @Override
    protected void registerListeners() {
        super.registerListeners();

        listView.setOnHeaderRefreshListener(new HeaderRefreshListener() {
            @Override
            public void onHeaderRefresh() {
                // The refresh requests page 1; the page is reset only once it succeeds.
                refreshing = true;
                loadBills(true);
            }
        });
        listView.setOnFooterRefreshListener(new FooterRefreshListener() {
            @Override
            public void onFooterRefresh() {
                // Appends the next page. With refreshing false the request sends the current
                // pageNo, and no progress dialog is shown.
                refreshing = false;
                loadBills(false);
            }
        });

        // Only cq-credit shows the card-number row. zj-credit and qt-credit hide it, and any other
        // card type leaves the layout's own visibility.
        if ("cq-credit".equals(cardType)) {

            findViewById(R.id.ll_card_num).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_card_num).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, BillSearchCarPeriodActivity.class);
                    intent.putExtra("cardType", cardType);

                    // These are the values set by the latest loadBills call, which assigns them
                    // before its range check.
                    String startTimeStr = DateFormats.dateFormat.get().format(new Date(startTime));
                    String endTimeStr = DateFormats.dateFormat.get().format(new Date(endTime));
                    intent.putExtra("startTime", startTimeStr);
                    intent.putExtra("endTime", endTimeStr);
                    mActivity.startActivity(intent);
                }
            });
        } else if ("zj-credit".equals(cardType) || "qt-credit".equals(cardType)) {
            findViewById(R.id.ll_card_num).setVisibility(View.GONE);
        }
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is handed the view. The callback then reads that view's text back, so
                // a reload happens only when the text now parses to a different time than the
                // stored startTime.
                DatePickerHelper helper = new DatePickerHelper(BillDetailByDateActivity.this, startTimeView);
                helper.setCallback(new Runnable() {
                    @Override
                    public void run() {
                        EtcHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (startTime != parseDate(startTimeView.getText().toString(),
                                        "yyyy-MM-dd").getTime()) {
                                    // A changed date restarts paging. The footer is re-enabled in
                                    // case an earlier empty page turned it off, and the refresh
                                    // path clears the list once the response arrives.
                                    listView.setRefreshFooterEnable(true);
                                    pageNo = 1;
                                    refreshing = true;
                                    loadBills(true);
                                }
                            }
                        });
                    }
                });
                // The picker opens on the date currently shown. If that text fails to parse,
                // parseDate supplies the current time.
                helper.showMaxDatePicker(parseDate(startTimeView.getText().toString(),
                        "yyyy-MM-dd"));
            }
        });

        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerHelper helper = new DatePickerHelper(BillDetailByDateActivity.this, endTimeView);
                helper.setCallback(new Runnable() {
                    @Override
                    public void run() {
                        EtcHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Same flow as the start picker, compared against endTime.
                                if (endTime != parseDate(endTimeView.getText().toString(),
                                        "yyyy-MM-dd").getTime()) {
                                    listView.setRefreshFooterEnable(true);
                                    pageNo = 1;
                                    refreshing = true;
                                    loadBills(true);
                                }
                            }
                        });
                    }
                });
                helper.showMaxDatePicker(parseDate(endTimeView.getText().toString(),
                        "yyyy-MM-dd"));
            }
        });
    }

    /**
     * Builds a new SimpleDateFormat on each call. On any failure it prints the trace and returns
     * the current date and time instead of null, so callers can call getTime() without a check.
     */
    public Date parseDate(String date, String pattern) {

        try {
            SimpleDateFormat simpdateFormat  = new SimpleDateFormat(pattern, Locale.getDefault());
            return simpdateFormat.parse(date);
        } catch (Exception e) {
            e.printStackTrace();

            return new Date();
        }
    }


    /**
     * Reads the range from the two date views, rejects an inverted range with a toast, then
     * requests one page. showProgress only controls the task's progress dialog. startTime and
     * endTime are stored before the check, so they change even when no request is sent.
     */
    private void loadBills(final boolean showProgress) {
        startTime = parseDate(startTimeView.getText().toString(),
                "yyyy-MM-dd").getTime();
        endTime = parseDate(endTimeView.getText().toString(),
                "yyyy-MM-dd").getTime();

        // Equal dates pass, so a single-day range is allowed.
        if (endTime < startTime) {
            Toast.makeText(mActivity, getString(R.string.start_more_than_end), Toast.LENGTH_LONG).show();

            return;
        }


        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("cardType", cardType);
        // A refresh always asks for page 1. Otherwise the request sends pageNo, which the last
        // success left one past the page shown.
        body.put("pageNo", refreshing ? 1 : pageNo);
        body.put("pageSize", 20);


        // The server and the adapter get the range reformatted through DateFormats.dateFormat, not
        // the raw view text. The adapter is updated before any response arrives.
        String startTimeStr = DateFormats.dateFormat.get().format(new Date(startTime));
        String endTimeStr = DateFormats.dateFormat.get().format(new Date(endTime));
        adapter.setPeriod(startTimeStr, endTimeStr, true);

        body.put("startTimeStr", startTimeStr);
        body.put("endTimeStr", endTimeStr);


        new CreditCardPeriodBillTask(this) {
            protected void onSucceed(JzPlateBillByByPeriod result) {
                handleBillResult(result);
            }


            protected void handleBillResult(JzPlateBillByByPeriod summary) {
                // The task's own success handling runs first. A null summary leaves the count
                // unchanged and is treated as an empty page.
                super.onSucceed(summary);

                if (summary != null) {
                    carNumView.setText(mActivity.getString(R.string.search_car_amount, summary.tc));
                }

                // A refresh loaded page 1. Advanced even when the page comes back empty.
                if (refreshing) {
                    pageNo = 1;
                }
                pageNo++;

                List<JzCreditCardCarItem> allItems = new ArrayList<JzCreditCardCarItem>();

                if (summary != null && summary.datas != null) {
                    if (summary.datas.size() > 0) {

                        allItems.addAll(summary.datas);
                    }
                }

                // On a refresh the old rows are cleared only now, after the response, so they stay
                // visible while the request is in flight.
                if (refreshing) {
                    adapter.clear();
                    listView.onHeaderRefreshComplete();
                    listView.setRefreshFooterEnable(true);
                } else {
                    listView.onFooterRefreshComplete();
                }

                // An empty page with rows already listed marks the end of the data, so footer
                // loading is turned off. When the list is empty too, the footer stays enabled and
                // the empty-state layout shows.
                if (allItems.size() > 0) {
                    adapter.addItems(allItems);
                } else if (adapter.getItemCount() > 0) {
                    listView.setRefreshFooterEnable(false);
                }

                adapter.notifyDataSetChanged();

                if (adapter.getItemCount() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }

            }

            // True for the first load, header pulls and date changes, false for footer loads.
            protected boolean isShowProgressDialog() {
                return showProgress;
            }

            // pageNo is left unchanged here, so a failed footer load retries the same page. Code
            // 20010049 empties the list, and the empty-state layout appears whenever no rows
            // remain.
            protected void onError(ErrorCode ec) {
                super.onError(ec);
                if (ec != null && "20010049".equals(ec.getCode())) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();

                }
                if (adapter.getItemCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                if (refreshing) {
                    listView.onHeaderRefreshComplete();
                } else {
                    listView.onFooterRefreshFailed();
                    listView.onFooterRefreshComplete();
                }
            }


            // Error without a code: only the pull indicators are settled, and the list and pageNo
            // stay as they were.
            protected void onError() {
                super.onError();

                if (refreshing) {
                    listView.onHeaderRefreshComplete();
                } else {
                    listView.onFooterRefreshFailed();
                    listView.onFooterRefreshComplete();
                }
            }
        }.execute(new TaskParams(body));

    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_bill_detail_by_date;
    }

    @Override
    public String getPageAlias() {
        return "pv_bill_detail_date";
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.bill_detail;
    }
}
