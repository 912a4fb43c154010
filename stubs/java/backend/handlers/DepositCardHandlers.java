// Part of the backend stand-in: the server paths the stored-value (deposit) card screens call:
// bound cards (list, bind, unbind, default, detail), the deposit home (notice, amounts, block
// switch, unwritten orders, VIP), recharge orders (pre-check, check, create, coupons, fee, apply
// write, write success/result, detail, records), records (consume, passage, write-up refunds),
// the debit home entries, default card type and style config, the OBU pledge order, service sites
// and driver apply. Answers are computed from the request and from these store entries (a test
// seeds them, earlier requests write them):
//   "sa.cards"       list of bound cards {cardNo, plateNumber, cardUserName, supportDeposit, billCard} and
//                    what the card detail shows: phone, credentialNo, type, company, companyPhone, addTime
//                    (epoch ms), vanPlateColor, motorType, brand, load (kg); a card without load has no detail
//   "sa.defaultCard" card number of the default card
//   "sa.orders"      map orderNo -> order {orderNo, tradeNo, sourceId, cardNo, vanNumber, amount (yuan),
//                    status, payStatus, payMethod, time}; status is ChargeRecord.OrderState's ordinal
//                    (0 new, 1 paid, 2 writing, 3 charged, 5 write failed), and as a test gives them
//                    autoCompute (Boolean) and feeOrder {tradeNo, sourceId, ...}; a test marks an order paid
//                    by setting status 1; the write and result requests and the card load servers find
//                    an order by its number or its trade number
//   "sa.coupons"     list of coupons {couponId, price, useLimit ("2:<min>-<x>"), endTime, status, desc}
//   "sa.consumes"    map cardNo -> list of consume items {id, outTime, amount, inStation, outStation}
//   "sa.passages"    map cardNo -> list of passage records {id, outTime, inStation, outStation, consumeMoney}
//   "sa.refunds"     map cardNo -> list of write-up records {id, orderId, orderNo, cardNo, vanNum,
//                    realAmount, addTime}; success/failure reports remove the record
//   "sa.notice", "sa.blockSwitch", "sa.amounts", "sa.vip", "sa.defaultCardType", "sa.styleConfig",
//   "sa.faq", "sa.debitIcons", "sa.sites": answers as stored (null when unset);
//   "sa.creditStatus": as stored, {status "1", resignFlag "false"} when unset
//   "sa.protocols", "sa.guidePage": as stored, the recharge agreement / no guide when unset
//   "sa.cardHistory:<cardNo>" the card's records as the app uploaded them (JSON text)
//   "sa.gdPic:<cardNo>" store id of a Guangdong card's owner photo (written by gd-owner-pic-upload)
//   "sa.pledges"     map payOrderId -> pledge order {status (WAIT_PAY, PAY_CANCEL, PAID), amount, addTimeDesc,
//                    payDeadline (epoch ms), walletPartnerId}
package backend.handlers;

import backend.Backend;
import backend.BackendError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DepositCardHandlers implements Backend.Handlers {

    private static final int NEW = 0;
    private static final int PAID = 1;
    private static final int WRITING = 2;
    private static final int CHARGED = 3;

    @Override
    public void register(Backend backend) {
        // ---------------- bound cards ----------------
        backend.handle("/mobile/bind-card-record", (params, store) -> cards(store));
        backend.handle("/mobile/bind-card", (params, store) -> {
            String cardNo = required(params, "cardNo");
            String plate = required(params, "vanNumber");
            if (cardNo.length() != 20 || !cardNo.chars().allMatch(Character::isDigit)) {
                throw new BackendError("CARD_NO_ERROR", "ETC卡号有误");
            }
            Map<String, Object> card = card(store, cardNo);
            if (card == null) {
                card = new LinkedHashMap<>();
                card.put("cardNo", cardNo);
                card.put("supportDeposit", true);
                cards(store).add(card);
            }
            card.put("plateNumber", plate);
            card.put("cardUserName", str(params, "cardUserName"));
            return null;
        });
        backend.handle("/mobile/manual_unbind", (params, store) -> {
            String cardNo = required(params, "cardNo");
            cards(store).removeIf(c -> cardNo.equals(c.get("cardNo")));
            if (cardNo.equals(store.get("sa.defaultCard"))) {
                store.remove("sa.defaultCard");
            }
            return null;
        });
        backend.handle("/mobile/bind-card-choose", (params, store) -> {
            String cardNo = required(params, "cardNo");
            if (card(store, cardNo) == null) {
                throw new BackendError("CARD_NOT_BOUND", "该卡未绑定");
            }
            store.put("sa.defaultCard", cardNo);
            return null;
        });
        backend.handle("/mobile/query-card-info-detail", (params, store) -> {
            Map<String, Object> card = card(store, required(params, "cardNo"));
            // a card bound by number and plate alone has no vehicle on record: no detail (the screen says so)
            if (card == null || card.get("load") == null) {
                return null;
            }
            Map<String, Object> detail = new HashMap<>(card);
            detail.put("cardFaceNubmer", card.get("cardNo"));
            detail.put("userName", card.get("cardUserName"));
            return detail;
        });

        // ---------------- deposit home ----------------
        backend.handle("/mobile/query-mobile-curr-notice", (params, store) -> store.get("sa.notice"));
        backend.handle("/mobile/query-recharge-block-switch", (params, store) -> {
            Object block = store.get("sa.blockSwitch");
            if (block != null) {
                return block;
            }
            Map<String, Object> open = new HashMap<>();
            open.put("isBlock", "0");
            return open;
        });
        backend.handle("/mobile/get-home-six-button-info", (params, store) -> {
            Object amounts = store.get("sa.amounts");
            if (amounts == null) {
                return null;
            }
            Map<String, Object> bean = new HashMap<>();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object a : (List<?>) amounts) {
                Map<String, Object> item = new HashMap<>();
                item.put("rechargeAmount", String.valueOf(a));
                item.put("rechargeAmountStr", String.valueOf(a));
                item.put("realAmount", String.valueOf(a));
                item.put("realAmountStr", String.valueOf(a));
                list.add(item);
            }
            bean.put("list", list);
            return bean;
        });
        // the amounts of "sa.amounts", each paid less the largest usable coupon; null when unset
        backend.handle("/mobile/query-recharge-coupon-info", (params, store) -> {
            Object amounts = store.get("sa.amounts");
            if (amounts == null) {
                return null;
            }
            List<Map<String, Object>> list = new ArrayList<>();
            boolean anyCoupon = false;
            for (Object a : (List<?>) amounts) {
                double amount = parse(String.valueOf(a));
                double best = 0;
                for (Map<String, Object> coupon : usableCoupons(store, String.valueOf(a))) {
                    best = Math.max(best, parse(String.valueOf(coupon.get("price"))));
                }
                anyCoupon |= best > 0;
                Map<String, Object> item = new HashMap<>();
                item.put("rechargeAmount", (int) amount);
                item.put("rechargeAmountStr", String.valueOf(a));
                item.put("realAmount", String.format(java.util.Locale.ROOT, "%.2f", amount - best));
                item.put("realAmountStr", String.format(java.util.Locale.ROOT, "%.2f", amount - best));
                list.add(item);
            }
            Map<String, Object> info = new HashMap<>();
            info.put("titleMsg", anyCoupon ? "充值可用优惠券" : "");
            info.put("list", list);
            return info;
        });
        backend.handle("/mobile/recharge-failed-orders", (params, store) -> {
            String cardNo = str(params, "etcCard");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> order : orders(store).values()) {
                int status = ((Number) order.get("status")).intValue();
                if (cardNo.equals(order.get("cardNo")) && (status == PAID || status == WRITING || status == 5)) {
                    Map<String, Object> failed = new HashMap<>();
                    failed.put("orderId", order.get("orderNo"));
                    failed.put("etcCard", order.get("cardNo"));
                    failed.put("depositAmount", order.get("amount"));
                    failed.put("payMethod", order.get("payMethod"));
                    out.add(failed);
                }
            }
            return out;
        });
        backend.handle("/mobile/member/query-basic-info", (params, store) -> store.get("sa.vip"));

        // ---------------- recharge order ----------------
        backend.handle("/mobile/deposit-pre-check", (params, store) -> {
            String cardNo = required(params, "cardNo");
            Map<String, Object> info = new HashMap<>();
            // a bound card that takes deposits, while recharge is not blocked
            Map<String, Object> card = card(store, cardNo);
            Object block = store.get("sa.blockSwitch");
            boolean blocked = block instanceof Map && "1".equals(String.valueOf(((Map<?, ?>) block).get("isBlock")));
            boolean can = card != null && Boolean.TRUE.equals(card.get("supportDeposit")) && !blocked;
            info.put("canDeposit", String.valueOf(can));
            if (!can) {
                info.put("reason", blocked ? "充值暂停" : "该卡不支持充值");
            }
            info.put("couponLst", usableCoupons(store, str(params, "money")));
            for (Map<String, Object> order : orders(store).values()) {
                if (cardNo.equals(order.get("cardNo")) && ((Number) order.get("status")).intValue() == NEW) {
                    info.put("qlOldorderType", "1");
                    info.put("qlOldorderMessage", "您有一笔未支付的充值订单");
                    info.put("qlOldorder", tradeOrder(order));
                }
            }
            return info;
        });
        backend.handle("/mobile/gd-image-is-full", (params, store) -> {
            Map<String, Object> info = new HashMap<>();
            info.put("cardNo", str(params, "cardNo"));
            info.put("isFull", String.valueOf(store.containsKey("sa.gdPic:" + str(params, "cardNo"))));
            return info;
        });
        // the owner's photo of a Guangdong card: an image /mobile/image/upload stored
        backend.handle("/mobile/gd-owner-pic-upload", (params, store) -> {
            String storeId = required(params, "storeId");
            if (!store.containsKey("image:" + storeId)) {
                throw new BackendError("NO_IMAGE", "图片不存在");
            }
            store.put("sa.gdPic:" + required(params, "cardNo"), storeId);
            return null;
        });
        // server-side configuration: "sa.protocols" (list of {name, url}), this one when unset
        backend.handle("/mobile/query-protocol", (params, store) -> {
            Object protocs = store.get("sa.protocols");
            if (protocs == null) {
                Map<String, Object> item = new HashMap<>();
                item.put("name", "《ETC充值服务协议》");
                item.put("url", "https://protocol.invalid/etc-recharge");
                protocs = java.util.Collections.singletonList(item);
            }
            Map<String, Object> info = new HashMap<>();
            info.put("protocs", protocs);
            return info;
        });
        backend.handle("/mobile/check-order", (params, store) -> {
            String cardNo = required(params, "cardNo");
            Map<String, Object> last = null;
            for (Map<String, Object> order : orders(store).values()) {
                if (cardNo.equals(order.get("cardNo"))) {
                    last = order;
                }
            }
            Map<String, Object> check = new HashMap<>();
            if (last != null) {
                int status = ((Number) last.get("status")).intValue();
                check.put("orderNo", last.get("orderNo"));
                check.put("sourceId", last.get("sourceId"));
                // CheckOrder.Status: 0 unpaid, 1 paid, 2 writing, 3 charged (anything finished)
                check.put("status", status == NEW ? 0 : status == PAID ? 1 : status == WRITING ? 2 : 3);
                check.put("bizType", "01");
            }
            return check;
        });
        backend.handle("/mobile/pay-first-check-deposit", (params, store) -> {
            String cardNo = required(params, "cardNo");
            String amount = required(params, "price");
            Map<String, Object> order = new LinkedHashMap<>();
            String orderNo = "DO" + (100001 + orders(store).size());
            order.put("orderNo", orderNo);
            order.put("tradeNo", "T" + orderNo);
            order.put("sourceId", "100008");
            order.put("cardNo", cardNo);
            order.put("vanNumber", str(params, "vanNumber"));
            order.put("amount", amount);
            order.put("status", NEW);
            order.put("payStatus", "0");
            order.put("payMethod", "钱包");
            order.put("time", System.currentTimeMillis());
            orders(store).put(orderNo, order);
            return tradeOrder(order);
        });
        backend.handle("/mobile/get-user-coupon/v2", (params, store) -> usableCoupons(store, str(params, "money")));
        // server-side configuration: "sa.guidePage", no entry to the guide when unset
        backend.handle("/app/activity/guide-page", (params, store) -> {
            Object guide = store.get("sa.guidePage");
            return guide != null ? guide : java.util.Collections.singletonMap("canEnter", "false");
        });
        backend.handle("/mobile/get-user-coupon-list", (params, store) -> {
            String status = str(params, "status");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> coupon : list(store, "sa.coupons")) {
                if (status.isEmpty() || status.equals(String.valueOf(coupon.get("status")))) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("coupons", coupon);
                    out.add(item);
                }
            }
            // EtcCouponFragment counts pageNum from 0
            return DebitCardHandlers.page(out, (int) parse(str(params, "pageNum")) + 1, (int) parse(str(params, "pageSize")));
        });

        // ---------------- writing the paid amount ----------------
        // the service fee order a test gives the recharge order ("feeOrder"), none when unset
        backend.handle("/mobile/new-deposit-fee-order", (params, store) -> {
            Map<String, Object> order = findOrder(store, str(params, "orderNo"));
            return order == null ? null : order.get("feeOrder");
        });
        backend.handle("/mobile/query-last-order-unclose", (params, store) -> {
            Map<String, Object> order = findOrder(store, str(params, "orderNo"));
            if (order == null || ((Number) order.get("status")).intValue() == CHARGED) {
                return null;
            }
            Map<String, Object> info = new HashMap<>();
            info.put("orderId", order.get("orderNo"));
            info.put("etcCard", order.get("cardNo"));
            info.put("vanNumber", order.get("vanNumber"));
            info.put("depositAmount", order.get("amount"));
            info.put("channel", order.get("payMethod"));
            return info;
        });
        // whether the order is written with the card's records checked ("autoCompute", false when unset)
        backend.handle("/mobile/query-auto-compute", (params, store) -> {
            Map<String, Object> order = findOrder(store, str(params, "orderId"));
            return String.valueOf(order != null && Boolean.TRUE.equals(order.get("autoCompute")));
        });
        backend.handle("/mobile/apply-write-card", (params, store) -> {
            Map<String, Object> order = order(store, required(params, "orderNo"));
            if (!order.get("cardNo").equals(str(params, "cardNo"))) {
                throw new BackendError("20010017", "订单与卡片不一致");
            }
            int status = ((Number) order.get("status")).intValue();
            if (status == NEW) {
                throw new BackendError("20010095", "订单未支付");
            }
            if (status == CHARGED) {
                throw new BackendError("20010011", "订单已充值");
            }
            order.put("status", WRITING);
            Map<String, Object> info = new HashMap<>();
            info.put("tradeNo", order.get("tradeNo"));
            info.put("qtIsNew", "false");
            return info;
        });
        backend.handle("/mobile/deposit-success", (params, store) -> {
            Map<String, Object> order = order(store, required(params, "orderNo"));
            Object result = params.get("result");
            boolean ok = result instanceof Number && ((Number) result).intValue() == 1;
            order.put("status", ok ? CHARGED : 5);
            return null;
        });
        backend.handle("/mobile/report-write-result", (params, store) -> {
            Map<String, Object> order = findOrder(store, str(params, "orderNo"));
            if (order != null && ((Number) order.get("status")).intValue() == WRITING) {
                order.put("status", 5);
            }
            return null;
        });
        backend.handle("/mobile/upload-card-records", (params, store) -> {
            store.put("sa.cardHistory:" + required(params, "cardNo"), str(params, "cardHistory"));
            return null;
        });

        // ---------------- records ----------------
        backend.handle("/mobile/query-deposits", (params, store) -> {
            String cardNo = str(params, "cardNo");
            String status = str(params, "status");
            List<Map<String, Object>> out = new ArrayList<>();
            long id = 0;
            for (Map<String, Object> order : orders(store).values()) {
                id++;
                if (!cardNo.isEmpty() && !cardNo.equals(order.get("cardNo"))) {
                    continue;
                }
                if (!status.isEmpty() && !status.equals(String.valueOf(((Number) order.get("status")).intValue()))) {
                    continue;
                }
                Map<String, Object> record = new HashMap<>();
                record.put("id", id);
                record.put("orderNo", order.get("orderNo"));
                record.put("amount", order.get("amount"));
                record.put("payMethod", order.get("payMethod"));
                record.put("status", order.get("status"));
                record.put("time", order.get("time"));
                out.add(record);
            }
            return page(out, params);
        });
        backend.handle("/mobile/query-order-detail", (params, store) -> {
            Map<String, Object> order = order(store, required(params, "orderNo"));
            int status = ((Number) order.get("status")).intValue();
            Map<String, Object> detail = new HashMap<>();
            detail.put("orderNo", order.get("orderNo"));
            detail.put("cardNo", order.get("cardNo"));
            detail.put("vanNumber", order.get("vanNumber"));
            detail.put("orderStatus", String.valueOf(status));
            detail.put("payStatus", status == NEW ? "0" : "2");
            detail.put("applyTime", String.valueOf(order.get("time")));
            if (status != NEW) {
                detail.put("payTime", String.valueOf(order.get("time")));
            }
            return detail;
        });
        backend.handle("/mobile/get-ent-pass-consume-by-cardno", (params, store) -> {
            Map<String, Object> info = new HashMap<>();
            info.put("list", page(byCard(store, "sa.consumes", str(params, "cardNo")), params));
            return info;
        });
        backend.handle("/mobile/query-consume-record",
                (params, store) -> page(byCard(store, "sa.passages", str(params, "cardNo")), params));
        backend.handle("/mobile/refund/query-wait-writeup",
                (params, store) -> page(byCard(store, "sa.refunds", str(params, "cardNo")), params));
        backend.handle("/mobile/refund/writeup-success", (params, store) -> removeRefund(store, params));
        backend.handle("/mobile/refund/writeup-failure", (params, store) -> removeRefund(store, params));

        // ---------------- homes, pledge and the rest ----------------
        // a user with no default card type or style settings gets an empty object
        backend.handle("/mobile/query-default-card-type", (params, store) -> orEmpty(store.get("sa.defaultCardType")));
        backend.handle("/onlineCustomerService/getStyleConfig", (params, store) -> orEmpty(store.get("sa.styleConfig")));
        // a user with no stored credit status is in the normal state "1" with no re-sign due
        backend.handle("/mobile/credit-user-status", (params, store) -> {
            Object status = store.get("sa.creditStatus");
            if (status != null) {
                return status;
            }
            Map<String, Object> normal = new HashMap<>();
            normal.put("status", "1");
            normal.put("resignFlag", "false");
            return normal;
        });
        backend.handle("/mobile/credit/api/dynamic/query", (params, store) -> store.get("sa.debitIcons"));
        backend.handle("/mobile/query-mobile-curr-notice-list", (params, store) -> store.get("sa.notices"));
        backend.handle("/obu/mobile/queryPledgeByPayOrderId", (params, store) -> {
            Object pledges = store.get("sa.pledges");
            Object pledge = pledges == null ? null : ((Map<?, ?>) pledges).get(required(params, "payOrderId"));
            if (pledge == null) {
                throw new BackendError("PLEDGE_NOT_FOUND", "押金订单不存在");
            }
            return pledge;
        });
        backend.handle("/mobile/query-service-site", (params, store) -> store.get("sa.sites"));
        backend.handle("/mobile/etc-driver-apply", (params, store) -> {
            int count = store.get("sa.applyCount") == null ? 0 : ((Number) store.get("sa.applyCount")).intValue();
            store.put("sa.applyCount", count + 1);
            Map<String, Object> apply = new HashMap<>();
            apply.put("count", count + 1);
            return apply;
        });
        backend.handle("/mobile/query-device-info", (params, store) -> store.get("sa.deviceInfo"));
    }

    // ---------------- helpers ----------------

    private static Object orEmpty(Object value) {
        return value == null ? new HashMap<String, Object>() : value;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> cards(Map<String, Object> store) {
        return (List<Map<String, Object>>) store.computeIfAbsent("sa.cards", k -> new ArrayList<Map<String, Object>>());
    }

    private static Map<String, Object> card(Map<String, Object> store, String cardNo) {
        for (Map<String, Object> c : cards(store)) {
            if (cardNo.equals(c.get("cardNo"))) {
                return c;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> orders(Map<String, Object> store) {
        return (Map<String, Map<String, Object>>) store.computeIfAbsent("sa.orders",
                k -> new LinkedHashMap<String, Map<String, Object>>());
    }

    private static Map<String, Object> order(Map<String, Object> store, String orderNo) throws BackendError {
        Map<String, Object> order = findOrder(store, orderNo);
        if (order == null) {
            throw new BackendError("ORDER_NOT_FOUND", "订单不存在");
        }
        return order;
    }

    /** For the load servers: refuses a load unless the order (number or trade number) was paid. */
    static void requirePaid(Map<String, Object> store, String no) throws BackendError {
        Map<String, Object> order = findOrder(store, no);
        if (order == null || ((Number) order.get("status")).intValue() == NEW) {
            throw new BackendError("20010095", "订单未支付");
        }
    }

    /** The order with this number, or with this trade number (the app pays and writes by the trade number). */
    private static Map<String, Object> findOrder(Map<String, Object> store, String no) {
        Map<String, Object> order = orders(store).get(no);
        if (order != null) {
            return order;
        }
        for (Map<String, Object> each : orders(store).values()) {
            if (no.equals(each.get("orderNo")) || no.equals(each.get("tradeNo"))) {
                return each;
            }
        }
        return null;
    }

    private static Map<String, Object> tradeOrder(Map<String, Object> order) {
        Map<String, Object> trade = new HashMap<>();
        trade.put("orderNo", order.get("orderNo"));
        trade.put("tradeNo", order.get("tradeNo"));
        trade.put("amount", order.get("amount"));
        trade.put("sourceId", order.get("sourceId"));
        trade.put("seller", "1_1");
        trade.put("bizType", "01");
        return trade;
    }

    /** Unused coupons whose "2:<min>-..." limit the amount (yuan) reaches. */
    private static List<Map<String, Object>> usableCoupons(Map<String, Object> store, String money) {
        double amount = parse(money);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> coupon : list(store, "sa.coupons")) {
            if (!"1".equals(String.valueOf(coupon.get("status")).replace(".0", ""))) {
                continue;
            }
            String limit = String.valueOf(coupon.get("useLimit"));
            double min = 0;
            int colon = limit.indexOf(':');
            if (colon >= 0) {
                String rest = limit.substring(colon + 1);
                int dash = rest.indexOf('-');
                min = parse(dash >= 0 ? rest.substring(0, dash) : rest);
            }
            if (amount >= min) {
                out.add(coupon);
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> store, String key) {
        Object value = store.get(key);
        return value == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> byCard(Map<String, Object> store, String key, String cardNo) {
        Object value = store.get(key);
        Object list = value == null ? null : ((Map<String, Object>) value).get(cardNo);
        return list == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) list;
    }

    /** Items after the one whose id is "preId" (0 = from the start), at most "pageCount". */
    private static List<Map<String, Object>> page(List<Map<String, Object>> all, Map<String, Object> params) {
        long preId = (long) parse(str(params, "preId"));
        int count = (int) parse(str(params, "pageCount"));
        List<Map<String, Object>> out = new ArrayList<>();
        boolean started = preId == 0;
        for (Map<String, Object> item : all) {
            if (!started) {
                started = item.get("id") instanceof Number && ((Number) item.get("id")).longValue() == preId;
                continue;
            }
            if (count > 0 && out.size() >= count) {
                break;
            }
            out.add(item);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Object removeRefund(Map<String, Object> store, Map<String, Object> params) throws BackendError {
        long id = (long) parse(required(params, "id"));
        Object value = store.get("sa.refunds");
        if (value != null) {
            for (Object list : ((Map<String, Object>) value).values()) {
                Iterator<Map<String, Object>> it = ((List<Map<String, Object>>) list).iterator();
                while (it.hasNext()) {
                    Object itemId = it.next().get("id");
                    if (itemId instanceof Number && ((Number) itemId).longValue() == id) {
                        it.remove();
                        return list;
                    }
                }
            }
        }
        throw new BackendError("REFUND_NOT_FOUND", "圈存记录不存在");
    }

    private static String str(Map<String, Object> params, String key) {
        Object value = params.get(key);
        if (value instanceof Double && ((Double) value) == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? "" : String.valueOf(value);
    }

    private static String required(Map<String, Object> params, String key) throws BackendError {
        String value = str(params, key);
        if (value.isEmpty()) {
            throw new BackendError("PARAM_ERROR", key + "不能为空");
        }
        return value;
    }

    private static double parse(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
