/*
 * Shows the user's cards in a pull-to-refresh list, with an empty state, add-card buttons and a
 * customer-service button. Every load goes through the refresh layout: opening the page, a pull,
 * or a change notification from ShortcutCache all call into the layout's refresh, whose listener
 * runs loadCards. A successful response replaces cardItems, feeds the adapter and switches between
 * the list and the empty view. Success and error both end the refresh animation. Tapping a row
 * opens the card detail page for that item.
 */
package com.solnorix.etc.module.xingyun;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solnorix.analytics.Analytics;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.xingyun.api.GetCardListTask;
import com.solnorix.etc.module.xingyun.beans.InvoiceMainCardItem;
import com.solnorix.etc.module.xingyun.events.ShortcutCache;
import com.solnorix.etc.module.xingyun.widget.InvoiceCardAdapter;
import com.solnorix.etc.utils.CustomerServiceUtils;
import com.solnorix.etc.widget.pullrefreshlayout.PullRefreshLayout;
import com.solnorix.etc.widget.pullrefreshlayout.header.RefreshHeader;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.callback.SimpleCallback;
import com.solnorix.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 卡片管理页面
 */
public class XingyunCardManagerActivity extends BaseActivity {

    private static final String TAG = XingyunCardManagerActivity.class.getSimpleName();
    /**
     * Latest list returned by the card-list request. The row click handler indexes into it, so it
     * must stay the same list the adapter was given.
     */
    private ArrayList<InvoiceMainCardItem> cardItems = new ArrayList<>();
    private View emptyView;
    private View addCardView;
    private ListView cardListView;
    private InvoiceCardAdapter cardAdapter;
    private PullRefreshLayout refreshLayout;
    /**
     * Registered with ShortcutCache while the page is alive. Any change notification triggers a
     * pull refresh, which reloads the list through loadCards.
     */
    private SimpleCallback cardChangeListener = new SimpleCallback() {
        @Override
        public void onCallback(Object o) {
            refreshLayout.autoRefresh();
        }
    };

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_card_manager;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_card_manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refreshLayout must already be assigned by setupView at this point. initRefresh ends with
        // autoRefresh, so the first load starts as soon as the page opens.
        initRefresh();
        ShortcutCache.getInstance().register(cardChangeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate, so the cache no longer calls autoRefresh on a
        // destroyed page.
        ShortcutCache.getInstance().unregister(cardChangeListener);
    }

    private void initRefresh() {
        // Only pull-down refresh is used here: load-more is turned off and its onLoading hook is
        // left empty.
        refreshLayout.setLoadMoreEnable(false);
        refreshLayout.setHeaderShowGravity(0);
        refreshLayout.setHeaderView(new RefreshHeader(this));
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCards();
            }

            @Override
            public void onLoading() {

            }
        });
        refreshLayout.autoRefresh();
    }

    @Override
    protected void setupView() {
        super.setupView();
        setRightBtnVisibility(View.VISIBLE);
        setRightBtnText(getString(com.solnorix.phantom.plugin.etc.R.string.label_customer_service));
        cardListView = (ListView)findViewById(R.id.lv_card_list);
        addCardView = findViewById(R.id.tv_add_card);
        emptyView = findViewById(R.id.ll_empty);
        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside 0..size-1 are ignored, and so are null entries, so only a real
                // card opens the detail page.
                if (position > -1 && position < cardItems.size()){
                    InvoiceMainCardItem item = cardItems.get(position);
                    if(item == null) return;
                    XingyunCardDetailActivity.openCardDetail(XingyunCardManagerActivity.this,item);
                }
            }
        });
        this.refreshLayout = (PullRefreshLayout)findViewById(R.id.refresh_layout);
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        addCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackEvent("etc_data","invoice_cardmanagement_addcard");
                XingyunAddCardActivity.start(mActivity);
            }
        });
        findViewById(R.id.tv_empty_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackEvent("etc_data","invoice_cardmanagement_addcard");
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

    private void loadCards() {
        HashMap<String,Object> param = new HashMap<>();
        // No progress dialog is shown, so the refresh header is the only loading indicator. Both
        // outcomes below close it.
        GetCardListTask task = new GetCardListTask(this) {
            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }

            @Override
            protected void onError() {
                super.onError();
                if(refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
            }

            @Override
            protected void onSucceed(ArrayList<InvoiceMainCardItem> cardItems) {
                super.onSucceed(cardItems);
                if(refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
                // The parameter shadows the field, hence the qualified name. The field is
                // replaced, not merged, which keeps click positions in line with the adapter's
                // rows.
                XingyunCardManagerActivity.this.cardItems = cardItems;
                // The adapter is created on the first success and only refilled with new items
                // after that.
                if (cardAdapter != null) {
                    cardAdapter.setItems(XingyunCardManagerActivity.this.cardItems);
                } else {
                    cardAdapter = new InvoiceCardAdapter(mActivity, cardItems);
                    cardListView.setAdapter(cardAdapter);
                }
                // An empty result hides both the list and the top add button and shows the empty
                // view, whose own add button (tv_empty_add) opens the same add-card page.
                if (CollectionUtils.isEmpty(XingyunCardManagerActivity.this.cardItems)){
                    addCardView.setVisibility(View.GONE);
                    cardListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    addCardView.setVisibility(View.VISIBLE);
                    cardListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        };
        // Only the ticket id is sent. The same key, read from TicketIdStore, is used by every
        // request in these pages.
        param.put("ticketId", TicketIdStore.getTicketId(this));
        task.execute(new RequestParams(param));
    }

    @Override
    public String getPageAlias() {
        return "XingyunCardManagerActivity";
    }
}
