/*
 * Shows the consumption records of the ETC card cached as "UserCard" and lets the user page
 * through them. setupView fills the header through showCardInfo, which also sets cardNo and
 * balance as side effects; an intent extra may then replace cardNo before the first page is
 * loaded. loadConsumeRecords sends a query for the last 366 days, using the last loaded item's id
 * and outTime as a cursor. The refreshing flag, set by the header and footer listeners, decides
 * both which cursor is sent and whether a successful result clears the list or appends to it.
 * Going back always reopens the NFC or Bluetooth card-reading screen, depending on
 * ReadCardWayHelper.
 */
package com.solnorix.etc.module.traffic_record;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.storage.cache.CacheStore;
import com.elvelin.gz.hcb.UserCard;
import com.synevik.util.SimpleUtils;
import com.solnorix.analytics.Analytics;
import com.solnorix.etc.http.task.GetEntPassConsumeTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.model.entities.EtcConsumeInfo;
import com.solnorix.etc.model.entities.EtcNewConsumeItem;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.common.EtcBluetoothReadCardActivity;
import com.solnorix.etc.module.common.EtcNfcReadCardActivity;
import com.solnorix.etc.module.consume.NewConsumeRecordAdapter;
import com.solnorix.etc.module.debitcard.utiltool.DebitChannelEnum;
import com.solnorix.etc.utils.CardInfoWrapper;
import com.solnorix.etc.utils.CardOwnerInfo;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.ReadCardWayHelper;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.swipemenulistview.FooterRefreshListener;
import com.solnorix.swipemenulistview.HeaderRefreshListener;
import com.solnorix.swipemenulistview.SwipeMenuListView;
import com.solnorix.wlresources.widget.dialog.HcbDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NewConsumeRecordActivity extends BaseActivity {

    private SwipeMenuListView recordListView;

    /**
     * Passed to the adapter, which the code changes through clear and addItems; the activity
     * itself only reads this list for the paging cursor and the empty checks.
     */
    private List<EtcNewConsumeItem> consumeItems;
    private NewConsumeRecordAdapter consumeAdapter;

    /**
     * True while a header refresh is pending, false for the first load and for footer loads; the
     * result and error handlers read it after the request returns.
     */
    private boolean refreshing;
    private TextView consumeTipView;

    private UserCard userCard;
    private TextView cardNumberView;
    private TextView cardBalanceValue;
    private TextView cardBalanceLabel;

    private String cardNo;
    /**
     * Card balance read in showCardInfo and sent with every request; it stays 0 if the cached card
     * could not be parsed.
     */
    private int balance = 0;

    /**
     * Sent as pageCount, so each request asks for at most 50 records.
     */
    private static final int COUNT_PER_REQUEST = 50;

    @Override protected void setupView() {
        super.setupView();

        Analytics.getInstance().trackEvent("etc_data", NewConsumeRecordActivity.class.getSimpleName());
        setTitleText(getString(R.string.etc_consume_record_tip));

        recordListView = (SwipeMenuListView) findViewById(R.id.lv_traffic_record);
        recordListView.setRefreshFooterEnable(false);

        consumeItems = new ArrayList<EtcNewConsumeItem>();
        consumeAdapter = new NewConsumeRecordAdapter(this, consumeItems);
        recordListView.setAdapter(consumeAdapter);

        cardBalanceLabel = (TextView) findViewById(R.id.tv_card_balance);
        cardBalanceValue = (TextView) findViewById(R.id.tv_card_balance_value);
        cardNumberView = (TextView) findViewById(R.id.tv_card_number);
        consumeTipView = (TextView) findViewById(R.id.tv_consume_tip);

        // A missing cache entry gives null here; showCardInfo then catches the
        // NullPointerException and leaves the header empty and cardNo unset unless the intent
        // extra supplies one.
        userCard = (UserCard) CacheStore.get("UserCard");
        cardNumberView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showCardInfoDialog();
            }
        });
        showCardInfo(userCard);
        // The card the caller names (WriteupNavigator, TrafficRecordActivity) wins over the cached one.
        String extraCardNo = getIntent().getStringExtra("traffic_etc_card_number");
        if (!TextUtils.isEmpty(extraCardNo)) {
            cardNo = extraCardNo;
        }
        // refreshing is still false and the list is empty, so this first request goes out with
        // preId and outTime set to 0.
        loadConsumeRecords();

    }

    /**
     * Builds a multi-line text from the cached card's F0015 bytes and shows it in a dialog; any
     * failure, including a null cached card, is printed and no dialog appears.
     */
    public void showCardInfoDialog() {

        try {
            CardInfoWrapper cardInfoBox = new CardInfoWrapper(userCard.getF0015());

            String cardInfo = "有效期：" + cardInfoBox.getEffDate() + "--" + cardInfoBox.getExpDate();
            String cardtype = "";
            // The debit check uses cardNo, which may be the intent-supplied number; otherwise card
            // type 22 gets its own label, and any other type is shown with its number appended.
            if (CardHandleClient.isDebitCard(cardNo)) {
                cardtype = "记账卡";

            } else if (cardInfoBox.getCardType() == 22) {
                cardtype = "储值卡";
            } else {
                cardtype = "未知" + cardInfoBox.getCardType();
            }
            String data = SimpleUtils.bytes2hex(userCard.getF0015());
            String v = "";
            String cv = "";
            // Needs at least 86 hex characters, that is 43 bytes: chars 18 to 19 are byte 9 and
            // chars 82 to 85 are bytes 41 and 42, so shorter data shows "(v=|cv=)".
            if (data.length() >= 86) {
                v = data.substring(18, 20);
                cv = data.substring(82, 86);
            }

            cardInfo = cardInfo + "\n卡类型：" + cardtype + "(v=" + v + "|cv=" + cv + ")";
            if (CardHandleClient.isDebitCard(cardNo)) {
                cardInfo = cardInfo + "\n预存额：" + getPrepaidBalance();
            }
            HcbDialog dialog = new HcbDialog();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle(R.string.label_etc_no)
                  .setMessage(cardInfo)
                  .setOnKeyListener(new DialogInterface.OnKeyListener() {

                      // Returning false leaves every key event unconsumed, so keys such as back
                      // keep their default effect on the dialog.
                      @Override
                      public boolean onKey(DialogInterface dialog, int enterId, KeyEvent event) {
                          return false;
                      }
                  })
                  .setNeutralButton(R.string.know, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialogInterface, int i) {

                      }
                  })
                  .show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Besides filling the header, this sets the balance and cardNo fields that loadConsumeRecords
     * later sends.
     */
    private void showCardInfo(UserCard userCard) {
        try {
            CardInfoWrapper cardInfo = new CardInfoWrapper(userCard.getF0015());
            CardOwnerInfo ownerInfo = new CardOwnerInfo(userCard.getF0016());
            String owner = ownerInfo.getOwnerName();
            balance = userCard.getBalance();
            String licenseNo = cardInfo.getLicenseNo().trim();
            String netNo = SimpleUtils.bytes2hex(cardInfo.getNetNo());
            // cardNo is the hex network number followed by the card number, trimmed;
            // CardHandleClient.isDebitCard and the masked display both work on this joined form.
            cardNo = (netNo + cardInfo.getCardNo()).trim();

            // The raw balance is passed with 100 to EtcHelper.divideFormat2 and shown with the
            // yuan suffix.
            String strBalance = EtcHelper.divideFormat2(String.valueOf(balance), 100L) + getString(R.string.yuan);
            cardBalanceValue.setText(strBalance);

            // Debit cards show their channel name, looked up by network number, in the label, and
            // the balance value is blanked.
            if (CardHandleClient.isDebitCard(cardNo)) {
                cardBalanceLabel.setText(
                    Html.fromHtml(getString(R.string.etc_debit_card_type, DebitChannelEnum.getNameByNetNo(netNo))));
                cardBalanceValue.setText("");
            }

            consumeTipView.setText(Html.fromHtml(getString(R.string.etc_card_info_format, licenseNo, owner)));
            cardNumberView.setText(getString(R.string.etc_consume_card_number_tip, CommonUtils.maskIdCard(cardNo)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override protected void registerListeners() {
        super.registerListeners();

        // A refresh requests the first page with preId and outTime at 0; the list is cleared once
        // it succeeds. The request and the result handler read refreshing, so it is set first.
        recordListView.setOnHeaderRefreshListener(new HeaderRefreshListener() {
            @Override public void onHeaderRefresh() {
                refreshing = true;
                loadConsumeRecords();
            }
        });
        // Clearing refreshing makes the next request continue from the last loaded item.
        recordListView.setOnFooterRefreshListener(new FooterRefreshListener() {
            @Override public void onFooterRefresh() {
                refreshing = false;
                loadConsumeRecords();
            }
        });
        // The title-bar back arrow takes the same route as the system back key.
        mTvBarLeftBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                backToReadCard();
            }
        });
    }

    private void loadConsumeRecords() {

        // On refresh the cursor starts over; otherwise its size picks the last loaded item.
        int size = refreshing ? 0 : consumeItems.size();
        HashMap<String, Object> params = new HashMap<>();
        params.put("cardNo", cardNo);
        long currentTime = new Date().getTime();
        // 24L forces long arithmetic: 86,400,000 ms a day times 366 is 31,622,400,000, which would
        // overflow int.
        long minus1YearTime = currentTime - 24L * 3600 * 1000 * 366;

        params.put("beginTime", minus1YearTime);//默认：过去的一年
        params.put("endTime", currentTime);//默认：今天

        params.put("balance", balance);
        // The last item's id and outTime together form the paging cursor; both are 0 for a first
        // page.
        params.put("preId", size == 0 ? 0 : consumeItems.get(size - 1).id);
        params.put("outTime", size == 0 ? 0 : consumeItems.get(size - 1).outTime);
        params.put("pageCount", COUNT_PER_REQUEST);

        new GetEntPassConsumeTask(this) {
            @Override protected void onSucceed(EtcConsumeInfo result) {
                EtcConsumeInfo data = (EtcConsumeInfo) result;
                handleSucceed(data);
            }

            protected void handleSucceed(EtcConsumeInfo data) {
                // super.onSucceed calls the task's own handler, not the override above, so there
                // is no recursion.
                super.onSucceed(data);

                // This local list shadows the field; the field is reached below as
                // NewConsumeRecordActivity.this.consumeItems.
                List<EtcNewConsumeItem> consumeItems = null;
                // A null result or list is treated as an empty page.
                if (data != null && data.list != null) {
                    consumeItems = data.list;
                } else {
                    consumeItems = new ArrayList<EtcNewConsumeItem>();
                }

                // The first load always takes the footer branch.
                if (refreshing) {
                    consumeAdapter.clear();
                    recordListView.onHeaderRefreshComplete();
                    // After a refresh the footer is enabled again, since an earlier empty page may
                    // have turned it off.
                    recordListView.setRefreshFooterEnable(true);
                } else {
                    recordListView.onFooterRefreshComplete();
                }
                // An empty page with nothing shown yet replaces the list with the no-data view.
                if (consumeItems.isEmpty() && NewConsumeRecordActivity.this.consumeItems.size() == 0) {
                    findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
                    recordListView.setVisibility(View.GONE);
                } else if (!consumeItems.isEmpty()) {
                    findViewById(R.id.tv_no_data).setVisibility(View.GONE);
                    recordListView.setVisibility(View.VISIBLE);
                    recordListView.setRefreshFooterEnable(true);
                }
                consumeAdapter.addItems(consumeItems);
                consumeAdapter.notifyDataSetChanged();

                // An empty page while items are already shown marks the end of the records, so the
                // footer is turned off.
                if (consumeItems.isEmpty() && NewConsumeRecordActivity.this.consumeItems.size() != 0) {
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

            // No progress dialog is shown for these loads.
            @Override protected boolean isShowProgressDialog() {
                return false;
            }
        }.execute(new RequestParams(params));
    }

    @Override public void onBackPressed() {
        backToReadCard();
    }

    /**
     * super.onBackPressed is called here because this class's onBackPressed calls this method, so
     * calling it directly would loop.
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
        intent.setAction("ConsumeRecord");
        startActivity(intent);
        finish();
    }

    @Override protected int getContentViewLayout() {
        return R.layout.activity_consume_record_new;
    }

    @Override protected int getTitleResourceId() {
        return R.string.etc_consume_record_tip;
    }

    @Override public String getPageAlias() {
        return NewConsumeRecordActivity.class.getSimpleName();
    }

    /**
     * Returns the balance as text for the dialog, or an empty string if anything fails.
     */
    private String getPrepaidBalance() {
        String prepaidBalance = "";
        try {
            long balance = userCard.getBalance();
            // A negative balance is replaced by the F0019 bytes read as one hex number, for
            // example bytes 00 00 27 10 giving "00002710" and so 10000; if parsing fails the
            // negative value is kept.
            if (balance < 0) {
                try {
                    balance = Long.parseLong(SimpleUtils.bytes2hex(userCard.getF0019()), 16);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            prepaidBalance = EtcHelper.divideFormat2(String.valueOf(balance), 100L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return prepaidBalance;
    }
}
