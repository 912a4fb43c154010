// Stand-in for com.lannovio.ble.sdk.ble.protocol.gd.AuthApi, the Guangdong (Yuetong) device
// certificate authentication of JinYi's older OBU SDK (a vendor library no registry serves). The
// device's certificate and keys are not in the tree and no device stand-in runs this exchange, so
// the authentication never passes: auth_C0 answers -1, later steps answer -1 and their values stay
// empty. getRnd1 gives a fresh 8-byte random, as the client's first step does.
package com.lannovio.ble.sdk.ble.protocol.gd;

import java.security.SecureRandom;
import java.util.Locale;

public final class AuthApi {
    private static final String NOT_SUPPORTED = "设备不支持粤通卡认证";

    private AuthApi() {
    }

    public static Result auth_C0() {
        return new Result(-1, NOT_SUPPORTED);
    }

    public static String getRnd1() {
        byte[] random = new byte[8];
        new SecureRandom().nextBytes(random);
        StringBuilder sb = new StringBuilder();
        for (byte b : random) {
            sb.append(String.format(Locale.US, "%02X", b));
        }
        return sb.toString();
    }

    public static Result auth_C1(byte algorithmId, String serverCertificate, String random2) {
        return new Result(-1, NOT_SUPPORTED);
    }

    public static Result auth_C2(String serverHmac) {
        return new Result(-1, NOT_SUPPORTED);
    }

    public static String getE1() {
        return "";
    }

    public static String getS1() {
        return "";
    }

    public static String getDevCert() {
        return "";
    }

    public static String getF2() {
        return "";
    }

    public static final class Result {
        private final int code;
        private final String message;

        Result(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
