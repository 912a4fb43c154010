/*
 * Lists the open or exchange process steps for one card number, which start passes as "card_no".
 * The query result fills the list adapter. The last item decides whether the receipt button shows
 * and supplies the exchangeId that the button opens. The activity registers with ProcessNotifier
 * in setupView and unregisters in onDestroy. It reloads whenever it is notified with
 * "notify_refresh_open_process".
 */
package com.solnorix.etc.module.cancelcard.apply;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.solnorix.etc.module.cancelcard.bean.NewOpenProcessItem;
import com.solnorix.etc.module.cancelcard.helper.ProcessNotifier;
import com.solnorix.etc.module.cancelcard.task.QueryExchangeInfoTask;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.callback.SimpleCallback;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.utils.text.StringUtils;
import java.util.ArrayList;
import java.util.List;

public class OpenProcessActivity extends BaseActivity implements SimpleCallback<String> {

    private ListView processList;
    private OpenProcessAdapter processAdapter;
    private Button receiptButton;
    private QueryExchangeInfoTask queryTask;

    private String cardNo;
    /**
     * Taken from the last loaded item. It stays null until a load returns a non-null last item,
     * and it is what the receipt button passes on.
     */
    private String exchangeId;

    public static void start(Context context, String cardNo) {
        Intent intent = new Intent(context, OpenProcessActivity.class);
        intent.putExtra("card_no", cardNo);
        context.startActivity(intent);
    }

    @Override
    protected void analyseTransData() {
        if (getIntent() != null) {
            cardNo = getIntent().getStringExtra("card_no");
        }
    }

    @Override
    protected void setupView() {
        super.setupView();

        MbTrackHelper.trackErrorDeprecatedCode("OpenProcessActivity");

        // Reads the card number here, before loadProcess uses it.
        analyseTransData();

        // Paired with the unregister call in onDestroy; while registered, onResult can trigger
        // reloads.
        ProcessNotifier.getInstance().register(this);

        receiptButton = findViewById(R.id.btn_receipt_ok);

        initProcessList();

        loadProcess(cardNo);
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

        receiptButton.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                OpenReceiptModifyActivity.launch(mActivity, exchangeId);
            }
        });
    }


    private void initProcessList() {
        processList = findViewById(R.id.lv_open_process);
        processAdapter = new OpenProcessAdapter(mActivity, new ArrayList<NewOpenProcessItem>());
        processList.setAdapter(processAdapter);
    }

    private void loadProcess(String carNo) {
        // onSucceed routes through onProcessLoaded so the base task's success handling runs before
        // the list and button update.
        queryTask = new QueryExchangeInfoTask(this) {
            @Override
            protected void onSucceed(List<NewOpenProcessItem> result) {
                onProcessLoaded(result);
            }

            protected void onProcessLoaded(List<NewOpenProcessItem> items) {
                super.onSucceed(items);
                showProcess(items);
            }
        };

        queryTask.queryByCardNo(carNo);
    }

    /**
     * Only the last item counts: for statuses 1, 1, 2 the button shows and exchangeId comes from
     * the third item. An empty result or a null last item hides the button and leaves exchangeId
     * as it was.
     */
    private void showProcess(List<NewOpenProcessItem> items) {
        if (processAdapter != null) {
            processAdapter.setItems(CollectionUtils.isEmpty(items) ?
                    new ArrayList<NewOpenProcessItem>() : items);
            if (CollectionUtils.isEmpty(items)) {
                receiptButton.setVisibility(View.GONE);
            } else {
                NewOpenProcessItem item = items.get(items.size() - 1);
                if (item != null) {
                    exchangeId = item.exchangeId;
                    if (item.status == 2) {
                        receiptButton.setVisibility(View.VISIBLE);
                    } else {
                        receiptButton.setVisibility(View.GONE);
                    }

                } else {
                    receiptButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ProcessNotifier.getInstance().unregister(this);

        if (processAdapter != null) {
            processAdapter = null;
        }

        if (queryTask != null) {
            queryTask.cancelCurTask();
            queryTask = null;
        }
    }

    @Override
    public void onResult(String notifyType) {
        // Empty or other notification types are ignored; a refresh reloads with the card number
        // from the intent.
        if (StringUtils.isNotEmpty(notifyType)) {
            if (notifyType.equals("notify_refresh_open_process")) {
                loadProcess(cardNo);
            }
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_open_process;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_open_process_query;
    }
}
