/*
 * Holds the program's shared state as static fields: Bluetooth objects, receive and transmit
 * buffers with their counts, flags, timeouts, and one eagerly created instance of each WJStructs
 * holder. Every caller reads and writes these same objects, so data left by one command stays
 * until another overwrites it.
 */
package aldaria.etc.obu.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.List;
import java.util.concurrent.Semaphore;

import aldaria.etc.obu.common.Device;
import aldaria.etc.obu.common.bleService;

public class WJVariables {

    /**
     * Each of the 100 rows is 15 + 2 = 17 bytes, fixed when the class loads. A later change to
     * BleDataLen therefore does not resize them.
     */
    public static byte[][] TempLenData = new byte[100][15+2];
    public static List<Device> listdevice;
    /**
     * Has no initializer, so it is null until something assigns it. listdevice and BleListDevice
     * also start null.
     */
    public static Semaphore semWait;
    public static boolean getAldaRiaDev =false;
    /**
     * Holds 1400 bytes, the same size as the Content array of BLE_REC_VALID_DATA. TxBuffer below
     * holds 1124.
     */
    public static byte[] RxBuffer = new byte[1400];
    public static byte[] TxBuffer = new byte[1124];
    public static int RxCount;
    public static int BleCount;
    public static int RxLen = 0;
    /**
     * A char is an unsigned 16-bit value, so TxLen ranges from 0 to 65535, unlike the signed int
     * RxLen.
     */
    public static char TxLen = 0;
    public static Context mContext=null;
    public static int BleDataLen = 15;
    public static long mBleTimeOut = 10000;
    public static long mTimeOut = 10000;

    public static final int UART_PROFILE_CONNECTED = 20;
    public static final int UART_PROFILE_DISCONNECTED = 21;

    public static bleService mService = null;
    public static BluetoothAdapter mBluetoothAdapter = null;
    public static List<BluetoothDevice> BleListDevice;
    public static BluetoothDevice BLEdev = null;
    public static int BLErssi = 0;
    /**
     * Only conflag and gBleRecFlag are volatile, so only their writes are guaranteed visible to
     * other threads without locking.
     */
    public static volatile boolean conflag = false;
    public static volatile boolean gBleRecFlag = false;
    /**
     * Starts at UART_PROFILE_DISCONNECTED, which is 21; the connected value is 20.
     */
    public static int mState = UART_PROFILE_DISCONNECTED;
    public static boolean enableServiceflag = false;
    public static boolean mScanning = false;
    public static int mState_ret;

    /*结构体*/
    public static WJStructs.BLE_REC_VALID_DATA gble_rec_valid_data = new WJStructs.BLE_REC_VALID_DATA();
    public static WJStructs.PROG_Enter_Dir gEnter_Dir = new WJStructs.PROG_Enter_Dir();
    public static WJStructs.PROG_GetCardInformation gCardInformation = new WJStructs.PROG_GetCardInformation();
    public static WJStructs.PROG_LoadCreditGetMac1 gCreditGetMac1 = new WJStructs.PROG_LoadCreditGetMac1();
    public static WJStructs.PROG_LoadCreditWriteCard gCreditWriteCard = new WJStructs.PROG_LoadCreditWriteCard();
    public static WJStructs.PROG_PIN gPIN = new WJStructs.PROG_PIN();
    public static WJStructs.PROG_ReadCardTransactionRecord gCardTransactionRecord = new WJStructs.PROG_ReadCardTransactionRecord();
    public static WJStructs.PROG_ReadCardConsumeRecord gCardConsumeRecord = new WJStructs.PROG_ReadCardConsumeRecord();
    public static WJStructs.PROG_ReadCardOwnerRecord gCardOwnerRecord = new WJStructs.PROG_ReadCardOwnerRecord();
    public static WJStructs.PROG_COSCommand gCOSCommand = new WJStructs.PROG_COSCommand();
    public static WJStructs.PROG_GetDeviceInformation gDeviceInformation = new WJStructs.PROG_GetDeviceInformation();
    public static WJStructs.PROG_TransCommand gTransCommand = new WJStructs.PROG_TransCommand();
    public static WJStructs.PROG_TransMingwenCommand gTransMingwenCommand = new WJStructs.PROG_TransMingwenCommand();
    public static WJStructs.PROG_TransMiwenCommand gTransMiwenCommand = new WJStructs.PROG_TransMiwenCommand();
    public static WJStructs.PROG_GetDeviceSN gDeviceSN = new WJStructs.PROG_GetDeviceSN();
    public static WJStructs.PROG_GetObuRecord gObuRecord = new WJStructs.PROG_GetObuRecord();
}
