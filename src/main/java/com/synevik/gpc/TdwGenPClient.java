package com.synevik.gpc;

import com.synevik.base.Logger;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 通用前置客户端：每笔交易一条 TCP 连接。
 * 报文 = 4字节长度（高位在前）+ UTF-8 JSON。
 * 请求 {netNodeId, terminalId, trace, svcId, transId, datas}；
 * 应答 {responseCode, trace, terminalTime, terminalId, netNodeId, datas}。
 * 流水号每笔交易加一。
 */
public class TdwGenPClient {
    private String host;
    private int port;
    private String netNodeId;
    private String terminalId;
    private int timeout;
    private int trace;
    private String pubKey;
    private String lastTrace = "";

    public static class SocketPrepareException extends Exception {
        public SocketPrepareException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static class PackagePrepareException extends Exception {
        public PackagePrepareException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static class SendoutException extends Exception {
        public SendoutException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static class RecvDataException extends Exception {
        public RecvDataException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static class UnpackageException extends Exception {
        public UnpackageException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public void init(String host, int port, String netNodeId, String terminalId, int timeout, int trace, String pubKey)
            throws Exception {
        this.host = host;
        this.port = port;
        this.netNodeId = netNodeId;
        this.terminalId = terminalId;
        this.timeout = timeout;
        this.trace = trace;
        this.pubKey = pubKey;
    }

    /**
     * 终端签到
     */
    public VpConvertor doLogon() throws Exception {
        return doTransaction("", "TRANS_LOGON", new HashMap<String, String>());
    }

    /**
     * 终端签退
     */
    public VpConvertor doLogoff() throws Exception {
        return doTransaction("", "TRANS_LOGOFF", new HashMap<String, String>());
    }

    /**
     * 上一笔交易的流水号
     */
    public String getLasteTrace() {
        return lastTrace;
    }

    public VpConvertor doTransaction(String svcId, String transId, Map<String, String> datas)
            throws SocketPrepareException, PackagePrepareException, SendoutException, RecvDataException,
            UnpackageException {
        String currentTrace = String.format("%06d", ++trace % 1000000);
        byte[] request;
        try {
            JSONObject json = new JSONObject();
            json.put("netNodeId", netNodeId);
            json.put("terminalId", terminalId);
            json.put("trace", currentTrace);
            json.put("svcId", svcId);
            json.put("transId", transId);
            json.put("datas", new JSONObject(datas));
            request = json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new PackagePrepareException("组包失败:" + transId, e);
        }
        Socket socket = new Socket();
        try {
            try {
                socket.connect(new InetSocketAddress(host, port), timeout);
                socket.setSoTimeout(timeout);
            } catch (IOException e) {
                throw new SocketPrepareException("连接前置失败:" + host + ":" + port, e);
            }
            lastTrace = currentTrace;
            Logger.debug("send " + transId + " trace=" + currentTrace);
            try {
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.writeInt(request.length);
                out.write(request);
                out.flush();
            } catch (IOException e) {
                throw new SendoutException("数据发送错误", e);
            }
            byte[] response;
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                response = new byte[in.readInt()];
                in.readFully(response);
            } catch (IOException e) {
                throw new RecvDataException("数据接收错误", e);
            }
            try {
                JSONObject json = new JSONObject(new String(response, StandardCharsets.UTF_8));
                HashMap<String, String> values = new HashMap<String, String>();
                JSONObject data = json.optJSONObject("datas");
                if (data != null) {
                    for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        values.put(key, data.getString(key));
                    }
                }
                return new VpConvertor(json.getString("responseCode"), json.optString("trace"),
                        json.optString("terminalTime"), json.optString("terminalId"), json.optString("netNodeId"),
                        values);
            } catch (Exception e) {
                throw new UnpackageException("应答解包失败", e);
            }
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
