/*
 * Lists the user's bound ETC cards and reloads them when card-change messages arrive. setupView
 * creates the adapter and starts the first load. Each result is written to BindCardStore before it
 * is shown. The page registers with UIMessageCenter in onCreate and removes itself in onDestroy,
 * and onMessage either reloads the list or closes the page. Quick repeated taps on the title open
 * a hidden entry to the apply screen.
 */
package com.solnorix.etc.module.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solnorix.etc.http.task.BindCardRecordTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.entities.BindCardInfo;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.track.TrackerDataReport;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.widget.IonMessage;
import com.solnorix.etc.widget.UIMessageCenter;
import com.solnorix.phantom.plugin.etc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 已绑定ETC卡列表页
 */
public class EtcBindCardListActivity extends BaseActivity implements IonMessage {

    /**
     * Created in setupView only when the list view exists. showCards writes every result into it.
     */
    private BindCardAdapter cardAdapter;
    /**
     * clickCount and lastClickTime together track the hidden title-tap entry.
     */
    private int clickCount = 0;
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openViewTrack();
        TrackerDataReport.reportPagePvData("etc_bind_card_page", 1);
        UIMessageCenter.getInstance().registerFun(this);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.etc_activity_bind_card_list;
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        LinearLayout llNewCad = (LinearLayout) findViewById(R.id.tv_new_card);
        llNewCad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MbTrackHelper.trackTap(getPageAlias(), "title_newcard");
                EtcHelper.startBindCard(mActivity, mIsSupportNFC);
            }
        });
        // Hidden entry: more than 20 quick taps on the title open the apply page in bind mode
        findViewById(R.id.tv_bar_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap always resets the count to 0 because lastClickTime starts at 0.
                // Each later tap within 500 ms adds one, so the 22nd quick tap reaches 21 and
                // opens the screen. Any slower gap starts the count over.
                if (System.currentTimeMillis() - lastClickTime < 500) {
                    clickCount++;
                } else {
                    clickCount = 0;
                }
                if (clickCount > 20) {
                    Intent intent = new Intent(mActivity, EtcApplyActivity.class);
                    intent.putExtra("bind", true);
                    mActivity.startActivity(intent);
                    clickCount = 0;
                }
                lastClickTime = System.currentTimeMillis();
            }
        });

    }

    @Override
    public String getPageAlias() {
        return "change_card";
    }

    @Override
    protected int getTitleResourceId() {
        // Returns 0 because setupView sets the title text directly.
        return 0;
    }

    @Override
    protected void setupView() {
        super.setupView();
        setTitleText(getResources().getString(R.string.etc_switch_card));
        ListView lvList = (ListView) findViewById(R.id.lv_list);
        if (lvList != null) {
            cardAdapter = new BindCardAdapter(this, new ArrayList<BindCardInfo>());
            lvList.setAdapter(cardAdapter);
        }
        // The first load passes false, so opening the page broadcasts no update. Reloads triggered
        // by messages pass true.
        loadBindCards(false);
    }


    /**
     * When sendMes is true, a successful load also broadcasts notifyUpdateBindCardMsg, after the
     * store and the list are refreshed.
     */
    private void loadBindCards(final boolean sendMes) {
        final HashMap<String, Object> param = new HashMap<>();
        BindCardRecordTask bindCardListTask = new BindCardRecordTask(this) {
            @Override
            protected void onSucceed(List<BindCardInfo> result) {
                super.onSucceed(result);
                BindCardStore.setBindCards(result);
                showCards(result);
                if (sendMes) {
                    UIMessageCenter.getInstance().notifyUpdateBindCardMsg();
                }
            }

            // Returning false turns off this task's toast.
            @Override
            protected boolean isShowToast() {
                return false;
            }
        };
        bindCardListTask.execute(new RequestParams(param));
    }

    private void showCards(List<BindCardInfo> cards) {
        // A null or empty result also clears the stored default card, so no default outlives the
        // last bound card.
        if (cards == null || cards.isEmpty()) {
            BindCardStore.setDefaultCard(null);
            cardAdapter.setItems(new ArrayList<BindCardInfo>());
        } else {
            cardAdapter.setItems(cards);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIMessageCenter.getInstance().removeFun(this);
    }

    @Override
    public void onMessage(Message msg) {
        // Message 4 with arg1 0 reloads the list, and any other arg1 closes the page. Message 1
        // also reloads, and all other codes are ignored.
        if (msg.what == 4) {
            if (msg.arg1 == 0) {
                loadBindCards(true);
            } else {
                finish();
            }
        } else if (msg.what == 1) {
            loadBindCards(true);
        }
    }
}
