/*
 * Filters LE scan results by device name, either one name or a list, using case-insensitive
 * equality or, when fuzzyMatch is set, a case-sensitive substring test. On the first match it
 * marks itself found, stops the scan through the scanner inherited from PeriodScanCallback and
 * hands a timestamped ScanResult to onDeviceFound. It reports onNoDevice in two cases: the
 * constructor gets a null or empty name or list, or the inherited timer fires. setScanner must
 * have been called before a match arrives, because the match path calls the scanner.
 */
package jl.obu.com.obu.BleChannelLib.doneblelib.scan;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import jl.obu.com.obu.BleChannelLib.doneblelib.data.ScanResult;

public abstract class NameScanCallback extends PeriodScanCallback {

    private String tag = "NameScanCallback";
    private String deviceName = null;
    private String[] deviceNames = null;
    private boolean fuzzyMatch = false;
    /**
     * Set on the first match; later callbacks return early so the scan is not stopped or reported
     * again.
     */
    private AtomicBoolean found = new AtomicBoolean(false);

    public NameScanCallback(String name, long timeoutMillis, boolean fuzzyMatch) {
        super(timeoutMillis);
        deviceName = name;
        this.fuzzyMatch = fuzzyMatch;

        // Runs onNoDevice during construction, before the caller has the object.
        if (TextUtils.isEmpty(name))
            onNoDevice();
    }

    public NameScanCallback(String names[], long timeoutMillis, boolean fuzzyMatch) {
        super(timeoutMillis);
        this.deviceNames = names;
        this.fuzzyMatch = fuzzyMatch;

        if (names == null || names.length < 1)
            onNoDevice();
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device == null) {
            return;
        }
        if (TextUtils.isEmpty(device.getName())) {
            return;
        }

        if (found.get()) {
            return;
        }

        ScanResult scanResult = new ScanResult(device, rssi, scanRecord, System.currentTimeMillis());
        // Each constructor fills only one of deviceName and deviceNames, so a single name is
        // checked first.
        if (deviceName != null) {
            // Example: with name "OBU", a device named "JL-OBU-01" matches only when fuzzyMatch is
            // true, while a device named "obu" matches only when it is false.
            if (fuzzyMatch ? (device.getName().contains(deviceName)) : (deviceName.equalsIgnoreCase(device.getName()))) {
                found.set(true);
                scanner.stopLeScan(this);
                onDeviceFound(scanResult);
            }
        }
        else if (deviceNames != null) {
            for (String thisName : deviceNames) {

                if (fuzzyMatch ? (device.getName().contains(thisName)) : (thisName.equalsIgnoreCase(device.getName()))) {
                    found.set(true);
                    scanner.stopLeScan(this);
                    onDeviceFound(scanResult);
                    // Stops at the first matching name so one device is reported once.
                    break;
                }
            }
        }

    }

    @Override
    public void onTimeout() {
        // The timer has already stopped the scan before this call, so a timeout means no device.
        onNoDevice();
    }

    public abstract void onNoDevice();

    public abstract void onDeviceFound(ScanResult scanResult);

}
