/*
 * Shows the user's invoice applications in a list and reloads them whenever InvoiceRefreshCache
 * fires. onCreate registers the refresh listener and makes the first load. onDestroy removes the
 * listener, so the singleton cache no longer calls into a destroyed screen. Each load sends the
 * ticket id; on success it swaps the adapter contents and switches between the list and the empty
 * view.
 */
package com.solnorix.etc.module.xingyun;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.xingyun.api.InvoiceApplyListTask;
import com.solnorix.etc.module.xingyun.beans.InvoiceApplyItem;
import com.solnorix.etc.module.xingyun.events.InvoiceRefreshCache;
import com.solnorix.etc.module.xingyun.widget.InvoiceHistoryAdapter;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.callback.SimpleCallback;
import com.solnorix.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 开票记录：用户的发票申请列表，行内可查看详情、支付邮费、发送邮箱、取消申请等。
 */
public class InvoiceHistoryActivity extends BaseActivity {

    private ListView historyListView;
    private View emptyView;
    private InvoiceHistoryAdapter historyAdapter;
    /** Row actions publish InvoiceRefreshCache; the list is loaded again each time. */
    private final SimpleCallback refreshListener = new SimpleCallback() {
        @Override
        public void onResult(Object result) {
            loadHistory();
        }
    };

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_invoice_history;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_invoice_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InvoiceRefreshCache.getInstance().addCallback(refreshListener);
        loadHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InvoiceRefreshCache.getInstance().removeCallback(refreshListener);
    }

    @Override
    protected void setupView() {
        super.setupView();
        historyListView = (ListView) findViewById(R.id.lv_invoice_history);
        emptyView = findViewById(R.id.ll_empty);
        historyAdapter = new InvoiceHistoryAdapter(this, new ArrayList<InvoiceApplyItem>());
        historyListView.setAdapter(historyAdapter);
    }

    /**
     * Each call starts its own request, and every successful reply replaces the list, so with
     * overlapping refreshes the reply that arrives last is shown.
     */
    private void loadHistory() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ticketId", TicketIdStore.getTicketId(this));
        new InvoiceApplyListTask(this) {
            @Override
            protected void onSucceed(ArrayList<InvoiceApplyItem> items) {
                super.onSucceed(items);
                // super.onSucceed runs first, so base handling happens even here; a finishing
                // activity then skips every view update.
                if (isFinishing()) {
                    return;
                }
                // Null and empty lists both count as empty: the adapter gets a fresh empty list,
                // the list view hides and the empty view shows.
                boolean empty = CollectionUtils.isEmpty(items);
                historyAdapter.setItems(empty ? new ArrayList<InvoiceApplyItem>() : items);
                historyListView.setVisibility(empty ? View.GONE : View.VISIBLE);
                emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
        }.execute(new RequestParams(params));
    }
}
