/*
 * Shows the user's cards in a pull-to-refresh list that is fetched through GetCardListTask using
 * the stored ticket id. setupRefresh wires the pull gesture to loadCardList and starts a refresh
 * at once, so the first fetch arrives through the refresh path. The success callback hands the
 * cards to an adapter that is created once and then reused, and switches between the list with its
 * add button and an empty view. A listener is registered with ShortcutCache for the page's
 * lifetime, and each result it delivers triggers another refresh.
 */
package com.solnorix.etc.module.xingyun;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.solnorix.analytics.Analytics;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.xingyun.api.GetCardListTask;
import com.solnorix.etc.module.xingyun.beans.InvoiceMainCardItem;
import com.solnorix.etc.module.xingyun.events.ShortcutCache;
import com.solnorix.etc.module.xingyun.widget.IssueCardListAdapter;
import com.solnorix.etc.utils.CustomerServiceUtils;
import com.solnorix.etc.widget.pullrefreshlayout.PullRefreshLayout;
import com.solnorix.etc.widget.pullrefreshlayout.header.RefreshHeader;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.utils.callback.SimpleCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class IssueCardListActivity extends BaseActivity {
    private static final String TAG = IssueCardListActivity.class.getSimpleName();

    private PullRefreshLayout refreshLayout;
    private ListView cardListView;
    private IssueCardListAdapter cardListAdapter;
    private View addCardButton;
    private View emptyView;
    private ArrayList<InvoiceMainCardItem> cardList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refreshLayout must already have been assigned by setupView before this runs, or every
        // call inside setupRefresh fails on null.
        setupRefresh();
        // refreshListener is a field initializer, so it exists before onCreate. onDestroy removes
        // it so that the shared cache stops calling autoRefresh on a finished page.
        ShortcutCache.getInstance().addListener(refreshListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShortcutCache.getInstance().removeListener(refreshListener);
    }

    private void setupRefresh() {
        refreshLayout.setLoadMoreEnable(false);
        refreshLayout.setHeaderShowGravity(0);
        refreshLayout.setHeaderView(new RefreshHeader(this));
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCardList();
            }

            @Override
            public void onLoading() {
            }
        });
        // Starts a refresh without a user pull, so the onRefresh callback above performs the
        // initial loadCardList.
        refreshLayout.autoRefresh();
    }

    @Override
    public String getPageAlias() {
        return "Access_Card_list";
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_issue_cards;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_choose_etc_card;
    }

    @Override
    protected void setupView() {
        super.setupView();
        setRightBtnVisibility(View.VISIBLE);
        setRightBtnText(getString(R.string.label_customer_service));
        refreshLayout = (PullRefreshLayout) findViewById(R.id.refresh_layout);
        addCardButton = findViewById(R.id.tv_add_card);
        cardListView = (ListView) findViewById(R.id.lv_card_list);
        emptyView = findViewById(R.id.ll_empty);
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

        addCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackEvent("etc_data", "invoice_application_addcard");
                XingyunAddCardActivity.start(mActivity);
            }
        });

        // The empty-state button repeats the bottom add button, sending the same analytics event
        // and opening the same add-card page.
        findViewById(R.id.tv_empty_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackEvent("etc_data", "invoice_application_addcard");
                XingyunAddCardActivity.start(mActivity);
            }
        });

        setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceUtils.onCustomerServiceClick(mActivity);
            }
        });
    }

    private void loadCardList() {
        HashMap<String, Object> params = new HashMap<>();
        // A new anonymous task is built on every refresh. Its callbacks read the activity's fields
        // directly.
        GetCardListTask cardListTask = new GetCardListTask(this) {
            @Override
            protected void onSucceed(ArrayList<InvoiceMainCardItem> o) {
                onCardListLoaded(o);
            }

            // The result is forwarded to the base onSucceed before this page handles it.
            protected void onCardListLoaded(ArrayList<InvoiceMainCardItem> cards) {
                super.onSucceed(cards);
                // Both the success and error paths stop the header, so a finished request never
                // leaves the refresh spinner running.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }

                // The adapter is given this same list reference. It is created on the first
                // success only, and later refreshes replace its items through setItems.
                cardList = cards;
                if (cardListAdapter != null) {
                    cardListAdapter.setItems(cardList);
                } else {
                    cardListAdapter = new IssueCardListAdapter(mActivity, cardList);
                    cardListView.setAdapter(cardListAdapter);
                }

                // Example: a response with zero cards hides the list and the bottom add button and
                // leaves only the empty view visible. One or more cards reverse this.
                if (CollectionUtils.isEmpty(cardList)) {
                    cardListView.setVisibility(View.GONE);
                    addCardButton.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    cardListView.setVisibility(View.VISIBLE);
                    addCardButton.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onError() {
                // On failure the previous list, adapter and visibility are left untouched. Only
                // the spinner is stopped.
                super.onError();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }
        };
        // The ticket id is the only request parameter, so the list is scoped by it.
        params.put("ticketId", TicketIdStore.getTicketId(this));
        cardListTask.execute(new RequestParams(params));
    }

    /**
     * The value delivered by the cache is ignored. Any notification simply reruns the full refresh
     * and reload.
     */
    private SimpleCallback refreshListener = new SimpleCallback() {
        @Override
        public void onResult(Object o) {
            refreshLayout.autoRefresh();
        }
    };
}
