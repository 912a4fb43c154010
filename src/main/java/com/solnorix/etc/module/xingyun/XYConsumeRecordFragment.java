/*
 * Shows one card's consumption records for a chosen month in a paged pull-to-refresh list, lets
 * the user pick records and starts an invoice application for the picked ones. onViewCreated runs
 * setupView, which binds views and builds the month strip, then registerListeners, which ends in
 * reloadData and so in loadData. A month change from the strip or the picker dialog goes through
 * refreshDataWithMonth, which resets paging and totals before fetching page 1. The adapter shares
 * mListRecords and is given this fragment, whose public setters update the totals, discount,
 * selected count and select-all icon. Submitting checks titles and the amount limit, fetches fees
 * with NewMoneyTask, then opens XingyunSubmitApplyActivity.
 */
package com.solnorix.etc.module.xingyun;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.solnorix.common.toast.ToastManager;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.xingyun.api.NewMoneyTask;
import com.solnorix.etc.module.xingyun.api.TransitTradeTask;
import com.solnorix.etc.module.xingyun.beans.DateKeyValue;
import com.solnorix.etc.module.xingyun.beans.InvoiceApplyTitle;
import com.solnorix.etc.module.xingyun.beans.InvoiceMainCardItem;
import com.solnorix.etc.module.xingyun.beans.XingyunConsumeRecord;
import com.solnorix.etc.module.xingyun.beans.XingyunFee;
import com.solnorix.etc.module.xingyun.beans.XingyunInvoiceApplyDataBean;
import com.solnorix.etc.module.xingyun.date.MonthListBuilder;
import com.solnorix.etc.module.xingyun.widget.ConsumeRecordAdapter;
import com.solnorix.etc.module.xingyun.widget.DateSelectorAdapter;
import com.solnorix.etc.module.xingyun.widget.MonthPickerDialog;
import com.solnorix.host.client.utils.JsonUtil;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.swipemenulistview.FooterRefreshListener;
import com.solnorix.swipemenulistview.HeaderRefreshListener;
import com.solnorix.swipemenulistview.SwipeMenuListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The submit path and setTotalAmount cast the host to TransRecordSelectActivity, so the fragment
 * must be hosted there or the cast throws ClassCastException.
 */
public class XYConsumeRecordFragment extends Fragment {

    /**
     * A float, so dividing a long amount by it keeps the fraction: 12345 shows as "123.45" and 500
     * as "5.0".
     */
    private static final float HUNDRED = 100;
    /**
     * Sent as pageSize; a reply shorter than this marks the last page.
     */
    private static final int PAGE_SIZE = 20;
    private static final String TAG = XYConsumeRecordFragment.class.getSimpleName();
    private static final String BUNDLE_DATA = "data";

    private InvoiceMainCardItem mCardInfo;
    /**
     * Set by setTotalAmount; sent as invoiceAmount when applying.
     */
    private long mLongTotalAmount;
    private long mLongDiscount;
    /**
     * Compared with the host's invoice limit, both for the over-limit tip and before submitting.
     */
    private long mLongTotalWithoutOffline;

    private View mThisView = null;

    private TextView mTvTotalAmount;
    private TextView mTvTotalDiscount;
    private TextView mTvSubmit;
    private ImageView mIvChooseAll;
    private TextView mTvChooseAll;
    private SwipeMenuListView mSmlvRecords;
    private ConsumeRecordAdapter mAdapter;
    private MonthPickerDialog mDialogPicker;

    private RecyclerView mRvDate;
    private DateSelectorAdapter mDateSelectorAdapter;
    private LinearLayout mLlEmptyZone;
    private TextView mTvSelectCount;

    private View mLlSelectTip;
    private View mVDatePicker;
    private TextView mTvTipOver;

    /**
     * False once a page returns fewer than PAGE_SIZE records; footer loads do nothing until
     * resetCondition sets it back.
     */
    private boolean mHasMore = true;
    private boolean mIsRefreshing = false;
    private String mMonthToSearch;
    private int mPageIndex = 1;
    /**
     * Incremented by each loadData; a reply whose captured number no longer matches is dropped.
     */
    private int mRequestSeq = 0;
    private ArrayList<XingyunConsumeRecord> mListRecords = new ArrayList<>();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment XYConsumeRecordFragment.
     */
    public static XYConsumeRecordFragment newInstance(InvoiceMainCardItem invoiceMainCardItem) {
        // The card goes into the arguments bundle so it comes back when the fragment is recreated,
        // and onCreateView reads it from there.
        XYConsumeRecordFragment fragment = new XYConsumeRecordFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_DATA, invoiceMainCardItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
            mCardInfo = (InvoiceMainCardItem) getArguments().getSerializable(BUNDLE_DATA);
        }

        // The inflated view is kept and returned again on later calls, so it is inflated once per
        // instance; onViewCreated still rebinds listeners and reloads each time.
        if (mThisView == null) {
            mThisView = inflater.inflate(R.layout.fragment_xy_consume_record, container, false);
        }
        return mThisView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView();
        registerListeners();
    }

    private void initMonth() {
        final List<DateKeyValue> monthList = MonthListBuilder.buildMonthList();
        // The first built month is the default search month, so buildMonthList must return at
        // least one entry.
        mMonthToSearch = monthList.get(0).key;
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvDate.setLayoutManager(manager);
        mDateSelectorAdapter = new DateSelectorAdapter(monthList, mRvDate);
        mDateSelectorAdapter.setOnItemClickListener(new DateSelectorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                DateKeyValue keyValue = monthList.get(position);
                if (keyValue == null) {
                    return;
                }
                if (TextUtils.isEmpty(keyValue.key)) {
                    return;
                }
                // Tapping the month already shown does not refetch.
                if (!keyValue.key.equals(mMonthToSearch)) {
                    refreshDataWithMonth(keyValue.key);
                }
            }
        });
        mRvDate.setAdapter(mDateSelectorAdapter);
    }

    private void setupView() {
        mVDatePicker = mThisView.findViewById(R.id.fl_date_select);
        mIvChooseAll = (ImageView) mThisView.findViewById(R.id.iv_choose_all);
        mTvChooseAll = (TextView) mThisView.findViewById(R.id.tv_choose_all);
        mTvTotalAmount = (TextView) mThisView.findViewById(R.id.tv_total_amount);
        mTvTotalDiscount = (TextView) mThisView.findViewById(R.id.tv_total_discount);
        mTvSubmit = (TextView) mThisView.findViewById(R.id.tv_go_issue);
        mSmlvRecords = (SwipeMenuListView) mThisView.findViewById(R.id.smlv_charge_records);
        mAdapter = new ConsumeRecordAdapter(getActivity(), this, mListRecords);
        mSmlvRecords.setAdapter(mAdapter);
        mLlEmptyZone = (LinearLayout) mThisView.findViewById(R.id.ll_empty_placeholder);
        mRvDate = (RecyclerView) mThisView.findViewById(R.id.rv_date);
        mTvSelectCount = (TextView) mThisView.findViewById(R.id.tv_select_count);
        mLlSelectTip = mThisView.findViewById(R.id.ll_select_tip);
        mTvTipOver = (TextView) mThisView.findViewById(R.id.tv_tip_over);
        initMonth();
    }

    /**
     * Fetches one page for the current card, month and page index, appends it to mListRecords and
     * refreshes the adapter; paging state is set up by resetCondition or the footer listener
     * before this is called.
     */
    private void loadData() {
        // Only one request may be in flight; a new month replaces it and its reply is ignored.
        // onRefreshDone clears this flag on success, on parse failure and on error.
        if (mIsRefreshing) {
            return;
        }
        mIsRefreshing = true;
        // The reply handlers capture this number to tell whether a newer request has started
        // since.
        final int seq = ++mRequestSeq;

        TransitTradeTask task = new TransitTradeTask(getActivity()) {
            @Override protected void onSucceed(String response) {
                handleResponse(response);
            }

            protected void handleResponse(String response) {
                super.onSucceed(response);
                // A stale reply returns before onRefreshDone; the newer request that replaced it
                // clears the flag when it finishes.
                if (seq != mRequestSeq) {
                    return;
                }
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only the "items" array is parsed; a missing or empty array leaves the
                        // list and mHasMore unchanged.
                        String items = jsonObject.optString("items");
                        if (!TextUtils.isEmpty(items)) {
                            Type type = new TypeToken<ArrayList<XingyunConsumeRecord>>() {
                            }.getType();
                            ArrayList<XingyunConsumeRecord> listRecords =
                                    (ArrayList<XingyunConsumeRecord>) JsonUtil.fromJson(items, type);
                            if (listRecords != null) {
                                if (listRecords.size() > 0) {
                                    mListRecords.addAll(listRecords);
                                    // The whole list is passed again, so the adapter always sees
                                    // every page loaded so far.
                                    mAdapter.setItems(mListRecords);
                                }
                                // Example: a page of 13 records ends paging and disables the
                                // footer; a full page of 20 keeps it on, and the next page, if
                                // empty, then ends it.
                                if (listRecords.size() < PAGE_SIZE) {
                                    mHasMore = false;
                                    mSmlvRecords.setRefreshFooterEnable(false);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached on success, on parse failure and on an empty reply, so the refresh state
                // and empty placeholder are always updated.
                onRefreshDone();
            }

            @Override protected void onError(ErrorCode errorCode) {
                super.onError(errorCode);
                if (seq != mRequestSeq) {
                    return;
                }
                // Rolls back the increment made by the footer listener so the next footer pull
                // asks for the same page again; page 1 is never decremented.
                if (mPageIndex > 1) {
                    mPageIndex--;
                }
                onRefreshDone();
            }
        };

        HashMap<String, Object> map = new HashMap<>();

        // mCardInfo must be set from the arguments, otherwise this line throws.
        map.put("cardId", mCardInfo.cardNo);
        map.put("month", mMonthToSearch);
        map.put("ticketId", TicketIdStore.getTicketId(getActivity()));
        map.put("pageIndex", mPageIndex);
        map.put("pageSize", PAGE_SIZE);
        RequestParams requestParams = new RequestParams(map);

        task.execute(requestParams);
    }

    private void registerListeners() {

        initMonthPicker();

        mVDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialogPicker == null) {
                    initMonthPicker();
                }
                mDialogPicker.show();
            }
        });

        View.OnClickListener allListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null) {
                    // Selects all when the icon is not selected and clears all when it is; the
                    // icon itself is updated through refreshSelectAll.
                    mAdapter.selectAll(!mIvChooseAll.isSelected());
                }
            }
        };
        mIvChooseAll.setOnClickListener(allListener);
        mTvChooseAll.setOnClickListener(allListener);

        mTvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter == null) {
                    return;
                }

                ArrayList<XingyunConsumeRecord> xingyunConsumeRecords = mAdapter.getSelectedRecords();
                if (xingyunConsumeRecords == null || xingyunConsumeRecords.size() == 0) {
                    ToastManager.getInstance().show(getString(R.string.toast_consume_no_selected));
                    return;
                }

                checkTitle(xingyunConsumeRecords);
            }
        });

        mSmlvRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter != null) {
                    // List positions include header views, so the header count is subtracted to
                    // get the adapter index.
                    mAdapter.toggleItem(position - mSmlvRecords.getHeaderViewsCount());
                }
            }
        });

        mSmlvRecords.setOnHeaderRefreshListener(new HeaderRefreshListener() {
            @Override public void onHeaderRefresh() {
                // While a request runs, the pull is ended at once instead of starting a second
                // one.
                if (mIsRefreshing) {
                    mSmlvRecords.stopHeaderRefresh();
                    return;
                }
                resetCondition();
                loadData();
            }
        });

        mSmlvRecords.setOnFooterRefreshListener(new FooterRefreshListener() {
            @Override public void onFooterRefresh() {
                if (mIsRefreshing) {
                    mSmlvRecords.stopFooterRefresh();
                    return;
                }
                // Page index is advanced before loadData so the request asks for the next page;
                // onError undoes it on failure.
                if (mHasMore) {
                    mPageIndex++;
                    loadData();
                }
            }
        });
        // Initial fetch of page 1 for the default month, made after every listener is in place.
        reloadData();
    }

    /**
     * Validates the selected records, then asks for the commission and postage and, if they are
     * valid, opens the submit screen with the collected data.
     */
    private void checkTitle(final ArrayList<XingyunConsumeRecord> xingyunConsumeRecords) {
        final ArrayList<String> tradeIds = new ArrayList<>();
        final ArrayList<InvoiceApplyTitle> titles = new ArrayList<>();
        for (XingyunConsumeRecord xingyunConsumeRecord : xingyunConsumeRecords) {

            // The first record without a title stops the whole submission and shows the host's
            // dialog; nothing is requested.
            if (TextUtils.isEmpty(xingyunConsumeRecord.titleId)) {
                showBlankTitleDialog();
                return;
            } else {
                InvoiceApplyTitle title = new InvoiceApplyTitle();
                title.titleId = xingyunConsumeRecord.titleId;
                title.titleName = xingyunConsumeRecord.titleName;
                title.taxNo = xingyunConsumeRecord.taxNum;
                titles.add(title);
            }
            // Trade ids and titles keep the order of the selected records.
            tradeIds.add(xingyunConsumeRecord.tradeId);
        }

        // Debit cards are not checked against the invoice amount limit
        long amount = ((TransRecordSelectActivity) getActivity()).getAmount();
        // Example: a limit of 50000 with 60000 selected outside offline trades blocks a credit
        // card, while a debit card goes on.
        if (amount < mLongTotalWithoutOffline && !mCardInfo.isDebitCard()) {
            ToastManager.getInstance().show(R.string.error_amount_over_limit);
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        NewMoneyTask task = new NewMoneyTask(getActivity()) {
            @Override protected void onSucceed(XingyunFee response) {
                handleFee(response);

            }

            protected void handleFee(XingyunFee fee) {
                super.onSucceed(fee);
                // A missing fee or a negative commission or postage aborts with a toast instead of
                // opening the submit screen.
                if (fee == null || fee.getInvoiceCommission() < 0 || fee.getPostageMoney() < 0) {
                    ToastManager.getInstance().show(R.string.toast_auth_fail);
                    return;
                }

                XingyunInvoiceApplyDataBean applyData = new XingyunInvoiceApplyDataBean();
                applyData.month = mMonthToSearch;
                applyData.vanNumber = mCardInfo.plateNumber;
                applyData.cardNo = mCardInfo.cardNo;
                applyData.invoiceType = "2";
                // The total from setTotalAmount is sent unscaled, as the same long value, in
                // string form.
                applyData.invoiceAmount = String.valueOf(mLongTotalAmount);

                applyData.commission = fee.getInvoiceCommission();
                applyData.postFee = fee.getPostageMoney();
                applyData.tradeIds = tradeIds;
                applyData.invoiceApplyTitles = titles;


                // Title, tax number, address, phone and bank details all come from the first
                // selected record only, while the list of titles holds every record's.
                XingyunConsumeRecord xingyunConsumeRecord = xingyunConsumeRecords.get(0);
                applyData.titleId = xingyunConsumeRecord.titleId;
                applyData.titleName = xingyunConsumeRecord.titleName;
                applyData.taxNum = xingyunConsumeRecord.taxNum;

                applyData.address = xingyunConsumeRecord.address;
                applyData.tel = xingyunConsumeRecord.tel;
                applyData.bank = xingyunConsumeRecord.bank;
                applyData.bankAccount = xingyunConsumeRecord.bankAccount;
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), XingyunSubmitApplyActivity.class);
                    intent.putExtra("key_apply_data", applyData);
                    // Started on the activity, so the result is delivered to the activity's
                    // onActivityResult, not to this fragment.
                    getActivity().startActivityForResult(intent, 1313);
                }
            }

            @Override protected void onError(ErrorCode errorCode) {
                super.onError(errorCode);
            }
        };
        // The fee request sends the number of selected records as the invoice count.
        map.put("invoiceNum", xingyunConsumeRecords.size());
        map.put("invoiceType", 2);
        map.put("requestType", 1);
        task.execute(new RequestParams(map));
    }

    private void showBlankTitleDialog() {
        // Unlike the other casts, this one is guarded, so a different host just shows no dialog.
        if (getActivity() instanceof TransRecordSelectActivity) {
            ((TransRecordSelectActivity) getActivity()).showBindCardDialog();
        }
    }

    public void setTotalAmount(long totalAmount, long totalWithoutOffline) {
        mLongTotalAmount = totalAmount;
        mLongTotalWithoutOffline = totalWithoutOffline;
        // Zero is shown as "0" instead of the "0.0" the float division would give.
        if (totalAmount == 0) {
            mTvTotalAmount.setText(getString(R.string.money, "0"));
        } else {
            mTvTotalAmount.setText(getString(R.string.money, String.valueOf(totalAmount / HUNDRED)));
        }
        // Debit cards never show the over-limit tip; other cards show it when the host's limit is
        // below the total outside offline trades.
        if (mCardInfo.isDebitCard()) {
            mTvTipOver.setVisibility(View.GONE);
        } else {
            long openInvoiceMoneyLimit = ((TransRecordSelectActivity) getActivity()).getAmount();
            if (openInvoiceMoneyLimit < mLongTotalWithoutOffline) {
                mTvTipOver.setVisibility(View.VISIBLE);
                mTvTipOver.setText(getString(R.string.format_over_open_invoice_limit,
                        String.valueOf(openInvoiceMoneyLimit / HUNDRED)));
            } else {
                mTvTipOver.setVisibility(View.GONE);
            }
        }
    }

    public void setDiscount(long discount) {
        mLongDiscount = discount;
        if (discount == 0) {
            // The amount is appended to the prefix string, so 250 shows as the prefix followed by
            // "2.5".
            mTvTotalDiscount.setText(getString(R.string.string_prefix_discount) + "0");
        } else {
            mTvTotalDiscount.setText(getString(R.string.string_prefix_discount) + discount / HUNDRED);
        }
    }

    public void setTotalSelected(long selectedCount) {
        // The selection tip row is shown only when at least one record is selected, but the count
        // text is updated either way.
        if (selectedCount > 0) {
            mLlSelectTip.setVisibility(View.VISIBLE);
        } else {
            mLlSelectTip.setVisibility(View.GONE);
        }
        mTvSelectCount.setText(getString(R.string.format_selected_count, String.valueOf(selectedCount)));
    }

    public void refreshSelectAll(boolean isAllSelected) {
        mIvChooseAll.setSelected(isAllSelected);
    }

    private void initMonthPicker() {
        mDialogPicker = new MonthPickerDialog(getActivity());
        mDialogPicker.setCancelClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mDialogPicker.dismiss();
            }
        });
        mDialogPicker.setOkClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String monthNew = mDialogPicker.getSelectedDate();
                // Confirming the month already shown only closes the dialog.
                if (mMonthToSearch != null && mMonthToSearch.equals(monthNew)) {
                    mDialogPicker.dismiss();
                    return;
                }
                // Keeps the horizontal month strip in step with the month picked in the dialog.
                mDateSelectorAdapter.setSelect(monthNew);
                refreshDataWithMonth(monthNew);
                mDialogPicker.dismiss();
            }
        });

    }

    private void refreshDataWithMonth(String date) {
        mMonthToSearch = date;
        resetCondition();
        // Clears the in-flight flag so loadData does not return early; the older request's reply
        // is then dropped by its sequence check.
        mIsRefreshing = false;
        loadData();
    }

    /**
     * Returns to page 1 with an empty list, re-enables the footer and zeroes the totals, discount
     * and selected count.
     */
    private void resetCondition() {
        mListRecords.clear();
        mAdapter.setItems(mListRecords);
        mPageIndex = 1;
        mHasMore = true;
        mSmlvRecords.setRefreshFooterEnable(true);
        setTotalAmount(0L, 0L);
        setDiscount(0L);
        setTotalSelected(0L);
    }

    public void reloadData() {
        // If a request is still in flight, loadData returns early here and only the reset takes
        // effect.
        resetCondition();
        loadData();
    }

    private void onRefreshDone() {
        mIsRefreshing = false;
        mSmlvRecords.stopFooterRefresh();
        mSmlvRecords.stopHeaderRefresh();
        // Shows the list when it holds records, otherwise the empty placeholder in its place.
        if (mListRecords != null && mListRecords.size() != 0) {
            mLlEmptyZone.setVisibility(View.GONE);
            mSmlvRecords.setVisibility(View.VISIBLE);
        } else {
            mLlEmptyZone.setVisibility(View.VISIBLE);
            mSmlvRecords.setVisibility(View.GONE);
        }
    }
}
