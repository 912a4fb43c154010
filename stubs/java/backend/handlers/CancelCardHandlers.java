// Part of the backend stand-in: the card-cancel (注销/换卡/更换设备) server paths under
// /etc-cancelcard/mobile (the cancel form's image upload is ObuChannelHandlers'). Answers are
// computed from the request and from store entries a test seeds or earlier requests wrote:
//   "cancel.cards"    list of the user's cards {cardNo, cardName, motorCard, color, phone, owen,
//                     credentialNo, type, cardType, obu, deviceId, canCommit, ...}
//   "cancel.loans"    list of card numbers that still owe a loan
//   "cancel.reasons" / "cancel.serviceTypes" / "cancel.protocols"  lists offered to every card
//   "cancel.sms.<mobile>"  {uuid, code} of the last SMS code sent to that mobile (written here)
//   "cancel.orders"   map orderId -> order (written by create-cancel-card, the device return and
//                     the undo); status "0" waiting, "2" under way, "5" withdrawn
//   "cancel.fee"      fee of a new order in yuan (no entry: no fee)
//   "cancel.fastOpenCards" list of cards opened by the fast channel; "cancel.referrers" list of
//                     the referrers' phones proxy-check knows; "cancel.openPhotos:<cardNo>" the
//                     photos taken when the card was opened; "cancel.returnAddress" where devices
//                     go back (the service centre below when unset)
//   "cancel.applications" list of the user's card-exchange applications {orderId, orderStatus (5 new
//                     card sent, 6 received), vanNumber, vanPlateColor, openOrderId (its card in
//                     "debit.openOrders"), otherProvince, cancelCardNo (the old card, in "cancel.cards"
//                     until cancel-card-self takes it out), bankName, bankCardNo, ...}; confirm-receive
//                     moves one from 5 to 6
package backend.handlers;

import backend.Backend;
import backend.BackendError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers each cancel-card path on the backend as a lambda over the request params and the
 * shared store, with small static helpers that read typed values and find records. Orders live in
 * one insertion-ordered map under "cancel.orders", so create-cancel-card must run before the
 * payment, progress, detail, undo and express paths, which throw ORDER_NOT_FOUND for an unknown
 * id. An order sent without an orderId gets "C" plus one more than the stored count, so the first
 * is C1. Card-exchange applications follow their own order of calls: cancel-card-self answers
 * "false" until confirm-receive has moved the application from status 5 to 6.
 */
public class CancelCardHandlers implements Backend.Handlers {

    private static final String P = "/etc-cancelcard/mobile/";

    @Override
    public void register(Backend backend) {
        backend.handle(P + "get-cancel-card-by-van", (params, store) -> {
            String van = str(params, "vanNumber");
            String channels = str(params, "cancelChannel");
            List<Object> cards = new ArrayList<>();
            for (Map<String, Object> card : maps(store, "cancel.cards")) {
                String cardNo = String.valueOf(card.get("cardNo"));
                boolean supported = channels == null || channels.contains(cardNo.substring(0, 4));
                if (String.valueOf(card.get("motorCard")).equals(van) && supported) {
                    cards.add(card);
                }
            }
            if (cards.isEmpty()) {
                throw new BackendError("20010210", "该车牌未查询到ETC卡");
            }
            return cards;
        });
        backend.handle(P + "open-card-order/query-van-number", (params, store) -> {
            List<Object> vans = new ArrayList<>();
            for (Map<String, Object> card : maps(store, "cancel.cards")) {
                Map<String, Object> van = new HashMap<>();
                van.put("vanNumber", card.get("motorCard"));
                if (!vans.contains(van)) {
                    vans.add(van);
                }
            }
            return vans;
        });
        backend.handle(P + "query-fast-open-card", (params, store) -> list(store, "cancel.fastOpenCards"));
        backend.handle(P + "check-loan", (params, store) -> {
            Map<String, Object> result = new HashMap<>();
            boolean owes = list(store, "cancel.loans").contains(str(params, "cardNo"));
            result.put("hasLoan", owes);
            if (owes) {
                result.put("bigDes", "该卡还有未还清的贷款");
                result.put("litDes", "请还清后再注销");
            }
            return result;
        });
        backend.handle(P + "send-sms-code", (params, store) -> {
            String mobile = str(params, "mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                throw new BackendError("MOBILE_ERROR", "手机号码有误");
            }
            // The code is the mobile's last four digits reversed; the uuid pairs it with this send.
            String code = new StringBuilder(mobile.substring(7)).reverse().toString();
            String uuid = "sms-" + mobile + "-" + System.nanoTime();
            Map<String, Object> sent = new HashMap<>();
            sent.put("uuid", uuid);
            sent.put("code", code);
            store.put("cancel.sms." + mobile, sent);
            return uuid;
        });
        backend.handle(P + "captcha-check", (params, store) -> {
            for (Map.Entry<String, Object> entry : store.entrySet()) {
                if (entry.getKey().startsWith("cancel.sms.")) {
                    Map<?, ?> sent = (Map<?, ?>) entry.getValue();
                    if (sent.get("uuid").equals(params.get("captchaUuid"))) {
                        return String.valueOf(sent.get("code").equals(str(params, "code")));
                    }
                }
            }
            return "false";
        });
        backend.handle(P + "check-name-idno", (params, store) -> {
            Map<String, Object> card = card(store, str(params, "cardNo"));
            boolean match = String.valueOf(card.get("owen")).equals(str(params, "cardUserName"))
                    && String.valueOf(card.get("credentialNo")).equalsIgnoreCase(str(params, "credentialNo"));
            return String.valueOf(match);
        });
        backend.handle(P + "query-service-type-list", (params, store) -> {
            Object hasCard = params.get("hasCard");
            Map<String, Object> card = card(store, str(params, "cardNo"));
            List<Object> types = new ArrayList<>();
            for (Map<String, Object> type : maps(store, "cancel.serviceTypes")) {
                // Without the card only the types that need no card are offered.
                if (hasCard == null || ((Number) hasCard).intValue() == 1
                        || ((Number) type.get("hasCard")).intValue() == 0) {
                    Map<String, Object> offered = new HashMap<>(type);
                    offered.put("etcCardBalance", card.get("etcCardBalance"));
                    types.add(offered);
                }
            }
            return types;
        });
        backend.handle(P + "cancel-reason", (params, store) -> list(store, "cancel.reasons"));
        backend.handle(P + "card-obu-fee-desc", (params, store) -> store.get("cancel.notice"));
        backend.handle(P + "query-proto-list", (params, store) -> list(store, "cancel.protocols"));
        backend.handle(P + "query-open-photo", (params, store) -> store.get("cancel.openPhotos:" + str(params, "cardNo")));
        backend.handle(P + "proxy-check", (params, store) -> {
            String phone = str(params, "phone");
            if (phone == null || !list(store, "cancel.referrers").contains(phone)) {
                throw new BackendError("PROXY_ERROR", "推荐人不存在");
            }
            return null;
        });
        backend.handle(P + "create-cancel-card", (params, store) -> {
            for (String key : new String[]{"cardNo", "userName", "credentialNo", "vanNumber"}) {
                if (str(params, key) == null || str(params, key).isEmpty()) {
                    throw new BackendError("PARAM_ERROR", key + "不能为空");
                }
            }
            if (num(params, "haveOverage") == 1 && (str(params, "bankCardNo") == null || str(params, "bankName") == null)) {
                throw new BackendError("PARAM_ERROR", "请填写退款账户");
            }
            Map<String, Object> order = new LinkedHashMap<>(params);
            String orderId = str(params, "orderId");
            if (orderId == null) {
                orderId = "C" + (orders(store).size() + 1);
            }
            order.put("orderId", orderId);
            // a new order waits for review: status "0", as the detail page reads it
            order.put("status", "0");
            order.put("statusDesc", "待审核");
            Object fee = store.get("cancel.fee");
            order.put("rate", fee == null ? null : String.valueOf(fee));
            orders(store).put(orderId, order);
            Map<String, Object> result = new HashMap<>();
            result.put("orderId", orderId);
            return result;
        });
        backend.handle(P + "pay-cancel-card-order", (params, store) -> {
            Map<String, Object> order = order(store, str(params, "orderId"));
            if (order.get("rate") == null) {
                return null;
            }
            Map<String, Object> pay = new HashMap<>();
            pay.put("tradeNo", "T-" + order.get("orderId"));
            pay.put("sourceId", "etc_cancel");
            pay.put("amount", order.get("rate"));
            pay.put("feeType", "设备费");
            return pay;
        });
        backend.handle(P + "query-schedule-detail", (params, store) -> {
            Map<String, Object> order = order(store, str(params, "orderId"));
            List<Object> steps = new ArrayList<>();
            steps.add(step("已提交", true));
            steps.add(step(String.valueOf(order.get("statusDesc")), !"0".equals(order.get("status"))));
            return steps;
        });
        backend.handle(P + "query-cancel-detail", (params, store) -> order(store, str(params, "orderId")));
        backend.handle(P + "query-cancel-list", (params, store) -> {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> order : orders(store).values()) {
                // the list adapter's button ids: 4 the progress (of an order not withdrawn), 2 the detail
                List<Object> buttons = new ArrayList<>();
                if (!"5".equals(order.get("status"))) {
                    buttons.add(button(4, "查看进度"));
                }
                buttons.add(button(2, "查看详情"));
                Map<String, Object> row = new HashMap<>(order);
                row.put("buttons", buttons);
                rows.add(row);
            }
            return rows;
        });
        // An undone order stays, withdrawn (status "5": grey, no actions, on the detail page and in the list).
        backend.handle(P + "undo-cancel-card", (params, store) -> {
            Map<String, Object> order = order(store, str(params, "orderId"));
            order.put("status", "5");
            order.put("statusDesc", "已撤销");
            return "true";
        });
        // The return address is the same for every order; the screen sends no order id.
        backend.handle(P + "change-obu/query-return-express-info", (params, store) -> {
            if (store.get("cancel.returnAddress") != null) {
                return store.get("cancel.returnAddress");
            }
            Map<String, Object> address = new HashMap<>();
            address.put("name", "ETC服务中心");
            address.put("phone", "4000000000");
            address.put("address", "贵阳市服务路1号");
            return address;
        });
        backend.handle(P + "change-obu/update-return-express", (params, store) -> {
            Map<String, Object> order = order(store, str(params, "cancelOrderId"));
            if (str(params, "returnExpressNumber") == null || str(params, "returnExpressNumber").isEmpty()) {
                throw new BackendError("PARAM_ERROR", "请填写快递单号");
            }
            order.put("returnExpressCompany", params.get("returnExpressCompany"));
            order.put("returnExpressNumber", params.get("returnExpressNumber"));
            return "true";
        });
        backend.handle(P + "change-obu/query-send-express-info-from-credit", (params, store) -> {
            Map<String, Object> order = order(store, str(params, "cancelOrderId"));
            Map<String, Object> card = card(store, String.valueOf(order.get("cardNo")));
            Map<String, Object> receiver = new HashMap<>();
            receiver.put("returnUser", card.get("owen"));
            receiver.put("returnMobile", card.get("phone"));
            return receiver;
        });
        backend.handle(P + "change-obu/update-receive-express", (params, store) -> {
            Map<String, Object> order = order(store, str(params, "cancelOrderId"));
            for (String key : new String[]{"receiveName", "receiveMobile", "receiveProvince", "receiveCity",
                    "receiveRegion", "receiveDetailAddr"}) {
                order.put(key, params.get(key));
            }
            order.put("status", "2");
            order.put("statusDesc", "新设备已寄出");
            return null;
        });
        backend.handle(P + "query-apply-list", (params, store) -> {
            String status = str(params, "orderStatuss");
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> application : maps(store, "cancel.applications")) {
                if (status == null || status.equals(String.valueOf(application.get("orderStatus")))) {
                    rows.add(application);
                }
            }
            return rows;
        });
        backend.handle(P + "confirm-receive", (params, store) -> {
            Map<String, Object> application = application(store, str(params, "orderId"));
            if (!"5".equals(String.valueOf(application.get("orderStatus")))) {
                throw new BackendError("STATUS_ERROR", "该订单不是待收货状态");
            }
            application.put("orderStatus", 6);
            application.put("orderStatusDesc", "已收货");
            return null;
        });
        // The old card is cancelled (no longer among the user's cards) once the new one is received.
        backend.handle(P + "cancel-card-self", (params, store) -> {
            Map<String, Object> application = application(store, str(params, "orderId"));
            if (!"6".equals(String.valueOf(application.get("orderStatus")))) {
                return "false";
            }
            String oldCardNo = String.valueOf(application.get("cancelCardNo"));
            maps(store, "cancel.cards").removeIf(card -> oldCardNo.equals(String.valueOf(card.get("cardNo"))));
            return "true";
        });
    }

    private static Map<String, Object> step(String status, boolean done) {
        Map<String, Object> step = new HashMap<>();
        step.put("status", status);
        step.put("blueStatus", done);
        step.put("date", System.currentTimeMillis());
        return step;
    }

    private static Map<String, Object> button(int id, String name) {
        Map<String, Object> button = new HashMap<>();
        button.put("id", id);
        button.put("name", name);
        return button;
    }

    private static Map<String, Object> card(Map<String, Object> store, String cardNo) throws BackendError {
        for (Map<String, Object> card : maps(store, "cancel.cards")) {
            if (String.valueOf(card.get("cardNo")).equals(cardNo)) {
                return card;
            }
        }
        throw new BackendError("CARD_NOT_FOUND", "卡片不存在");
    }

    private static Map<String, Object> order(Map<String, Object> store, String orderId) throws BackendError {
        Map<String, Object> order = orders(store).get(orderId);
        if (order == null) {
            throw new BackendError("ORDER_NOT_FOUND", "订单不存在");
        }
        return order;
    }

    private static Map<String, Object> application(Map<String, Object> store, String orderId) throws BackendError {
        for (Map<String, Object> application : maps(store, "cancel.applications")) {
            if (String.valueOf(application.get("orderId")).equals(orderId)) {
                return application;
            }
        }
        throw new BackendError("ORDER_NOT_FOUND", "申请记录不存在");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> orders(Map<String, Object> store) {
        return (Map<String, Map<String, Object>>) store.computeIfAbsent("cancel.orders",
                k -> new LinkedHashMap<String, Map<String, Object>>());
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> store, String key) {
        Object value = store.get(key);
        return value == null ? new ArrayList<>() : (List<Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Map<String, Object> store, String key) {
        return (List<Map<String, Object>>) (List<?>) list(store, key);
    }

    private static String str(Map<String, Object> params, String key) {
        Object value = params.get(key);
        return value == null ? null : String.valueOf(value);
    }

    private static int num(Map<String, Object> params, String key) {
        Object value = params.get(key);
        return value instanceof Number ? ((Number) value).intValue() : -1;
    }
}
