// Part of the backend stand-in: the OBU channel server the channel layer calls (/obu/mobile/*,
// card update data /mobile/credit/*, /mobile/image/upload (the channel's and the screens' uploads),
// /mobile/img/upload-to-channel, /mobile/per/query-car-type-info, the cancel-card OBU switch
// /etc-cancelcard/mobile/*). Answers are computed from the request and from the store: each OBU's
// state is kept under "obu:<deviceId>" (obuId, cardNo, obuStatus INIT/RELEASED/ACTIVATED, the
// releaseDate handed out); a test may seed "obuItem:<cardNo>", "carType:<vin>", "pledge:<cardNo>",
// "device:<fingerPrint>" and "cardChanged:<cancelOrderId>". Write commands are update binary
// APDUs of the ESAM system file (dates, activeStatus at 26), the vehicle file and card file 0015,
// with a CRC32 "MAC"; the Qiantong activation runs in steps (read a challenge, write activeStatus
// 01, stepNo 100).
package backend.handlers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

import backend.Backend;
import backend.BackendError;

public class ObuChannelHandlers implements Backend.Handlers {
    private static final Gson GSON = new Gson();
    private final AtomicInteger ids = new AtomicInteger(1);

    @Override
    public void register(Backend backend) {
        backend.handle("/obu/mobile/validateWithCard", (p, store) -> {
            Map<String, Object> obu = obu(store, p);
            String cardNo = str(p.get("cardNo"));
            for (Map.Entry<String, Object> e : store.entrySet()) {
                Object other = e.getValue();
                if (e.getKey().startsWith("obu:") && other != obu && other instanceof Map
                        && cardNo.equals(((Map<?, ?>) other).get("cardNo"))
                        && "ACTIVATED".equals(((Map<?, ?>) other).get("obuStatus"))) {
                    return false;
                }
            }
            obu.put("cardNo", cardNo);
            obu.put("obuId", str(req(p).get("obuId")));
            return true;
        });
        backend.handle("/obu/mobile/getReleaseData", (p, store) -> {
            Map<String, Object> req = req(p);
            String type = str(req.get("interfaceName")) + str(req.get("type"));
            boolean vehicle = type.contains("VEHICLE") || type.endsWith("3103") || "1".equals(type) || "1.0".equals(type)
                    || !str(req.get("reqId")).isEmpty();
            String cmd = vehicle ? vehicleWrite(store, str(obu(store, p).get("cardNo")), str(req.get("random")))
                    : systemWrite(str(req.get("random")), "00");
            if (!vehicle) {
                obu(store, p).put("releaseDate", today(0));
            }
            Map<String, Object> obuCmd = command(cmd);
            obuCmd.put("reqId", str(req.get("reqId")).isEmpty() ? "R" + ids.getAndIncrement() : req.get("reqId"));
            return obuCmd;
        });
        // accepted when the OBU reports the start date of the release data handed out to it
        backend.handle("/obu/mobile/writeReleaseDataSuccess", (p, store) -> {
            Map<String, Object> obu = obu(store, p);
            if (obu.get("releaseDate") == null || !obu.get("releaseDate").equals(str(req(p).get("effDate")))) {
                return false;
            }
            obu.put("obuStatus", "RELEASED");
            return true;
        });
        backend.handle("/obu/mobile/getActivateData", (p, store) -> {
            Map<String, Object> req = req(p);
            String purpose = str(req.get("requestPurpose"));
            if (purpose.isEmpty()) {
                String random = str(req.get("random"));
                Map<String, Object> obuCmd = command("04D6811A0501" + mac("01", random));
                obuCmd.put("fileData", "04D6811A0501");
                obuCmd.put("mac", mac("01", random));
                obuCmd.put("wrtCode", mac("01", random));
                obuCmd.put("writeObuCommand", obuCmd.get("command"));
                obuCmd.put("activateOrderNo", "A" + ids.getAndIncrement());
                return obuCmd;
            }
            // Qiantong: server-driven rounds until stepNo 100
            Map<String, Object> obuCmd = new HashMap<>();
            obuCmd.put("obuActivateId", "ACT-" + str(req.get("obuId")));
            obuCmd.put("cmdType", "OBU");
            if ("ACTIVATE_APPLY".equals(purpose)) {
                if (str(req.get("vehicleImgId")).isEmpty()) {
                    throw new BackendError("NO_IMAGE", "车头照未上传");
                }
                obuCmd.put("cmd", "00A40000023F00,0084000004");
                obuCmd.put("stepNo", "1");
                return obuCmd;
            }
            String[] results = str(req.get("cmdResult")).split(",");
            if (!results[results.length - 1].endsWith("9000")) {
                throw new BackendError("CMD_FAIL", "指令执行失败:" + req.get("cmdResult"));
            }
            if ("1".equals(str(req.get("stepNo")))) {
                String random = results[1].substring(0, results[1].length() - 4);
                obuCmd.put("cmd", "04D6811A0501" + mac("01", random));
                obuCmd.put("stepNo", "2");
            } else {
                obuCmd.put("cmd", "");
                obuCmd.put("stepNo", "100");
            }
            return obuCmd;
        });
        backend.handle("/obu/mobile/activateSuccess", (p, store) -> {
            if (!"01".equals(str(req(p).get("activeStatus")))) {
                return false;
            }
            obu(store, p).put("obuStatus", "ACTIVATED");
            return true;
        });
        Backend.Handler detail = (p, store) -> {
            Map<String, Object> obu = obu(store, p);
            Map<String, Object> d = new HashMap<>();
            d.put("obuStatus", obu.get("obuStatus"));
            d.put("deviceId", str(p.get("deviceId")));
            d.put("cardNo", obu.get("cardNo"));
            return d;
        };
        backend.handle("/obu/mobile/detail", detail);
        backend.handle("/obu/mobile/activeDetail", detail);
        backend.handle("/obu/mobile/getCarInfoByCardNo", (p, store) -> {
            Object item = store.get("obuItem:" + str(p.get("cardNo")));
            if (item == null) {
                throw new BackendError("NO_VEHICLE", "未查询到卡片绑定的车辆");
            }
            return item;
        });
        backend.handle("/obu/mobile/obuPledgeStatus", (p, store) -> {
            Object pledge = store.get("pledge:" + str(p.get("cardNo")));
            if (pledge != null) {
                return pledge;
            }
            Map<String, Object> unpaid = new HashMap<>();
            unpaid.put("etcCard", str(p.get("cardNo")));
            unpaid.put("status", "UNPAID");
            return unpaid;
        });
        backend.handle("/obu/mobile/cancelVirtualObu", (p, store) -> {
            store.remove("obu:virtual:" + str(p.get("cardNo")));
            return "OK";
        });
        backend.handle("/obu/mobile/re-active/pre-verification", (p, store) -> {
            Map<String, Object> rsp = new HashMap<>();
            rsp.put("isSmsCode", "ACTIVATED".equals(obu(store, p).get("obuStatus")) ? 1 : 0);
            return rsp;
        });
        backend.handle("/obu/mobile/re-active/confirm", (p, store) -> {
            obu(store, p).put("obuStatus", "RELEASED");
            return "OK";
        });
        backend.handle("/obu/mobile/uploadObuPic", (p, store) -> {
            store.put("obuPics:" + str(p.get("deviceId")), str(p.get("obuPics")));
            return null;
        });
        backend.handle("/mobile/image/upload", (p, store) -> {
            String file = str(p.get("file"));
            if (file.isEmpty()) {
                throw new BackendError("NO_FILE", "文件为空");
            }
            String storeId = "IMG" + ids.getAndIncrement();
            store.put("image:" + storeId, file);
            Map<String, Object> rsp = new HashMap<>();
            rsp.put("storeId", storeId);
            rsp.put("imageUrl", backend.url() + "/image/" + storeId);
            return rsp;
        });
        backend.handle("/mobile/img/upload-to-channel", (p, store) -> {
            if (!store.containsKey("image:" + str(p.get("imageId")))) {
                throw new BackendError("NO_IMAGE", "图片不存在");
            }
            Map<String, Object> rsp = new HashMap<>();
            rsp.put("dataDir", "/channel/" + str(p.get("imgType")) + "/" + str(p.get("imgName")));
            return rsp;
        });
        backend.handle("/mobile/per/query-car-type-info", (p, store) -> {
            String vin = str(p.get("vin"));
            if (vin.length() != 17) {
                throw new BackendError("VIN_ERROR", "车辆识别代号有误");
            }
            Object seeded = store.get("carType:" + vin);
            if (seeded == null) {
                throw new BackendError("NO_CAR_TYPE", "未查询到车型信息");
            }
            return seeded;
        });
        Backend.Handler saveUpdate = (p, store) -> {
            String key = "vehicleUpdate:" + (str(p.get("cardNo")).isEmpty() ? str(p.get("deviceId")) : str(p.get("cardNo")));
            @SuppressWarnings("unchecked")
            Map<String, Object> saved = (Map<String, Object>) store.computeIfAbsent(key, k -> new LinkedHashMap<>());
            saved.putAll(p);
            return new HashMap<>();
        };
        backend.handle("/obu/mobile/saveUpdateInfo", saveUpdate);
        backend.handle("/obu/mobile/updateLocalInfo", saveUpdate);
        backend.handle("/mobile/credit/get-update-data", (p, store) -> {
            String fingerPrint = str(p.get("fingerPrint"));
            if (!fingerPrint.isEmpty()) {
                Object device = store.get("device:" + fingerPrint);
                if (device == null) {
                    throw new BackendError("NO_DEVICE", "未分配终端号");
                }
                return device;
            }
            String random = str(p.get("random"));
            if (random.isEmpty()) {
                throw new BackendError("PARAM_ERROR", "random不能为空");
            }
            Map<String, Object> obuCmd;
            if ("001B".equals(str(p.get("fileType")))) {
                obuCmd = new HashMap<>();
                obuCmd.put("wrtCode", mac(random, "1B") + mac("1B", random));
                obuCmd.put("sdata", hex(String.format(Locale.US, "%-30s", str(p.get("vin")))));
            } else {
                // 0015 from offset 20: start and end dates, plate, user type, plate colour
                String data = today(0) + today(10) + plate(store, str(p.get("cardNo"))) + "000000";
                obuCmd = new HashMap<>();
                obuCmd.put("cos", data + mac(data, random));
                obuCmd.put("sdata", "04D695141B" + data);
                obuCmd.put("wrtCode", mac(data, random));
            }
            obuCmd.put("reqId", str(p.get("reqId")).isEmpty() ? "U" + ids.getAndIncrement() : p.get("reqId"));
            return obuCmd;
        });
        backend.handle("/mobile/credit/update-confirm", (p, store) -> {
            store.put("cardUpdated:" + str(p.get("cardNo")), str(p.get("reqId")));
            return new HashMap<>();
        });
        backend.handle("/obu/mobile/getUpdateData", (p, store) -> {
            Map<String, Object> req = req(p);
            String random = str(req.get("random"));
            String cmd = "CAR_INFO".equals(str(req.get("dataType")))
                    ? vehicleWrite(store, str(req.get("cardNo")), random) : systemWrite(random, "01");
            Map<String, Object> obuCmd = command(cmd);
            obuCmd.put("reqId", "O" + ids.getAndIncrement());
            return obuCmd;
        });
        backend.handle("/obu/mobile/updateSuccess", (p, store) -> {
            store.put("obuUpdated:" + str(p.get("deviceId")), str(req(p).get("dataType")));
            return new HashMap<>();
        });
        backend.handle("/etc-cancelcard/mobile/check-change-card-obu-status", (p, store) -> {
            Map<String, Object> info = new HashMap<>();
            info.put("changeCardSuccess", String.valueOf(store.containsKey("cardChanged:" + str(p.get("cancelOrderId")))));
            info.put("changeObuSuccess", String.valueOf(store.containsKey("changed:" + str(p.get("cancelOrderId")))));
            info.put("nextInterface", "");
            return info;
        });
        backend.handle("/etc-cancelcard/mobile/obu-free-change-request", (p, store) -> {
            String issueCode = "IC" + ids.getAndIncrement();
            store.put("issue:" + issueCode, str(p.get("cancelOrderId")));
            return issueCode;
        });
        backend.handle("/etc-cancelcard/mobile/write-obu-info", (p, store) -> {
            String random = str(p.get("rand")).isEmpty() ? str(p.get("random")) : str(p.get("rand"));
            String type = str(p.get("type"));
            // the new OBU's record holds the card validateWithCard sent for this switch
            String cardNo = str(obu(store, Map.of("deviceId", str(p.get("newObuNo")))).get("cardNo"));
            String cmd = type.contains("Car") || type.contains("CAR") ? vehicleWrite(store, cardNo, random)
                    : systemWrite(random, "00");
            Map<String, Object> info = new HashMap<>();
            info.put("issueInfo", cmd);
            info.put("lenth", String.valueOf(cmd.length()));
            info.put("fileData", cmd.substring(0, cmd.length() - 8));
            info.put("mac", cmd.substring(cmd.length() - 8));
            info.put("command", cmd);
            info.put("proListNo", "P" + str(p.get("issueCode")));
            info.put("isIssue", 0);
            info.put("writeComplete", "obuComplete".equals(type));
            return info;
        });
        backend.handle("/etc-cancelcard/mobile/obu-free-change-confirm", (p, store) -> {
            String issueCode = str(p.get("requestId")).isEmpty() ? str(p.get("issueCode")) : str(p.get("requestId"));
            Object cancelOrderId = store.get("issue:" + issueCode);
            if (cancelOrderId == null) {
                throw new BackendError("NO_ISSUE", "换OBU申请不存在");
            }
            store.put("changed:" + cancelOrderId, issueCode);
            return null;
        });
    }

    /** the OBU's state, by the device id every request carries */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> obu(Map<String, Object> store, Map<String, Object> params) {
        return (Map<String, Object>) store.computeIfAbsent("obu:" + str(params.get("deviceId")), k -> {
            Map<String, Object> obu = new HashMap<>();
            obu.put("obuStatus", "INIT");
            return obu;
        });
    }

    /** obuWriteReq, sent as a JSON text or as an object */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> req(Map<String, Object> params) {
        Object req = params.get("obuWriteReq");
        if (req instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) req;
            Object pairs = map.get("nameValuePairs");
            return pairs instanceof Map ? (Map<String, Object>) pairs : map;
        }
        if (req == null || str(req).isEmpty()) {
            return new HashMap<>();
        }
        return GSON.fromJson(str(req), new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    private static Map<String, Object> command(String cmd) {
        Map<String, Object> obuCmd = new HashMap<>();
        obuCmd.put("cos", cmd);
        obuCmd.put("issueInfo", cmd);
        obuCmd.put("lenth", cmd.length());
        obuCmd.put("command", cmd);
        obuCmd.put("sdata", cmd.substring(0, cmd.length() - 8));
        obuCmd.put("wrtCode", cmd.substring(cmd.length() - 8));
        obuCmd.put("proListNo", "P" + cmd.length());
        return obuCmd;
    }

    /** ESAM system file from offset 18: start date, end date, activeStatus */
    private static String systemWrite(String random, String activeStatus) {
        String data = today(0) + today(10) + activeStatus;
        return "04D681120D" + data + mac(data, random);
    }

    /** vehicle file (DF01/EF01) from offset 0: plate, plate colour, class, user type */
    private static String vehicleWrite(Map<String, Object> store, String cardNo, String random) {
        String data = plate(store, cardNo) + "0000" + "01" + "00";
        return "04D6810014" + data + mac(data, random);
    }

    private static String plate(Map<String, Object> store, String cardNo) {
        Object item = store.get("obuItem:" + cardNo);
        String plate = item instanceof Map ? str(((Map<?, ?>) item).get("vanNumber")) : "";
        byte[] bytes = java.util.Arrays.copyOf(plate.getBytes(java.nio.charset.Charset.forName("GBK")), 12);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    private static String today(int plusYears) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, plusYears);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    private static String mac(String data, String random) {
        CRC32 crc = new CRC32();
        crc.update((data + random).getBytes(StandardCharsets.US_ASCII));
        return String.format("%08X", crc.getValue());
    }

    private static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }
}
