// Part of the backend stand-in: the invoice platform (星云发票) paths under /etc-invoice that the
// xingyun screens and the invoice home call: switch and notice, protocol signing and SMS login
// (ticket id), cards (added by the issuer's card check and an SMS code, deleted), the trips and
// top-ups of a month, fees, applications with their detail, invoices, mail and postage refund,
// invoice titles and the company suggestions that fill them. Answers are computed from the request
// and from store entries a test seeds or earlier requests wrote:
//   "invoice.protocols" list of {name, url}; "invoice.signed" Boolean; "invoice.smsCode" last code
//   "invoice.ticket"    ticket id of the logged-in user (written by login-auth)
//   "invoice.cards"     list of {cardNo, cardName, plateNumber, userType, isBind, titleId, titleName};
//                       the list answers each with openInvoiceMoney, as get-can-open-amount computes it
//   "invoice.issued"    list of {cardNo, cardName, plateNumber, mobile, userType}: the cards the issuer
//                       knows; bind-card-check answers the plate and the phone of one not yet added
//   "invoice.bindCode"  {mobile, cardId, code} of the last bind-card code sent (made as invoice.smsCode);
//                       bind-card-new adds the card to invoice.cards (isBind "0") when it matches
//   "invoice.issuers"   map card number prefix (first four digits) -> {province, tell}
//   "invoice.trips" / "invoice.topups"  lists of {tradeId, cardNo, month, fee, ...} (fee in cents)
//   "invoice.postage"   postage of a mailed invoice in cents (10 yuan when unset)
//   "invoice.titles"    list of titles (written by the add/update/delete paths too); titleType "2" is
//                       a company title, "1" a personal one; bindCardNum counts the cards linked to it
//   "invoice.applies"   map orderId -> application (written by invoice-apply); a mailed invoice's
//                       postage starts unpaid (postPayStatus "0"): the wallet pays it by the trade
//                       number the apply answers, and a test marks it paid by setting postPayStatus "1";
//                       the application waits (realApplyStatus "0") until then; a failed one
//                       (realApplyStatus "3") with paid postage may have it refunded (postPayStatus "2")
//   "invoice.companies" list of {companyName, taxNo, address, phoneNumber} the title page suggests
package backend.handlers;

import backend.Backend;
import backend.BackendError;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InvoiceHandlers implements Backend.Handlers {

    private static final String P = "/etc-invoice/mobile/";
    private static final Gson GSON = new Gson();

    @Override
    public void register(Backend backend) {
        backend.handle(P + "get-driver-up-grade-switch", (params, store) -> {
            Map<String, Object> state = new HashMap<>();
            state.put("open", Boolean.TRUE.equals(store.get("invoice.closed")) ? "0" : "1");
            state.put("message", "暂停开票");
            return state;
        });
        backend.handle(P + "get-driver-invoice-notice", (params, store) -> store.get("invoice.notice"));
        backend.handle(P + "get-driver-invoice-guide", (params, store) -> list(store, "invoice.guide"));
        backend.handle(P + "invoice/query-user-auth", (params, store) -> {
            Map<String, Object> auth = new HashMap<>();
            auth.put("ticketId", store.get("invoice.ticket"));
            return auth;
        });
        backend.handle(P + "query-protoc-list-sign-nosign", (params, store) -> {
            Map<String, Object> info = new HashMap<>();
            info.put("protocs", list(store, "invoice.protocols"));
            info.put("agreement", String.valueOf(Boolean.TRUE.equals(store.get("invoice.signed"))));
            info.put("autoSelect", "false");
            return info;
        });
        backend.handle(P + "sign-protoc-list-sign-nosign", (params, store) -> {
            store.put("invoice.signed", Boolean.TRUE);
            return null;
        });
        backend.handle(P + "invoice/get-sms-code", (params, store) -> {
            // Nothing is sent to a phone here: the new code is only stored under invoice.smsCode,
            // where a test can read it, whereas a real SMS code path delivers the code by text
            // message.
            store.put("invoice.smsCode", smsCode(store));
            return null;
        });
        backend.handle(P + "invoice/login-auth", (params, store) -> {
            if (!Boolean.TRUE.equals(store.get("invoice.signed"))) {
                throw new BackendError("NOT_SIGNED", "请先签署协议");
            }
            Object code = store.get("invoice.smsCode");
            if (code == null || !code.equals(str(params, "validCode"))) {
                throw new BackendError("CODE_ERROR", "验证码不正确");
            }
            store.remove("invoice.smsCode");
            String ticketId = "TK" + Integer.toHexString(code.hashCode());
            store.put("invoice.ticket", ticketId);
            Map<String, Object> ticket = new HashMap<>();
            ticket.put("ticketId", ticketId);
            return ticket;
        });
        backend.handle(P + "card/get-card-list", (params, store) -> {
            ticket(params, store);
            for (Map<String, Object> card : maps(store, "invoice.cards")) {
                card.put("openInvoiceMoney", String.valueOf(openAmount(store, String.valueOf(card.get("cardNo")))));
            }
            return list(store, "invoice.cards");
        });
        backend.handle(P + "card/submit-bind-card", (params, store) -> {
            ticket(params, store);
            Map<String, Object> card = card(store, str(params, "cardId"));
            card.put("isBind", "1");
            Map<String, Object> bound = new HashMap<>();
            bound.put("userType", card.get("userType"));
            return bound;
        });
        backend.handle("/etc-invoice/common/bind-card-check", (params, store) -> {
            ticket(params, store);
            String cardNo = str(params, "cardId");
            for (Map<String, Object> card : maps(store, "invoice.cards")) {
                if (String.valueOf(card.get("cardNo")).equals(cardNo)) {
                    throw new BackendError("CARD_ADDED", "该卡片已添加");
                }
            }
            Map<String, Object> issued = issued(store, cardNo);
            Map<String, Object> check = new HashMap<>();
            check.put("cardNo", cardNo);
            check.put("plateNum", issued.get("plateNumber"));
            check.put("mobile", issued.get("mobile"));
            return check;
        });
        backend.handle("/etc-invoice/common/send-bind-card-code", (params, store) -> {
            ticket(params, store);
            Map<String, Object> code = new HashMap<>();
            code.put("mobile", str(params, "mobile"));
            code.put("cardId", str(params, "cardId"));
            // The bind-card code is made by the same counter as the login code and is only stored
            // with the phone and card it was asked for, so nothing reaches the phone here either.
            code.put("code", smsCode(store));
            store.put("invoice.bindCode", code);
            return null;
        });
        backend.handle(P + "bind-card-new", (params, store) -> {
            ticket(params, store);
            // The code must be the one last sent for this phone and card.
            Object sent = store.get("invoice.bindCode");
            Map<String, Object> code = new HashMap<>();
            code.put("mobile", str(params, "phone"));
            code.put("cardId", str(params, "cardId"));
            code.put("code", str(params, "smsCode"));
            if (!code.equals(sent)) {
                throw new BackendError("CODE_ERROR", "验证码不正确");
            }
            store.remove("invoice.bindCode");
            Map<String, Object> issued = issued(store, str(params, "cardId"));
            Map<String, Object> card = new HashMap<>();
            for (String key : new String[]{"cardNo", "cardName", "plateNumber", "userType"}) {
                card.put(key, issued.get(key));
            }
            card.put("isBind", "0");
            List<Object> cards = list(store, "invoice.cards");
            store.put("invoice.cards", cards);
            cards.add(card);
            return null;
        });
        backend.handle(P + "query-by-card-prefix", (params, store) -> {
            Map<?, ?> issuers = (Map<?, ?>) store.get("invoice.issuers");
            return issuers == null ? null : issuers.get(str(params, "cardPrefix"));
        });
        backend.handle(P + "card/delete-etc-card", (params, store) -> {
            ticket(params, store);
            maps(store, "invoice.cards").remove(card(store, str(params, "cardNo")));
            countCards(store);
            return null;
        });
        backend.handle(P + "card/get-can-open-amount",
                (params, store) -> String.valueOf(openAmount(store, str(params, "cardNo"))));
        backend.handle(P + "invoice/get-transit-trade", (params, store) -> trades(params, store, "invoice.trips"));
        backend.handle(P + "invoice/get-recharge-trade-list", (params, store) -> trades(params, store, "invoice.topups"));
        backend.handle(P + "get-new-money", (params, store) -> {
            Map<String, Object> fee = new HashMap<>();
            fee.put("invoiceCommission", 0);
            fee.put("postageMoney", postage(store));
            return fee;
        });
        backend.handle(P + "invoice-apply", (params, store) -> {
            Map<String, Object> apply = GSON.fromJson(str(params, "paramStr"),
                    new TypeToken<Map<String, Object>>() {
                    }.getType());
            List<?> tradeIds = (List<?>) apply.get("tradeIds");
            if (tradeIds == null || tradeIds.isEmpty()) {
                throw new BackendError("PARAM_ERROR", "请选择开票记录");
            }
            for (String key : new String[]{"invoice.trips", "invoice.topups"}) {
                for (Map<String, Object> trade : maps(store, key)) {
                    if (tradeIds.contains(trade.get("tradeId"))) {
                        if (invoiced(trade)) {
                            throw new BackendError("TRADE_INVOICED", "所选记录已开票");
                        }
                        trade.put("invoiced", Boolean.TRUE);
                    }
                }
            }
            String orderId = "I" + (applies(store).size() + 1);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", orderId);
            item.put("orderId", orderId);
            item.put("cardNo", apply.get("cardNo"));
            item.put("vanNumber", apply.get("vanNumber"));
            item.put("titleId", apply.get("titleId"));
            item.put("titleName", apply.get("titleName"));
            item.put("taxNum", apply.get("taxNum"));
            for (Map<String, Object> title : maps(store, "invoice.titles")) {
                if (String.valueOf(title.get("titleId")).equals(String.valueOf(apply.get("titleId")))) {
                    item.put("titleType", title.get("titleType"));
                }
            }
            item.put("invoiceType", String.valueOf(apply.get("invoiceType")));
            item.put("invoiceAmount", String.valueOf(apply.get("invoiceAmount")));
            item.put("invoiceNum", String.valueOf(tradeIds.size()));
            item.put("addTime", String.valueOf(System.currentTimeMillis()));
            // Electronic invoices are issued at once; a mailed one waits for its postage ("0").
            item.put("realApplyStatus", Double.valueOf(1).equals(apply.get("postageStatus")) ? "0" : "2");
            item.put("mailAddress", apply.get("mailAddress"));
            item.put("postageApplyStatus", Double.valueOf(1).equals(apply.get("postageStatus")) ? "1" : "0");
            item.put("postageFee", Double.valueOf(1).equals(apply.get("postageStatus")) ? String.valueOf(postage(store)) : "0");
            item.put("postPayStatus", "0");
            item.put("receiver", apply.get("receiver"));
            item.put("receiverTel", apply.get("receiverTel"));
            item.put("receiverAddress", apply.get("receiverAddress"));
            applies(store).put(orderId, item);
            // The apply page reads the order and, for a mailed invoice, the postage to pay.
            Map<String, Object> result = new HashMap<>();
            result.put("orderId", orderId);
            result.put("sourceId", "etc_invoice");
            if ("1".equals(item.get("postageApplyStatus"))) {
                result.put("tradeNo", "PT-" + orderId);
            }
            return result;
        });
        backend.handle(P + "get-invoice-apply", (params, store) -> {
            for (Map<String, Object> item : applies(store).values()) {
                paid(item);
            }
            return new ArrayList<Object>(applies(store).values());
        });
        backend.handle(P + "query-apply-detail-by-order", (params, store) -> {
            Map<String, Object> item = apply(store, str(params, "orderId"));
            Map<String, Object> detail = new HashMap<>();
            detail.put("invoiceApplyRecord", item);
            if (!"0".equals(item.get("postageApplyStatus"))) {
                Map<String, Object> postage = new HashMap<>();
                postage.put("postageApplyStatus", item.get("postageApplyStatus"));
                postage.put("postPayStatus", item.get("postPayStatus"));
                postage.put("postageFee", item.get("postageFee"));
                postage.put("name", item.get("receiver"));
                postage.put("phone", item.get("receiverTel"));
                postage.put("address", item.get("receiverAddress"));
                detail.put("postageOrder", postage);
            }
            Map<String, Object> title = new HashMap<>();
            title.put("titleId", item.get("titleId"));
            title.put("titleName", item.get("titleName"));
            title.put("taxNo", item.get("taxNum"));
            title.put("titleType", item.get("titleType"));
            List<Object> titles = new ArrayList<>();
            titles.add(title);
            detail.put("titleRelationList", titles);
            return detail;
        });
        backend.handle(P + "get-invoice-list", (params, store) -> {
            Map<String, Object> item = apply(store, str(params, "orderId"));
            List<Object> invoices = new ArrayList<>();
            int count = Integer.parseInt(String.valueOf(item.get("invoiceNum")));
            for (int i = 1; i <= count; i++) {
                Map<String, Object> invoice = new HashMap<>();
                invoice.put("applyOrderId", item.get("orderId"));
                invoice.put("invoiceId", item.get("orderId") + "-" + i);
                invoice.put("pngUrlId", backend.url() + "/image/invoice/" + item.get("orderId") + "-" + i + ".png");
                invoices.add(invoice);
            }
            return invoices;
        });
        backend.handle(P + "invoice/pack-invoice-according-apply", (params, store) -> {
            String mail = str(params, "mailAddress");
            if (mail == null || !mail.contains("@")) {
                throw new BackendError("MAIL_ERROR", "邮箱格式有误");
            }
            apply(store, str(params, "orderId")).put("sentTo", mail);
            return "true";
        });
        backend.handle(P + "cancel-invoice-order", (params, store) -> {
            Map<String, Object> item = apply(store, str(params, "orderId"));
            if ("2".equals(item.get("realApplyStatus"))) {
                throw new BackendError("ISSUED", "已开具的发票不能取消");
            }
            applies(store).remove(str(params, "orderId"));
            return null;
        });
        backend.handle("/etc-invoice/html/invoice-refund", (params, store) -> {
            Map<String, Object> item = apply(store, str(params, "orderId"));
            if (!"3".equals(item.get("realApplyStatus")) || !"1".equals(item.get("postPayStatus"))) {
                throw new BackendError("REFUND_REFUSED", "该申请的邮费不能退还");
            }
            item.put("postPayStatus", "2");
            return null;
        });
        backend.handle(P + "apply-postage", (params, store) -> {
            Map<String, Object> item = apply(store, str(params, "orderId"));
            item.put("postageApplyStatus", "1");
            item.put("postageFee", String.valueOf(postage(store)));
            item.put("postPayStatus", "0");
            item.put("receiver", params.get("receiver"));
            item.put("receiverTel", params.get("receiverTel"));
            item.put("receiverAddress", params.get("receiverAddress"));
            Map<String, Object> order = new HashMap<>();
            order.put("tradeNo", "P-" + item.get("orderId"));
            order.put("sourceId", "etc_invoice_postage");
            return order;
        });

        // ---------------- titles ----------------
        backend.handle(P + "invoice/get-invoice-title", (params, store) -> {
            ticket(params, store);
            // The title screens read the list from "items".
            Map<String, Object> titles = new HashMap<>();
            titles.put("items", list(store, "invoice.titles"));
            return titles;
        });
        backend.handle(P + "invoice/add-invoice-title", (params, store) -> {
            // The add page reads the new title's id from {"titleId"} to link it to a card.
            Map<String, Object> added = new HashMap<>();
            added.put("titleId", addTitle(params, store));
            return added;
        });
        backend.handle(P + "invoice/add-invoice-title-associated-user-card", (params, store) -> {
            String titleId = str(params, "titleId");
            if (titleId == null || titleId.isEmpty()) {
                titleId = addTitle(params, store);
            }
            // The cards come as a JSON list of {cardId}; each is linked, then every title counts its cards.
            Map<String, Object> title = title(store, titleId);
            List<Map<String, Object>> cards = GSON.fromJson(str(params, "appTitleCardInfosModelStr"),
                    new TypeToken<List<Map<String, Object>>>() {
                    }.getType());
            for (Map<String, Object> linked : cards) {
                Map<String, Object> card = card(store, String.valueOf(linked.get("cardId")));
                card.put("titleId", titleId);
                card.put("titleName", title.get("name"));
                card.put("taxNum", title.get("taxNum"));
            }
            countCards(store);
            return null;
        });
        backend.handle(P + "invoice/update-title-and-associated-user-card", (params, store) -> {
            Map<String, Object> title = title(store, str(params, "titleId"));
            for (String key : new String[]{"name", "address", "tel", "bank", "bankAccount"}) {
                if (params.containsKey(key)) {
                    title.put(key, params.get(key));
                }
            }
            return null;
        });
        backend.handle(P + "invoice/delete-invoice-title", (params, store) -> {
            maps(store, "invoice.titles").remove(title(store, str(params, "titleId")));
            return null;
        });
        backend.handle(P + "invoice/get-invoice-title-associated-user-card", (params, store) -> {
            List<Object> linked = new ArrayList<>();
            for (Map<String, Object> card : maps(store, "invoice.cards")) {
                if (String.valueOf(card.get("titleId")).equals(str(params, "titleId"))) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("cardId", card.get("cardNo"));
                    item.put("cardName", card.get("cardName"));
                    item.put("plateNum", card.get("plateNumber"));
                    linked.add(item);
                }
            }
            Map<String, Object> result = new HashMap<>();
            result.put("items", linked);
            return result;
        });

        // ---------------- company suggestions ----------------
        backend.handle(P + "invoice/get-company-info-by-keyword", (params, store) -> {
            List<Object> names = new ArrayList<>();
            for (Map<String, Object> company : maps(store, "invoice.companies")) {
                if (String.valueOf(company.get("companyName")).contains(str(params, "keyWord"))) {
                    Map<String, Object> name = new HashMap<>();
                    name.put("companyName", company.get("companyName"));
                    names.add(name);
                }
            }
            Map<String, Object> page = new HashMap<>();
            page.put("data", DebitCardHandlers.page(names, Integer.parseInt(str(params, "pageNo")),
                    Integer.parseInt(str(params, "pageSize"))));
            return page;
        });
        backend.handle(P + "query-company-info", (params, store) -> {
            for (Map<String, Object> company : maps(store, "invoice.companies")) {
                if (String.valueOf(company.get("companyName")).equals(str(params, "companyName"))) {
                    return company;
                }
            }
            throw new BackendError("COMPANY_NOT_FOUND", "未查到该企业");
        });
    }

    /** A new six-digit code for every send, login or bind-card alike; the one it replaces stops working. */
    private static String smsCode(Map<String, Object> store) {
        // The code comes from a count of sends kept in invoice.smsSends, not from a random source,
        // so the same order of sends gives the same codes in every run: the first send gives 1 *
        // 7919 = "007919", the second 15838, which is "015838".
        int sends = store.containsKey("invoice.smsSends") ? (Integer) store.get("invoice.smsSends") + 1 : 1;
        store.put("invoice.smsSends", sends);
        return String.format("%06d", (sends * 7919) % 1000000);
    }

    /** Every title counts the cards linked to it in bindCardNum. */
    private static void countCards(Map<String, Object> store) {
        for (Map<String, Object> counted : maps(store, "invoice.titles")) {
            int bound = 0;
            for (Map<String, Object> card : maps(store, "invoice.cards")) {
                bound += String.valueOf(counted.get("titleId")).equals(String.valueOf(card.get("titleId"))) ? 1 : 0;
            }
            counted.put("bindCardNum", String.valueOf(bound));
        }
    }

    private static String addTitle(Map<String, Object> params, Map<String, Object> store) throws BackendError {
        String name = str(params, "name");
        if (name == null || name.isEmpty()) {
            throw new BackendError("PARAM_ERROR", "请填写抬头名称");
        }
        // A company title ("2") must have a tax number.
        if ("2".equals(str(params, "titleType")) && (str(params, "taxNum") == null || str(params, "taxNum").isEmpty())) {
            throw new BackendError("PARAM_ERROR", "企业抬头须填写税号");
        }
        List<Object> titles = list(store, "invoice.titles");
        store.put("invoice.titles", titles);
        Map<String, Object> title = new LinkedHashMap<>();
        String titleId = "T" + (titles.size() + 1);
        title.put("titleId", titleId);
        for (String key : new String[]{"name", "titleType", "taxNum", "tel", "address", "bank", "bankAccount"}) {
            title.put(key, str(params, key));
        }
        title.put("bindCardNum", "0");
        titles.add(title);
        return titleId;
    }

    private static Map<String, Object> trades(Map<String, Object> params, Map<String, Object> store, String key)
            throws BackendError {
        ticket(params, store);
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> trade : maps(store, key)) {
            if (String.valueOf(trade.get("cardNo")).equals(str(params, "cardId"))
                    && String.valueOf(trade.get("month")).equals(str(params, "month")) && !invoiced(trade)) {
                items.add(trade);
            }
        }
        int pageIndex = params.get("pageIndex") instanceof Number ? ((Number) params.get("pageIndex")).intValue() : 1;
        int pageSize = params.get("pageSize") instanceof Number ? ((Number) params.get("pageSize")).intValue() : 20;
        int from = Math.min(items.size(), Math.max(0, (pageIndex - 1) * pageSize));
        Map<String, Object> page = new HashMap<>();
        page.put("total", items.size());
        page.put("items", new ArrayList<>(items.subList(from, Math.min(items.size(), from + pageSize))));
        return page;
    }

    /** Paper invoices are mailed for "invoice.postage" cents, a flat 10 yuan when unset. */
    private static long postage(Map<String, Object> store) {
        Object postage = store.get("invoice.postage");
        return postage instanceof Number ? ((Number) postage).longValue() : 1000;
    }

    /** Cents of the card's trips and top-ups not invoiced yet. */
    private static long openAmount(Map<String, Object> store, String cardNo) {
        long cents = 0;
        for (String key : new String[]{"invoice.trips", "invoice.topups"}) {
            for (Map<String, Object> trade : maps(store, key)) {
                if (String.valueOf(trade.get("cardNo")).equals(cardNo) && !invoiced(trade)) {
                    cents += Long.parseLong(String.valueOf(trade.get("fee")));
                }
            }
        }
        return cents;
    }

    private static boolean invoiced(Map<String, Object> trade) {
        return Boolean.TRUE.equals(trade.get("invoiced"));
    }

    private static void ticket(Map<String, Object> params, Map<String, Object> store) throws BackendError {
        Object ticket = store.get("invoice.ticket");
        if (ticket == null || !ticket.equals(params.get("ticketId"))) {
            throw new BackendError("TICKET_INVALID", "请重新登录发票平台");
        }
    }

    private static Map<String, Object> card(Map<String, Object> store, String cardNo) throws BackendError {
        for (Map<String, Object> card : maps(store, "invoice.cards")) {
            if (String.valueOf(card.get("cardNo")).equals(cardNo)) {
                return card;
            }
        }
        throw new BackendError("CARD_NOT_FOUND", "卡片不存在");
    }

    private static Map<String, Object> issued(Map<String, Object> store, String cardNo) throws BackendError {
        for (Map<String, Object> card : maps(store, "invoice.issued")) {
            if (String.valueOf(card.get("cardNo")).equals(cardNo)) {
                return card;
            }
        }
        throw new BackendError("CARD_UNKNOWN", "未查到该卡的发行信息，请核对卡号");
    }

    private static Map<String, Object> title(Map<String, Object> store, String titleId) throws BackendError {
        for (Map<String, Object> title : maps(store, "invoice.titles")) {
            if (String.valueOf(title.get("titleId")).equals(titleId)) {
                return title;
            }
        }
        throw new BackendError("TITLE_NOT_FOUND", "抬头不存在");
    }

    private static Map<String, Object> apply(Map<String, Object> store, String orderId) throws BackendError {
        Map<String, Object> item = applies(store).get(orderId);
        if (item == null) {
            throw new BackendError("ORDER_NOT_FOUND", "开票申请不存在");
        }
        return paid(item);
    }

    /** An application waiting for its postage is issued once the postage is paid. */
    private static Map<String, Object> paid(Map<String, Object> item) {
        if ("0".equals(item.get("realApplyStatus")) && "1".equals(item.get("postPayStatus"))) {
            item.put("realApplyStatus", "2");
        }
        return item;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> applies(Map<String, Object> store) {
        return (Map<String, Map<String, Object>>) store.computeIfAbsent("invoice.applies",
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

    /** A whole JSON number (read as a Double) reads as its integer text: titleType 2 is "2". */
    private static String str(Map<String, Object> params, String key) {
        Object value = params.get(key);
        if (value instanceof Double && (Double) value % 1 == 0) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? null : String.valueOf(value);
    }
}
