/*
 * Scans with the adapter's LE scan using a name-matching callback and connects to the first match
 * through connectGatt with coreCallback. coreCallback starts service discovery once connected and
 * forwards connection, discovery, read and notification events to the caller's BleGattCallback.
 * Write and descriptor-write completions go to the per-characteristic callbacks that BleConnector
 * registers in writeCallbacks and notifyCallbacks. Notification values also go to dataListener,
 * which createCallback sets. close stops any scan, releases the GATT link and drops all pending
 * callbacks.
 */
package jl.obu.com.obu.BleChannelLib.doneblelib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.CzLog;
import jl.obu.com.obu.BleChannelLib.doneblelib.BleManager;
import jl.obu.com.obu.BleChannelLib.doneblelib.ServiceAnalyzer;
import jl.obu.com.obu.BleChannelLib.doneblelib.callback.BleCharacteristicCallback;
import jl.obu.com.obu.BleChannelLib.doneblelib.callback.BleGattCallback;
import jl.obu.com.obu.BleChannelLib.doneblelib.data.ScanResult;
import jl.obu.com.obu.BleChannelLib.doneblelib.exception.BleException;
import jl.obu.com.obu.BleChannelLib.doneblelib.exception.WriteDataException;
import jl.obu.com.obu.BleChannelLib.doneblelib.scan.NameScanCallback;
import jl.obu.com.obu.BleChannelLib.doneblelib.scan.PeriodScanCallback;

/**
 * 蓝牙底层：按设备名扫描并连接，转发GATT回调，提供通知/写数据的连接器
 */
public class BleBluetooth implements BluetoothScanner {
    private static final String TAG = "BleBluetooth";

    private final Context context;
    private BluetoothGatt gatt;
    private BleGattCallback userCallback;
    private PeriodScanCallback scanCallback;
    /** 等待写结果/描述符写结果的回调，按特征值UUID保存 */
    final Map<String, BleCharacteristicCallback> writeCallbacks = new ConcurrentHashMap<>();
    /**
     * Filled by BleConnector.enable and emptied by onDescriptorWrite, keyed the same way as
     * writeCallbacks.
     */
    final Map<String, BleCharacteristicCallback> notifyCallbacks = new ConcurrentHashMap<>();
    /**
     * Set by createCallback. It receives every notification value, with 0 as the second argument.
     */
    BleManager.BleDataListener dataListener;

    public BleBluetooth(Context context) {
        // Keeping the application context means the stored reference does not hold an Activity
        // alive.
        this.context = context.getApplicationContext();
    }

    public BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothEnabled() {
        // getDefaultAdapter returns null on a device without Bluetooth, so null counts as
        // disabled.
        return getAdapter() != null && getAdapter().isEnabled();
    }

    BluetoothGatt getGatt() {
        return gatt;
    }

    /** 按设备名精确匹配扫描，找到后连接 */
    public boolean scanAndConnect(String name, long timeoutMillis, final boolean autoConnect, final BleGattCallback callback) {
        // The single-name form passes false where the list form passes its fuzzy flag, so only an
        // exact name matches.
        return startScan(new NameScanCallback(name, timeoutMillis, false) {
            @Override
            public void onNoDevice() {
                callback.onFailure(new BleException(BleException.ERROR_SCAN_TIMEOUT, "未扫描到设备"));
            }

            @Override
            public void onDeviceFound(ScanResult scanResult) {
                callback.onScanResult(scanResult);
                // The scan result is reported before the connection starts, so the caller sees
                // which device was picked.
                connect(scanResult.getDevice(), autoConnect, callback);
            }
        });
    }

    /** 按多个设备名扫描（fuzzy为true时设备名包含即匹配），找到后连接 */
    public boolean scanAndConnect(String[] names, long timeoutMillis, final boolean autoConnect, boolean fuzzy, final BleGattCallback callback) {
        return startScan(new NameScanCallback(names, timeoutMillis, fuzzy) {
            @Override
            public void onNoDevice() {
                callback.onFailure(new BleException(BleException.ERROR_SCAN_TIMEOUT, "未扫描到设备"));
            }

            @Override
            public void onDeviceFound(ScanResult scanResult) {
                callback.onScanResult(scanResult);
                connect(scanResult.getDevice(), autoConnect, callback);
            }
        });
    }

    private boolean startScan(PeriodScanCallback callback) {
        CzLog.fileLogWithTag(TAG, "startLeScan");
        scanCallback = callback;
        // The timer starts before the scan, so the timeout covers the whole scan. If startLeScan
        // returns false, the timer is cancelled so the timeout does not fire for a scan that never
        // began. scanCallback is kept either way, and close stops it.
        callback.setScanner(this).startTimer();
        boolean started = getAdapter().startLeScan(callback);
        if (!started) {
            callback.cancelTimer();
        }
        return started;
    }

    @Override
    public void stopLeScan(BluetoothAdapter.LeScanCallback callback) {
        // The timer is cancelled first so it cannot fire after the scan has been stopped.
        if (callback instanceof PeriodScanCallback) {
            ((PeriodScanCallback) callback).cancelTimer();
        }
        if (getAdapter() != null) {
            getAdapter().stopLeScan(callback);
        }
    }

    private synchronized void connect(BluetoothDevice device, boolean autoConnect, BleGattCallback callback) {
        CzLog.fileLogWithTag(TAG, "connect " + device.getAddress());
        // userCallback is set before connectGatt so the first state change already finds it. The
        // method is synchronized with close, so gatt is not replaced while close tears it down.
        this.userCallback = callback;
        gatt = device.connectGatt(context, autoConnect, coreCallback);
    }

    /** 创建连接器，用于开启通知及写数据 */
    public BleConnector createCallback(BleManager.BleDataListener listener) {
        this.dataListener = listener;
        return new BleConnector(this);
    }

    /**
     * Stopping the scan first prevents a late match from starting a new connection. disconnect
     * comes before close, and gatt is then set to null so BleConnector.find returns null. Clearing
     * the maps discards pending callbacks, which are then never called.
     */
    public synchronized void close() {
        if (scanCallback != null) {
            stopLeScan(scanCallback);
            scanCallback = null;
        }
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        writeCallbacks.clear();
        notifyCallbacks.clear();
    }

    private final BluetoothGattCallback coreCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // The field is read once so a concurrent change cannot split the null check from the
            // call.
            BleGattCallback callback = userCallback;
            if (callback == null) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                callback.onStateChange(g, status);
                // Services are discovered only after the link is up, and BleConnector cannot find
                // any characteristic until discovery has run. Connecting and disconnecting states
                // fall through unreported.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                callback.onError(g, status, new BleException(BleException.ERROR_DISCONNECTED, "连接断开 status=" + status));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (userCallback != null) {
                userCallback.onServicesDiscovered(g, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (userCallback != null) {
                userCallback.onCharacteristicChanged(g, characteristic);
            }
            if (dataListener != null) {
                dataListener.onDataReceived(characteristic.getValue(), 0);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (userCallback != null) {
                userCallback.onCharacteristicRead(g, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // remove makes each registered write callback fire at most once. A write with no
            // registered callback is ignored.
            BleCharacteristicCallback callback = writeCallbacks.remove(characteristic.getUuid().toString());
            if (callback != null) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onCharacteristic(characteristic);
                } else {
                    callback.onFailure(new WriteDataException("写数据失败 status=" + status));
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // A queued descriptor write goes out now; the callback waits for the last one.
            if (ServiceAnalyzer.onDescriptorWrite(g)) {
                return;
            }
            // Reached only when ServiceAnalyzer reports no further queued descriptor write, so the
            // callback hears the outcome of the last write.
            BleCharacteristicCallback callback = notifyCallbacks.remove(descriptor.getCharacteristic().getUuid().toString());
            if (callback != null) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onCharacteristic(descriptor.getCharacteristic());
                } else {
                    callback.onFailure(new BleException(BleException.ERROR_WRITE, "写描述符失败 status=" + status));
                }
            }
        }
    };
}
