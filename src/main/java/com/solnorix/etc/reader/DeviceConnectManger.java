/*
 * Wraps ObuConnectManger as a lazily created process-wide instance and adds the checks a page runs
 * before connecting. The first getDeviceConnectManger call installs PluginObuConfigure into
 * EtcObuConfiguration and then builds the instance, so logging, tracking and online parameters of
 * the reader layer go through the plugin. Static helpers test LE support, warn when location is
 * off and read the auto-scan flag, while the instance adds forced reconnection, scan stopping and
 * a device-info event.
 */
package com.solnorix.etc.reader;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import com.elvelin.gz.hcb.CardReaderDevice;
import com.solnorix.async.AsyncTaskUtils;
import com.solnorix.analytics.Analytics;
import com.solnorix.common.toast.ToastManager;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etcobureader.reader.BluetoothConnectCallback;
import com.solnorix.etcobureader.reader.ObuConnectManger;
import com.solnorix.etcobureader.reader.ObuReader;
import com.solnorix.etcobureader.utils.EtcObuConfiguration;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppContext;
import com.solnorix.utils.AppLog;

/**
 * 读卡、圈存页面使用的蓝牙OBU连接管理：在 ObuConnectManger 之上加入蓝牙与定位检查、自动扫描开关、
 * 连接后的设备信息上报；首次创建时把插件的配置、埋点接入 EtcObuConfiguration
 */
public class DeviceConnectManger extends ObuConnectManger {
    /** 扫描蓝牙设备需要的定位权限 */
    public static final String[] sLocationPermission = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Holds an application context, never the Activity a caller passes in, so a page can be
     * destroyed while this instance lives on.
     */
    private static DeviceConnectManger sManager;

    public static DeviceConnectManger getDeviceConnectManger(Context context) {
        if (sManager == null) {
            // Runs only on the first call, before the instance exists; later calls reuse sManager
            // and configure nothing again.
            EtcObuConfiguration.getObuConfigInstance().initConfig(new PluginObuConfigure());
            sManager = new DeviceConnectManger(context.getApplicationContext());
        }
        return sManager;
    }

    private DeviceConnectManger(Context context) {
        super(context);
    }

    /**
     * 本机是否支持蓝牙4.0；tip 为 true 时不支持会提示
     */
    public static boolean supportBlue(boolean tip) {
        Context context = AppContext.getContext();
        // Both a default adapter and the LE system feature are needed; a device with classic
        // Bluetooth but no LE counts as unsupported.
        boolean support = BluetoothAdapter.getDefaultAdapter() != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if (!support && tip) {
            ToastManager.getInstance().show(R.string.device_not_support_bluetooth_4);
        }
        return support;
    }

    /**
     * 6.0 以上扫描蓝牙需要打开定位服务，未打开时提示
     */
    public static void showGpsOpenTip(Activity activity) {
        // Below API 23 the check is skipped and no tip is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The tip shows only when both GPS and network providers are off; either one on, or no
        // LocationManager, means silence.
        if (lm != null && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            ToastManager.getInstance().show(activity, activity.getString(R.string.open_gps_tip));
        }
    }

    /**
     * 在线参数 etc_obu_auto_scan 为 true 时，未选择设备类型也直接扫描连接，不进入选择设备页
     */
    public static boolean isAutoScan() {
        // Any value other than the exact lowercase string true, a missing key included, reads as
        // false.
        return "true".equals(ConfigManager.getString("etc_obu_auto_scan", "false"));
    }

    /**
     * 连接成功后上报设备类型、SN、版本与蓝牙地址
     */
    public static void reportYmmDeviceInfo(Context context) {
        DeviceConnectManger manger = getDeviceConnectManger(context);
        ObuReader reader = manger.getObuReader();
        // Nothing is tracked when no reader object exists.
        if (reader == null) {
            return;
        }
        // Three fields joined by a bar, in the form type|sn|address.
        String info = manger.getDeviceType() + "|" + reader.getSnNumber() + "|" + reader.getBleAddress();
        manger.trackEvent("etc_data", "label_obu_blue_sdk", "key_device_info", info);
    }

    public void connectDevice(BluetoothConnectCallback callback, boolean autoScan) {
        connectDevice(callback, autoScan, false);
    }

    /**
     * autoScan：页面由自动扫描进入；forceReconnect：已连接也先断开再重新连接
     */
    public void connectDevice(final BluetoothConnectCallback callback, boolean autoScan, boolean forceReconnect) {
        // Without an existing connection forceReconnect has no effect and the plain connect runs
        // on the calling thread.
        if (forceReconnect && isConnected()) {
            // Disconnect and reconnect run in sequence on a background task, so the new connection
            // starts only after disconnectNow returns; this method returns before either happens.
            AsyncTaskUtils.executeRunnableAsync(new Runnable() {
                @Override
                public void run() {
                    disconnectNow();
                    connectDevice(callback);
                }
            });
            return;
        }
        connectDevice(callback);
    }

    /**
     * 离开页面时结束尚未完成的扫描连接
     */
    public void stopScan() {
        // Only a scan still in progress is ended; an established connection is left alone.
        if (isScanning()) {
            disConnect();
        }
    }

    /**
     * 把 OBU 读卡层的上报、埋点、在线参数交给插件
     */
    private static class PluginObuConfigure implements EtcObuConfiguration.ObuConfigure {
        @Override
        public void reportData(String msg, String sdpuType, String readerType, int code) {
            AppLog.log("ObuReader", readerType + " " + sdpuType + " " + code + " " + msg);
        }

        @Override
        public void trackEvent(String category, String action, String label, Object value) {
            Analytics.getInstance().trackEvent(category, action, label, value);
        }

        @Override
        public void setReader(CardReaderDevice reader) {
            AppLog.log("ObuReader", "reader: " + reader);
        }

        @Override
        public String getParamValue(String key) {
            // A key missing from the online config comes back as an empty string.
            return ConfigManager.getString(key, "");
        }
    }
}
