/*
 * Keeps one analyzer per key in a static map, and parses each key as the GATT service UUID.
 * setupNotifications scans that service on a BluetoothGatt, records the notify, indicate and write
 * characteristic UUIDs, and writes enable values to their descriptors. BleManager reads the public
 * UUID fields to decide how to subscribe and where to write. reset clears the found UUIDs but
 * keeps every entry and its service UUID.
 */
package jl.obu.com.obu.BleChannelLib.doneblelib;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ServiceAnalyzer {
    private static String tag = "ServiceAnalyzer";
    /**
     * Entries are added on first lookup and never removed; reset only clears their fields.
     */
    private static Map<String, ServiceAnalyzer> cache = new HashMap<String, ServiceAnalyzer>();
    public UUID notifyUuid = null;
    public UUID indicateUuid = null;
    public UUID writeUuid = null;
    private UUID serviceUuid = null;

    /**
     * Never returns null, because an unknown key gets a fresh analyzer. UUID.fromString throws
     * IllegalArgumentException for a key that is not in UUID form.
     */
    public static ServiceAnalyzer getAnalyzer(String address) {
        ServiceAnalyzer serviceAnalyzer = cache.get(address);
        if (serviceAnalyzer == null) {
            cache.put(address, new ServiceAnalyzer());
            cache.get(address).serviceUuid = UUID.fromString(address);
        }
        return cache.get(address);
    }

    public static void reset() {
        for (Map.Entry<String, ServiceAnalyzer> entry : cache.entrySet()) {
            ServiceAnalyzer analyzer = entry.getValue();
            analyzer.notifyUuid = null;
            analyzer.indicateUuid = null;
            analyzer.writeUuid = null;
        }
    }

    /**
     * Returns null for a null gatt or when the device lacks the service, in which case
     * setupNotifications logs and stops.
     */
    public BluetoothGattService findService(BluetoothGatt gatt, UUID serviceUuid) {
        if (gatt == null) {
            return null;
        }
        return gatt.getService(serviceUuid);
    }

    public void setupNotifications(BluetoothGatt gatt) {
        BluetoothGattService supportedGattService = findService(gatt, serviceUuid);

        if (supportedGattService == null) {
            Log.e("cz", "supportedGattService == null");
            return;
        }

        List<BluetoothGattCharacteristic> gattCharacteristics = supportedGattService.getCharacteristics();
        // A characteristic that supports both notify and indicate is treated as notify only, and
        // when several match, the last one's UUID is kept.
        for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
            if (isNotifiable(characteristic)) {
                notifyUuid = characteristic.getUuid();
                gatt.setCharacteristicNotification(characteristic, true);
                List<BluetoothGattDescriptor> descriptorList = characteristic.getDescriptors();
                for (BluetoothGattDescriptor gattDescriptor : descriptorList) {
                    // Every descriptor of the characteristic receives the enable value, not only
                    // one of them.
                    gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(gattDescriptor);
                }
            } else if (isIndicatable(characteristic)) {
                indicateUuid = characteristic.getUuid();
                List<BluetoothGattDescriptor> descriptorList = characteristic.getDescriptors();
                for (BluetoothGattDescriptor gattDescriptor : descriptorList) {
                    gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    gatt.writeDescriptor(gattDescriptor);
                }
            }
        }

        // This second pass runs after the first so it knows whether notify or indicate was found.
        // Writable descriptors get the matching enable value; when both or neither were found,
        // they are written with whatever value they already hold.
        for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
            if (isWritable(characteristic)) {
                writeUuid = characteristic.getUuid();
                List<BluetoothGattDescriptor> descriptorList = characteristic.getDescriptors();
                for (BluetoothGattDescriptor gattDescriptor : descriptorList) {
                    if (notifyUuid != null && indicateUuid == null) {
                        gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    } else if (indicateUuid != null && notifyUuid == null) {
                        gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    }
                    gatt.writeDescriptor(gattDescriptor);
                }
            }
        }
        if (indicateUuid != null && notifyUuid == null) {
            Log.e("CZ", "UUID_NOFITY没有找到，但是找到UUID_INDICATE");
        }
        if (notifyUuid != null && indicateUuid == null) {
            Log.e("CZ", "UUID_INDICATE没有找到,但是找到UUID_NOFITY");
        }
        if (writeUuid == null) {
            Log.e("CZ", "UUID_WRITE没有找到");
        }
    }


    /**
     * Property tests are bit masks. Properties 0x18 (notify 0x10 plus write 0x08) make
     * isNotifiable and isWritable true and isIndicatable false.
     */
    public boolean isNotifiable(BluetoothGattCharacteristic c) {
        return (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0;
    }

    public boolean isIndicatable(BluetoothGattCharacteristic c) {
        return (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0;
    }

    /**
     * Write with response and write without response both count as writable.
     */
    public boolean isWritable(BluetoothGattCharacteristic c) {
        return (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0
                || (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0;
    }
}
