/*
 * Singleton slot for one EventCallback, which WxProtocolDispatcher fires after it handles a
 * TripleMessage; setCallback replaces any earlier callback, and clearCallback empties the slot so
 * nothing is fired.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.dispatch;

public class WxCallbackRegistry {
    private static final WxCallbackRegistry INSTANCE = new WxCallbackRegistry();

    public static WxCallbackRegistry getInstance() {
        return INSTANCE;
    }
    private EventCallback callback;

    public void setCallback(EventCallback callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        this.callback = null;
    }



    private WxCallbackRegistry() {
    }

    public EventCallback getCallback() {
        return callback;
    }

    public interface EventCallback {
        void onEvent();
    }
}
