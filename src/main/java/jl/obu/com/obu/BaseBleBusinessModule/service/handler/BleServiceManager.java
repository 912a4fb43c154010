/*
 * Wraps the BleConnectController singleton. initialize hands it the context and the protocol
 * compatibler. connect sets the name list, fuzzy matching, the scan timeout and a callback
 * adapter, then starts connecting, and disconnect forwards to the controller. Connection events
 * reach the caller as TaskCallback calls.
 */
package jl.obu.com.obu.BaseBleBusinessModule.service.handler;

import android.content.Context;

import jl.obu.com.obu.BaseBleBusinessModule.service.callback.TaskCallback;
import jl.obu.com.obu.BleChannelLib.doneblelib.data.ScanResult;
import jl.obu.com.obu.BleChannelLib.doneblelib.exception.BleException;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.DefaultProtocolCompatibler;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.manager.BleConnectController;

/**
 * @describe ble管理器
 */

public class BleServiceManager  {
      /**
       * Created eagerly when the class loads, so getInstance never returns null.
       */
      private static BleServiceManager instance = new BleServiceManager();

      public static BleServiceManager getInstance() {
            return instance;
      }

      public void initialize(Context application, DefaultProtocolCompatibler bleCompatibler) {
              BleConnectController.getInstance().init(application,bleCompatibler);
      }

    /**
     * @param scanTimeout  搜索蓝牙超时时间
     * @param callback 蓝牙回调结果
     */
    public void connect(long scanTimeout,String[] connectNameList,TaskCallback callback) {
        // Fuzzy matching is switched on just below for every connect call, so these names are
        // always used in that mode.
        BleConnectController.getInstance().setFuzzyNames(connectNameList);
        //是否模糊匹配
        BleConnectController.getInstance().setFuzzyMatch(true);
        //搜索超时时长
        BleConnectController.getInstance().setScanTimeout(scanTimeout);
        //设置观察者
        BleConnectController.getInstance().setCallback(new BleConnectController.ConnectCallback() {
              @Override
              public void onInitComplete() {
                    //初始化完成
                    callback.onStart();
              }

              @Override
              public void onDisconnected() {
                  //连接已断开
                    callback.onComplete();
              }

              @Override
              public void onDeviceFound(ScanResult result) {

              }
              @Override
              public void onConnectError(BleException e) {
                    callback.onError(e);
              }

              @Override
              public void onReady() {
                    callback.onStart();

              }
        });
          //开启连接
        BleConnectController.getInstance().connect();
    }

    public void disconnect() {
        BleConnectController.getInstance().disconnect();}

}
