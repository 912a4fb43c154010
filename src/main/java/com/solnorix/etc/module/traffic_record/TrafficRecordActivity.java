/*
 * Lists the traffic records of the plate and ETC card number passed in the intent, 15 per request,
 * from /mobile/query-consume-record on the CONSUME_RECORD host. The screen closes at once if
 * either number is missing. Paging uses two cursor parts: the id of the last loaded record and
 * tableName, taken from the last record of the previous page. A header refresh sends the start
 * values and, on success, clears the list and resets tableName; a footer load appends. Going back
 * reopens the NFC or Bluetooth card-reading screen.
 */
package com.solnorix.etc.module.traffic_record;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.common.EtcBluetoothReadCardActivity;
import com.solnorix.etc.module.common.EtcNfcReadCardActivity;
import com.solnorix.etc.utils.ReadCardWayHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.swipemenulistview.FooterRefreshListener;
import com.solnorix.swipemenulistview.HeaderRefreshListener;
import com.solnorix.swipemenulistview.SwipeMenuListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TrafficRecordActivity extends BaseActivity {

    private static final int COUNT_PER_REQUEST = 15;

    private SwipeMenuListView recordListView;

    private List<EtcTrafficRecordBean> records;
    private TrafficRecordAdapter adapter;

    private boolean refreshing;

    private String carNumber;
    private String etcCardNumber;
    private TextView carNumberView;
    private TextView etcCardNumberView;
    /**
     * Sent as pageCount on every request.
     */
    private int pageSize = COUNT_PER_REQUEST;
    /**
     * The literal string "null", not a Java null, is what the request sends as the starting table
     * marker.
     */
    private String tableName = "null";

    @Override protected void setupView() {
        super.setupView();

        setTitleText(getString(R.string.etc_traffic_record));
        carNumberView = (TextView) findViewById(R.id.car_number_txt);
        etcCardNumberView = (TextView) findViewById(R.id.etc_card_number_txt);

        recordListView = (SwipeMenuListView) findViewById(R.id.lv_traffic_record);
        recordListView.setRefreshFooterEnable(false);

        records = new ArrayList<EtcTrafficRecordBean>();
        adapter = new TrafficRecordAdapter(this, records);
        recordListView.setAdapter(adapter);

        //初始化数据
        final Intent intent = getIntent();
        if (intent != null) {
            carNumber = intent.getStringExtra("traffic_car_number");
            etcCardNumber = intent.getStringExtra("traffic_etc_card_number");
            // These run even when the extras are missing, in which case string concatenation shows
            // the text "null" until finish below closes the screen.
            carNumberView.setText(getString(R.string.plate_number_tip) + carNumber);
            etcCardNumberView.setText(getString(R.string.card_number_space) + etcCardNumber);
        }

        // Either number empty or missing ends the screen without sending a request.
        if (TextUtils.isEmpty(carNumber) || TextUtils.isEmpty(etcCardNumber)) {
            finish();
        } else {
            loadRecords();
        }
    }

    @Override protected void registerListeners() {
        super.registerListeners();

        recordListView.setOnHeaderRefreshListener(new HeaderRefreshListener() {
            @Override public void onHeaderRefresh() {
                // A refresh requests the first page; the list and tableName are reset together once
                // it succeeds. Resetting only one would send a mixed cursor.
                refreshing = true;
                loadRecords();
            }
        });
        recordListView.setOnFooterRefreshListener(new FooterRefreshListener() {
            @Override public void onFooterRefresh() {
                // Clearing refreshing makes the next request continue from the last record and
                // stored tableName.
                refreshing = false;
                loadRecords();
            }
        });
        mTvBarLeftBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                backToReadCard();
            }
        });
    }

    private void loadRecords() {
        int size = refreshing ? 0 : records.size();
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("vanNumber", carNumber);
        params.put("cardNo", etcCardNumber);
        // The last record's id is the cursor; 0 starts from the first page.
        params.put("preId", size == 0 ? 0 : records.get(size - 1).getId());
        params.put("pageCount", pageSize);
        // A refresh sends "null" whatever tableName holds, matching the preId of 0 sent with it.
        params.put("tableName", refreshing ? "null" : tableName);

        new HttpTask(this) {
            @Override protected void onSucceed(Object result) {
                List<EtcTrafficRecordBean> data = (List<EtcTrafficRecordBean>) result;
                handleSucceed(data);
            }

            // The anonymous TypeToken subclass keeps the generic type List<EtcTrafficRecordBean>,
            // so the result is parsed into that list, which the unchecked cast above relies on.
            @Override public Type getResultType() {
                return new TypeToken<List<EtcTrafficRecordBean>>() {
                }.getType();
            }

            @Override protected HostType getHostType() {
                return HostType.CONSUME_RECORD;
            }

            protected void handleSucceed(List<EtcTrafficRecordBean> data) {
                // super.onSucceed calls HttpTask's own handler, not the override above.
                super.onSucceed(data);
                // On refresh the old records and table marker are dropped together so the next
                // page starts fresh.
                if (refreshing) {
                    adapter.clear();
                    tableName = "null";
                    recordListView.onHeaderRefreshComplete();
                    recordListView.setRefreshFooterEnable(true);
                } else {
                    recordListView.onFooterRefreshComplete();
                }
                // An empty page with nothing shown yet switches to the no-data view.
                if (data.isEmpty() && records.size() == 0) {
                    findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
                    recordListView.setVisibility(View.GONE);
                } else if (!data.isEmpty()) {
                    findViewById(R.id.tv_no_data).setVisibility(View.GONE);
                    recordListView.setVisibility(View.VISIBLE);
                    recordListView.setRefreshFooterEnable(true);
                    // The next footer load continues from the table named by this page's last
                    // record.
                    tableName = data.get(data.size() - 1).getTableName();
                }
                adapter.addItems(data);
                adapter.notifyDataSetChanged();

                // An empty page while records are already shown marks the end, so the footer is
                // turned off.
                if (data.isEmpty() && records.size() != 0) {
                    recordListView.setRefreshFooterEnable(false);
                }
            }

            // A failed refresh only ends the header spinner; a failed footer load is marked failed
            // and then completed.
            @Override protected void onError() {
                super.onError();
                if (refreshing) {
                    recordListView.onHeaderRefreshComplete();
                } else {
                    recordListView.onFooterRefreshFailed();
                    recordListView.onFooterRefreshComplete();
                }
            }

            @Override public String getRemoteServiceAPIUrl() {
                return "/mobile/query-consume-record";
            }

            @Override public boolean isSecuredAction() {
                return true;
            }

            @Override protected boolean isShowProgressDialog() {
                return false;
            }
        }.execute(new RequestParams(params));
    }

    @Override public void onBackPressed() {
        backToReadCard();
    }

    /**
     * super.onBackPressed is used because this class's onBackPressed calls this method, so calling
     * it directly would loop.
     */
    private void backToReadCard() {
        super.onBackPressed();
        Intent intent;
        if (ReadCardWayHelper.isNfcReadWay()) {
            intent = new Intent(mActivity, EtcNfcReadCardActivity.class);
        } else {
            intent = new Intent(mActivity, EtcBluetoothReadCardActivity.class);
        }
        // The action tells the read-card screen which record page it came back from.
        intent.setAction("TrafficRecord");
        startActivity(intent);
        finish();
    }

    @Override protected int getContentViewLayout() {
        return R.layout.activity_traffic_record;
    }

    @Override protected int getTitleResourceId() {
        return R.string.etc_traffic_record;
    }

    @Override public String getPageAlias() {
        return TrafficRecordActivity.class.getSimpleName();
    }
}
