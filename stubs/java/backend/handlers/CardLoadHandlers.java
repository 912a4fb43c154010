// Part of the backend stand-in: the province card load (圈存) server the card clients call
// (/mobile/deposit-stetc through jiangsu.CipherTask). The request carries the card's
// initialize-for-load answer (balance, online serial, random, MAC1) and the amount; the answer is
// the credit-for-load APDU 805200000B + date + time + MAC2 for the card. It holds no card keys:
// MAC2 is a CRC32 over the request's card number, random, serial and amount. Each load is kept in
// the store under "deposit:<orderNo>" (cardNo, amount, balance before, mac1).
package backend.handlers;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

import backend.Backend;
import backend.BackendError;

public class CardLoadHandlers implements Backend.Handlers {
    @Override
    public void register(Backend backend) {
        backend.handle("/mobile/deposit-stetc", (p, store) -> {
            String cardNo = str(p.get("cardNo"));
            String mac1 = str(p.get("mac"));
            String amount = str(p.get("incMny"));
            if (cardNo.isEmpty() || mac1.length() != 8 || amount.isEmpty()) {
                throw new BackendError("PARAM_ERROR", "cardNo, mac and incMny are required");
            }
            Map<String, Object> deposit = new LinkedHashMap<>();
            deposit.put("cardNo", cardNo);
            deposit.put("amount", amount);
            deposit.put("balance", str(p.get("balance")));
            deposit.put("mac1", mac1);
            store.put("deposit:" + str(p.get("orderNo")), deposit);
            CRC32 crc = new CRC32();
            crc.update((cardNo + str(p.get("randomValue")) + str(p.get("serialNo")) + amount)
                    .getBytes(StandardCharsets.US_ASCII));
            return "805200000B" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                    + String.format(Locale.US, "%08X", crc.getValue());
        });
    }

    private static String str(Object o) {
        if (o instanceof Double && ((Double) o) == Math.floor((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return o == null ? "" : String.valueOf(o);
    }
}
