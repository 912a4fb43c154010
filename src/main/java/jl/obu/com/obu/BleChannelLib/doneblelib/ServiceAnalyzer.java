/*
 * Finds, in a GATT service whose UUID is the cache key, the notify, indicate and write
 * characteristics, and enables their descriptors. getAnalyzer caches one analyzer per key.
 * setupNotifications runs on a connected BluetoothGatt, stores the matching characteristic UUIDs
 * in public fields, and sends descriptor writes through writeDescriptor. Those writes share one
 * static queue and one in-flight flag across all analyzers, so only one write is outstanding at a
 * time. The caller must call onDescriptorWrite on each completion to issue the next.
 */
package jl.obu.com.obu.BleChannelLib.doneblelib;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ServiceAnalyzer {
    private static String tag = "ServiceAnalyzer";
    /**
     * Holds one analyzer per key string; entries are never removed, and reset only clears their
     * found UUIDs.
     */
    private static Map<String, ServiceAnalyzer> cache = new HashMap<String, ServiceAnalyzer>();
    public UUID notifyUuid = null;
    public UUID indicateUuid = null;
    public UUID writeUuid = null;
    private UUID serviceUuid = null;
    /**
     * A descriptor write is refused while another is in flight, so later ones wait here and
     * onDescriptorWrite issues the next.
     */
    private static final LinkedList<BluetoothGattDescriptor> pendingDescriptors = new LinkedList<BluetoothGattDescriptor>();
    /**
     * True from an accepted gatt.writeDescriptor until onDescriptorWrite; shared by every analyzer
     * and connection.
     */
    private static boolean descriptorWriting = false;

    public static ServiceAnalyzer getAnalyzer(String address) {
        ServiceAnalyzer serviceAnalyzer = cache.get(address);
        if (serviceAnalyzer == null) {
            cache.put(address, new ServiceAnalyzer());
            // The key itself must be UUID text, since it is parsed as the service to search;
            // malformed text makes UUID.fromString throw.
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

    public BluetoothGattService findService(BluetoothGatt gatt, UUID serviceUuid) {
        if (gatt == null) {
            return null;
        }
        return gatt.getService(serviceUuid);
    }

    /**
     * The found UUIDs are not cleared here, so values from an earlier call stay unless reset runs
     * first or a matching characteristic overwrites them.
     */
    public void setupNotifications(BluetoothGatt gatt) {
        BluetoothGattService supportedGattService = findService(gatt, serviceUuid);

        if (supportedGattService == null) {
            Log.e("cz", "supportedGattService == null");
            return;
        }

        // A new connection has no descriptor write in flight.
        synchronized (ServiceAnalyzer.class) {
            pendingDescriptors.clear();
            descriptorWriting = false;
        }
        List<BluetoothGattCharacteristic> gattCharacteristics = supportedGattService.getCharacteristics();
        // If several characteristics match, the last one's UUID is the one kept. A characteristic
        // with both bits counts only as notifiable.
        for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
            if (isNotifiable(characteristic)) {
                notifyUuid = characteristic.getUuid();
                gatt.setCharacteristicNotification(characteristic, true);
                List<BluetoothGattDescriptor> descriptorList = characteristic.getDescriptors();
                for (BluetoothGattDescriptor gattDescriptor : descriptorList) {
                    gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    writeDescriptor(gatt, gattDescriptor);
                }
            } else if (isIndicatable(characteristic)) {
                indicateUuid = characteristic.getUuid();
                List<BluetoothGattDescriptor> descriptorList = characteristic.getDescriptors();
                for (BluetoothGattDescriptor gattDescriptor : descriptorList) {
                    gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    writeDescriptor(gatt, gattDescriptor);
                }
            }
        }

        // This second pass runs after the first, so it sees the final notify and indicate results
        // when choosing the value for the write characteristics' descriptors.
        for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
            if (isWritable(characteristic)) {
                writeUuid = characteristic.getUuid();
                List<BluetoothGattDescriptor> descriptorList = characteristic.getDescriptors();
                for (BluetoothGattDescriptor gattDescriptor : descriptorList) {
                    // When both or neither were found, no value is set, but the descriptor is
                    // still written with whatever value it already holds.
                    if (notifyUuid != null && indicateUuid == null) {
                        gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    } else if (indicateUuid != null && notifyUuid == null) {
                        gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    }
                    writeDescriptor(gatt, gattDescriptor);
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
     * Writes the descriptor now, or queues it behind the write in flight. True when written or
     * queued.
     */
    public static synchronized boolean writeDescriptor(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
        // The queued case always reports true, because LinkedList.add returns true.
        if (descriptorWriting) {
            return pendingDescriptors.add(descriptor);
        }
        descriptorWriting = true;
        boolean ok = gatt.writeDescriptor(descriptor);
        // A refused write clears the flag, so the next call can try at once instead of waiting for
        // a completion that will never come.
        if (!ok) {
            descriptorWriting = false;
        }
        return ok;
    }

    /**
     * Called when a descriptor write finishes: issues the next queued one. True when one was
     * issued, so the caller waits for that one to finish.
     */
    public static synchronized boolean onDescriptorWrite(BluetoothGatt gatt) {
        descriptorWriting = false;
        BluetoothGattDescriptor next;
        // Queued descriptors that are refused are dropped and the next is tried. For example, with
        // queue [A, B] and A refused, B is issued and the method returns true.
        while ((next = pendingDescriptors.poll()) != null) {
            if (writeDescriptor(gatt, next)) {
                return true;
            }
        }
        return false;
    }

    public boolean isNotifiable(BluetoothGattCharacteristic c) {
        // Tests the property bitmask; any nonzero result of the AND means the bit is set.
        return (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0;
    }

    public boolean isIndicatable(BluetoothGattCharacteristic c) {
        return (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0;
    }

    /**
     * Either write mode counts, with or without response.
     */
    public boolean isWritable(BluetoothGattCharacteristic c) {
        return (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0
                || (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0;
    }
}
