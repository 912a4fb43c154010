// Part of the backend stand-in: the requests the OBU screens make themselves (the channel check
// before activation, the front-photo rule, quick issue and no-card checks, the start of a
// replacement for a cancel order, the ChangXing centre SMS login).
// Store entries it reads: "obu:closedChannels" (collection of channel codes refused),
// "obu:frontPic:<channel>" (Boolean), "obu:vehicle:<plate>:<colour>" (map: the ObuItem fields plus
// "idCard", "mobile" and "changeOrderCode"), "cancelOrder:<orderId>" (map of the cancel order).
// Entries it writes: "obu:sms:<plate>", "center:sms:<orderId>" (codes sent), "center:login:<orderId>",
// "reissue:<orderId>" (replacement started).
package backend.handlers;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;
import backend.BackendError;

public class ObuHandlers implements Backend.Handlers {
    @Override
    public void register(Backend backend) {
        backend.handle("/obu/mobile/active-channel-check", (params, store) -> {
            String channel = required(params, "channel");
            Object closed = store.get("obu:closedChannels");
            if (closed instanceof Collection && ((Collection<?>) closed).contains(channel)) {
                throw new BackendError("24171002", "该渠道暂不支持线上激活");
            }
            return channel;
        });
        backend.handle("/obu/mobile/checkUploadHeadPic", (params, store) ->
                Boolean.TRUE.equals(store.get("obu:frontPic:" + required(params, "channelCode"))));
        backend.handle("/obu/mobile/getCarInfoByPlateNumber", (params, store) ->
                vehicle(store, required(params, "plateNumber"), required(params, "color")));
        backend.handle("/obu/mobile/getUserInfoByCardInfo", (params, store) -> {
            Map<String, Object> v = vehicle(store, required(params, "plateNumber"), required(params, "color"));
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("mobile", mask(String.valueOf(v.get("mobile")), 3, 4));
            user.put("idCard", mask(String.valueOf(v.get("idCard")), 4, 6));
            return user;
        });
        backend.handle("/obu/mobile/obu-apply/sms", (params, store) -> {
            String plate = required(params, "plateNumber");
            vehicle(store, plate, required(params, "plateColor"));
            store.put("obu:sms:" + plate, code(plate));
            return new LinkedHashMap<>();
        });
        backend.handle("/obu/mobile/validateWithoutCard", (params, store) -> {
            String plate = required(params, "plateNumber");
            Map<String, Object> v = vehicle(store, plate, required(params, "color"));
            String code = required(params, "verifyCode");
            boolean ok = "MOBILE".equals(required(params, "checkType"))
                    ? code.equals(store.get("obu:sms:" + plate))
                    : String.valueOf(v.get("idCard")).endsWith(code) && code.length() == 6;
            if (!ok) {
                throw new BackendError("VERIFY_FAILED", "校验信息不正确");
            }
            return v.get("etcCard");
        });
        backend.handle("/obu/mobile/fastValidateWithoutCard", (params, store) -> {
            Map<String, Object> v = vehicle(store, required(params, "vanNumber"), required(params, "vanPlateColor"));
            if (!required(params, "orderIdVerifyCode").equals(v.get("changeOrderCode"))) {
                throw new BackendError("VERIFY_FAILED", "更换订单号不正确");
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("cardNo", v.get("etcCard"));
            return info;
        });
        backend.handle("/etc-cancelcard/mobile/reissue-start-issue", (params, store) -> {
            String orderId = required(params, "orderId");
            if (!(store.get("cancelOrder:" + orderId) instanceof Map)) {
                throw new BackendError("ORDER_NOT_FOUND", "未查询到注销订单");
            }
            store.put("reissue:" + orderId, "ISSUING");
            return orderId;
        });
        backend.handle("/mobile/center-send-msg", (params, store) -> {
            String orderId = required(params, "orderId");
            required(params, "mobile");
            store.put("center:sms:" + orderId, code(orderId + required(params, "type")));
            return "SUCCESS";
        });
        backend.handle("/mobile/center-login", (params, store) -> {
            String orderId = required(params, "orderId");
            if (!required(params, "code").equals(store.get("center:sms:" + orderId))) {
                throw new BackendError("VERIFY_FAILED", "验证码不正确");
            }
            store.put("center:login:" + orderId, required(params, "mobile"));
            return "SUCCESS";
        });
    }

    /** A request value as text; JSON numbers arrive as doubles, 1.0 is read as "1". */
    private static String required(Map<String, Object> params, String key) throws BackendError {
        Object v = params.get(key);
        if (v instanceof Double && ((Double) v) == Math.floor((Double) v)) {
            v = String.valueOf(((Double) v).longValue());
        }
        if (v == null || String.valueOf(v).isEmpty()) {
            throw new BackendError("PARAM_ERROR", key + "不能为空");
        }
        return String.valueOf(v);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> vehicle(Map<String, Object> store, String plate, String colour) throws BackendError {
        Object v = store.get("obu:vehicle:" + plate + ":" + colour);
        if (!(v instanceof Map)) {
            throw new BackendError("VEHICLE_NOT_FOUND", "未查询到车辆信息");
        }
        return (Map<String, Object>) v;
    }

    /** The six-digit code the server "sends", derived from what it is sent for. */
    private static String code(String seed) {
        return String.format("%06d", Math.abs(seed.hashCode()) % 1000000);
    }

    private static String mask(String value, int head, int tail) {
        if (value.length() <= head + tail) {
            return value;
        }
        return value.substring(0, head) + "****" + value.substring(value.length() - tail);
    }
}
