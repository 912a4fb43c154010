/*
 * Shows an ETC card's owner, balance, plate and number together with its cached transaction
 * history. The card is either the one stored in CacheStore under "UserCard" or one read from an
 * NFC tag that launched the activity or was delivered to it. showUserCard fills the header and
 * sets the cardNumber field, which is the key for CardHandleClient.getCachedHistory, so it must
 * run before each history lookup. Records go to ConsumeRecordAdapter, and a null or empty result
 * swaps the list for the no-data view. The card session held by CardHandleClient is released
 * before each new read and when the activity is destroyed.
 */
package com.solnorix.etc.module.consume;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.storage.cache.CacheStore;
import com.elvelin.gz.hcb.UserCard;
import com.synevik.util.SimpleUtils;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.utils.CardInfoWrapper;
import com.solnorix.etc.utils.CardOwnerInfo;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etcobureader.reader.HcbFile0018;
import com.solnorix.etcobureader.reader.IsoReader;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.swipemenulistview.SwipeMenuListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 直接支持NFC跳转界面的消费记录界面
 *
 */
public class NfcJumpConsumeRecordActivity extends BaseActivity {

    TextView cardOwnerView;             // 卡主
    TextView plateNumberView;           // 车牌号
    TextView cardNumberView;            // 卡号
    TextView balanceView;               // 余额
    TextView noDataView;
    SwipeMenuListView recordListView;                  // 记录列表
    /**
     * Rebuilt with a fresh record list for each card shown rather than updated in place.
     */
    private ConsumeRecordAdapter adapter; // 消费记录Adapter
    private UserCard userCard;
    /**
     * Hex of the card's network number followed by its card number; written by showUserCard and
     * read as the history cache key.
     */
    private String cardNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupView() {
        super.setupView();

        balanceView = (TextView) findViewById(R.id.tv_balance);
        cardOwnerView = (TextView) findViewById(R.id.tv_card_owner);
        plateNumberView = (TextView) findViewById(R.id.tv_vehicle_plate_number);
        cardNumberView = (TextView) findViewById(R.id.tv_card_number);
        noDataView = (TextView) findViewById(R.id.tv_no_data);
        recordListView = (SwipeMenuListView) findViewById(R.id.lv_charge_record);

        // When the activity was started by an NFC tech-discovered intent, the read panel is hidden
        // and the tag is read right away.
        if(NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction())){
            findViewById(R.id.ll_read).setVisibility(View.GONE);
            findViewById(R.id.ll_record).setVisibility(View.VISIBLE);
            handleNfcIntent(getIntent());
        }

        // userCard comes from the CacheStore lookup in init. When it is null this block does
        // nothing, and the list stays as the layout or the NFC path left it.
        if(userCard != null) {
            try {
                showUserCard(userCard);

                List<HcbFile0018> recordList = new ArrayList<>();
                List<HcbFile0018> cachedHcbFile0018s = CardHandleClient.getCachedHistory(cardNumber);
                if (cachedHcbFile0018s == null) {
                    noDataView.setVisibility(View.VISIBLE);
                    recordListView.setVisibility(View.GONE);
                } else {

                    // For a tech-discovered launch the action is the NFC action, so no filtering
                    // happens and the adapter gets a mode that matches neither caption case.
                    String action = getIntent().getAction();

                    // Only the "ConsumeRecord" action filters to transaction codes 6 and 9; every
                    // other action shows all cached records.
                    if ("ConsumeRecord".equals(action)) {
                        for (HcbFile0018 hcbFile0018 : cachedHcbFile0018s) {
                            if (hcbFile0018.transactionType == TransactionType.Consume.getCode() || hcbFile0018.transactionType == TransactionType.CompoundConsume.getCode()) {
                                recordList.add(hcbFile0018);
                            }
                        }
                    } else {
                        recordList = cachedHcbFile0018s;
                    }

                    // On success only the adapter is set; the visibility of the list and the
                    // no-data view stays as the layout declares it.
                    if (!recordList.isEmpty()) {
                        adapter = new ConsumeRecordAdapter(mActivity, recordList, action);
                        recordListView.setAdapter(adapter);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                        recordListView.setVisibility(View.GONE);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void init() {
        super.init();
        try {
            // A cached value of another type raises ClassCastException, which is caught here,
            // leaving userCard null.
            userCard = (UserCard) CacheStore.get("UserCard");
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleNfcIntent(intent);

    }

    /**
     * Intents with any other action are ignored. The card is read on the calling thread, and only
     * the view updates are handed to runOnMainThread. A null read leaves the screen unchanged, and
     * the userCard field is never updated on this path.
     */
    private void handleNfcIntent(Intent intent) {
        try {
            if(NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())){

                findViewById(R.id.ll_read).setVisibility(View.GONE);
                findViewById(R.id.ll_record).setVisibility(View.VISIBLE);
                // Ends any earlier session before a new client is bound to the tag from EXTRA_TAG
                // and opened, so each tap starts a fresh read.
                CardHandleClient.logoffAndRelease();
                CardHandleClient cardHandleClient = CardHandleClient.obtainClient(mActivity);
                cardHandleClient.setReader(new IsoReader(((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG))));
                cardHandleClient.openDevice();

                final UserCard readCard = cardHandleClient.ReadUserCard();

                EtcHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if(readCard != null) {
                            try {

                                // Must run before getCachedHistory because it sets the cardNumber
                                // key for the card just read.
                                showUserCard(readCard);
                                List<HcbFile0018> recordList = new ArrayList<>();
                                List<HcbFile0018> cachedHcbFile0018s = CardHandleClient.getCachedHistory(cardNumber);
                                if (cachedHcbFile0018s == null) {
                                    noDataView.setVisibility(View.VISIBLE);
                                    recordListView.setVisibility(View.GONE);
                                } else {

                                    // Unlike setupView, this path always filters to consumption
                                    // records and always uses the "ConsumeRecord" mode, whatever
                                    // the intent action.
                                    for (HcbFile0018 hcbFile0018 : cachedHcbFile0018s) {
                                        if (hcbFile0018.transactionType == TransactionType.Consume.getCode() || hcbFile0018.transactionType == TransactionType.CompoundConsume.getCode()) {
                                            recordList.add(hcbFile0018);
                                        }
                                    }

                                    if (!recordList.isEmpty()) {
                                        // Both visibilities are set explicitly because an earlier
                                        // card may have left the no-data view showing.
                                        noDataView.setVisibility(View.GONE);
                                        recordListView.setVisibility(View.VISIBLE);
                                        adapter = new ConsumeRecordAdapter(mActivity, recordList, "ConsumeRecord");
                                        recordListView.setAdapter(adapter);
                                    } else {
                                        noDataView.setVisibility(View.VISIBLE);
                                        recordListView.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from building the wrappers propagate to the callers, which catch them. The
     * balance is in cents, so 1250 shows as "￥12.50".
     */
    private void showUserCard(UserCard card) throws Exception {
        final CardInfoWrapper cardInfo = new CardInfoWrapper(card.getF0015());
        final CardOwnerInfo ownerInfo = new CardOwnerInfo(card.getF0016());

        String cardOwner = ownerInfo.getOwnerName();
        cardOwnerView.setText(cardOwner);

        DecimalFormat df = new DecimalFormat("#0.00");
        String balance = String.valueOf(df.format(card.getBalance() / 100.0f));
        balanceView.setText("￥" + balance);

        String licenseNo = cardInfo.getLicenseNo();
        plateNumberView.setText(licenseNo);

        cardNumber = SimpleUtils.bytes2hex(cardInfo.getNetNo())
                + cardInfo.getCardNo();
        cardNumberView.setText(cardNumber);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any card session opened by handleNfcIntent.
        CardHandleClient.logoffAndRelease();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_consume_record;
    }



    @Override
    public String getPageAlias() {
        return "NfcJumpConsumeRecordActivity";
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.consume_record;
    }

    /**
     * Transaction type codes compared against HcbFile0018.transactionType: Consume is 6 and
     * CompoundConsume is 9.
     */
    enum TransactionType {
        Load(2),Consume(6),CompoundConsume(9);

        public int code;

        TransactionType (int code) {
            this.code = code;
        }

        public int getCode(){
            return code;
        }
    }

}
