/*
 * Shows a paged list of charge records for the current card, fetched from "/mobile/query-deposits"
 * with a cursor (preId) that holds the id of the last record received. setupView builds the
 * adapter and makes the first load. A header pull, or a UI message with what == 2, resets the
 * cursor to 0 and reloads from the top, while a footer pull fetches the page after the cursor. The
 * refreshing flag tells the response handler whether to clear the list and which refresh indicator
 * to stop. A session notification closes the page.
 */
package com.solnorix.etc.module.charge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.SessionManager;
import com.solnorix.etc.model.entities.ChargeRecord;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.widget.IonMessage;
import com.solnorix.etc.widget.UIMessageCenter;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.swipemenulistview.FooterRefreshListener;
import com.solnorix.swipemenulistview.HeaderRefreshListener;
import com.solnorix.swipemenulistview.SwipeMenuListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChargeRecordActivity extends BaseActivity implements IonMessage {

    private ChargeRecordAdapter adapter;
    private SwipeMenuListView listView;
    private String cardNo;
    private boolean refreshing;
    /**
     * Paging cursor sent as "preId": 0 asks for the first page, otherwise it is the id of the last
     * record shown.
     */
    private long preId = 0;
    /**
     * Cursor held before a reload from the top, restored if that reload fails.
     */
    private long lastPreId = 0;
    private int pageSize = 10;
    /**
     * -1 means no status filter; any other value is sent as "status".
     */
    private int status = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The status travels in the "charge_status" extra, which readStatusFromIntent reads back.
     */
    public static void start(Activity activity, int status) {
        Intent intent = new Intent(activity, ChargeRecordActivity.class);
        intent.putExtra("charge_status", status);
        activity.startActivity(intent);
    }


    @Override
    protected void setupView() {
        super.setupView();
        readStatusFromIntent();
        listView = (SwipeMenuListView) findViewById(R.id.lv_charge_record);

        findViewById(R.id.tv_go_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount "800" is set on the order and order creation starts only when
                // BindCardStore allows a recharge.
                if (BindCardStore.canRecharge()) {
                    BindCardStore.getOrderInfo().amount = "800";
                    EtcHelper.startCreateOrder(mActivity);
                }
            }
        });
        // Defaults to true when the extra is absent, which makes adapter items selectable.
        boolean backFromHomeOrder = getIntent().getBooleanExtra("back_home_order", true);
        adapter = new ChargeRecordAdapter(mActivity, new ArrayList<>());
        adapter.setActivity(mActivity);
        adapter.setSelectable(backFromHomeOrder);
        listView.setAdapter(adapter);
        // The card number is read once here, and every later load reuses it.
        cardNo = BindCardStore.getCurrentCard().cardNo;
        // The first load shows a progress dialog; refreshing is still false, so its result is
        // handled like a footer page.
        loadRecords(true);

        // Registration lets onMessage trigger reloads; onDestroy removes it.
        UIMessageCenter.getInstance().registerFun(this);
    }

    private void readStatusFromIntent() {
        Intent intent = getIntent();
        if (intent == null) return;
        if (intent.hasExtra("charge_status")) {
            status = intent.getIntExtra("charge_status", -1);
        }
    }

    /**
     * pageCount and preId are always sent, cardNo only when a card is bound, and status only when
     * filtered.
     */
    private void loadRecords(final boolean showProgress) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pageCount", pageSize);
        if (BindCardStore.hasBindCard()) {
            params.put("cardNo", cardNo);
        }
        params.put("preId", preId);
        if (status != -1) {
            params.put("status", status);
        }
        new HttpTask(mActivity) {
            @Override
            protected void onSucceed(Object object) {
                handleRecords((List<ChargeRecord>) object);
            }

            @Override
            protected boolean isShowProgressDialog() {
                return showProgress;
            }

            @Override
            public Type getResultType() {
                return new TypeToken<List<ChargeRecord>>() {
                }.getType();
            }

            // A top reload clears the adapter before appending, while footer pages append to what
            // is shown.
            protected void handleRecords(List<ChargeRecord> records) {
                super.onSucceed(records);
                // A null result becomes an empty list so the steps below need no null checks.
                if (records == null) records = new ArrayList<ChargeRecord>();
                if (refreshing) {
                    adapter.clear();
                    listView.stopHeaderRefresh();
                } else {
                    listView.stopFooterRefresh();
                }
                // The empty panel appears only for an empty first page; an empty later page keeps
                // the list visible.
                if (preId == 0 && records.isEmpty()) {
                    ChargeRecordActivity.this.findViewById(R.id.fl_no_data).setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    ChargeRecordActivity.this.findViewById(R.id.fl_no_data).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                adapter.addItems(records);
                adapter.notifyDataSetChanged();
                // An empty page leaves the cursor unchanged, so the next footer pull sends the
                // same preId.
                if (records.size() > 0) {
                    preId = records.get(records.size() - 1).getId();
                }
            }

            @Override
            protected void onError(ErrorCode errorCode) {
                super.onError(errorCode);
                // A failed top reload restores the saved cursor so footer pulls continue from the
                // old position; the shown list is not cleared.
                if (refreshing) {
                    preId = lastPreId;
                    listView.stopHeaderRefresh();
                } else {
                    listView.resetFooterState();
                    listView.stopFooterRefresh();
                }
            }

            @Override
            public String getRemoteServiceAPIUrl() {
                return "/mobile/query-deposits";
            }

            @Override
            public boolean isSecuredAction() {
                return true;
            }
        }.execute(new RequestParams(params));
    }

    @Override
    protected void init() {
        super.init();
        // Any session notification, for example from ChargeSucceedActivity exiting, finishes this
        // page.
        SessionManager.getInstance().addListener(new SessionManager.SessionListener() {
            @Override
            public void onNotify() {
                finish();
            }
        });
    }

    @Override
    protected void barLeftClick() {
        finishPage();
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        listView.setOnHeaderRefreshListener(new HeaderRefreshListener() {
            @Override
            public void onHeaderRefresh() {
                // The cursor is saved first so onError can restore it if this reload fails.
                lastPreId = preId;
                preId = 0;
                loadRecords(false);
                // The flag is set after the request starts; the handler reads it only when the
                // response arrives.
                refreshing = true;
            }
        });
        listView.setOnFooterRefreshListener(new FooterRefreshListener() {
            @Override
            public void onFooterRefresh() {
                loadRecords(false);
                refreshing = false;
            }
        });
    }

    private void finishPage() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finishPage();
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.charge_etc_record;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_charge_record;
    }

    @Override
    public String getPageAlias() {
        return "recharge_order";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIMessageCenter.getInstance().removeFun(this);
    }

    @Override
    public void onMessage(Message msg) {
        // Message 2 triggers the same reload from the top as a header pull.
        if (msg.what == 2) {
            lastPreId = preId;
            preId = 0;
            loadRecords(false);
            refreshing = true;
        }
    }
}
