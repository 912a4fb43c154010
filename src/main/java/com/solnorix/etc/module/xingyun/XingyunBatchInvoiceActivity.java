/*
 * Shows a paged, filterable list of invoice-apply items that the user can pick in bulk and pass on
 * to the batch mail page. The flow starts with the vehicle card list. When cards arrive, a "no
 * limit" entry is put first, the filters are filled, and a full reload of apply items begins.
 * Items are fetched 20 at a time with a `preId` cursor. Pull-down reloads from the first page,
 * pull-up appends the next page, and closing a filter dropdown reloads only if the plate or time
 * value differs from the last request. The shared fields `loading`, `requestSeq`, `lastPreId` and
 * `hasMore` tie the requests together, and `finishRefresh` is where each load ends.
 * `initDefaultPlate` and `loadTimeFilterFromAssets` use widgets built in `initFilters`, so
 * `setupView` must have run before them.
 */
package com.solnorix.etc.module.xingyun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.xingyun.api.GetBatchInvoiceApplyTask;
import com.solnorix.etc.module.xingyun.api.GetCardListTask;
import com.solnorix.etc.module.xingyun.beans.InvoiceApplyItem;
import com.solnorix.etc.module.xingyun.beans.InvoiceFilterTimeBean;
import com.solnorix.etc.module.xingyun.beans.InvoiceMainCardItem;
import com.solnorix.etc.module.xingyun.events.InvoiceRefreshCache;
import com.solnorix.etc.module.xingyun.widget.DropDownTextView;
import com.solnorix.etc.module.xingyun.widget.InvoiceApplyAdapter;
import com.solnorix.etc.module.xingyun.widget.FilterTimePopupWindow;
import com.solnorix.etc.module.xingyun.widget.PlateNumberPopup;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.json.GsonHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.swipemenulistview.FooterRefreshListener;
import com.solnorix.swipemenulistview.HeaderRefreshListener;
import com.solnorix.swipemenulistview.SwipeMenuListView;
import com.solnorix.utils.AppContext;
import com.solnorix.utils.callback.SimpleCallback;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.utils.convert.number.NumberParser;
import com.solnorix.utils.io.IoUtils;
import com.solnorix.utils.io.thirdparty.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 批量开票页面
 */
public class XingyunBatchInvoiceActivity extends BaseActivity implements View.OnClickListener, DropDownTextView.OnDropdownTextListener {

    /**
     * Page size sent as `pageCount` and also the end-of-data test: a page with fewer items than
     * this turns paging off.
     */
    private final static int ITEM_COUNT_PER_PAGE = 20;

    private TextView chooseAllText;
    private TextView sumInvoiceText;
    private TextView nextText;
    private SwipeMenuListView listView;
    private TextView goApplyText;
    private RelativeLayout emptyLayout;
    private LinearLayout emptyPlaceholder;

    private DropDownTextView plateNumberFilter;
    private DropDownTextView timeFilter;
    private PlateNumberPopup plateNumberAdapter;
    private FilterTimePopupWindow timeAdapter;
    private DropDownManager filterController;

    /**
     * Card list for the plate filter, holding the "no limit" entry at index 0 once
     * `initDefaultPlate` or `showMainCards` has run.
     */
    private ArrayList<InvoiceMainCardItem> mainCards;
    /**
     * All pages received so far, in request order; the adapter is given this list in
     * `refreshList`.
     */
    private ArrayList<InvoiceApplyItem> applyItems;
    private InvoiceApplyAdapter applyAdapter;
    /**
     * Paging cursor: the id of the last item of the latest page; "0" starts from the first page
     * again.
     */
    private String lastPreId = "0";
    private boolean hasMore = true;
    /**
     * Plate display text and days value captured by `buildApplyParams` at the last request;
     * `isFilterChanged` compares against them.
     */
    private String lastPlateValue = "";
    private String lastDaysValue = "";
    /**
     * True from the start of an item request until `finishRefresh`; a non-reload request is
     * dropped while set.
     */
    private boolean loading = false;
    private boolean allSelected = false;
    /**
     * Incremented for every item request; a response whose captured number no longer matches is
     * discarded.
     */
    private int requestSeq = 0;

    /**
     * 加载更多监听
     */
    private FooterRefreshListener footerRefreshListener = new FooterRefreshListener() {
        @Override
        public void onFooterRefresh() {
            // A request is already running, so the footer spinner is stopped at once rather than
            // left waiting on a second request.
            if (loading) {
                listView.stopFooterRefresh();
                return;
            }
            if (hasMore) {
                loadApplyItems(false,false);
            }
        }
    };


    /**
     * 下拉刷新监听
     */
    private HeaderRefreshListener headerRefreshListener = new HeaderRefreshListener() {
        @Override
        public void onHeaderRefresh() {
            if (loading) {
                listView.stopHeaderRefresh();
                return;
            }
            // With no cards there is nothing to query, so the header spinner is simply ended.
            if (CollectionUtils.isEmpty(mainCards)) {
                finishRefresh();
            } else {
                reload(false);
            }
        }
    };

    /**
     * Registered with `InvoiceRefreshCache` in `setupView` and removed in `onDestroy`; each
     * notification fetches the card list again, which in turn reloads the items.
     */
    private SimpleCallback batchDataListener = new SimpleCallback() {
        @Override
        public void onCallback(Object o) {
            loadMainCards();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDefaultPlate();
        loadTimeFilterFromAssets();
        loadMainCards();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InvoiceRefreshCache.getInstance().removeListener(batchDataListener);
    }

    @Override
    protected void setupView() {
        super.setupView();
        showBackBtn(View.GONE);
        setRightBtnVisibility(View.VISIBLE);
        setRightBtnText(getString(R.string.cancel));
        setRightBtnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View view) {
                finish();
            }
        });

        chooseAllText = (TextView) findViewById(R.id.tv_choose_all);
        sumInvoiceText = (TextView) findViewById(R.id.tv_sum_invoice);
        nextText = (TextView) findViewById(R.id.tv_next);
        listView = (SwipeMenuListView)findViewById(R.id.lv_invoice_list);
        // The empty view is a list header, not a separate empty view, so every row position is
        // offset by the header count.
        emptyLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.view_invoice_main_empty_item,null);
        listView.addHeaderView(emptyLayout);

        emptyPlaceholder = (LinearLayout) emptyLayout.findViewById(R.id.ll_empty_placeholder);

        applyAdapter = new InvoiceApplyAdapter(this,null);
        listView.setAdapter(applyAdapter);
        goApplyText = (TextView)findViewById(R.id.tv_go_apply);
        goApplyText.setOnClickListener(this);
        listView.setFootTextViewVisibility(View.GONE);
        listView.setOnFooterRefreshListener(footerRefreshListener);
        listView.setOnHeaderRefreshListener(headerRefreshListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (applyAdapter != null){
                    // Converts the list position to an adapter index past the header; with one
                    // header, position 1 maps to item 0, and a tap on the header gives -1 and is
                    // ignored below.
                    int pos = position - listView.getHeaderViewsCount();
                    if (CollectionUtils.isEmpty(applyAdapter.getItems())
                            ||  pos < 0 || pos >= applyAdapter.getItems().size()){
                        return;
                    }

                    InvoiceApplyItem item = applyAdapter.getItem(pos);
                    // Toggling changes the item in place; `updateSelectionState` then recomputes
                    // the all-selected icon and the invoice total from `applyItems`.
                    item.isSelected = !item.isSelected;
                    applyAdapter.notifyDataSetChanged();
                    updateSelectionState();
                }
            }
        });

        initFilters();
        InvoiceRefreshCache.getInstance().addListener(batchDataListener);
    }

    private void loadMainCards() {
        // Only the spinner is shown here; `loading` is not set, so item requests are not blocked
        // while cards load.
        listView.showHeaderRefreshing();

        HashMap<String, Object> params = new HashMap<>();

        GetCardListTask getCardListTask = new GetCardListTask(this) {
            @Override
            protected void onSucceed(ArrayList<InvoiceMainCardItem> result) {
                handleCardList(result);
            }

            // The base success handling still runs before the result is used. A non-empty list
            // leads to a full item reload. An empty list clears both cards and items and shows the
            // empty state.
            protected void handleCardList(ArrayList<InvoiceMainCardItem> invoiceMainCardItems){
                super.onSucceed(invoiceMainCardItems);
                if (invoiceMainCardItems != null && invoiceMainCardItems.size() > 0) {

                    showMainCards(invoiceMainCardItems);
                } else {
                    if (!CollectionUtils.isEmpty(applyItems)) {
                        applyItems.clear();
                    }
                    if (!CollectionUtils.isEmpty(mainCards)) {
                        mainCards.clear();
                    }
                    refreshList();
                }
            }

            @Override
            protected void onError() {
                // On failure the current items are shown again as they are, which also ends the
                // spinner.
                super.onError();
                refreshList();
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }
        };

        params.put("ticketId", TicketIdStore.getTicketId(mActivity));
        getCardListTask.execute(new RequestParams(params));
    }

    private void initFilters() {
        // Every dropdown collapse passes through here, but a reload happens only when the shown
        // plate or days value differs from what the last request sent.
        filterController = new DropDownManager() {
            @Override
            public void collapse() {
                super.collapse();
                if (isFilterChanged()) {
                    reload(true);
                }
            }
        };
        plateNumberFilter = (DropDownTextView) findViewById(R.id.ddtv_plate_number_two);
        plateNumberAdapter = new PlateNumberPopup(this);
        plateNumberFilter.setOnDropdownTextListener(this);
        plateNumberFilter.setPopWindow(plateNumberAdapter);
        plateNumberFilter.setClickLabel("Click_Vehicle_selection");
        filterController.addView(plateNumberFilter);

        timeFilter = (DropDownTextView) findViewById(R.id.ddtv_time_duration_two);
        timeAdapter = new FilterTimePopupWindow(this);
        timeFilter.setOnDropdownTextListener(this);
        timeFilter.setPopWindow(timeAdapter);
        timeFilter.setText(timeAdapter.getDisplayText());
        timeFilter.setClickLabel("Click_Time_selection");
        filterController.addView(timeFilter);
    }

    /**
     * The refresh is always ended first, which clears `loading` and recomputes selection; then
     * either the items or the empty header is shown.
     */
    private void refreshList() {
        finishRefresh();
        if (!CollectionUtils.isEmpty(applyItems)) {
            setEmptyVisible(false);
            applyAdapter.setItems(applyItems);
        } else {
            setEmptyVisible(true);
            applyAdapter.clear();
        }
    }

    private void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setPadding(0, 0, 0, 0);
            emptyPlaceholder.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            // The header stays in the list, so a negative top padding of its own height is added
            // to pull the rows up over the space it took.
            emptyLayout.setPadding(0, -emptyLayout.getHeight(), 0, 0);
            emptyPlaceholder.setVisibility(View.GONE);
        }
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        chooseAllText.setOnClickListener(this);
        nextText.setOnClickListener(this);
    }

    /**
     * The all-selected flag is true only when the list is non-empty and every item is both
     * selected and has a non-empty `invoiceNum`. The count adds up the `invoiceNum` of selected
     * items, and a value that cannot be parsed counts as 0. Example: selected items "2" and "3"
     * plus one unselected item give a count of 5 with the flag false.
     */
    private void updateSelectionState() {
        boolean selected = false;
        int count = 0;
        if(applyAdapter != null
                && !CollectionUtils.isEmpty(applyItems)){
            selected = true;
            for (InvoiceApplyItem item : applyItems) {
                if (item.isSelected
                        && !TextUtils.isEmpty(item.invoiceNum)) {
                    count += NumberParser.parseIntOrDefault(item.invoiceNum, 0);
                } else {
                    selected = false;
                }
            }
        }

        allSelected = selected;
        chooseAllText.setCompoundDrawablesWithIntrinsicBounds(
                allSelected ? R.drawable.list_card_select : R.drawable.list_card_normal,
                0,0,0
        );

        if (count <= 0){
            // INVISIBLE rather than GONE keeps the total's space in the layout, so the bar does
            // not shift when the count reaches zero.
            sumInvoiceText.setVisibility(View.INVISIBLE);
        }else {
            sumInvoiceText.setVisibility(View.VISIBLE);
            sumInvoiceText.setText(getString(R.string.format_choose_invoice_count,String.valueOf(count)));
        }
    }

    /**
     * Only one page request runs at a time; a reloadAll request replaces a running one, whose
     * result is then ignored. loading is cleared only in finishRefresh, which
     * refreshList reaches on both success and error. reloadAll swaps the whole list; otherwise the
     * page is appended.
     */
    private void loadApplyItems(boolean autoHint, final boolean reloadAll) {
        if (loading && !reloadAll){
            return;
        }
        // The empty header is hidden while loading, so it does not show before results arrive.
        setEmptyVisible(false);
        loading = true;
        // The number is captured here and compared in both callbacks, so only the newest request
        // updates the list.
        final int seq = ++requestSeq;

        if (autoHint) {
            listView.showHeaderRefreshing();
        }

        GetBatchInvoiceApplyTask getBatchInvoiceApplyTask = new GetBatchInvoiceApplyTask(this) {
            @Override
            protected void onSucceed(ArrayList<InvoiceApplyItem> result) {
                handleApplyItems(result);
            }

            protected void handleApplyItems(ArrayList<InvoiceApplyItem> invoiceApplyItems){
                super.onSucceed(invoiceApplyItems);
                // The base callback has already run, but a stale response must not touch the list,
                // cursor or `loading`.
                if (seq != requestSeq) {
                    return;
                }
                // Old items are cleared only when the reload answers, so the previous list stays
                // visible until then.
                if (reloadAll && applyItems != null) {
                    applyItems.clear();
                }

                if (invoiceApplyItems != null && invoiceApplyItems.size() > 0) {
                    // The next page continues after the id of the last item received.
                    InvoiceApplyItem invoiceApplyItem = invoiceApplyItems.get(invoiceApplyItems.size() - 1);
                    lastPreId = invoiceApplyItem.id;

                    if (applyItems == null){
                        applyItems = new ArrayList<>();
                    }
                    applyItems.addAll(invoiceApplyItems);
                    // A short page marks the end. For example, 13 items is fewer than 20, so the
                    // footer is disabled. A page of exactly 20 keeps paging on, and the next empty
                    // response then disables it.
                    if (invoiceApplyItems.size() < ITEM_COUNT_PER_PAGE){
                        hasMore = false;
                        listView.setRefreshFooterEnable(false);
                    }
                }else {
                    hasMore = false;
                    listView.setRefreshFooterEnable(false);
                }
                refreshList();
            }

            @Override
            protected void onError() {
                super.onError();
                if (seq != requestSeq) {
                    return;
                }
                // After a failed full reload, the list is emptied rather than left showing results
                // from the earlier filters.
                if (reloadAll && applyItems != null) {
                    applyItems.clear();
                }
                refreshList();
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }
        };

        getBatchInvoiceApplyTask.execute(new RequestParams(buildApplyParams()));

    }

    /**
     * Builds the request for the current cursor and filters, and records the plate display text
     * and days value as a side effect for later `isFilterChanged` checks.
     */
    private HashMap<String, Object> buildApplyParams() {
        HashMap<String, Object> applyParams = new HashMap<>();
        applyParams.put("preId", lastPreId);
        applyParams.put("pageCount", ITEM_COUNT_PER_PAGE);
        lastPlateValue = plateNumberFilter.getValueShow();

        Object plateNumberValue = plateNumberFilter.getValueQuery();

        // Plate filtering applies only when the selected query value is a card item. Its plate
        // number and card number are each sent only when non-empty.
        if (plateNumberValue instanceof InvoiceMainCardItem){
            InvoiceMainCardItem cardItem = (InvoiceMainCardItem) plateNumberValue;

            if(!TextUtils.isEmpty(cardItem.plateNumber)){
                applyParams.put("vanNumber", cardItem.plateNumber);
            }
            if(!TextUtils.isEmpty(cardItem.cardNo)){
                applyParams.put("cardNo", cardItem.cardNo);
            }
        }

        Object daysValue = timeFilter.getValueQuery();
        // The time filter's query value is sent in string form under `days` whenever that string
        // is non-empty.
        lastDaysValue = String.valueOf(daysValue);
        if(!TextUtils.isEmpty(lastDaysValue)){
            applyParams.put("days", lastDaysValue);
        }

        return applyParams;
    }

    /**
     * The "no limit" entry is inserted into the caller's list itself, which then becomes
     * `mainCards`; a full reload with a spinner follows.
     */
    private void showMainCards(ArrayList<InvoiceMainCardItem> invoiceMainCardItems) {

        InvoiceMainCardItem invoiceMainCardItem = new InvoiceMainCardItem();
        invoiceMainCardItem.plateNumber = getString(R.string.label_filter_no_limit);
        invoiceMainCardItems.add(0, invoiceMainCardItem);
        mainCards = invoiceMainCardItems;

        plateNumberAdapter.setCards(mainCards);
        plateNumberFilter.setText(plateNumberAdapter.getDisplayText());
        plateNumberFilter.setText(plateNumberAdapter.getDisplayText());

        reload(true);
    }

    private void loadTimeFilterFromAssets() {
        InputStream inputstream = null;
        ArrayList<InvoiceFilterTimeBean> invoiceFilterTimeBeanList = null;
        try {
            // The time options come from a JSON file bundled in the app's assets, read as UTF-8.
            inputstream = AppContext.getContext().getAssets().open("invoice_filter_time.json");
            String json = StreamUtils.readToString(inputstream, "utf-8");

            if (!TextUtils.isEmpty(json)) {
                Type type = new TypeToken<List<InvoiceFilterTimeBean>>(){}.getType();
                // For a `List` target Gson builds an `ArrayList`, which this cast depends on.
                invoiceFilterTimeBeanList = (ArrayList<InvoiceFilterTimeBean>) GsonHelper.getInstance().fromJson(json,type);
            } else {
                // Empty content returns early and leaves the time filter untouched. The stream is
                // still closed, because `finally` runs on this path too.
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputstream);
        }

        // On an `IOException` the list is still null when it reaches this point and is passed to
        // `setData` as such.
        timeAdapter.setData(invoiceFilterTimeBeanList);
        timeFilter.setText(timeAdapter.getDisplayText());
    }

    /**
     * Gives the plate filter a single "no limit" choice before the card list arrives from the
     * server.
     */
    private void initDefaultPlate() {
        InvoiceMainCardItem invoiceMainCardItem = new InvoiceMainCardItem();
        invoiceMainCardItem.plateNumber = getString(R.string.label_filter_no_limit);
        ArrayList<InvoiceMainCardItem> invoiceMainCardItems = new ArrayList<>();
        invoiceMainCardItems.add(invoiceMainCardItem);
        mainCards = invoiceMainCardItems;

        plateNumberAdapter.setCards(mainCards);
        plateNumberFilter.setText(plateNumberAdapter.getDisplayText());
        plateNumberFilter.setText(plateNumberAdapter.getDisplayText());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_choose_all:
                if (applyAdapter != null){
                    // The flag is flipped and applied to the adapter, then `updateSelectionState`
                    // recomputes it from the items. If any item lacks an `invoiceNum`, the icon
                    // falls back to unselected.
                    allSelected = !allSelected;
                    applyAdapter.setAllSelected(allSelected);
                    chooseAllText.setCompoundDrawablesWithIntrinsicBounds(
                            allSelected ? R.drawable.list_card_select : R.drawable.list_card_normal,
                            0,0,0
                    );
                    updateSelectionState();
                }
                break;
            case R.id.tv_go_apply:
                // The issue-card page opens only when `ensureAuthorized` returns true.
                if (TicketIdStore.ensureAuthorized(mActivity)) {
                    Intent intent = new Intent(this, IssueCardListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_next:
                // Only selected items from the loaded pages are collected. When none are found,
                // `selectedItems` stays null or empty and a toast asks the user to choose.
                ArrayList<InvoiceApplyItem> selectedItems = null;
                if(applyAdapter != null
                        && !CollectionUtils.isEmpty(applyItems)){
                    selectedItems = new ArrayList<>();
                    for (InvoiceApplyItem item : applyItems) {
                        if (item.isSelected){
                            selectedItems.add(item);
                        }
                    }
                }

                if (CollectionUtils.isEmpty(selectedItems)){
                    showToast(R.string.toast_please_choose_invoice);
                }else {
                    XingyunBatchMailActivity.openBatchMail(mActivity,selectedItems);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_batch_invoice;
    }


    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_batch_invoice;
    }

    @Override
    public String getPageAlias() {
        return "XingyunBatchInvoiceActivity";
    }

    @Override
    public void onBackPressed() {
        // Back first closes any open filter dropdown and leaves the page only when none is open.
        if (filterController.isExpanded()) {
            filterController.closeAll();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Resets the cursor and starts a replacing load. Because `reloadAll` is true, it skips the
     * `loading` guard and supersedes any running request.
     */
    public void reload(boolean autoHint) {
        resetPaging();
        loadApplyItems(autoHint, true);
    }

    /**
     * Paging is turned back on here because a short page earlier may have disabled the footer.
     */
    private void resetPaging() {
        lastPreId = "0";
        hasMore = true;
        listView.setRefreshFooterEnable(true);
    }

    /**
     * The plate is compared by its display text and the time by the string form of its query
     * value, matching how `buildApplyParams` recorded them.
     */
    private boolean isFilterChanged() {
        String plate = plateNumberFilter.getValueShow();
        if (plate != null && !plate.equals(lastPlateValue)) {
            return true;
        }
        String days =  String.valueOf(timeFilter.getValueQuery());
        return days != null && !days.equals(lastDaysValue);
    }

    /**
     * `loading` is cleared here, and both spinners are stopped whichever gesture started the load.
     */
    private void finishRefresh() {
        updateSelectionState();
        loading = false;
        listView.stopFooterRefresh();
        listView.stopHeaderRefresh();
    }

    @Override
    public void onSelected(int id) {
        // `isSelectionValid` is called on the dropdown with this id and its result is discarded;
        // any exception is printed and ignored.
        try {
            filterController.getView(id).isSelectionValid();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with this request code and `RESULT_OK` notifies all cache listeners. This
        // page's own `batchDataListener` then fetches the card list again.
        if(resultCode == Activity.RESULT_OK
                && requestCode == 10000){
            InvoiceRefreshCache.getInstance().notifyListeners(null);
        }
    }
}
