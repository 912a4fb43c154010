/*
 * Walks the bound-card list into the card detail page against the fake backend's sa.cards. The
 * list is built from two seeded cards, and a row's own click opens the detail. The detail's
 * actions write back both to the backend and to BindCardStore. The detail is started twice: first
 * from the intent the list produced, where setting the default card is checked, and then from a
 * hand-built intent carrying a BindCardInfo, where the two-step delete is checked.
 */
package com.solnorix.etc.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.entities.BindCardInfo;
import com.solnorix.etc.module.ScreenHarness;
import com.solnorix.phantom.plugin.etc.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EtcBindCardListActivityTest {

    private final ScreenHarness host = new ScreenHarness().login();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void boundCardsListOpensADetailThatSetsTheDefaultCard() throws Exception {
        List<Map<String, Object>> cards = new ArrayList<>();
        cards.add(ScreenHarness.card("14012300000000000001", "陕A12345", "张三"));
        cards.add(ScreenHarness.card("32011900000000000002", "苏B67890", "李四"));
        // Only the second card gets a load; the detail later shows it with a unit, so 4495 becomes
        // 4495kg.
        cards.get(1).put("load", "4495");
        host.backend.store().put("sa.cards", cards);

        Activity list = host.start(new Intent(host.app, EtcBindCardListActivity.class));
        ListView cardsView = list.findViewById(R.id.lv_list);
        assertEquals(2, cardsView.getAdapter().getCount());
        List<String> rows = ScreenHarness.rowTexts(cardsView);
        assertTrue(rows.toString(), rows.contains("陕A12345") && rows.contains("苏B67890"));

        // The adapter's row view is clicked directly, so the detail is opened by the row's own
        // listener rather than by ListView item handling. The intent is then taken from the
        // application's record of started activities.
        cardsView.getAdapter().getView(1, null, cardsView).performClick();
        Intent open = shadowOf(host.app).getNextStartedActivity();
        assertEquals(EtcBindCardDetailActivity.class.getName(), open.getComponent().getClassName());

        // The recorded intent is started through the harness, so the detail gets exactly the
        // extras the list put on it.
        Activity detail = host.start(open);
        assertEquals("苏B67890", ((TextView) detail.findViewById(R.id.tv_plate_no)).getText().toString());
        assertEquals("李四", ((TextView) detail.findViewById(R.id.tv_contact_name)).getText().toString());
        assertEquals("4495kg", ((TextView) detail.findViewById(R.id.tv_car_load)).getText().toString());

        detail.findViewById(R.id.tv_set_default).performClick();
        host.settle();
        // The default card is checked in three places: the toast, the server's sa.defaultCard and
        // the app's BindCardStore. The detail closes afterwards.
        assertEquals("已设为默认", ShadowToast.getTextOfLatestToast());
        assertEquals("32011900000000000002", host.backend.store().get("sa.defaultCard"));
        assertEquals("32011900000000000002", BindCardStore.getDefaultCard().cardNo);
        assertTrue(detail.isFinishing());

        // the other card is deleted: asked first, backed out of once, then confirmed
        Activity first = host.start(new Intent(host.app, EtcBindCardDetailActivity.class)
                .putExtra("extra_bind_card_info", bound("14012300000000000001", "陕A12345"))
                .putExtra("extra_is_default", false));
        host.settle();
        // bound by number and plate alone: no vehicle on record, so no detail form
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_not_detail_info).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.ll_card_detail).getVisibility());
        // The first delete request is backed out of. cancel closes the dialog without pressing any
        // button, so the server must still hold both cards.
        first.findViewById(R.id.tv_bar_right_btn).performClick();
        host.settle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.cancel();
        host.settle();
        assertEquals(2, ((List<?>) host.backend.store().get("sa.cards")).size());
        // Before the second click on the same bar button, the harness's record of the last tap on
        // that button is cleared.
        ScreenHarness.forgetLastTap(first.findViewById(R.id.tv_bar_right_btn));
        first.findViewById(R.id.tv_bar_right_btn).performClick();
        host.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        List<?> left = (List<?>) host.backend.store().get("sa.cards");
        assertEquals(1, left.size());
        assertTrue(first.isFinishing());
    }

    /**
     * Sets only the number, the plate and supportDeposit; every vehicle field of the BindCardInfo
     * is left at its default.
     */
    private static BindCardInfo bound(String cardNo, String plate) {
        BindCardInfo card = new BindCardInfo();
        card.cardNo = cardNo;
        card.plateNumber = plate;
        card.supportDeposit = true;
        return card;
    }
}
