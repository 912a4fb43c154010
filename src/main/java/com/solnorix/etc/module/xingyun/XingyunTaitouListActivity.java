/*
 * Lists the user's invoice titles with pull-to-refresh; every load runs InvoiceTitleTask from the
 * refresh listener and rebuilds the adapter from the response's "items" JSON. Adding and editing
 * open other screens with request codes 8193 and 8194, and an OK result from either refreshes the
 * list. Deleting calls DeleteInvoiceTitleTask, clears two caches and then refreshes. Once eight
 * titles are loaded, adding is blocked with a dialog. The list, add button and tip are shown
 * together, and an empty list swaps them for the empty view.
 */
package com.solnorix.etc.module.xingyun;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.solnorix.analytics.Analytics;
import com.solnorix.common.dialog.AlertDialogBuilder;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.xingyun.api.DeleteInvoiceTitleTask;
import com.solnorix.etc.module.xingyun.api.InvoiceTitleTask;
import com.solnorix.etc.module.xingyun.beans.XingyunTaitouItem;
import com.solnorix.etc.module.xingyun.events.CardBindCache;
import com.solnorix.etc.module.xingyun.events.ShortcutCache;
import com.solnorix.etc.module.xingyun.widget.TaitouListAdapter;
import com.solnorix.etc.utils.CustomerServiceUtils;
import com.solnorix.etc.widget.pullrefreshlayout.PullRefreshLayout;
import com.solnorix.etc.widget.pullrefreshlayout.header.RefreshHeader;
import com.solnorix.host.client.utils.JsonUtil;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 开票抬头管理
 */
public class XingyunTaitouListActivity extends BaseActivity {

    @Override
    public String getPageAlias() {
        return "Access_Title_list";
    }

    /**
     * Null until the first successful load; onAddTitleClick treats null as zero titles.
     */
    private ArrayList<XingyunTaitouItem> titleItems;
    private TaitouListAdapter titleAdapter;
    private ListView titleListView;
    private View addTitleButton;

    private PullRefreshLayout refreshLayout;
    private View emptyView;
    private View tipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Must follow initViews, which assigns refreshLayout.
        setupRefresh();
    }

    private void setupRefresh() {
        // Only pull-down refresh is used, so onLoading does nothing.
        refreshLayout.setLoadMoreEnable(false);
        refreshLayout.setHeaderShowGravity(0);
        refreshLayout.setHeaderView(new RefreshHeader(this));
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTitles();
            }

            @Override
            public void onLoading() {

            }
        });
        // Starts a refresh on open; titles load only through the refresh listener.
        refreshLayout.autoRefresh();
    }

    private void initViews() {
        titleListView = (ListView) findViewById(R.id.lv_tiatou);
        addTitleButton = findViewById(R.id.tv_add_title);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.refresh_layout);
        emptyView = findViewById(R.id.ll_empty);
        tipView = findViewById(R.id.ll_tip);
        // The right title-bar button opens customer service.
        setRightBtnText(getString(R.string.label_customer_service));
        setRightBtnVisibility(View.VISIBLE);
        addTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddTitleClick();
            }
        });
        findViewById(R.id.tv_empty_add_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddTitleClick();
            }
        });
        setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceUtils.onCustomerServiceClick(XingyunTaitouListActivity.this.mActivity);
            }
        });

    }

    private void loadTitles() {
        HashMap<String, Object> taskParams = new HashMap<>();
        InvoiceTitleTask titleTask = new InvoiceTitleTask(this) {
            @Override
            protected void onSucceed(String object) {
                handleResult(object);
            }

            protected void handleResult(String resultData) {
                super.onSucceed(resultData);
                // Completes the refresh on both success and error, so the header does not stay
                // spinning.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
                if (!TextUtils.isEmpty(resultData)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultData);
                        String itemsResult = jsonObject.optString("items");
                        // A missing or empty "items" leaves the current list and views unchanged.
                        if (!TextUtils.isEmpty(itemsResult)) {
                            // Each load replaces both the list and the adapter instead of updating
                            // the old adapter.
                            titleItems = (ArrayList<XingyunTaitouItem>) JsonUtil.fromJson(itemsResult,
                                    new TypeToken<ArrayList<XingyunTaitouItem>>() {
                                    }.getType());
                            titleAdapter = new TaitouListAdapter(mActivity, titleItems);
                            titleListView.setAdapter(titleAdapter);
                            // An empty list shows only the empty view, whose own add button still
                            // calls onAddTitleClick.
                            if (CollectionUtils.isEmpty(titleItems)) {
                                titleListView.setVisibility(View.GONE);
                                addTitleButton.setVisibility(View.GONE);
                                tipView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                titleListView.setVisibility(View.VISIBLE);
                                addTitleButton.setVisibility(View.VISIBLE);
                                tipView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onError() {
                super.onError();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
            }

            // No progress dialog, because the refresh header already shows the load.
            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }

        };
        taskParams.put("ticketId", TicketIdStore.getTicketId(this));
        // An empty query string is sent with the request.
        taskParams.put("queryStr", "");
        titleTask.execute(new RequestParams(taskParams));
    }

    public void onAddTitleClick() {
        // Counts the titles from the last load and sends the count with the analytics event.
        int currentTitleCount = titleItems == null ? 0 : titleItems.size();
        Analytics.getInstance().trackEvent("etc_data", "Click_Add_title",
                "title_num", currentTitleCount);
        // With 8 or more titles loaded a dialog appears; with 7 the add screen opens.
        if (currentTitleCount >= 8) {
            final AlertDialogBuilder builder = new AlertDialogBuilder(this, 7);
            builder.setMessage(getString(R.string.alert_title_number_exceed))
                    .setCancelable(true)
                    .setTitleColor(R.color.c8_blue_color)
                    .setPositiveText(getString(R.string.ok))
                    .setPositiveListener(new AlertDialogBuilder.DialogClickListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            builder.dismiss();
                        }
                    }).show();
        } else {
            Intent intent = new Intent(this, XingyunAddTaitouActivity.class);
            // 8193 is matched in onActivityResult to refresh after adding.
            startActivityForResult(intent, 8193);
        }
    }

    public void onEditTitleClick(XingyunTaitouItem titleItem) {
        Analytics.getInstance().trackEvent("etc_data", "Click_Edit_title");
        Intent intent = new Intent(this, XingyunEditTaitouActivity.class);
        // The selected item is passed to the edit screen under "key_extra_tiatou".
        intent.putExtra("key_extra_tiatou", titleItem);
        startActivityForResult(intent, 8194);
    }

    /**
     * Deletes a title on the server; the list refreshes only when the deletion succeeds.
     */
    public void deleteTitle(String titleId) {
        Analytics.getInstance().trackEvent("etc_data", "Click_Delete_title");
        HashMap<String, Object> taskParams = new HashMap<>();
        DeleteInvoiceTitleTask deleteTask = new DeleteInvoiceTitleTask(this) {
            @Override
            protected void onSucceed(Void object) {
                handleDeleteResult(object);
            }

            protected void handleDeleteResult(Void resultData) {
                super.onSucceed(resultData);
                // Both caches are cleared before the list refreshes.
                ShortcutCache.getInstance().clear(null);
                CardBindCache.getInstance().clear(null);
                refreshLayout.autoRefresh();
            }

            @Override
            protected void onError(ErrorCode errorCode) {
                super.onError(errorCode);
            }
        };
        taskParams.put("titleId", titleId);
        taskParams.put("ticketId", TicketIdStore.getTicketId(this));
        deleteTask.execute(new RequestParams(taskParams));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK are ignored; both request codes trigger the same refresh.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 8193:
                    refreshLayout.autoRefresh();
                    break;
                case 8194:
                    refreshLayout.autoRefresh();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_taitou_list;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.action_etc_taitou;
    }


}
