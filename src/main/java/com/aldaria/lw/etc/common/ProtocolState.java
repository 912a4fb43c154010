/*
 * Holds process-wide static state for the framed transfer: a 30-row frame table, 1024-byte send
 * and receive buffers, index and length counters, one holder object per handler class, and two
 * semaphores. BleTransfer.resetState zeroes recvIndex, sentCount, totalLength and pendingLength,
 * sets initialized, and fills frameBuffer, txBuffer and frameBufferHolder.data with 0xFF.
 */
package com.aldaria.lw.etc.common;

import android.bluetooth.BluetoothDevice;

import com.aldaria.lw.etc.handler.FrameBuffer;
import com.aldaria.lw.etc.handler.LengthBuffer;
import com.aldaria.lw.etc.handler.ReservedD;
import com.aldaria.lw.etc.handler.ReservedE;
import com.aldaria.lw.etc.handler.ReservedF;
import com.aldaria.lw.etc.handler.ReservedG;
import com.aldaria.lw.etc.handler.ReservedH;
import com.aldaria.lw.etc.handler.ReservedI;
import com.aldaria.lw.etc.handler.ReservedJ;
import com.aldaria.lw.etc.handler.ReservedK;
import com.aldaria.lw.etc.handler.ReservedL;
import com.aldaria.lw.etc.handler.ReservedM;
import com.aldaria.lw.etc.handler.ReservedN;
import com.aldaria.lw.etc.handler.ReservedO;
import com.aldaria.lw.etc.handler.ReservedP;
import com.aldaria.lw.etc.handler.ReservedQ;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Shared state of the framed data transfer.
 */

public class ProtocolState {
    /**
     * 30 rows of 100 bytes. resetState fills each row up to Constants.getMaxByte(), so that limit
     * must stay at or below 100.
     */
    public static byte[][] frameBuffer = new byte[30][100];
    /**
     * Reset to 0 by BleTransfer.resetState, together with sentCount, totalLength and
     * pendingLength; sendIndex and receivedCount are not reset there.
     */
    public static int recvIndex;
    public static int sendIndex;
    public static int sentCount;
    public static int receivedCount;
    /**
     * BleTransfer.resetState fills all 1024 bytes with 0xFF, so its loop bound must match this
     * length; rxBuffer is not cleared by that reset.
     */
    public static byte[] txBuffer = new byte[1024];
    public static byte[] rxBuffer = new byte[1024];
    public static int totalLength;
    public static int pendingLength;
    public static boolean connecting = false;             //标识是否建立蓝牙连接,0:没有连接，1：正在连接

    public static List<BluetoothDevice> scanResults = new ArrayList<BluetoothDevice>();

    /**
     * Two-byte holder, separate from the 1024-byte frameBufferHolder that resetState clears.
     */
    public static LengthBuffer cDataHolder = new LengthBuffer();
    public static FrameBuffer frameBufferHolder = new FrameBuffer();
    public static ReservedD dDataHolder = new ReservedD();
    public static ReservedE eDataHolder = new ReservedE();
    public static ReservedF fDataHolder = new ReservedF();
    public static ReservedG gDataHolder = new ReservedG();
    public static ReservedH hDataHolder = new ReservedH();
    public static ReservedI iDataHolder = new ReservedI();
    public static ReservedJ jDataHolder = new ReservedJ();
    public static ReservedK kDataHolder = new ReservedK();
    public static ReservedL lDataHolder = new ReservedL();
    public static ReservedM mDataHolder = new ReservedM();
    public static ReservedN nDataHolder = new ReservedN();
    public static ReservedO oDataHolder = new ReservedO();
    public static ReservedP pDataHolder = new ReservedP();
    public static ReservedQ qDataHolder = new ReservedQ();

    public static int mode;
    public static boolean running = true;
    /**
     * Both semaphores start with zero permits, so any acquire blocks until a matching release is
     * made.
     */
    public static Semaphore sendPermits = new Semaphore(0);
    public static Semaphore recvPermits = new Semaphore(0);
    /**
     * Set to true by BleTransfer.resetState.
     */
    public static boolean initialized;
}
