/*
 * Base LE scan callback that adds a timeout. startTimer posts a delayed task that stops the scan
 * through the scanner set by setScanner and then calls onTimeout. cancelTimer drops that task. The
 * constructor replaces the 10-second default.
 */
package jl.obu.com.obu.BleChannelLib.doneblelib.scan;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import jl.obu.com.obu.BleChannelLib.doneblelib.bluetooth.BluetoothScanner;

public abstract class PeriodScanCallback implements BluetoothAdapter.LeScanCallback {

    private String tag = "PeriodScanCallback";
    /**
     * Bound to the main looper, so the timeout stop and onTimeout run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private long timeoutMillis = 10 * 1000;
    /**
     * Package-private so subclasses in this package, such as NameScanCallback, can stop the scan
     * themselves.
     */
    BluetoothScanner scanner;

    PeriodScanCallback(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void startTimer() {
        Log.e(tag, "timeoutMillis ----" + timeoutMillis);

        // A timeout of zero or less never schedules a stop, so the scan runs until stopped
        // elsewhere.
        if (timeoutMillis > 0) {
            // Clears any earlier timer first, so calling startTimer twice leaves one pending
            // timeout.
            cancelTimer();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e(tag, "CURRENTTIME = " + System.currentTimeMillis());
                    scanner.stopLeScan(PeriodScanCallback.this);
                    onTimeout();
                }
            }, timeoutMillis);
        }
    }


    public void cancelTimer() {
        // A null token removes every task on this instance's private handler.
        handler.removeCallbacksAndMessages(null);
    }

    public PeriodScanCallback setScanner(BluetoothScanner scanner) {
        this.scanner = scanner;
        return this;
    }


    public abstract void onTimeout();

}
