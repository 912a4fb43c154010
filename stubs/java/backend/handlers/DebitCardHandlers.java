// Part of the backend stand-in: the debit-card (记账卡) and prepaid account server paths the
// debitcard screens call: entry status, prepaid withdraw (real name, available amount, bank cards,
// apply and modify), loan bills (list, detail, contract, repay order, toll and abnormal records),
// the bills by date range and the debit home's product-upgrade guidance. Answers are computed from
// the request and from store entries a test seeds or earlier requests wrote:
//   "debit.status"       {url | remark} of the debit-card entry
//   "prepaid.account"    {balance, freezeAmount, whiteLoanAmount, padFundedAmount, actualCouponAmount,
//                         openAccountFee, realName} (amounts in yuan)
//   "prepaid.banks"      list of {bankcardId, bankCode, bankName, bankAccountNumMask}
//   "prepaid.withdrawals" map orderId -> withdrawal order (written by withdraw-apply)
//   "loan.bills"         list of loan bills {loanProjNo, repaySchedId, instId, amount, fee, penalty,
//                         exceptionAmount, billDate, planningRepayDate, actualRepayDate, billStatus,
//                         plateNumber, accountingStartTime, accountingEndTime}
//   "loan.corrects" / "loan.errors"  lists of records, each with the bill's loanProjNo
//   "loan.contractSigned" Boolean; "loan.resign" {isMustSign, isShowDialog}
//   "debit.plates"       list of plate bills {billId, loanProjNo, carNumber, cardNo, userName, amount,
//                         billStatus, billedDate, startTime, endTime} (dates epoch ms)
//   "debit.consumes"     list of consume records {carNumber, enterStation, exitStation, showDate,
//                         documentAmount}
//   "debit.cardTypes"    list of {cardType, cardName, cardCount, refund, waitChargeOff}
//   "debit.openOrders"   map open order id -> the card to write {vanNumber, vanPlateColor, etcCard,
//                         creditChannel, creditApplicantName, creditApplicantIdCard, writeStatus, load}
//   "debit.issuedPlates" list of "plate:colour" that already have a card
//   "debit.upgradeMarked" Boolean: the user's card is marked for the product upgrade (a test seeds it)
//   "debit.upgradeGuided" Boolean: the user tapped the upgrade popup (written by its update)
package backend.handlers;

import backend.Backend;
import backend.BackendError;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DebitCardHandlers implements Backend.Handlers {

    @Override
    @SuppressWarnings("unchecked")
    public void register(Backend backend) {
        backend.handle("/mobile/credit-user-process-status", (params, store) -> {
            Object status = store.get("debit.status");
            if (status != null) {
                return status;
            }
            Map<String, Object> none = new HashMap<>();
            none.put("remark", "暂无记账卡申请");
            return none;
        });

        // ---------------- prepaid withdraw ----------------
        backend.handle("/mobile/credit-prepay/is-real-name",
                (params, store) -> Boolean.TRUE.equals(account(store).get("realName")));
        backend.handle("/mobile/credit-prepay/query-withdraw-available-amount",
                (params, store) -> available(store, str(params, "orderId")));
        backend.handle("/mobile/credit/account/multi-car-query-account-record-by-uid", (params, store) -> {
            Map<String, Object> account = account(store);
            Map<String, Object> base = new HashMap<>(account);
            base.put("availabilityBalance", available(store, null).toPlainString());
            return base;
        });
        backend.handle("/mobile/credit-prepay/query-withdraw-account", (params, store) -> account(store));
        backend.handle("/mobile/credit-prepay/query-withdraw-ing", (params, store) -> {
            for (Map<String, Object> order : withdrawals(store).values()) {
                if ("1".equals(order.get("status"))) {
                    return order;
                }
            }
            return null;
        });
        backend.handle("/mobile/credit-prepay/query-withdraw-order-detail", (params, store) -> {
            Map<String, Object> order = withdrawals(store).get(str(params, "orderId"));
            if (order == null) {
                throw new BackendError("ORDER_NOT_FOUND", "提现订单不存在");
            }
            return order;
        });
        backend.handle("/mobile/credit-prepay/query-bankcard-list", (params, store) -> {
            Map<String, Object> banks = new HashMap<>();
            banks.put("bankAccountDetails", list(store, "prepaid.banks"));
            return banks;
        });
        backend.handle("/mobile/credit-prepay/withdraw-apply", (params, store) -> {
            BigDecimal amount = checkedAmount(params.get("transactionAmount"), params, store, null);
            Map<String, Object> order = new LinkedHashMap<>();
            String orderId = "W" + (withdrawals(store).size() + 1);
            order.put("orderId", orderId);
            order.put("status", "1");
            fillWithdrawal(order, params, amount);
            withdrawals(store).put(orderId, order);
            return orderId;
        });
        backend.handle("/mobile/credit-prepay/modify-withdraw-amount", (params, store) -> {
            String orderId = str(params, "orderId");
            Map<String, Object> order = withdrawals(store).get(orderId);
            if (order == null) {
                throw new BackendError("ORDER_NOT_FOUND", "提现订单不存在");
            }
            checkedBank(order.get("bankId"), store);
            fillWithdrawal(order, params, checkedAmount(params.get("amount"), params, store, orderId));
            return orderId;
        });

        // ---------------- loan bills ----------------
        backend.handle("/repay/mobile/loanBill/list", (params, store) -> {
            String status = str(params, "billStatus");
            List<Object> matching = new ArrayList<>();
            for (Map<String, Object> bill : maps(store, "loan.bills")) {
                if (status == null || status.equals(bill.get("billStatus"))) {
                    matching.add(bill);
                }
            }
            Map<String, Object> page = new HashMap<>();
            page.put("total", matching.size());
            // BillItemListFragment counts pageNo from 0
            page.put("list", page(matching, num(params, "pageNo", 0) + 1, num(params, "pageSize", 20)));
            return page;
        });
        backend.handle("/repay/mobile/contract/query", (params, store) -> {
            Map<String, Object> info = new HashMap<>();
            info.put("sign", String.valueOf(Boolean.TRUE.equals(store.get("loan.contractSigned"))));
            return info;
        });
        backend.handle("/repay/mobile/contract/sign", (params, store) -> {
            store.put("loan.contractSigned", Boolean.TRUE);
            return "true";
        });
        backend.handle("/repay/mobile/loanBillDetail", (params, store) -> {
            Map<String, Object> bill = bill(store, str(params, "loanProjNo"));
            Map<String, Object> detail = new HashMap<>(bill);
            BigDecimal fee = money(bill.get("fee"));
            BigDecimal penalty = money(bill.get("penalty"));
            // The bill amount is what is owed in total: the tolls plus the fee and the penalty.
            detail.put("totalAmount", money(bill.get("amount")).toPlainString());
            detail.put("tradeAmount", money(bill.get("amount")).subtract(fee).subtract(penalty).toPlainString());
            Map<String, Object> description = new HashMap<>();
            description.put("fee", "记账卡服务费");
            description.put("penalty", "逾期后按天收取");
            detail.put("description", description);
            return detail;
        });
        backend.handle("/mobile/per/request-order-no", (params, store) -> {
            Map<String, Object> bill = bill(store, str(params, "loanProjNo"));
            if (!"0".equals(bill.get("billStatus"))) {
                throw new BackendError("BILL_REPAID", "账单已还款");
            }
            Map<String, Object> order = new HashMap<>();
            order.put("orderNo", "R-" + bill.get("loanProjNo") + "-" + str(params, "installIds"));
            order.put("amount", money(bill.get("amount")).toPlainString());
            order.put("source", "etc_repay");
            return order;
        });
        backend.handle("/repay/mobile/loanBillCorrectQuery",
                (params, store) -> recordsOf(store, "loan.corrects", params));
        backend.handle("/repay/mobile/loanBillErrorQuery", (params, store) -> {
            Map<String, Object> errors = new HashMap<>();
            errors.put("data", recordsOf(store, "loan.errors", params));
            return errors;
        });
        backend.handle("/mobile/credit/sign/query-retry-sign-contract", (params, store) -> {
            Object resign = store.get("loan.resign");
            return resign != null ? resign : new HashMap<String, Object>();
        });
        backend.handle("/mobile/credit/sign/retry-sign-contract", (params, store) -> {
            store.remove("loan.resign");
            return "true";
        });

        // ---------------- product-upgrade guidance (debit home popup) ----------------
        backend.handle("/mobile/credit/product/query-product-update-guidance-status", (params, store) -> {
            Map<String, Object> status = new HashMap<>();
            status.put("result", String.valueOf(Boolean.TRUE.equals(store.get("debit.upgradeMarked"))
                    && !Boolean.TRUE.equals(store.get("debit.upgradeGuided"))));
            return status;
        });
        backend.handle("/mobile/credit/product/update-product-update-guidance-status", (params, store) -> {
            store.put("debit.upgradeGuided", Boolean.TRUE);
            return "true";
        });

        // ---------------- card to write for an opened order ----------------
        backend.handle("/mobile/get-credit-car-by-orderId", (params, store) -> {
            Object order = store.containsKey("debit.openOrders")
                    ? ((Map<?, ?>) store.get("debit.openOrders")).get(str(params, "orderId")) : null;
            if (order == null) {
                throw new BackendError("ORDER_NOT_FOUND", "订单不存在");
            }
            Map<String, Object> bill = new HashMap<>((Map<String, Object>) order);
            // still to be written while the card is not yet issued (1) or issued but not bound (2)
            bill.put("showWriteCard", "1".equals(bill.get("writeStatus")) || "2".equals(bill.get("writeStatus")) ? 1 : 0);
            return bill;
        });
        backend.handle("/mobile/check-carplate-number",
                (params, store) -> checkPlate(store, str(params, "carPlate"), str(params, "color")));
        // Shandong's check of the same plate, under its own parameter names
        backend.handle("/mobile/credit/check-plate-no",
                (params, store) -> checkPlate(store, str(params, "plateNo"), str(params, "plateColor")));

        // ---------------- bill overview and bills by date ----------------
        backend.handle("/mobile/personal/credit-card-bills", (params, store) -> {
            BigDecimal wait = BigDecimal.ZERO;
            long first = 0;
            for (Map<String, Object> bill : maps(store, "loan.bills")) {
                if ("0".equals(bill.get("billStatus"))) {
                    wait = wait.add(money(bill.get("amount")));
                    long due = Long.parseLong(String.valueOf(bill.get("planningRepayDate")));
                    first = first == 0 ? due : Math.min(first, due);
                }
            }
            Map<String, Object> info = new HashMap<>();
            info.put("waitTotal", wait.toPlainString());
            info.put("firstPayTime", String.valueOf(first));
            info.put("bills", list(store, "debit.cardTypes"));
            return info;
        });
        backend.handle("/mobile/personal/credit-card-period-bill", (params, store) -> {
            long from = day(str(params, "startTimeStr"), false);
            long to = day(str(params, "endTimeStr"), true);
            String carNo = str(params, "carNo");
            List<Object> matching = new ArrayList<>();
            for (Map<String, Object> plate : maps(store, "debit.plates")) {
                long billed = Long.parseLong(String.valueOf(plate.get("billedDate")));
                if (billed >= from && billed <= to && (carNo == null || carNo.equals(plate.get("carNumber")))) {
                    matching.add(plate);
                }
            }
            Map<String, Object> result = new HashMap<>();
            result.put("tc", String.valueOf(matching.size()));
            result.put("datas", page(matching, num(params, "pageNo", 1), num(params, "pageSize", 20)));
            return result;
        });
        backend.handle("/mobile/personal/cardit-card-period-detail", (params, store) -> {
            String carNo = str(params, "carNo");
            long from = day(str(params, "startTimeStr"), false);
            long to = day(str(params, "endTimeStr"), true);
            List<Object> matching = new ArrayList<>();
            for (Map<String, Object> record : maps(store, "debit.consumes")) {
                long time = Long.parseLong(String.valueOf(record.get("showDate")));
                if (String.valueOf(carNo).equals(record.get("carNumber")) && time >= from && time <= to) {
                    matching.add(record);
                }
            }
            Map<String, Object> result = new HashMap<>();
            result.put("datas", page(matching, num(params, "pageNo", 1), num(params, "pageSize", 20)));
            return result;
        });
    }

    /** A plate that already has a card is refused. */
    private static Object checkPlate(Map<String, Object> store, String plate, String color) throws BackendError {
        if (list(store, "debit.issuedPlates").contains(plate + ":" + color)) {
            throw new BackendError("PLATE_BOUND", "该车牌已办理ETC卡");
        }
        return null;
    }

    private static BigDecimal checkedAmount(Object value, Map<String, Object> params, Map<String, Object> store,
                                            String orderId) throws BackendError {
        BigDecimal amount;
        try {
            amount = new BigDecimal(String.valueOf(value));
        } catch (NumberFormatException e) {
            throw new BackendError("AMOUNT_ERROR", "请输入金额");
        }
        if (amount.signum() <= 0 || amount.compareTo(available(store, orderId)) > 0) {
            throw new BackendError("AMOUNT_ERROR", "金额超过可提现金额");
        }
        if (orderId == null) {
            checkedBank(params.get("bankId"), store);
        }
        return amount;
    }

    private static void checkedBank(Object bankId, Map<String, Object> store) throws BackendError {
        for (Map<String, Object> bank : maps(store, "prepaid.banks")) {
            if (String.valueOf(bank.get("bankcardId")).equals(bankId)) {
                return;
            }
        }
        throw new BackendError("BANK_ERROR", "银行卡不存在");
    }

    /** Amount and bank of a withdrawal; a change of amount keeps the order's bank card. */
    private static void fillWithdrawal(Map<String, Object> order, Map<String, Object> params, BigDecimal amount) {
        order.put("amount", amount.toPlainString());
        for (String key : new String[]{"bankName", "bankNo", "bankCode", "bankId"}) {
            if (params.containsKey(key)) {
                order.put(key, params.get(key));
            }
        }
    }

    /** Balance less the frozen part and the withdrawals in progress, except the one being changed. */
    private static BigDecimal available(Map<String, Object> store, String exceptOrderId) {
        Map<String, Object> account = account(store);
        BigDecimal result = money(account.get("balance")).subtract(money(account.get("freezeAmount")));
        for (Map<String, Object> order : withdrawals(store).values()) {
            if ("1".equals(order.get("status")) && !order.get("orderId").equals(exceptOrderId)) {
                result = result.subtract(money(order.get("amount")));
            }
        }
        return result.max(BigDecimal.ZERO);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> account(Map<String, Object> store) {
        Object account = store.get("prepaid.account");
        return account == null ? new HashMap<>() : (Map<String, Object>) account;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> withdrawals(Map<String, Object> store) {
        return (Map<String, Map<String, Object>>) store.computeIfAbsent("prepaid.withdrawals",
                k -> new LinkedHashMap<String, Map<String, Object>>());
    }

    private static Map<String, Object> bill(Map<String, Object> store, String loanProjNo) throws BackendError {
        for (Map<String, Object> bill : maps(store, "loan.bills")) {
            if (String.valueOf(bill.get("loanProjNo")).equals(loanProjNo)) {
                return bill;
            }
        }
        throw new BackendError("BILL_NOT_FOUND", "账单不存在");
    }

    /** One page of a bill's records, with the bill's plate. */
    private static Map<String, Object> recordsOf(Map<String, Object> store, String key, Map<String, Object> params)
            throws BackendError {
        String loanProjNo = str(params, "loanProjectNo");
        List<Object> matching = new ArrayList<>();
        for (Map<String, Object> record : maps(store, key)) {
            if (String.valueOf(record.get("loanProjNo")).equals(loanProjNo)) {
                matching.add(record);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("plateNumber", bill(store, loanProjNo).get("plateNumber"));
        result.put("total", matching.size());
        result.put("list", page(matching, num(params, "pageNum", 1), num(params, "pageSize", 20)));
        return result;
    }

    /** Page pageNo (counted from 1) of pageSize items; the other handler areas page their lists with it too. */
    static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        int from = Math.min(all.size(), Math.max(0, (pageNo - 1) * pageSize));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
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

    private static BigDecimal money(Object value) {
        return value == null ? BigDecimal.ZERO : new BigDecimal(String.valueOf(value));
    }

    private static String str(Map<String, Object> params, String key) {
        Object value = params.get(key);
        return value == null ? null : String.valueOf(value);
    }

    private static int num(Map<String, Object> params, String key, int def) {
        Object value = params.get(key);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    /** Start (or end) of a "yyyy-MM-dd" day in epoch ms; no date means no bound. */
    private static long day(String date, boolean end) throws BackendError {
        if (date == null) {
            return end ? Long.MAX_VALUE : 0;
        }
        try {
            long start = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date).getTime();
            return end ? start + 24L * 3600 * 1000 - 1 : start;
        } catch (ParseException e) {
            throw new BackendError("DATE_ERROR", "日期有误:" + date);
        }
    }
}
