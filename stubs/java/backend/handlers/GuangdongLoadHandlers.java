// Part of the backend stand-in: the Guangdong (Yuetong, 4401) load server GuangdongRechargeClient
// calls for a Yuetong recharge device (/mobile/gdetc-*). get-limit and get-bill open a bill for the
// card; step1..step3 authenticate the device (the server sends random2 and its certificate, checks
// the device's signature S1 = crc(random2 random1), sends an HMAC, checks F2 = crc(HMAC random1));
// get15, init, cipher and confirm hand out card APDU lists (80 L, then sequence, length, APDU) that
// the device runs and whose answers come back in the next request: read 0015, initialize for load
// with the bill's amount, credit for load (MAC2 a CRC32, no card keys), confirm on status 9000.
// get-bill is refused unless the recharge order ("sa.orders", by number or trade number) was paid.
// Store: "gd:limit:<cardNo>" may hold another limit code (51, 61, 70...); bills under
// "gd:bill:<billno>" (cardNo, money, orderNo, status OPEN/CONFIRMED, tac); sessions "gd:session:<id>".
package backend.handlers;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

import backend.Backend;
import backend.BackendError;

public class GuangdongLoadHandlers implements Backend.Handlers {
    /** terminal number of this load server */
    private static final String TERMINAL = "440100000001";
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static final Random RANDOM = new Random();

    @Override
    public void register(Backend backend) {
        backend.handle("/mobile/gdetc-get-limit", (p, store) -> {
            Object code = store.get("gd:limit:" + str(p.get("cardNo")));
            return result(code == null ? "00" : String.valueOf(code), "");
        });
        backend.handle("/mobile/gdetc-get-bill", (p, store) -> {
            DepositCardHandlers.requirePaid(store, str(p.get("orderNo")));
            String billno = "GD" + SEQ.incrementAndGet();
            Map<String, Object> bill = new LinkedHashMap<>();
            bill.put("cardNo", required(p, "cardNo"));
            bill.put("money", required(p, "money"));
            bill.put("orderNo", str(p.get("orderNo")));
            bill.put("status", "OPEN");
            store.put("gd:bill:" + billno, bill);
            return result("00", billno);
        });
        backend.handle("/mobile/gdetc-step1", (p, store) -> {
            String sessionId = "S" + SEQ.incrementAndGet();
            Map<String, Object> session = new LinkedHashMap<>();
            session.put("random1", required(p, "random1"));
            session.put("random2", String.format(Locale.US, "%016X", RANDOM.nextLong()));
            store.put("gd:session:" + sessionId, session);
            Map<String, Object> answer = result("00", null);
            answer.put("sessionId", sessionId);
            answer.put("random2", session.get("random2"));
            answer.put("serverCertificate", "00" + hex("SIM GD SERVER CERT"));
            return answer;
        });
        backend.handle("/mobile/gdetc-step2", (p, store) -> {
            Map<String, Object> session = session(p, store);
            if (!crc(session.get("random2") + "" + session.get("random1")).equals(str(p.get("signRandom")).toUpperCase(Locale.US))) {
                return result("01", null);
            }
            String hmac = crc(str(p.get("masterkey")) + str(p.get("clientCertificate")));
            session.put("serverHMAC", hmac);
            Map<String, Object> answer = result("00", null);
            answer.put("serverHMAC", hmac);
            return answer;
        });
        backend.handle("/mobile/gdetc-step3", (p, store) -> {
            Map<String, Object> session = session(p, store);
            boolean pass = session.get("serverHMAC") != null && crc(session.get("serverHMAC") + "" + session.get("random1"))
                    .equals(str(p.get("clienthmac")).toUpperCase(Locale.US));
            session.put("authenticated", pass);
            return result(pass ? "00" : "01", null);
        });
        backend.handle("/mobile/gdetc-get15", (p, store) -> {
            authenticated(p, store);
            return instructions("00", null, list("00A40000021001", "00B0950000"));
        });
        backend.handle("/mobile/gdetc-init", (p, store) -> {
            authenticated(p, store);
            Map<String, Object> bill = bill(p, store);
            List<String> answers = answers(str(p.get("instructionResps")));
            String f0015 = answers.size() == 2 ? answers.get(1) : "";
            if (f0015.length() < 44 || !f0015.endsWith("9000")
                    || !f0015.substring(20, 40).equalsIgnoreCase(String.valueOf(bill.get("cardNo")))) {
                return result("01", str(p.get("billno")));
            }
            String amount = String.format(Locale.US, "%08X", Long.parseLong(String.valueOf(bill.get("money"))));
            return instructions("00", str(p.get("billno")), list("805000020B01" + amount + TERMINAL));
        });
        backend.handle("/mobile/gdetc-cipher", (p, store) -> {
            authenticated(p, store);
            Map<String, Object> bill = bill(p, store);
            List<String> answers = answers(str(p.get("instructionResps")));
            String init = answers.size() == 1 ? answers.get(0) : "";
            if (init.length() != 36 || !init.endsWith("9000")) {
                return result("01", str(p.get("billno")));
            }
            // Under the PBOC load standard, MAC2 is a DES-family MAC under a session key that the
            // card's load key derives from the pseudo-random number (answer chars 16-24) and the
            // online sequence number (chars 8-12). Here it is a plain CRC32 of card number, those
            // two fields and the bill's amount, so only a card model built to accept this value
            // will credit.
            String mac2 = crc(bill.get("cardNo") + init.substring(16, 24) + init.substring(8, 12) + bill.get("money"));
            return instructions("00", str(p.get("billno")), list("805200000B"
                    + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + mac2));
        });
        backend.handle("/mobile/gdetc-confirm", (p, store) -> {
            authenticated(p, store);
            Map<String, Object> bill = bill(p, store);
            List<String> answers = answers(str(p.get("instructionResps")));
            String credit = answers.size() == 1 ? answers.get(0) : "";
            if (credit.length() != 12 || !credit.endsWith("9000")) {
                return result("01", str(p.get("billno")));
            }
            bill.put("status", "CONFIRMED");
            bill.put("tac", credit.substring(0, 8));
            return result("00", str(p.get("billno")));
        });
    }

    private static Map<String, Object> result(String code, String billno) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        if (billno != null) {
            answer.put("billno", billno);
        }
        return answer;
    }

    private static Map<String, Object> instructions(String code, String billno, String list) {
        Map<String, Object> answer = result(code, billno);
        answer.put("instructions", list);
        return answer;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> session(Map<String, Object> p, Map<String, Object> store) throws BackendError {
        Object session = store.get("gd:session:" + str(p.get("sessionId")));
        if (session == null) {
            throw new BackendError("SESSION_ERROR", "会话不存在");
        }
        return (Map<String, Object>) session;
    }

    private static void authenticated(Map<String, Object> p, Map<String, Object> store) throws BackendError {
        if (!Boolean.TRUE.equals(session(p, store).get("authenticated"))) {
            throw new BackendError("AUTH_ERROR", "设备未认证");
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> bill(Map<String, Object> p, Map<String, Object> store) throws BackendError {
        Object bill = store.get("gd:bill:" + str(p.get("billno")));
        if (bill == null) {
            throw new BackendError("BILL_ERROR", "账单号不存在");
        }
        return (Map<String, Object>) bill;
    }

    /** APDU list: 80 L, then per APDU its sequence number, length and bytes */
    private static String list(String... apdus) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < apdus.length; i++) {
            items.append(String.format(Locale.US, "%02X%02X", i + 1, apdus[i].length() / 2)).append(apdus[i]);
        }
        return String.format(Locale.US, "80%02X", items.length() / 2) + items;
    }

    /** the answers (data and status word, hex) of an answered list */
    private static List<String> answers(String list) {
        List<String> answers = new ArrayList<>();
        String hex = list.toUpperCase(Locale.US);
        int at = 4;
        while (hex.startsWith("80") && at + 4 <= hex.length()) {
            int len = Integer.parseInt(hex.substring(at + 2, at + 4), 16) * 2;
            answers.add(hex.substring(at + 4, Math.min(at + 4 + len, hex.length())));
            at += 4 + len;
        }
        return answers;
    }

    private static String required(Map<String, Object> p, String key) throws BackendError {
        String value = str(p.get(key));
        if (value.isEmpty()) {
            throw new BackendError("PARAM_ERROR", key + "不能为空");
        }
        return value;
    }

    /** CRC32 of the bytes a hex text stands for, as 8 hex digits */
    private static String crc(String hexText) {
        CRC32 crc = new CRC32();
        String h = hexText.length() % 2 == 0 ? hexText : hexText + "0";
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        }
        crc.update(b);
        return String.format(Locale.US, "%08X", crc.getValue());
    }

    private static String hex(String text) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
            out.append(String.format(Locale.US, "%02X", b));
        }
        return out.toString();
    }

    private static String str(Object o) {
        if (o instanceof Double && ((Double) o) == Math.floor((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return o == null ? "" : String.valueOf(o);
    }
}
