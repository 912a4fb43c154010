// Stand-in for an OBU's Bluetooth LE side (base of the simulated devices): a peripheral under
// Robolectric's Bluetooth shadows that advertises its name to every running LE scan, offers its GATT
// services to the connection the app opens, hands each write to the device logic and sends its
// answers as notifications on the device's own thread.
package com.solnorix.devicesim;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

public abstract class GattSim {
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final ExecutorService out = Executors.newSingleThreadExecutor();
    private volatile boolean advertising;
    private volatile boolean subscribed;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private final WritesAfterCallback writes = new WritesAfterCallback(out);
    /** while true the device receives but answers nothing */
    public volatile boolean silent;

    protected GattSim(String name, String mac) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::attach);
    }

    public BluetoothDevice device() {
        return device;
    }

    protected BluetoothGattService addService(UUID uuid) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(service);
        return service;
    }

    protected BluetoothGattCharacteristic addCharacteristic(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(c);
        return c;
    }

    /** advertise to every LE scan (legacy and scanner) until a GATT connection is opened */
    public void startAdvertising() {
        advertising = true;
        Thread thread = new Thread(() -> {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            while (advertising) {
                ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
                try {
                    for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
                        cb.onLeScan(device, -50, new byte[0]);
                    }
                    if (adapter.getBluetoothLeScanner() != null) {
                        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
                        for (ScanCallback cb : new ArrayList<>(scanner.getScanCallbacks())) {
                            cb.onScanResult(1, new ScanResult(device, null, -50, System.nanoTime()));
                        }
                    }
                } catch (RuntimeException concurrentScanChange) {
                    // a scan started or stopped meanwhile: try again next round
                }
                // the advertising interval
                pause(50);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** the device drops the link */
    public void dropLink() {
        out.execute(() -> ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(device.getAddress()));
    }

    private void attach(BluetoothGatt newGatt) {
        advertising = false;
        subscribed = false;
        gatt = newGatt;
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        for (BluetoothGattService service : services) {
            shadowGatt.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                shadowGatt.allowCharacteristicNotification(c);
            }
        }
        app = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
                if (!subscribed) {
                    subscribed = true;
                    out.execute(GattSim.this::onSubscribed);
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue().clone();
                UUID uuid = c.getUuid();
                writes.take(() -> onWrite(uuid, value), () -> app.onCharacteristicWrite(g, c, status));
            }
        });
        Thread caller = Thread.currentThread();
        out.execute(() -> {
            awaitConnectGattReturned(caller);
            shadowGatt.notifyConnection(device.getAddress());
        });
    }

    /**
     * A link comes up after the app's connectGatt has returned (the app keeps the BluetoothGatt that
     * call answers): waits, up to 30 s, until the calling thread has left it.
     */
    static void awaitConnectGattReturned(Thread caller) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && Arrays.stream(caller.getStackTrace()).anyMatch(f ->
                f.getClassName().equals(ShadowBluetoothDevice.class.getName()) && f.getMethodName().equals("connectGatt"))) {
            pause(1);
        }
    }

    /** send data to the app as notifications of at most 20 bytes (called on the device thread) */
    protected void notify(BluetoothGattCharacteristic c, byte[] data) {
        if (silent) {
            return;
        }
        for (int offset = 0; offset < data.length; offset += 20) {
            c.setValue(Arrays.copyOfRange(data, offset, Math.min(offset + 20, data.length)));
            app.onCharacteristicChanged(gatt, c);
        }
    }

    /** the app enabled notifications (first CCCD write of the connection) */
    protected void onSubscribed() {
    }

    /** one write of the app, on the device thread */
    protected abstract void onWrite(UUID characteristic, byte[] value);

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
