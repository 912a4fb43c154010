/*
 * Drives the card-cancel screens under Robolectric against the in-process backend. setUp fills the
 * store with cards, service types and reasons. Each test opens a screen directly with the extras
 * the web page would pass, taps through with performClick, and moves on with nextStarted, which
 * waits for the next in-app start and creates that screen. Outside apps are found with forResult
 * and answered through receiveResult. Outcomes are read back from the backend store: the SMS codes
 * it sent and the orders it received.
 */
package com.solnorix.etc.module.cancelcard.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solnorix.etc.module.ScreenHarness;
import com.solnorix.etc.module.cancelcard.bean.CancelCardInfo;
import com.solnorix.etc.module.cancelcard.helper.CancelCardPrefs;
import com.solnorix.host.HostServices;
import com.solnorix.phantom.plugin.etc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

/**
 * The card-cancel flow as the after-sales web page starts it (its plate-input route is sent to the
 * web page, which opens the plate input with the reason and service type it collected): plate,
 * card, SMS verification, the card's checks and on.
 */
@RunWith(RobolectricTestRunner.class)
public class CancelFlowTest {

    /**
     * Every seeded card carries this plate unless it is overridden, so a search for it matches
     * only the cards whose motorCard equals it.
     */
    private static final String PLATE = "川A12345";
    private static final String ID_NO = "510104199001011230";
    /**
     * Harness and backend belong to one test, and tearDown closes both.
     */
    private final ScreenHarness host = new ScreenHarness().login();
    private final Backend backend = host.backend;

    @Before
    public void setUp() {
        List<Object> cards = new ArrayList<>();
        cards.add(card("51011234567890123456", "Sichuan Tianfu card", 1));
        cards.add(card("61019876543210987654", "Shaanxi Sanqin card", 1));
        // The third card has another plate, so a search for PLATE lists only the first two. That
        // is why the tests wait for exactly two rows.
        Map<String, Object> other = card("51010000000000000001", "Other plate's card", 1);
        other.put("motorCard", "川B99999");
        cards.add(other);
        backend.store().put("cancel.cards", cards);
        List<Object> types = new ArrayList<>();
        // Two service types, the second with hasCard 0; form one waits for exactly these two rows.
        types.add(serviceType(1, "Cancel the card and device", 1));
        types.add(serviceType(2, "Cancel without the card", 0));
        backend.store().put("cancel.serviceTypes", types);
        List<Object> reasons = new ArrayList<>();
        reasons.add(reason(2, "Selling the car"));
        reasons.add(reason(3, "Moving away"));
        backend.store().put("cancel.reasons", reasons);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private static Map<String, Object> card(String cardNo, String name, int cardType) {
        Map<String, Object> card = new HashMap<>();
        card.put("cardNo", cardNo);
        card.put("cardName", name);
        card.put("motorCard", PLATE);
        card.put("color", "0");
        card.put("phone", ScreenHarness.MOBILE);
        card.put("owen", "Zhang San");
        card.put("credentialNo", ID_NO);
        card.put("cardType", cardType);
        card.put("type", 1);
        card.put("obu", true);
        // deviceId uses the last four digits of the 20-digit card number: substring(16) of
        // 51011234567890123456 gives 3456.
        card.put("deviceId", "OBU-" + cardNo.substring(16));
        card.put("canCommit", true);
        card.put("etcCardBalance", "12.30");
        return card;
    }

    private static Map<String, Object> serviceType(int type, String title, int hasCard) {
        Map<String, Object> item = new HashMap<>();
        item.put("serviceType", type);
        item.put("serviceTitle", title);
        item.put("hasCard", hasCard);
        item.put("fee", "0");
        return item;
    }

    private static Map<String, Object> reason(int id, String name) {
        Map<String, Object> item = new HashMap<>();
        item.put("id", id);
        item.put("name", name);
        return item;
    }

    private CancelPlateInputActivity openPlateInput() {
        // The default service type is "1"; the device-change test passes "4" instead.
        return openPlateInput("1");
    }

    private CancelPlateInputActivity openPlateInput(String serviceType) {
        // The extras match what the web page collects: the reason id and name, plus the service
        // type as a string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CancelPlateInputActivity.class);
        intent.putExtra("reasonId", "2");
        intent.putExtra("reasonName", "Selling the car");
        intent.putExtra("serviceType", serviceType);
        return Robolectric.buildActivity(CancelPlateInputActivity.class, intent).setup().get();
    }

    /** Taps the colour label and confirms the sheet's preselected colour (blue). */
    private void chooseBlue(FragmentActivity activity) {
        // The sheet is found by its BottomSheet tag once the tap's work has settled, and its
        // bottom button confirms the colour already selected.
        activity.findViewById(R.id.tv_cancel_plate_color).performClick();
        host.settle();
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("BottomSheet");
        assertNotNull(sheet);
        View root = ((DialogFragment) sheet).getDialog().getWindow().getDecorView();
        root.findViewById(R.id.hcb_bottom_sheet_bottom).performClick();
        host.settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void typeCode(Activity activity, String code) {
        EditText input = activity.findViewById(R.id.et_code);
        // No confirm tap follows: the screen acts on the typed code by itself, and settle lets its
        // check request answer.
        input.setText(code);
        host.settle();
    }

    @SuppressWarnings("unchecked")
    private String sentCode() {
        // The backend stores each sent SMS under cancel.sms plus the mobile, and its code field is
        // what the user would have received.
        Map<String, Object> sent = (Map<String, Object>) backend.store().get("cancel.sms." + ScreenHarness.MOBILE);
        assertNotNull("no SMS code was sent", sent);
        return String.valueOf(sent.get("code"));
    }

    @Test
    public void cancelFlowFromPlateToSubmit() {
        CancelPlateInputActivity input = openPlateInput();
        TextView plate = input.findViewById(R.id.tv_cancel_plate);
        chooseBlue(input);
        assertEquals("蓝色", ((TextView) input.findViewById(R.id.tv_cancel_plate_color)).getText().toString());

        // a blue plate has seven characters: eight are refused
        plate.setText(PLATE + "6");
        input.findViewById(R.id.btn_ok).performClick();
        // The refusal only shows a toast and starts nothing.
        assertEquals(input.getString(R.string.toast_plate_length_incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(input).peekNextStartedActivity());

        plate.setText(PLATE);
        // The earlier tap on btn_ok was moments ago, so its guard is reset first; otherwise this
        // second tap would be dropped.
        ScreenHarness.forgetLastTap(input.findViewById(R.id.btn_ok));
        input.findViewById(R.id.btn_ok).performClick();
        CancelSelectCardListActivity list = nextStarted(input, CancelSelectCardListActivity.class);
        ListView cards = list.findViewById(R.id.lv_list);
        // Only the two cards with PLATE appear, because the third card's plate differs.
        host.await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2);

        // the second card; its SMS code goes to the card's mobile
        cards.performItemClick(cards.getAdapter().getView(1, null, cards), 1, 1);
        // Row 1, tapped above, is card 61019876543210987654. The test waits for its SMS to appear
        // in the store, then settle lets the screen show the code field.
        host.await(() -> backend.store().get("cancel.sms." + ScreenHarness.MOBILE) != null);
        host.settle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.cancel_sms_view).getVisibility());

        // a wrong code is refused, the right one opens the card's page
        String code = sentCode();
        // The wrong code is chosen so that it can never equal the sent one: 0000, unless the sent
        // code is 0000, in which case 1111.
        typeCode(list, code.equals("0000") ? "1111" : "0000");
        host.await(() -> list.getString(R.string.cancel_code_check_fail).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        typeCode(list, code);
        CancelSelectCardVerifyActivity verify = nextStarted(list, CancelSelectCardVerifyActivity.class);
        // The card number is masked to its first and last four digits, and spaces are removed
        // before comparing.
        assertEquals("6101****7654", text(verify, R.id.tv_card_no).replace(" ", ""));

        // a device card (service mode 3): with the card at hand a new code is sent
        ((RadioButton) verify.findViewById(R.id.rb_have_card)).setChecked(true);
        // The stored SMS is removed first, so the wait below sees a newly sent code rather than
        // the earlier one.
        backend.store().remove("cancel.sms." + ScreenHarness.MOBILE);
        verify.findViewById(R.id.btn_ok).performClick();
        host.await(() -> backend.store().get("cancel.sms." + ScreenHarness.MOBILE) != null);
        host.settle();
        typeCode(verify, sentCode());

        // the holder's name and id number
        CancelIdCheckActivity idCheck = nextStarted(verify, CancelIdCheckActivity.class);
        ((EditText) idCheck.findViewById(R.id.et_name)).setText("Zhang San");
        ((EditText) idCheck.findViewById(R.id.et_id_number)).setText(ID_NO);
        idCheck.findViewById(R.id.btn_summit).performClick();

        // the reason
        NeedServiceReasonChoiceActivity reason = nextStarted(idCheck, NeedServiceReasonChoiceActivity.class);
        ListView reasons = reason.findViewById(R.id.lv_reason_list);
        host.await(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 2);
        // First reason row, taken once the list has loaded the two seeded reasons.
        reasons.performItemClick(reasons.getAdapter().getView(0, null, reasons), 0, 0);
        reason.findViewById(R.id.btn_reason_ok).performClick();
        CancelApplyFillOneActivity fillOne = nextStarted(reason, CancelApplyFillOneActivity.class);

        // form one: a service type must be chosen
        ListView typeList = fillOne.findViewById(R.id.lv_type_list);
        // Rows are counted without the headers and footers the type list adds around the two
        // types.
        host.await(() -> typeList.getAdapter() != null
                && typeList.getAdapter().getCount() - typeList.getHeaderViewsCount() - typeList.getFooterViewsCount() == 2);
        // Tapping Next with no type selected is refused with a toast.
        fillOne.findViewById(R.id.btn_next).performClick();
        assertEquals(fillOne.getString(R.string.cancel_select_type), ShadowToast.getTextOfLatestToast());
        // The first type row comes after the headers, so its adapter position equals the header
        // count.
        View firstType = typeList.getAdapter().getView(typeList.getHeaderViewsCount(), null, typeList);
        assertEquals("Cancel the card and device", ((TextView) firstType.findViewById(R.id.tv_type_title)).getText().toString());
        firstType.findViewById(R.id.ll_type_info).performClick();
        ScreenHarness.forgetLastTap(fillOne.findViewById(R.id.btn_next));
        fillOne.findViewById(R.id.btn_next).performClick();
        CancelApplyFillTwoActivity fillTwo = nextStarted(fillOne, CancelApplyFillTwoActivity.class);

        // form two: the refund account, when the card has a balance
        if (fillTwo.findViewById(R.id.ll_bank_text_info).getVisibility() == View.VISIBLE) {
            ((EditText) fillTwo.findViewById(R.id.et_bank_card)).setText("6222020200112233445");
            // The bank picker and the region picker answer by result. The test waits for each
            // start's request code and returns the chosen bank or address with OK.
            fillTwo.findViewById(R.id.tv_bank_name).performClick();
            shadowOf(fillTwo).receiveResult(forResult(fillTwo, 1).intent, Activity.RESULT_OK,
                    new Intent().putExtra("bank", "ICBC"));
            fillTwo.findViewById(R.id.tv_bank_address).performClick();
            shadowOf(fillTwo).receiveResult(forResult(fillTwo, 9527).intent, Activity.RESULT_OK,
                    new Intent().putExtra("address", "Sichuan Chengdu Wuhou").putExtra("province", "Sichuan")
                            .putExtra("city", "Chengdu").putExtra("area", "Wuhou"));
            ((EditText) fillTwo.findViewById(R.id.et_bank_branch_name)).setText("Wuhou branch");
        }
        // the photos: each slot through the camera
        GridView photos = fillTwo.findViewById(R.id.list_view_cancel_pic);
        // Each photo slot is tapped in turn, and more than one slot is expected.
        int slots = photos.getAdapter().getCount();
        assertTrue(slots > 1);
        // Camera and storage permissions are granted up front, so that tapping take photo goes to
        // the camera start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int slot = 0; slot < slots; slot++) {
            View cell = photos.getAdapter().getView(slot, null, photos);
            photos.performItemClick(cell, slot, slot);
            host.settle();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
            // The camera start's EXTRA_OUTPUT uri is where the screen reads the picture back, so a
            // real file is written there before answering OK.
            ShadowActivity.IntentForResult camera = forResult(fillTwo, 128);
            writePicture((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            shadowOf(fillTwo).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
            // A crop step may follow the camera. It is taken and answered the same way only when
            // its request code matches; otherwise the slot ends with the camera.
            ShadowActivity.IntentForResult crop = shadowOf(fillTwo).peekNextStartedActivityForResult();
            if (crop != null && crop.requestCode == 129) {
                shadowOf(fillTwo).getNextStartedActivityForResult();
                writePicture((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
                shadowOf(fillTwo).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
            }
            host.settle();
        }
        View protocol = fillTwo.findViewById(R.id.cb_cancel_protocol);
        // The protocol box is ticked only when its row is shown.
        if (fillTwo.findViewById(R.id.ll_cancel_protocol).getVisibility() == View.VISIBLE) {
            protocol.performClick();
        }
        // the pickers and the camera, answered above, are done with
        while (shadowOf(fillTwo).getNextStartedActivity() != null) {
            continue;
        }
        fillTwo.findViewById(R.id.btn_summit).performClick();

        // the order carries the account and the uploaded photos; the result page shows its progress
        CancelCardSubmitResultActivity result = nextStarted(fillTwo, CancelCardSubmitResultActivity.class);
        // The backend keeps orders in a map. Exactly one must exist, holding the chosen card, the
        // bank from the picker and both photo ids.
        Map<?, ?> orders = (Map<?, ?>) backend.store().get("cancel.orders");
        assertEquals(1, orders.size());
        Map<?, ?> order = (Map<?, ?>) orders.values().iterator().next();
        assertEquals("61019876543210987654", order.get("cardNo"));
        assertEquals("ICBC", order.get("bankName"));
        assertNotNull(order.get("photoFrontId"));
        assertNotNull(order.get("photoBackId"));
        ListView log = result.findViewById(R.id.lv_success_log);
        // The progress log fills from a request, so the test waits for at least one row.
        host.await(() -> log.getAdapter() != null && log.getAdapter().getCount() > 0);

        // the records: the row's detail button opens the waiting order, which is undone and shows withdrawn
        result.findViewById(R.id.btn_cancel_record).performClick();
        ServiceOrderListActivity records = nextStarted(result, ServiceOrderListActivity.class);
        ListView rows = records.findViewById(R.id.mLvRecordList);
        host.await(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        // The row is built at the first position after the headers, and its detail button is
        // looked up by id 2.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(2).performClick();
        CancelRecordDetailActivity detail = nextStarted(records, CancelRecordDetailActivity.class);
        View undo = detail.findViewById(R.id.btn_cancel);
        assertEquals(View.VISIBLE, undo.getVisibility());
        undo.performClick();
        // The button is hidden once the undo request answers. The order map read earlier is the
        // backend's own, so its status and statusDesc already show the change.
        host.await(() -> undo.getVisibility() == View.GONE);
        assertEquals("5", order.get("status"));
        assertEquals(order.get("statusDesc"), text(detail, R.id.tv_top_status_one));
    }

    @Test
    public void deviceChangeIsPaidThenTheOldDeviceIsSentBack() {
        // This is the fee the backend returns; the confirm screen must show an amount containing
        // 30.
        backend.store().put("cancel.fee", "30.00");
        CancelPlateInputActivity input = openPlateInput("4");
        chooseBlue(input);
        ((TextView) input.findViewById(R.id.tv_cancel_plate)).setText(PLATE);
        input.findViewById(R.id.btn_ok).performClick();
        CancelSelectCardListActivity list = nextStarted(input, CancelSelectCardListActivity.class);
        ListView cards = list.findViewById(R.id.lv_list);
        host.await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2);
        // First card. In mode four the SMS check leads straight to the fee page instead of the
        // card page.
        cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
        host.await(() -> backend.store().get("cancel.sms." + ScreenHarness.MOBILE) != null);
        host.settle();
        typeCode(list, sentCode());

        // mode four sends the order at once and asks for the device fee
        CommonConfirmMoneyActivity confirm = nextStarted(list, CommonConfirmMoneyActivity.class);
        host.await(() -> confirm.findViewById(R.id.tvMoney) != null
                && ((TextView) confirm.findViewById(R.id.tvMoney)).getText().toString().contains("30"));
        // The order is already stored before any payment is made.
        Map<?, ?> orders = (Map<?, ?>) backend.store().get("cancel.orders");
        assertEquals(1, orders.size());
        // The wallet plug-in is marked installable before paying. The test then waits for the
        // start with request code 10000 and answers it with OK.
        HostServices.addInstallablePlugin("com.solnorix.phantom.plugin.wallet");
        confirm.findViewById(R.id.btnGoPay).performClick();
        ShadowActivity.IntentForResult wallet = forResult(confirm, 10000);
        shadowOf(confirm).receiveResult(wallet.intent, Activity.RESULT_OK, new Intent());

        // the old device goes back by express: the tracking number is needed
        SendBackActivity sendBack = nextStarted(confirm, SendBackActivity.class);
        // The send-back name arrives through a request, so the test waits for it.
        host.await(() -> sendBack.findViewById(R.id.tvSendBackName) != null
                && "ETC服务中心".equals(((TextView) sendBack.findViewById(R.id.tvSendBackName)).getText().toString()));
        ((TextView) sendBack.findViewById(R.id.tvExpressCompany)).setText("SF Express");
        // Without an express number, the Next tap is refused with a toast.
        sendBack.findViewById(R.id.btnNext).performClick();
        assertEquals(sendBack.getString(R.string.tips_input_express_no), ShadowToast.getTextOfLatestToast());
        ((EditText) sendBack.findViewById(R.id.etExpressNo)).setText("SF1234567890");
        ScreenHarness.forgetLastTap(sendBack.findViewById(R.id.btnNext));
        sendBack.findViewById(R.id.btnNext).performClick();
        ReceiverActivity receiver = nextStarted(sendBack, ReceiverActivity.class);
        assertNotNull(receiver);
        // The same order map now carries the tracking number the test typed.
        Map<?, ?> order = (Map<?, ?>) orders.values().iterator().next();
        assertEquals("SF1234567890", order.get("returnExpressNumber"));
    }

    @Test
    public void continuingInTheOnlyRetainDialogOpensFormOne() {
        // mode one with a single retain dialog: its "go on" is the last one and leads to form one
        CancelCardPrefs.getInstance().setServiceMode(1);
        // Mode one and a retain config with a single entry at index 0 are set before the page is
        // created.
        backend.store().put("param:etc.cancel.card.retain", "[{\"index\":0,\"txt1\":\"Keep it\",\"txt2\":\"Cancel anyway\"}]");
        CancelCardInfo cardInfo = new CancelCardInfo();
        cardInfo.cardNo = "51011234567890123456";
        cardInfo.motorCard = PLATE;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NeedServiceReasonChoiceActivity.class)
                .putExtra("cancel_card_query_info", cardInfo);
        NeedServiceReasonChoiceActivity reason = Robolectric.buildActivity(NeedServiceReasonChoiceActivity.class, intent).setup().get();
        ListView reasons = reason.findViewById(R.id.lv_reason_list);
        host.await(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 2);
        // settle after the wait lets any remaining requests answer before the reason is tapped.
        host.settle();
        reasons.performItemClick(reasons.getAdapter().getView(0, null, reasons), 0, 0);
        reason.findViewById(R.id.btn_reason_ok).performClick();
        // The latest dialog is the only retain dialog; its go-on button must exist and must lead
        // on to form one.
        View goOn = ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_go_on);
        assertNotNull(goOn);
        goOn.performClick();
        nextStarted(reason, CancelApplyFillOneActivity.class);
    }

    /** The next start for a result with this request code; other starts are skipped. */
    private ShadowActivity.IntentForResult forResult(Activity from, int requestCode) {
        // A one-element array lets the lambda keep the match across passes, and once it is set,
        // later checks return true at once.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        host.await(() -> {
            if (found[0] != null) {
                return true;
            }
            ShadowActivity.IntentForResult next;
            // Starts for a result with other request codes are taken off the queue and discarded
            // while searching.
            while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (next.requestCode == requestCode) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** What the camera would save: a small picture at the asked place. */
    private static void writePicture(Uri output) {
        assertNotNull(output);
        // A 40 by 30 single-colour bitmap, written as PNG, gives the screen a real picture file to
        // read back.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        File file = new File(output.getPath());
        // Parent directories are created, so that opening the output file does not fail for lack
        // of its folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A write failure fails the test.
            throw new AssertionError(e);
        }
    }

    private <T extends Activity> T nextStarted(Activity from, Class<T> expected) {
        host.await(() -> {
            // outside apps (camera, crop, the wallet's cashier) were answered where they opened
            Intent next = shadowOf(from).peekNextStartedActivity();
            // Starts without a component, or for another package, are taken off the queue. Peeking
            // leaves the in-app start queued for host.next to take.
            while (next != null && (next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(from.getPackageName()))) {
                shadowOf(from).getNextStartedActivity();
                next = shadowOf(from).peekNextStartedActivity();
            }
            return next != null;
        });
        // host.next then takes that same intent, checks its class and creates the screen.
        return host.next(from, expected);
    }
}
