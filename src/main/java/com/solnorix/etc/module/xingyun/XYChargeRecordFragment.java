/*
 * Shows one card's charge records for a chosen month in a paged pull-to-refresh list, lets the
 * user select records, and starts an invoice application for them. onViewCreated first finds the
 * views and sets the starting month, then registers listeners and requests the first page. A month
 * change from the quick strip or the picker dialog, or a header pull, clears the list and asks for
 * page one again; a footer pull asks for the next page. The record list is handed to
 * ChargeRecordAdapter together with this fragment, and the public setters update the total, the
 * selected count and the select-all icon. Submitting checks titles and the amount limit, fetches
 * fees, then opens the apply screen through the host activity.
 */
package com.solnorix.etc.module.xingyun;

import android.app.Activity;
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
import com.solnorix.etc.module.xingyun.api.RechargeTradeListTask;
import com.solnorix.etc.module.xingyun.beans.DateKeyValue;
import com.solnorix.etc.module.xingyun.beans.InvoiceApplyTitle;
import com.solnorix.etc.module.xingyun.beans.InvoiceMainCardItem;
import com.solnorix.etc.module.xingyun.beans.XingyunChargeRecord;
import com.solnorix.etc.module.xingyun.beans.XingyunFee;
import com.solnorix.etc.module.xingyun.beans.XingyunInvoiceApplyDataBean;
import com.solnorix.etc.module.xingyun.date.MonthListBuilder;
import com.solnorix.etc.module.xingyun.widget.ChargeRecordAdapter;
import com.solnorix.etc.module.xingyun.widget.DateSelectorAdapter;
import com.solnorix.etc.module.xingyun.widget.MonthPickerDialog;
import com.solnorix.host.client.utils.JsonUtil;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.swipemenulistview.FooterRefreshListener;
import com.solnorix.swipemenulistview.HeaderRefreshListener;
import com.solnorix.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class XYChargeRecordFragment extends Fragment {
    
    /**
     * Arguments key under which newInstance stores the card and onCreateView reads it back.
     */
    private static final String BUNDLE_DATA = "data";
    /**
     * Rows asked for per page; a reply shorter than this is taken as the last page.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * A float so that dividing a long amount by it keeps the fraction, e.g. 1234 / 100f gives
     * 12.34.
     */
    private static final float HUNDRED = 100f;
    
    /**
     * Kept across view recreation so the inflated layout is reused instead of inflated again.
     */
    private View mThisView = null;
    private LinearLayout mLlTip;
    //待开票数据加载完成是否有更多
    private boolean mHasMore = true;
    /**
     * Set when a page request is sent and cleared only in onRefreshDone or on a stale reply, so
     * pull listeners can ignore gestures while a request is pending.
     */
    private boolean mIsRefreshing = false;//是否正在下拉或加载更多
    /**
     * One-based page number sent with the next request; footer pulls increment it and
     * resetCondition returns it to 1.
     */
    private int mPageIndex = 1;
    /**
     * Key of the month being shown; stale replies are detected by comparing the month captured at
     * request time with this value.
     */
    private String mMonthToSearch;
    
    //来源数据
    private InvoiceMainCardItem mCardInfo;
    /**
     * The same list object is given to the adapter and appended to page by page, so clearing it
     * here also empties the adapter's data.
     */
    private ArrayList<XingyunChargeRecord> mListRecords = new ArrayList<>();
    /**
     * Last total passed to setTotalAmount; it is used both for the limit check and, unscaled, as
     * the invoice amount.
     */
    private long mLongTotalAmount;
    
    //列表
    private SwipeMenuListView mSmlvRecords;
    
    
    //顶部
    private View mVTipClose;
    private View mVDatePicker;
    //------------日期列表
    private RecyclerView mRvDate;
    private DateSelectorAdapter mDateSelectorAdapter;
    //------------日期列表完
    private ImageView mIvChooseAll;
    private TextView mTvChooseAll;
    private TextView mTvTotalAmount;
    private TextView mTvSubmit;
    private ChargeRecordAdapter mAdapter;
    private LinearLayout mLlEmptyZone;
    private TextView mTvSelectCount;
    private View mLlSelectTip;
    private TextView mTvTipOver;
    private MonthPickerDialog mDialogPicker;
    
    
    /**
     * The card is required: loadData reads its cardNo without a null check, so the fragment must
     * be created with a card through this method.
     */
    public static XYChargeRecordFragment newInstance(InvoiceMainCardItem cardInfo) {
        XYChargeRecordFragment fragment = new XYChargeRecordFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_DATA, cardInfo);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read on every view creation, even when the cached view is returned.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCardInfo = (InvoiceMainCardItem) bundle.getSerializable(BUNDLE_DATA);
        }
    
        if (mThisView == null) {
            mThisView = inflater.inflate(R.layout.fragment_xy_charge_record, container, false);
        }
        
        return mThisView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    
        // setupView must run first because it finds the views the listeners use and sets
        // mMonthToSearch, which reloadData at the end of registerListeners sends.
        setupView();
    
        registerListeners();
    }
    
    private void setupView() {
        mLlTip = mThisView.findViewById(R.id.ll_tip);
        mVTipClose = mThisView.findViewById(R.id.fl_tip_close);
        mVDatePicker = mThisView.findViewById(R.id.fl_date_select);
        mIvChooseAll = mThisView.findViewById(R.id.iv_choose_all);
        mTvChooseAll = mThisView.findViewById(R.id.tv_choose_all);
        mTvTotalAmount = mThisView.findViewById(R.id.tv_total_amount);
        mTvSubmit = mThisView.findViewById(R.id.tv_go_issue);
        mSmlvRecords = mThisView.findViewById(R.id.smlv_charge_records);
        // The adapter gets this fragment as well as the shared list.
        mAdapter = new ChargeRecordAdapter(getActivity(), this, mListRecords);
        mSmlvRecords.setAdapter(mAdapter);
        mLlEmptyZone = mThisView.findViewById(R.id.ll_empty_placeholder);
        mRvDate = mThisView.findViewById(R.id.rv_date);
        mTvSelectCount = mThisView.findViewById(R.id.tv_select_count);
        mLlSelectTip = mThisView.findViewById(R.id.ll_select_tip);
        mTvTipOver = mThisView.findViewById(R.id.tv_tip_over);
    
        // Chooses the starting month before any request is made.
        initMonth();
    }
    
    /**
     * 重置状态并重新请求
     */
    private void refreshDataWithMonth(String month) {
        // The month is set before resetting, so a reply still in flight for the old month no
        // longer matches and is discarded.
        mMonthToSearch = month;
        resetCondition();
        loadData();
    }
    
    //重新加载
    private void loadData() {
        // Only one page request is in flight at a time. A call made meanwhile is dropped, not
        // queued; a reply for a month no longer shown asks for the shown month again. The flag is
        // cleared in onRefreshDone, which runs on both success and error.
        if (mIsRefreshing) {
            return;
        }
        mIsRefreshing = true;
        // Month and page are captured at send time so the callbacks can tell whether the reply
        // still applies.
        final String requestMonth = mMonthToSearch;
        final int requestPage = mPageIndex;
    
        RechargeTradeListTask rechargeTradeListTask = new RechargeTradeListTask(getActivity()) {
            
            @Override
            protected void onSucceed(String data) {
                handleSucceed(data);
            }
        
            protected void handleSucceed(String data) {
                // With records already cleared by resetCondition, dropping the stale reply keeps
                // rows from two months out of one list.
                super.onSucceed(data);
                // A reply for a month no longer shown is dropped and the shown month is requested.
                if (!TextUtils.equals(requestMonth, mMonthToSearch)) {
                    mIsRefreshing = false;
                    loadData();
                    return;
                }
            
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jo = new JSONObject(data);
                        // Only the items field is read; if it is absent or empty nothing is added
                        // and mHasMore stays as it was.
                        String items = jo.optString("items");
                        if (!TextUtils.isEmpty(items)) {
                            ArrayList<XingyunChargeRecord> temp = JsonUtil.fromJson(items,
                                    new TypeToken<ArrayList<XingyunChargeRecord>>() {
                                    }.getType());
                        
                            if (temp != null) {
                                if (temp.size() > 0) {
                                    mListRecords.addAll(temp);
                                
                                    // The list passed in is the one just appended to, so the
                                    // adapter sees all pages loaded so far.
                                    mAdapter.setItems(mListRecords);
                                }
                                // Example with 45 records: pages 1 and 2 return 20 each, page 3
                                // returns 5 and paging stops. With exactly 40, page 3 returns 0
                                // and stops there.
                                if (temp.size() < PAGE_SIZE) {
                                    //全部加载完成，不让加载更多
                                    mHasMore = false;
                                    //SMLV 底部条不显示加载更多
                                    mSmlvRecords.setRefreshFooterEnable(false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached after a parse failure too, so the busy flag and spinners are always
                // cleared on a current-month reply.
                onRefreshDone();
            }
        
            @Override
            protected void onError(ErrorCode error) {
                super.onError(error);
                if (!TextUtils.equals(requestMonth, mMonthToSearch)) {
                    mIsRefreshing = false;
                    loadData();
                    return;
                }
                // A failed page is requested again on the next pull.
                if (requestPage > 1 && mPageIndex == requestPage) {
                    mPageIndex--;
                }
                onRefreshDone();
            }
        };
        // Page number and month come from the current fields, which equal the captured values at
        // this point.
        HashMap<String, Object> params = new HashMap<>();
        params.put("cardId", mCardInfo.cardNo);
        params.put("month", mMonthToSearch);
        params.put("ticketId", TicketIdStore.getTicketId(getActivity()));
        params.put("pageIndex", mPageIndex);
        params.put("pageSize", PAGE_SIZE);
    
        rechargeTradeListTask.execute(new RequestParams(params));
    }
    
    //绑定事件
    private void registerListeners() {
        // The dialog is built once up front; the click handler rebuilds it only if it is null.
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
        
        View.OnClickListener allClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null) {
                    // Selection is flipped relative to the icon's current state, which
                    // refreshSelectAll keeps in step.
                    mAdapter.selectAll(!mIvChooseAll.isSelected());
                }
            }
        };
        mIvChooseAll.setOnClickListener(allClickListener);
        mTvChooseAll.setOnClickListener(allClickListener);
        
        mTvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter == null) {
                    return;
                }
                // An empty or null selection stops here, so checkTitle always receives at least
                // one record.
                ArrayList<XingyunChargeRecord> list = mAdapter.getSelectedRecords();
                if (list == null || list.size() == 0) {
                    ToastManager.getInstance().show(getString(R.string.toast_charge_no_selected));
                    return;
                }
                checkTitle(list);
            }
        });
        mSmlvRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter != null) {
                    // List positions count header views, so the header count is subtracted to get
                    // the adapter index.
                    mAdapter.toggleItem(position - mSmlvRecords.getHeaderViewsCount());
                }
            }
        });
        mSmlvRecords.setOnHeaderRefreshListener(new HeaderRefreshListener() {
            @Override
            public void onHeaderRefresh() {
                // A pull during a pending request only stops the spinner; the request already in
                // flight still finishes.
                if (mIsRefreshing) {
                    mSmlvRecords.stopHeaderRefresh();
                    return;
                }
                resetCondition();
                loadData();
            }
        });
        mSmlvRecords.setOnFooterRefreshListener(new FooterRefreshListener() {
            @Override
            public void onFooterRefresh() {
                if (mIsRefreshing) {
                    mSmlvRecords.stopFooterRefresh();
                    return;
                }
                // The page is incremented before loading; if that page fails, onError steps it
                // back.
                if (mHasMore) {
                    mPageIndex++;
                    loadData();
                }
            }
        });
        
        mVTipClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlTip.setVisibility(View.GONE);
            }
        });
    
        // First load, after all listeners are in place.
        reloadData();
    }
    
    //检查发票抬头
    private void checkTitle(final ArrayList<XingyunChargeRecord> records) {
        // Trade ids and titles are built in selection order so the two lists stay index-aligned.
        final ArrayList<String> tradeIds = new ArrayList<>();
        final ArrayList<InvoiceApplyTitle> titles = new ArrayList<>();
        // One record without a title aborts the whole submit and shows the host activity's dialog
        // instead.
        for (XingyunChargeRecord record : records) {
            //提示
            if (TextUtils.isEmpty(record.titleId)) {
                showBlankTitleDialog();
                return;
            }
            InvoiceApplyTitle title = new InvoiceApplyTitle();
            title.titleId = record.titleId;
            title.titleName = record.titleName;
            title.taxNo = record.taxNum;
            titles.add(title);
            tradeIds.add(record.tradeId);
        }
    
        // Requires the host to be TransRecordSelectActivity; any other host throws here. Debit
        // cards skip the limit check.
        long totalLimit = ((TransRecordSelectActivity) getActivity()).getAmount();
        if (totalLimit < mLongTotalAmount && !mCardInfo.isDebitCard()) {
            //如果超出限额，且不是借记卡的情况下，就不让开
            ToastManager.getInstance().show(R.string.error_amount_over_limit);
            return;
        }
        
        HashMap<String, Object> params = new HashMap<>();
        // Fee lookup is sized by the number of selected records and must succeed before the apply
        // screen opens.
        NewMoneyTask newMoneyTask = new NewMoneyTask(getActivity()) {
            @Override
            protected void onSucceed(XingyunFee data) {
                handleFee(data);
            }
        
            protected void handleFee(XingyunFee xingyunFee) {
                super.onSucceed(xingyunFee);
            
                // A null fee or a negative commission or postage is treated as failure and nothing
                // is opened.
                if (xingyunFee == null || xingyunFee.getInvoiceCommission() < 0 || xingyunFee.getPostageMoney() < 0) {
                    ToastManager.getInstance().show(R.string.toast_auth_fail);
                
                    return;
                }
    
                XingyunInvoiceApplyDataBean applyDataBean = new XingyunInvoiceApplyDataBean();
                applyDataBean.month = mMonthToSearch;
                applyDataBean.vanNumber = mCardInfo.plateNumber;
                applyDataBean.cardNo = mCardInfo.cardNo;
                applyDataBean.invoiceType = "1";
                applyDataBean.invoiceAmount = String.valueOf(mLongTotalAmount);
                applyDataBean.commission = xingyunFee.getInvoiceCommission();
                applyDataBean.postFee = xingyunFee.getPostageMoney();
                applyDataBean.tradeIds = tradeIds;
                applyDataBean.invoiceApplyTitles = titles;
                // Title and bank details for the whole application come from the first selected
                // record; records is non-empty as guaranteed by the submit handler.
                XingyunChargeRecord record = records.get(0);
                applyDataBean.titleId = record.titleId;
                applyDataBean.titleName = record.titleName;
                applyDataBean.taxNum = record.taxNum;
                applyDataBean.address = record.address;
                applyDataBean.tel = record.tel;
                applyDataBean.bank = record.bank;
                applyDataBean.bankAccount = record.bankAccount;
            
                Intent intent = new Intent(getActivity(), XingyunSubmitApplyActivity.class);
                intent.putExtra("key_apply_data", applyDataBean);
            
                // Started from the host activity, so the result is delivered to the activity
                // rather than this fragment.
                getActivity().startActivityForResult(intent, 1313);
            }
        
            @Override
            protected void onError(ErrorCode error) {
                super.onError(error);
            }
        };
    
        params.put("invoiceNum", records.size());
        params.put("invoiceType", 1);
        params.put("requestType", 1);
    
        newMoneyTask.execute(new RequestParams(params));
    }
    
    /**
     * Unlike checkTitle and setTotalAmount, this checks the host type before casting, so other
     * hosts just get no dialog.
     */
    private void showBlankTitleDialog() {
        Activity activity = getActivity();
        if (activity instanceof TransRecordSelectActivity) {
            ((TransRecordSelectActivity) activity).showBindCardDialog();
        }
    }
    
    /**
     * Stores the total for the limit check and the invoice amount, and shows it divided by 100.
     */
    public void setTotalAmount(long longTotalAmount) {
        mLongTotalAmount = longTotalAmount;
    
        // Zero is shown as "0"; other values go through float division, e.g. 1000 shows as "10.0"
        // and 1234 as "12.34".
        if (longTotalAmount == 0) {
            mTvTotalAmount.setText(getString(R.string.money, "0"));
        } else {
            mTvTotalAmount.setText(getString(R.string.money, String.valueOf(longTotalAmount/HUNDRED)));
        }
        
        // Debit cards never show the over-limit tip, matching checkTitle, which lets them exceed
        // the limit.
        if (mCardInfo.isDebitCard()) {
            //借记卡
            mTvTipOver.setVisibility(View.GONE);
        } else {
            // Example: limit 50000 with total 60000 shows the tip with "500.0"; a total of 50000
            // or less hides it.
            long limitAmount = ((TransRecordSelectActivity) getActivity()).getAmount();
            if (limitAmount < mLongTotalAmount) {
                mTvTipOver.setVisibility(View.VISIBLE);
                mTvTipOver.setText(getString(R.string.format_over_open_invoice_limit, String.valueOf(limitAmount/HUNDRED)));
            } else {
                mTvTipOver.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * The tip row is hidden at zero, but the count text is still updated so it reads 0 when shown
     * again.
     */
    public void setTotalSelected(long total) {
        if (total > 0) {
            mLlSelectTip.setVisibility(View.VISIBLE);
        } else {
            mLlSelectTip.setVisibility(View.GONE);
        }
        mTvSelectCount.setText(getString(R.string.format_selected_count, String.valueOf(total)));
    }
    
    public void refreshSelectAll(boolean selected) {
        mIvChooseAll.setSelected(selected);
    }
    
    /**
     * Builds a new dialog and wires cancel to dismiss and OK to change the month.
     */
    private void initMonthPicker() {
        mDialogPicker = new MonthPickerDialog(getActivity());
        mDialogPicker.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogPicker.dismiss();
            }
        });
        mDialogPicker.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectedMonth = mDialogPicker.getSelectedDate();
                // Choosing the month already shown just closes the dialog without reloading.
                if (mMonthToSearch != null && mMonthToSearch.equals(selectedMonth)) {
                    mDialogPicker.dismiss();
                    return;
                }
    
                // Keeps the quick-switch strip highlighting the month picked in the dialog.
                mDateSelectorAdapter.setSelect(selectedMonth);
    
                refreshDataWithMonth(selectedMonth);
                mDialogPicker.dismiss();
            }
        });
    }
    
    
    //-------------------------------------快速切换月份开始------------------------------------
    private void initMonth() {
        // The first entry of the built list is the month shown on entry.
        List<DateKeyValue> dateList = MonthListBuilder.buildMonthList();
        mMonthToSearch = dateList.get(0).key;
        LinearLayoutManager ll = new LinearLayoutManager(getActivity());
        ll.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvDate.setLayoutManager(ll);
        mDateSelectorAdapter = new DateSelectorAdapter(dateList, mRvDate);
        mDateSelectorAdapter.setOnItemClickListener(new DateSelectorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Empty keys and the month already shown are ignored, so only a real change
                // triggers a reload.
                DateKeyValue item = dateList.get(position);
                if (item == null) {
                    return;
                }
                if (TextUtils.isEmpty(item.key)) {
                    return;
                }
                if (item.key.equals(mMonthToSearch)) {
                    return;
                }
                
                refreshDataWithMonth(item.key);
            }
        });
        mRvDate.setAdapter(mDateSelectorAdapter);
    }
    
    //-------------------------------------快速切换月份结束------------------------------------
    
    
    //重置翻页等状态
    private void resetCondition() {
        // Before setupView creates the adapter there is nothing to reset.
        if (mAdapter == null) {
            return;
        }
        // Clears the shared list and tells the adapter, so old rows disappear before the new page
        // arrives.
        mListRecords.clear();
        mAdapter.setItems(mListRecords);
    
        mPageIndex = 1;
        mHasMore = true;
        mSmlvRecords.setRefreshFooterEnable(true);
        // Zeroing the total and count also hides the over-limit tip for credit cards and the
        // selection tip.
        setTotalAmount(0);
        setTotalSelected(0);
    }
    
    /**
     * Public entry that clears everything and requests page one of the current month.
     */
    public void reloadData() {
        resetCondition();
        loadData();
    }
    
    /**
     * Runs after every reply for the current month, success or error, clearing the busy flag and
     * stopping both spinners.
     */
    private void onRefreshDone() {
        mIsRefreshing = false;
        mSmlvRecords.stopFooterRefresh();
        mSmlvRecords.stopHeaderRefresh();
    
        // An empty result swaps the list for the placeholder; any loaded rows show the list again.
        if (mListRecords == null || mListRecords.size() == 0) {
            mLlEmptyZone.setVisibility(View.VISIBLE);
            mSmlvRecords.setVisibility(View.GONE);
        } else {
            mLlEmptyZone.setVisibility(View.GONE);
            mSmlvRecords.setVisibility(View.VISIBLE);
        }
    }
}
