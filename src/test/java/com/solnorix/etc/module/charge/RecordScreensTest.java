/*
 * Robolectric tests that seed the harness backend's store with order, passage and consume maps,
 * name a card either through BindCardStore or through intent extras, start a record screen and
 * read its list rows back. Every row is built by the static helpers, so all records share one base
 * timestamp, one plate and fixed payment fields. A logged-in ScreenHarness is built with each test
 * instance and closed in tearDown. The load-more test needs a strict call order: the failing
 * deposits handler is installed, the pull-down runs, the real handlers are registered again, and
 * only then is load-more triggered.
 */
package com.solnorix.etc.module.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.entities.BindCardInfo;
import com.solnorix.etc.module.ScreenHarness;
import com.solnorix.etc.module.traffic_record.NewConsumeRecordActivity;
import com.solnorix.etc.module.traffic_record.TrafficRecordActivity;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.swipemenulistview.SwipeMenuListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendError;
import backend.handlers.DepositCardHandlers;

/** Recharge, consume and passage records of a card. */
@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {

    /**
     * Card number used as the current card and as the key for passage and consume lists; records
     * stored under any other number must not appear on its screens.
     */
    private static final String CARD = "14012300000000000001";
    /**
     * Built as a field initializer, so each test method gets its own logged-in harness and backend
     * store.
     */
    private final ScreenHarness host = new ScreenHarness().login();

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Builds one order map in insertion order; only orderNo, cardNo, amount and status vary, and
     * tradeNo is derived as "T" plus orderNo, so "DO2" gets "TDO2".
     */
    private static Map<String, Object> order(String no, String card, String amount, int status) {
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderNo", no);
        order.put("tradeNo", "T" + no);
        order.put("sourceId", "100008");
        order.put("cardNo", card);
        order.put("vanNumber", "陕A12345");
        order.put("amount", amount);
        order.put("status", status);
        order.put("payMethod", "钱包");
        order.put("time", 1714528800000L);
        return order;
    }

    @Test
    public void rechargeRecordsListTheCardsOrdersWithTheirStates() throws Exception {
        // LinkedHashMap keyed by orderNo keeps the iteration order DO1, DO2, DO3 stable.
        Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
        orders.put("DO1", order("DO1", CARD, "100", 3));
        orders.put("DO2", order("DO2", CARD, "200", 1));
        // An order for a different card; the row count below expects it to be filtered out,
        // leaving only DO1 and DO2.
        orders.put("DO3", order("DO3", "32011900000000000002", "50", 3));
        host.backend.store().put("sa.orders", orders);
        BindCardInfo card = new BindCardInfo();
        card.cardNo = CARD;
        card.plateNumber = "陕A12345";
        // The intent carries no card, so the current card set here is the one whose orders the
        // screen must list.
        BindCardStore.setCurrentCard(card);

        Activity screen = host.start(new Intent(host.app, ChargeRecordActivity.class));
        ListView list = screen.findViewById(R.id.lv_charge_record);
        // The empty-state view must stay hidden once matching orders exist.
        assertEquals(View.GONE, screen.findViewById(R.id.fl_no_data).getVisibility());
        List<String> rows = ScreenHarness.rowTexts(list);
        // ListView counts header and footer views too, so they are subtracted to get only the
        // order rows, 2 here.
        assertEquals(2, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Statuses 3 and 1 must yield two different state texts, and both have to be present along
        // with the write-card text checked next.
        assertTrue(rows.toString(), rows.contains("充值完成") && rows.contains("已支付"));
        assertTrue(rows.toString(), rows.contains("写卡"));
    }

    @Test
    public void loadMoreAfterAFailedPullDownGoesOnFromTheShownRows() throws Exception {
        Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
        // Twelve orders for one card, all in status 3, so none is filtered and each should end up
        // shown exactly once.
        for (int i = 1; i <= 12; i++) {
            orders.put("DO" + i, order("DO" + i, CARD, "100", 3));
        }
        host.backend.store().put("sa.orders", orders);
        BindCardInfo card = new BindCardInfo();
        card.cardNo = CARD;
        BindCardStore.setCurrentCard(card);

        Activity screen = host.start(new Intent(host.app, ChargeRecordActivity.class));
        SwipeMenuListView list = screen.findViewById(R.id.lv_charge_record);
        // the pull-down fails and the rows stay; loading more then adds the last two once
        host.backend.handle("/mobile/query-deposits", (params, store) -> {
            throw new BackendError("SYS_ERROR", "服务繁忙");
        });
        // Starts the pull-down refresh directly; settle then lets the failing request complete.
        list.startHeaderRefresh();
        host.settle();
        // Registering the real deposit handlers again replaces the failing one, so the load-more
        // request below succeeds.
        new DepositCardHandlers().register(host.backend);
        // Selecting the last data row, count minus one minus footers, is what triggers load-more.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        host.settle();
        // Exactly 12 rows: fewer means load-more stopped early, more means it restarted from the
        // first page and repeated rows.
        assertEquals(12, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void passageAndConsumeRecordsFollowTheCardTheCallerNames() throws Exception {
        // Two passages for CARD; the second one's consumeMoney must show with a yuan sign in the
        // rows checked below.
        List<Map<String, Object>> passages = new ArrayList<>();
        passages.add(passage(1, "西安北", "咸阳东", "25.00"));
        passages.add(passage(2, "咸阳东", "宝鸡", "60.50"));
        Map<String, Object> byCard = new HashMap<>();
        byCard.put(CARD, passages);
        // Passages are stored per card number, so the screen finds them only if it queries with
        // the card from the intent.
        host.backend.store().put("sa.passages", byCard);

        Intent intent = new Intent(host.app, TrafficRecordActivity.class);
        // The plate and the card are both passed; the no-plate case below shows the plate is
        // required.
        intent.putExtra("traffic_car_number", "陕A12345");
        intent.putExtra("traffic_etc_card_number", CARD);
        Activity traffic = host.start(intent);
        List<String> rows = ScreenHarness.rowTexts((ListView) traffic.findViewById(R.id.lv_traffic_record));
        assertTrue(rows.toString(), rows.contains("西安北") && rows.contains("宝鸡") && rows.contains("¥60.50"));

        // without a plate the screen closes at once
        Intent noPlate = new Intent(host.app, TrafficRecordActivity.class);
        noPlate.putExtra("traffic_etc_card_number", CARD);
        assertTrue(host.start(noPlate).isFinishing());

        List<Map<String, Object>> consumes = new ArrayList<>();
        consumes.add(consume(11, "18.00", "西安北", "咸阳东"));
        consumes.add(consume(12, "33.00", "咸阳东", "宝鸡"));
        Map<String, Object> consumeByCard = new HashMap<>();
        consumeByCard.put(CARD, consumes);
        host.backend.store().put("sa.consumes", consumeByCard);
        // The consume screen takes the same two extras and uses the same list id as the passage
        // screen.
        Intent consume = new Intent(host.app, NewConsumeRecordActivity.class);
        consume.putExtra("traffic_car_number", "陕A12345");
        consume.putExtra("traffic_etc_card_number", CARD);
        Activity consumeScreen = host.start(consume);
        ListView consumeList = consumeScreen.findViewById(R.id.lv_traffic_record);
        // Two consume rows once headers and footers are left out.
        assertEquals(2, consumeList.getCount() - consumeList.getHeaderViewsCount() - consumeList.getFooterViewsCount());
        List<String> consumeRows = ScreenHarness.rowTexts(consumeList);
        assertTrue(consumeRows.toString(), consumeRows.contains("¥33.00"));
    }

    /**
     * One passage map; outTime is the base time plus id hours, so id 2 falls 7,200,000 ms after
     * the base.
     */
    private static Map<String, Object> passage(long id, String in, String out, String money) {
        Map<String, Object> p = new HashMap<>();
        p.put("id", id);
        p.put("outTime", 1714528800000L + id * 3600000L);
        p.put("inStation", in);
        p.put("outStation", out);
        p.put("consumeMoney", money);
        return p;
    }

    /**
     * Same layout as passage but with amount instead of consumeMoney; id 12 gives an outTime
     * 43,200,000 ms after the base.
     */
    private static Map<String, Object> consume(long id, String amount, String in, String out) {
        Map<String, Object> c = new HashMap<>();
        c.put("id", id);
        c.put("outTime", 1714528800000L + id * 3600000L);
        c.put("amount", amount);
        c.put("inStation", in);
        c.put("outStation", out);
        return c;
    }
}
