// Stand-in for the host app's HostService: a host service answers an operation code with a JSON
// reply ({"status":..,"msg":..,"data":..}) and may answer later through a Callback.
package com.solnorix.host;

public interface HostService {

    Object call(int op, String data, Callback callback) throws Exception;

    interface Callback {
        void onData(String data);
    }

    enum Response {
        OK(0), ERROR(1), FAILED(2);

        public final int status;

        Response(int status) {
            this.status = status;
        }

        /** The reply envelope the plug-in parses. */
        public String reply(String msg, String data) {
            org.json.JSONObject json = new org.json.JSONObject();
            try {
                json.put("status", status);
                json.put("msg", msg == null ? "" : msg);
                json.put("data", data == null ? "" : data);
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            return json.toString();
        }
    }
}
