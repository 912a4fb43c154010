// Part of the backend stand-in: the province card load (圈存) servers the card clients call.
// /mobile/deposit-stetc (jiangsu.CipherTask: Jiangsu family, Sichuan, Liaoning, Shandong) and
// /mobile/deposit-sxetc (Shanxi; the card's initialize-for-load answer comes as "tacStr") take the
// card's initialize-for-load answer (balance, online serial, random, MAC1) and the amount and answer
// the credit-for-load APDU 805200000B + date + time + MAC2. /mobile/deposit-gsetc is Gansu's
// encryption machine: type 1 checks MAC1 ("4100"), type 0 answers "41", the process key and the
// MAC2 over macData. /mobile/open-card-cipher-sxetc answers Shanxi's card file update (card
// challenge + plain update APDU) with the APDU and its 4-byte MAC. It holds no card keys: every MAC
// is a CRC32 of the request's data. A credit for load is refused unless the recharge order
// ("sa.orders", by number or trade number) was paid. Each load is kept in the store under
// "deposit:<orderNo>" (cardNo, amount, balance before, mac1).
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

/**
 * Issues each credit-for-load APDU after checking only that MAC1 is 8 hex characters and that the
 * order was paid; it never verifies MAC1 against a key, whereas in the PBOC electronic purse load
 * flow the issuer checks MAC1 before it releases MAC2. Gansu's type 1 likewise returns "4100"
 * after only recording the load. The 14-digit timestamp fills the APDU's 4-byte date and 3-byte
 * time as the standard lays them out.
 */
public class CardLoadHandlers implements Backend.Handlers {
    @Override
    public void register(Backend backend) {
        backend.handle("/mobile/deposit-stetc", (p, store) -> credit(store, str(p.get("orderNo")), str(p.get("cardNo")),
                str(p.get("balance")), str(p.get("serialNo")), str(p.get("randomValue")), str(p.get("mac")),
                str(p.get("incMny"))));
        // tacStr: balance 4, online serial 2, key version 1, algorithm 1, random 4, MAC1 4
        backend.handle("/mobile/deposit-sxetc", (p, store) -> {
            String init = str(p.get("tacStr"));
            if (init.length() != 32) {
                throw new BackendError("PARAM_ERROR", "tacStr须为16字节的圈存初始化应答");
            }
            return credit(store, str(p.get("orderNo")), str(p.get("cardNo")),
                    String.valueOf(Long.parseLong(init.substring(0, 8), 16)), init.substring(8, 12),
                    init.substring(16, 24), init.substring(24, 32), str(p.get("incMny")));
        });
        // Gansu's encryption machine: type 1 checks MAC1 (answer 41 00), type 0 answers 41, the
        // process key and the MAC2 over macData
        backend.handle("/mobile/deposit-gsetc", (p, store) -> {
            String processKey = str(p.get("processKey"));
            if (processKey.length() != 16 || str(p.get("macData")).isEmpty()) {
                throw new BackendError("PARAM_ERROR", "processKey和macData不能为空");
            }
            if ("1".equals(str(p.get("type")))) {
                credit(store, str(p.get("orderNo")), str(p.get("cardNo")), str(p.get("balance")),
                        str(p.get("serialNo")), str(p.get("randomValue")), str(p.get("mac")), str(p.get("incMny")));
                return "4100";
            }
            return "41" + processKey + crc(str(p.get("macData"))) + "00";
        });
        // data: card challenge 4 + update binary APDU whose Lc counts the 4-byte MAC to come
        backend.handle("/mobile/open-card-cipher-sxetc", (p, store) -> {
            String data = str(p.get("data"));
            if (data.length() < 18 || !data.substring(8, 10).equals("04")) {
                throw new BackendError("PARAM_ERROR", "data须为随机数和更新指令");
            }
            return data.substring(8) + crc(data);
        });
    }

    private static String credit(Map<String, Object> store, String orderNo, String cardNo, String balance,
                                 String serial, String random, String mac1, String amount) throws BackendError {
        if (cardNo.isEmpty() || mac1.length() != 8 || amount.isEmpty()) {
            throw new BackendError("PARAM_ERROR", "cardNo、mac和incMny不能为空");
        }
        DepositCardHandlers.requirePaid(store, orderNo);
        Map<String, Object> deposit = new LinkedHashMap<>();
        deposit.put("cardNo", cardNo);
        deposit.put("amount", amount);
        deposit.put("balance", balance);
        deposit.put("mac1", mac1);
        store.put("deposit:" + orderNo, deposit);
        return "805200000B" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                + crc(cardNo + random + serial + amount);
    }

    private static String crc(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.US_ASCII));
        return String.format(Locale.US, "%08X", crc.getValue());
    }

    private static String str(Object o) {
        if (o instanceof Double && ((Double) o) == Math.floor((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return o == null ? "" : String.valueOf(o);
    }
}
