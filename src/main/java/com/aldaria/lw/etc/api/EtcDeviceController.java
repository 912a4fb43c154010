/*
 * Drives one Bluetooth LE device through static state shared in BleCommonVariable and
 * ProtocolConfig. connectDevice scans until a device is reported and enables notifications, and
 * disconnectDevice asks the GATT link to close. transCommand turns a hex command into framed
 * chunks, writes them and polls until a reply is flagged, then copies the reply's payload into
 * ProtocolConfig.transferCodec. getDeviceInformation builds a command string, runs it through
 * transCommand and decodes the payload into a BleDevice. The connect, disconnect and command calls
 * can block their caller in busy-wait loops, and their results come back in the controller's
 * single ServiceStatus.
 */
package com.aldaria.lw.etc.api;

import android.bluetooth.BluetoothAdapter;

import com.aldaria.lw.etc.a.BleDevice;
import com.aldaria.lw.etc.a.ServiceStatus;
import com.aldaria.lw.etc.config.BleCommonVariable;
import com.aldaria.lw.etc.config.ProtocolConfig;
import com.aldaria.lw.etc.handler.BleTransfer;
import com.aldaria.lw.etc.interfaces.BleService;
import com.aldaria.lw.etc.h.Constants;
import com.aldaria.lw.etc.h.FileLogger;
import com.aldaria.lw.etc.h.HexUtil;
import com.aldaria.lw.etc.h.HexCodec;

import java.io.UnsupportedEncodingException;

/**
 * The only instance state is response. Everything else is static in BleCommonVariable and
 * ProtocolConfig, so two controllers share one link, one receive buffer and one set of decoded
 * fields.
 */
public class EtcDeviceController {

    /**
     * Every public method creates this if it is still null before writing to it, so callers may
     * also set or clear it directly between calls.
     */
    public ServiceStatus response = null;

    /**
     * Each call gives a fresh controller with no ServiceStatus yet; the first method called on it
     * creates one.
     */
    public static EtcDeviceController create(){
        return new EtcDeviceController();
    }

    /**********蓝牙控制函数**********/
    /**
     * 功能：连接设备
     * 参数：ble --待连接的蓝牙设备
     * 返回：连接结果
     */
    public ServiceStatus connectDevice(BleDevice ble) {

        // Returns code 0 at once when already connected. When a device was found but not enabled,
        // it retries only the enabling step. Otherwise it scans. A scan timeout gives 10003, and a
        // failed enable gives -1 with connected cleared.
        FileLogger.logInfo("/**********Runing::Do connectDevice() start!**************/");

        long initTime = 0;
        long nowtime = 0;

        // One ServiceStatus is kept per controller and changed in place on every call, so a
        // result an earlier caller holds changes with each later call.
        if (response == null) {
            response = new ServiceStatus();
        }

        // Nothing is scanned or enabled on this path. It only reports success and copies the
        // cached advertised name and the device address into ble, which requires
        // BleCommonVariable.device to be non-null whenever connected is true.
        if (BleCommonVariable.connected == true) {
            FileLogger.logInfo("设备已连接");

            response.setServiceCode(0);
            response.setServiceInfo("Is Connected");

            String name = BleCommonVariable.deviceName; //蓝牙广播名称
            // getAddress() returns the colon-separated form, so AA:BB:CC:DD:EE:FF is stored as
            // AABBCCDDEEFF.
            String addr = BleCommonVariable.device.getAddress().replace(":", "");    //蓝牙MAC地址

            ble.setAddress(addr);
            ble.setName(name);
            return response;
        }


        /** 如果服务已经被扫到，只需要使能服务即可，不用扫描搜索 **/
        if (BleCommonVariable.mtu == 20) {
            // An mtu of 20 while connected is false means an earlier scan reported a device, so
            // only enableTxNotification is retried. No rescan happens on this path, even if
            // enabling fails.
            FileLogger.logWarning("设备已连接，未使能服务");
            if (BleCommonVariable.bleService.enableTxNotification() == 0) {
                BleCommonVariable.connected = true;

                response.serviceCode = 0;
                response.serviceInfo = "connectDevice success!";

                String name = BleCommonVariable.deviceName; //蓝牙广播名称
                String addr = BleCommonVariable.device.getAddress().replace(":", "");    //蓝牙MAC地址

                ble.setAddress(addr);
                ble.setName(name);

                FileLogger.logWarning("/********************设备已连接，未使能服务，只使能服务，并使能成功************************/");
            } else {
                BleCommonVariable.connected = false;

                response.serviceCode = -1;
                response.serviceInfo = "connectDevice fail!";
                FileLogger.logWarning("/********************设备已连接，未使能服务，只使能服务，并使能失败************************/");
            }

            return response;
        }

        // The default adapter is looked up once and cached in BleCommonVariable, where the
        // scan-stop call below and disconnectDevice also use it.
        if (BleCommonVariable.adapter == null) {
            /** 获取默认蓝牙适配器**/
            BleCommonVariable.adapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (!BleCommonVariable.adapter.isEnabled()) {
            /** 判断蓝牙可用性**/
            FileLogger.logWarning("connectDevice() Enable mBluetoothAdapter");
            // enable() only starts switching the radio on, so the fixed five-second sleep gives it
            // time before scanning. If the sleep is interrupted, this is only logged and the scan
            // goes ahead.
            BleCommonVariable.adapter.enable();
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /** 扫描搜索蓝牙设备 **/
        BleCommonVariable.connected = false;
        // mtu is set to 21 before scanning so the wait loop below can tell a fresh discovery (mtu
        // == 20) from an earlier one. disconnectDevice also reads 21 as disconnected.
        BleCommonVariable.mtu = 21;
        // connected and autoReconnect are cleared before the scan, so a timeout leaves both false.
        FileLogger.logInfo("Runing::Do scanBleDevice() start!");
        BleCommonVariable.autoReconnect = false;

        /** 扫描搜索蓝牙设备，未成功连接，进行中 **/
        if (BleCommonVariable.bleService == null) {
            BleCommonVariable.bleService = new BleService();
        }

        // scanBleDevice only starts the scan. The wait below learns of a found device only when
        // mtu turns to 20, which nothing in this method sets.
        BleCommonVariable.bleService.scanBleDevice();

        initTime = nowtime = System.currentTimeMillis();

        // Spins without sleeping until mtu is 20 or timeoutMs has passed. For example, with a
        // timeoutMs of 10000 the scan is abandoned about ten seconds after it started. Because
        // nowtime is refreshed after the timeout test, the loop can take one more pass past the
        // limit.
        while (true) {
            if ((nowtime - initTime) >= BleCommonVariable.timeoutMs) {
                try {
                    // The scan is stopped with the same callback object that scanBleDevice used,
                    // then the thread pauses one second. An exception from either is only logged,
                    // and 10003 is still returned.
                    BleCommonVariable.adapter.stopLeScan(BleCommonVariable.bleService.scanCallback);
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BleCommonVariable.autoReconnect = false;
                response.setServiceCode(10003);
                response.setServiceInfo("Error::扫描设备超时");

                FileLogger.logWarning("Error::扫描设备超时");
                return response;
            }
            nowtime = System.currentTimeMillis();
            if (BleCommonVariable.mtu == 20)    //成功搜索到蓝牙设备?
            {
                break;
            }
        }

        // Finding the device is not enough for success. enableTxNotification must also return 0
        // before connected is set and the name and address are copied into ble.
        FileLogger.logInfo("连接到Acme设备");

        /**调用使能函数**/
        if (BleCommonVariable.bleService.enableTxNotification() == 0) {
            BleCommonVariable.connected = true;

            response.serviceCode = 0;
            response.serviceInfo = "connectDevice success!";


            String name = BleCommonVariable.deviceName; //蓝牙广播名称
            String addr = BleCommonVariable.device.getAddress().replace(":", "");    //蓝牙MAC地址

            ble.setAddress(addr);
            ble.setName(name);

            FileLogger.logInfo("/********************设备已连接，未使能服务，只使能服务，并使能成功************************/");

        } else {
            BleCommonVariable.connected = false;

            response.serviceCode = -1;
            response.serviceInfo = "connectDevice fail!";


            FileLogger.logWarning("/********************设备已连接，未使能服务，只使能服务，并使能失败************************/");

        }

        return response;
    }

    /**
     * 功能：断开设备
     * 参数：无
     * 返回：断开结果
     */

    public ServiceStatus disconnectDevice() {
        // Returns 0 when the link is seen as down within one second. Otherwise it returns 30001
        // after releaseGatt.
        long initTime = 0;
        long nowTime = 0;


        FileLogger.logInfo("/***************************Runing::Do disconnectDevice() begin!*******************/");

        if (response == null) {
            response = new ServiceStatus();
        }

        // A BleService is created even when none existed, so the release on the timeout path has
        // an object to call.
        if (BleCommonVariable.bleService == null) {
            BleCommonVariable.bleService = new BleService();
        }
        try {
            // disconnect() is only requested when both adapter and gatt exist. Otherwise the
            // method goes straight to the wait, where a null gatt counts as disconnected on the
            // first pass.
            if (BleCommonVariable.adapter != null && BleCommonVariable.gatt != null) {
                FileLogger.logInfo("Runing :: Do disconnect()");
                BleCommonVariable.gatt.disconnect();
            } else {
                FileLogger.logInfo("Runing :: Do disconnect() return");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        initTime = System.currentTimeMillis();
        // Spins without sleeping for up to 1000 ms. This method never writes mtu or gatt itself,
        // so success depends on other code setting mtu back to 21 or clearing gatt.
        while (true) {
            nowTime = System.currentTimeMillis();
            if ((nowTime - initTime) < (1 * 1000)) {
                if (BleCommonVariable.mtu == 21 || BleCommonVariable.gatt == null) {
                    BleCommonVariable.autoReconnect = false;
                    FileLogger.logWarning("Runing::Do disconnectDevice() success!");

                    response.setServiceCode(0);
                    response.setServiceInfo("disconnect success");

                    FileLogger.logInfo("/*****************Runing::Do disconnectDevice() disconnectDevice success**********************/");

                    return response;
                }
            } else {
                // After one second the result is the timeout code, yet the link is still released
                // through releaseGatt before returning.
                response.setServiceCode(30001);
                response.setServiceInfo("disconnect timeout");

                FileLogger.logWarning("Error:Do disconnectDevice() timeout!");

                if (BleCommonVariable.bleService == null) {
                    BleCommonVariable.bleService = new BleService();
                }
                // releaseGatt is the fallback teardown for a link that did not report closing
                // within the wait.
                BleCommonVariable.bleService.releaseGatt();
                return response;
            }
        }
    }

    /**
     * 功能：获取设备信息
     * 参数：data：指令数据；action：指令 ID；ble：解析出的设备信息
     * 返回：执行结果
     */

    public ServiceStatus getDeviceInformation(String data, String action, BleDevice ble) {

        // Sends action plus data through transCommand with empty respType and respCmdId, then
        // decodes transferCodec.data by its first byte into ble. Codes: 14001 when the exchange
        // fails, 14002 when the first byte or length is not recognised.
        int result = -1;

        // Leaves the decoded values both in ble and in the static ProtocolConfig.fileCodec
        // buffers, which keep them until the next reply overwrites them.
        FileLogger.logInfo("/*******************************Runing::Do getDeviceInformation() begin!*****************************/");

        if (response == null) {
            response = new ServiceStatus();
        }

        String status = "";

        // The command layout depends on the protocol level. With action AB and data 12, level 0
        // sends AB010012, level 1 sends AB0112, and any other level sends AB040080021200.
        if (Constants.getDefaultLevel() == 0) {
            status = action + "0100" + data;
        } else if (Constants.getDefaultLevel() == 1) {
            status = action + "01" + data;
        } else {
            status = action + "04008002" + data + "00";
        }

        /** 透传命令数据，并获取透传命令返回数据  **/
        response = transCommand(status, "", "");
        // transCommand returns this same response object, so overwriting its code here also
        // replaces the exchange's own error code.
        if (response.serviceCode != 0) {
            // Any failure inside transCommand, whether send, timeout or parse, is reported here as
            // the single code 14001.
            response.serviceCode = 14001;
            response.serviceInfo = "transCommand() fail";
            FileLogger.logWarning("Error::Do transCommand() fail：" + response.serviceCode);
            return response;
        }

        /** 对返回的设备信息进行解析处理，计算电池状态，取蓝牙设备识别码和蓝牙设备版本号  **/

        if (ProtocolConfig.transferCodec.data[0] == (byte) 0xCC)
        {
            // The first payload byte chooses the layout. For 0xCC, the payload length picks one of
            // two fixed layouts, and any other length gives -1.
            int j = 0;

            // Layout of 18 bytes: byte 0 is the selector, bytes 1-2 are the version, byte 3 is the
            // battery, bytes 4-11 are the serial and bytes 12-17 are the address.
            if (ProtocolConfig.transferCodec.length == 0x12) {
                for (j = 0; j < 2; j++) {
                    ProtocolConfig.fileCodec.version[j] = ProtocolConfig.transferCodec.data[j + 1];
                }
                // After the version loop j equals 2, so data[j + 1] reads byte 3.
                ProtocolConfig.fileCodec.battery = ProtocolConfig.transferCodec.data[j + 1];
                for (j = 0; j < 8; j++) {
                    ProtocolConfig.fileCodec.serialNo[j] = ProtocolConfig.transferCodec.data[j + 4];
                }
                for (j = 0; j < 6; j++) {
                    ProtocolConfig.fileCodec.address[j] = ProtocolConfig.transferCodec.data[j + 12];
                }

                ble.name = BleCommonVariable.deviceName;
                ble.address = HexUtil.toHexRange(ProtocolConfig.fileCodec.address, 6, 0, 6, "");
                ble.version = HexUtil.toHexRange(ProtocolConfig.fileCodec.version, 2, 0, 2, "");

                // The battery value goes through HexUtil.toHexByte, so ble.batteryLevel holds its
                // hex form rather than a decimal number.
                ble.batteryLevel = HexUtil.toHexByte(ProtocolConfig.fileCodec.battery);
                ble.obuSn = HexUtil.toHexRange(ProtocolConfig.fileCodec.serialNo, 8, 0, 8, "");
                result = 0;

            } else if (ProtocolConfig.transferCodec.length == 0x16) {
                // Layout of 22 bytes: the same fields as the 18-byte layout, plus four bytes at
                // 18-21 that go into fileCodec.mac and ble.mac.
                for (j = 0; j < 2; j++) {
                    ProtocolConfig.fileCodec.version[j] = ProtocolConfig.transferCodec.data[j + 1];
                }
                ProtocolConfig.fileCodec.battery = ProtocolConfig.transferCodec.data[j + 1];
                for (j = 0; j < 8; j++) {
                    ProtocolConfig.fileCodec.serialNo[j] = ProtocolConfig.transferCodec.data[j + 4];
                }
                for (j = 0; j < 6; j++) {
                    ProtocolConfig.fileCodec.address[j] = ProtocolConfig.transferCodec.data[j + 12];
                }
                for (j = 0; j < 4; j++) {
                    ProtocolConfig.fileCodec.mac[j] = ProtocolConfig.transferCodec.data[j + 18];
                }

                ble.mac = HexUtil.toHexRange(ProtocolConfig.fileCodec.mac, 4, 0, 4, "");
                ble.name = BleCommonVariable.deviceName;
                ble.address = HexUtil.toHexRange(ProtocolConfig.fileCodec.address, 6, 0, 6, "");
                ble.version = HexUtil.toHexRange(ProtocolConfig.fileCodec.version, 2, 0, 2, "");
                ble.batteryLevel = HexUtil.toHexByte(ProtocolConfig.fileCodec.battery);
                ble.obuSn = HexUtil.toHexRange(ProtocolConfig.fileCodec.serialNo, 8, 0, 8, "");
                result = 0;
            } else {
                result = -1;
            }
        } else if (ProtocolConfig.transferCodec.data[0] == (byte) 0xC0)  //获取OBU-SN号
        {
            // 0xC0 takes the 16 bytes after the selector as GBK text. If the platform has no GBK
            // charset, the same bytes are given as hex instead.
            int j = 0;
            for (j = 0; j < 16; j++) {
                ProtocolConfig.fileCodec.serialNo[j] = ProtocolConfig.transferCodec.data[j + 1];
            }

            try {
                ble.obuSn = new String(ProtocolConfig.fileCodec.serialNo, "GBK");
            } catch (UnsupportedEncodingException e) {
                ble.obuSn = HexUtil.toHexRange(ProtocolConfig.fileCodec.serialNo, 16, 0, 16, "");
                e.printStackTrace();
            }

            result = 0;
        } else if (ProtocolConfig.transferCodec.data[0] == (byte) 0xC1)
        {
            // 0xC1 copies two bytes into fileCodec.version and passes their hex form back in
            // ble.obuSn.
            int j = 0;
            for (j = 0; j < 2; j++) {
                ProtocolConfig.fileCodec.version[j] = ProtocolConfig.transferCodec.data[j + 1];
            }

            ble.obuSn = HexUtil.toHexRange(ProtocolConfig.fileCodec.version, 2, 0, 2, "");
            result = 0;
        } else if (ProtocolConfig.transferCodec.data[0] == (byte) 0xC2)   //获取电池状态
        {
            // 0xC2 carries a single battery byte straight after the selector.
            ProtocolConfig.fileCodec.battery = ProtocolConfig.transferCodec.data[1];
            ble.batteryLevel = HexUtil.toHexByte(ProtocolConfig.fileCodec.battery);

            result = 0;
        } else if ((ProtocolConfig.transferCodec.data[0] == (byte) 0xC3)
                || (ProtocolConfig.transferCodec.data[0] == (byte) 0xC4)) {
            // 0xC3 and 0xC4 count as success without copying anything into ble.
            result = 0;
        } else if (ProtocolConfig.transferCodec.data[0] == (byte) 0xC5)
        {
            // 0xC5 copies the six bytes after the selector into fileCodec.address and reports
            // their hex form in ble.obuSn.
            int j = 0;
            for (j = 0; j < 6; j++) {
                ProtocolConfig.fileCodec.address[j] = ProtocolConfig.transferCodec.data[j + 1];
            }
            ble.obuSn = HexUtil.toHexRange(ProtocolConfig.fileCodec.address, 6, 0, 6, "");
            result = 0;
        }
        else if (ProtocolConfig.transferCodec.data[0] == 0x02)//设备ID
        {
            // 0x02 carries its own length in byte 1, read unsigned (0-255). It is refused with -1
            // if that length exceeds serialNo or the payload buffer. For example, 02 03 41 42 43
            // gives dataLen 3 and copies 41 42 43, which are then decoded with the platform
            // default charset.
            int dataLen = ProtocolConfig.transferCodec.data[1] & 0xFF;
            if (dataLen > ProtocolConfig.fileCodec.serialNo.length
                    || dataLen + 2 > ProtocolConfig.transferCodec.data.length) {
                result = -1;
            } else {
                for (int i = 0; i < dataLen; i++) {
                    ProtocolConfig.fileCodec.serialNo[i] = ProtocolConfig.transferCodec.data[i + 2];
                }

                // Only the first dataLen bytes of serialNo are rewritten. Later bytes left from an
                // earlier reply are not included in the string.
                ble.obuSn = new String(ProtocolConfig.fileCodec.serialNo, 0, dataLen);
                result = 0;
            }
        } else if (ProtocolConfig.transferCodec.data[0] == 0x03)//电池量
        {
            boolean isCharge = ProtocolConfig.transferCodec.data[1] > 0;
            // 0x03 takes the battery value from byte 2.
            ProtocolConfig.fileCodec.battery = ProtocolConfig.transferCodec.data[2];
            ble.batteryLevel = HexUtil.toHexByte(ProtocolConfig.fileCodec.battery);
            result = 0;

        } else {
            // An unknown selector gives -2. Both -1 and -2 end up as code 14002, and the inner
            // number appears only in the log.
            result = -2;
        }

        // On success the serviceInfo set by transCommand is replaced by "success!", so callers
        // read the decoded fields from ble.
        if (result != 0) {
            response.serviceCode = 14002;
            response.serviceInfo = "decode_GetDeviceInfo() fail!";
            FileLogger.logWarning("Error::Do decode_GetDeviceInfo() fail: " + result);
            return response;
        }

        FileLogger.logInfo("/*******************************Runing::Do getDeviceInformation() end!****************************/");


        response.serviceCode = 0;
        response.serviceInfo = "success!";

        return response;

    }

    /**
     * 功能：透传命令
     * 参数：cmdTPDU；				//传输值
     * 参数：respType；			    //应用业务功能分类
     * 参数：respCmdId；			//与respType对应的ID号
     * 返回：透传命令执行结果
     */

    public ServiceStatus transCommand(String cmdTPDU, String respType, String respCmdId) {

        // Codes by stage: -1 when FileLogger.isReady() is false; -2 for bad input, an unknown
        // channel or a failed write; -3 when no reply arrives in time; -4 for any reply that
        // cannot be parsed; -5 when the status check fails; 0 on success.
        long initTime = 0;
        long nowTime = 0;
        int result = -1;

        FileLogger.logInfo("/************************Runing::Do transCommand() begin!*****************************/");

        // isReady is cleared before anything is sent, so a flag left by an earlier reply cannot
        // end the wait below early.
        ProtocolConfig.isReady = false;

        if (response == null) {
            response = new ServiceStatus();
        }

        // This check runs before any framing or writing, so a false result leaves the link and the
        // shared buffers untouched.
        if (!FileLogger.isReady()) {
            response.serviceCode = -1;
            response.serviceInfo = "蓝牙状态getCheck() fail";
            FileLogger.logWarning("Error::Do ActionUtil.getCheck() return false!");
            return response;
        }

        // The reply timeout starts here. Time spent repacking and writing frames therefore counts
        // against ProtocolConfig.timeoutMs.
        initTime = System.currentTimeMillis();

        int length = cmdTPDU.length();
        // Unless isEnabledDefault() holds, the hex command is read as items of index byte, length
        // byte and data. It is then rewritten as a count byte followed by each slot's length and
        // data in index order. For example, 0102AABB0201CC becomes 0202AABB01CC.
        if (!Constants.isEnabledDefault()) {
            /* 按条目（序号、长度、数据）解析指令，再按序号重新打包 */
            byte[] TPDU = HexCodec.hexToBytes(cmdTPDU);
            // The rebuilt command has to fit these 100 bytes: one count byte plus a length byte
            // and data for each slot.
            byte[] data = new byte[100];
            int n = TPDU.length;
            int i = 0, j = 0, k = 0;
            byte itemCnt = 0;
            byte itemLen = 0;
            byte[] itemLenBuf = new byte[5];
            // Items land in five 20-byte slots chosen by index - 1, so an index must be 1 to 5 and
            // a length at most 20.
            byte[][] itemDataBuf = new byte[5][20];

            while (i < n) {
                itemCnt = TPDU[i++];
                itemLen = TPDU[i++];
                itemLenBuf[itemCnt - 1] = itemLen;
                for (j = 0; j < itemLen; j++)
                {
                    itemDataBuf[itemCnt - 1][j] = TPDU[i++];
                }
            }

            // The count byte is the index of the last item read. Only slots up to that index are
            // written out, so input is expected to end with its highest index.
            k = 0;
            data[k++] = itemCnt;
            for (i = 0; i < itemCnt; i++) {
                data[k++] = itemLenBuf[i];
                for (j = 0; j < itemLenBuf[i]; j++) {
                    data[k++] = itemDataBuf[i][j];
                }
            }

            byte[] newTPDU = new byte[k];
            System.arraycopy(data, 0, newTPDU, 0, k);
            String TPDUStr = HexCodec.bytesToHex(newTPDU);
            FileLogger.logInfo("cmdTPDU_Str = " + TPDUStr);

            cmdTPDU = TPDUStr;
        }
        byte[] cmdData = null;

        // An empty or odd-length hex string cannot be turned into whole bytes, so it is refused
        // with -2 before any framing.
        if (cmdTPDU.equals("") || cmdTPDU.length() % 2 != 0) {
            FileLogger.logWarning("ERROR :: parameter is error!");
            result = -1;
            if (result != 0) {
                response.serviceCode = -2;
                response.serviceInfo = "发送send fail";
                FileLogger.logWarning("Error::Do send data fail: " + result);
                return response;
            }
        } else {
            // With both respType and respCmdId empty, the bytes go out as given, with no channel
            // header.
            if (respType.equals("") && respCmdId.equals("")) //蓝牙透传
            {
                cmdData = HexCodec.hexToBytes(cmdTPDU);
            }
            else if (respType.equals("") == false && respCmdId.equals("") == true) {
                // With only respType given, the channel must be 84 or A6. The body is TLV-encoded
                // by BleTransfer.encodeTlv when Constants.isSupported() is false and taken as raw
                // bytes when it is true.
                byte[] body = null;
                if ((respType.equals("84") == true) || (respType.equals("A6") == true)) {

                    if (!Constants.isSupported()) {
                        body = BleTransfer.encodeTlv(cmdTPDU);   // 蓝牙TLV数据打包格式处理
                    } else {
                        body = HexCodec.hexToBytes(cmdTPDU);
                    }
                } else {
                    FileLogger.logWarning("ERROR :: the channel of parameter is undiscovered");
                    result = -2;
                    if (result != 0) {
                        response.serviceCode = -2;
                        response.serviceInfo = "发送send fail";
                        FileLogger.logWarning("Error::Do send data fail: " + result);
                        return response;
                    }
                }
                // length now holds the body size in bytes instead of the hex-string length read at
                // the start.
                length = body.length;
                byte[] mCmd = HexCodec.hexToBytes(respType);

                // The header is the type byte then the body length, low byte first. For example, a
                // 3-byte body on channel 84 becomes 84 03 00 and the body, 6 bytes in all.
                cmdData = new byte[4 + (length) - 1];

                cmdData[0] = mCmd[0];
                cmdData[1] = (byte) ((length) & 0xFF);
                cmdData[2] = (byte) (((length) >> 8) & 0x0FF);
                System.arraycopy(body, 0, cmdData, 3, length);

                FileLogger.logInfo("ETC_CMD=" + HexCodec.bytesToHex(cmdData));

            }
            else if (respType.equals("") == false && respCmdId.equals("") == false) {
                // With both respType and respCmdId given, the channel must be one of the seven
                // listed below. Here TLV encoding applies when isSupported() is true, the reverse
                // of the branch above.
                byte[] body = null;

                if (respType.equals("82") == true || respType.equals("C2") == true || respType.equals("A3") == true || respType.equals("A0") == true || respType.equals("A4") == true
                        || respType.equals("AC") == true || respType.equals("A8") == true) {

                    if (Constants.isSupported() == true) {
                        body = BleTransfer.encodeTlv(cmdTPDU);   // 蓝牙TLV数据打包格式处理
                    } else {
                        body = HexCodec.hexToBytes(cmdTPDU);
                    }
                } else {
                    FileLogger.logWarning("ERROR :: the channel of parameter is undiscovered");
                    result = -3;
                    if (result != 0) {
                        response.serviceCode = -2;
                        response.serviceInfo = "发送send fail";
                        FileLogger.logWarning("Error::Do send data fail: " + result);
                        return response;
                    }
                }

                length = body.length;
                byte[] mCmd = HexCodec.hexToBytes(respType);
                byte[] rCmd = HexCodec.hexToBytes(respCmdId);
                // The header is type, command id, then length low and high, followed by the body.
                // For example, A0 with command id 01 and a 2-byte body gives A0 01 02 00 and the
                // two body bytes.
                cmdData = new byte[5 + (length) - 1];

                cmdData[0] = mCmd[0];
                cmdData[1] = rCmd[0];
                cmdData[2] = (byte) ((length) & 0xFF);
                cmdData[3] = (byte) (((length) >> 8) & 0x0FF);
                System.arraycopy(body, 0, cmdData, 4, length);

                FileLogger.logInfo("ETC_CMD=" + HexCodec.bytesToHex(cmdData));

            }

            // From here length counts bytes in cmdData, and the chunking below uses that count.
            length = cmdData.length;
            if (length <= 0) {
                FileLogger.logWarning("ERROR :: tempData.length is <= 0");
                result = -4;
                if (result != 0) {
                    response.serviceCode = -2;
                    response.serviceInfo = "发送send fail";
                    FileLogger.logWarning("Error::Do send data fail: " + result);
                    return response;
                }
            }

        }


        // The shared transfer counters are zeroed and enabled is set before the first write, so
        // nothing from an earlier exchange carries over.
        ProtocolConfig.writeCount = 0;
        ProtocolConfig.readCount = 0;
        ProtocolConfig.frameLength = 0;
        ProtocolConfig.retryCount = 0;
        ProtocolConfig.enabled = true;
        int m = 0, n = 0;
        // pendingFrames rows and the first 1400 bytes of receiveBuffer and transferCodec.data are
        // filled with 0xFF. Bytes that a reply does not overwrite then read as 0xFF rather than
        // leftovers, so all three arrays must be at least that large.
        for (m = 0; m < 16; m++) {
            for (n = 0; n < Constants.getMaxByte() + 20; n++) {
                ProtocolConfig.pendingFrames[m][n] = (byte) 0xFF;
            }
        }
        /**
         * 清空接收缓冲区
         */
        for (m = 0; m < 1400; m++) {
            ProtocolConfig.receiveBuffer[m] = (byte) 0xFF;
            ProtocolConfig.transferCodec.data[m] = (byte) 0xFF;
        }

        // Level 0 sends one frame per chunk of up to getMaxByte() bytes: 0x50, two header bytes,
        // the chunk length, the chunk, and an XOR checksum. This is why data holds getMaxByte() +
        // 5 bytes.
        if (Constants.getDefaultLevel() == 0) {
            /**
             * byte 0x50=数据包类型  0X80 0X00 = 数据总包 0X00 0X01 数据包序号 0X0D= 数据长度 数据 校验字节
             **/
            byte data[] = new byte[Constants.getMaxByte() + 5];
            // totalNum is length divided by getMaxByte(), rounded up. Since length is above zero
            // here, at least one frame is sent.
            int totalNum = (length / Constants.getMaxByte());
            if (length % Constants.getMaxByte() != 0) {
                totalNum = totalNum + 1;
            }

            /**=------------------- 构建通讯指令 透传   ----------------------- **/
            int i = 0, j = 0, k = 0, m1 = 0, dataLen = 0;
            int sum = 0;

            for (i = 1; i <= totalNum; i++) {
                j = 0;
                data[j++] = 0x50;

                // The first frame carries 0x80 and the frame count; later frames carry their
                // 1-based number, high byte first. For example, three frames are headed 80 03, 00
                // 02 and 00 03.
                if (i == 1) {
                    data[j++] = (byte) (0x80);
                    data[j++] = (byte) (totalNum);
                } else {
                    data[j++] = (byte) (i >> 8);
                    data[j++] = (byte) (i & 0xFF);
                }

                // The last chunk takes whatever remains. For example, with 40 bytes, a chunk size
                // of 16 and m1 at 32, length is below 48, so dataLen is 8.
                if (length < ((Constants.getMaxByte()) + m1)) {
                    dataLen = (length - m1);
                } else {
                    dataLen = (Constants.getMaxByte());
                }
                data[j++] = (byte) (dataLen);

                System.arraycopy(cmdData, m1, data, j, dataLen);
                j = j + dataLen;

                // The XOR runs over every byte written so far, including the 0x50 type byte and
                // the header.
                sum = 0;
                for (k = 0; k < j; k++) {
                    sum = sum ^ data[k];
                }
                data[j++] = (byte) (sum);

                m1 = m1 + dataLen;
                // writeChunks gets the frame length j, not the buffer size. The first non-zero
                // result stops sending and is reported as -2 below.
                result = BleTransfer.writeChunks(data, j);
                if (result != 0) {
                    break;
                }
            }
        } else {
            /**
             * byte 0x33=数据包类型，再以 0xFE 0x01 帧头封装后发送
             **/
            byte data[] = new byte[Constants.getMaxByte() + 5];
            // Other levels build an inner frame: 0x33, a 0x01 byte (left out at level 2), a
            // countdown byte, the chunk length, the chunk and an XOR. Each inner frame is then
            // wrapped in a fixed header and trailer.
            int totalNum = (length / Constants.getMaxByte());
            if (length % Constants.getMaxByte() != 0) {
                totalNum = totalNum + 1;
            }

            /**=------------------- 构建通讯指令 透传   ----------------------- **/
            int i = 1, j = 0, k = 0, m1 = 0, dataLen = 0;
            int sum = 0;
            while (i <= totalNum) {
                j = 0;
                data[j++] = 0x33;

                if (Constants.getDefaultLevel() != 2) {
                    data[j++] = 0x01;
                }

                // The countdown is 0x80 + totalNum - 1 on the first frame and totalNum - i after
                // that. For example, three frames carry 82, 01 and 00.
                if (i == 1) {
                    data[j++] = (byte) (0x80 + totalNum - 1);
                } else {
                    data[j++] = (byte) (totalNum - 1 - (i - 1));
                }

                if (length < ((Constants.getMaxByte()) + m1)) {
                    dataLen = (length - m1);
                } else {
                    dataLen = (Constants.getMaxByte());
                }
                data[j++] = (byte) (dataLen);

                System.arraycopy(cmdData, m1, data, j, dataLen);
                j = j + dataLen;

                sum = 0;
                // k starts at 1, so the leading 0x33 is left out of the checksum.
                for (k = 1; k < j; k++) {
                    sum = sum ^ data[k];
                }
                data[j++] = (byte) (sum);

                // An inner frame of j bytes is wrapped in j + 14 bytes. The wrapper is FE 01, the
                // total size high byte first, 75 31 00, the frame number, 0A 00 12, the inner
                // length, the inner frame, and then 18 00. For example, a 10-byte inner frame
                // gives a 24-byte packet starting FE 01 00 18.
                byte mdata[] = new byte[j + 14];

                mdata[k = 0] = (byte) 0xFE;
                mdata[++k] = (byte) 0x01;
                mdata[++k] = (byte) (((j + 14) >> 8) & 0xFF);
                mdata[++k] = (byte) ((j + 14) & 0xFF);
                mdata[++k] = (byte) 0x75;
                mdata[++k] = (byte) 0x31;
                mdata[++k] = (byte) 0x00;
                mdata[++k] = (byte) i;
                mdata[++k] = (byte) 0x0A;
                mdata[++k] = (byte) 0x00;
                mdata[++k] = (byte) 0x12;

                mdata[++k] = (byte) (j);
                System.arraycopy(data, 0, mdata, ++k, j);
                j = k + j;

                mdata[j++] = (byte) 0x18;
                mdata[j++] = (byte) 0x00;

                // i and m1 advance only after a successful write. On failure the loop stops with
                // that write's result.
                if ((result = BleTransfer.writeChunks(mdata, mdata.length)) != 0) {
                    break;
                } else {
                    i++;
                    m1 = m1 + dataLen;
                }

                // Reached only after a successful write, when i has already moved on, so i - 1 is
                // the frame just sent.
                FileLogger.logInfo("当前发送第" + (i - 1) + "大包，长度" + dataLen + "...." + result);
            }
        }

        // Any non-zero write result ends the exchange here, before the wait, even if earlier
        // frames already went out.
        if (result != 0) {
            response.serviceCode = -2;
            response.serviceInfo = "发送send fail";
            FileLogger.logWarning("Error::Do send data fail: " + result);
            return response;
        }

        // result starts at -3 before the wait. At levels 0 and 1, a reply with a non-zero status
        // byte leaves it there, and the final check reports that as -4.
        result = -3;
        /**
         * 等待设备数据返回
         */
        while (true) {
            // Spins without sleeping until ProtocolConfig.isReady turns true, which this method
            // only clears. For example, with a timeoutMs of 3000 a reply must arrive within three
            // seconds of the start of transCommand.
            nowTime = System.currentTimeMillis();
            if ((nowTime - initTime) < ProtocolConfig.timeoutMs) {
                if (ProtocolConfig.isReady == true) {
                    ProtocolConfig.isReady = false;
                    break;
                }
            } else {
                response.serviceCode = -3;
                response.serviceInfo = "设备响应response timeout fail!";
                FileLogger.logWarning("Error::response timeout fail!");
                return response;
            }
        }

        /**
         * 处理收到的数据
         */

        if (ProtocolConfig.errorCode < 7) {
            // Reached when ProtocolConfig.errorCode is below 7. The reply is refused with -1
            // before any byte is read, and the final check reports it as -4.
            FileLogger.logWarning("Error :: Do Ble_Service_Rx_resData() WJVariables.RxLen < 7 error");
            result = -1;
        } else {

            /** 解析打包数据  **/
            /** 类型，后面紧跟错误码（分解获取方便 说明和统计）  **/
            ProtocolConfig.transferCodec.type = ProtocolConfig.receiveBuffer[0];
            // Byte 0 is the reply type and byte 1 its status, and every level below reads them
            // from here. A non-zero status skips payload parsing.
            ProtocolConfig.transferCodec.flag = ProtocolConfig.receiveBuffer[1];

            // Level 0 accepts reply types 0x90, 0x91, 0x94 and 0x92. Any other type gives -2.
            if (Constants.getDefaultLevel() == 0) {
                if (ProtocolConfig.receiveBuffer[1] != 0) {
                    FileLogger.logWarning("CODE " + ProtocolConfig.transferCodec.type + " is error!");
                } else {
                    switch (ProtocolConfig.transferCodec.type) {
                        case (byte) 0x90:
                        case (byte) 0x94:
                        case (byte) 0x91:
                            // Types 0x90, 0x91 and 0x94 carry a little-endian length in bytes 2-3,
                            // with the payload from byte 4. For example, 2C 01 means 300 bytes.
                            ProtocolConfig.transferCodec.length = ((ProtocolConfig.receiveBuffer[3] & 0xFF) << 8) + (ProtocolConfig.receiveBuffer[2] & 0xFF);

                            if ((ProtocolConfig.transferCodec.length > 1400) || (ProtocolConfig.transferCodec.length < 0)
                                    || !fitsTransferBuffer(4, ProtocolConfig.transferCodec.length)) {
                                result = -4;
                            } else {
                                System.arraycopy(ProtocolConfig.receiveBuffer, 4, ProtocolConfig.transferCodec.data, 0, ProtocolConfig.transferCodec.length);
                                result = 0;
                            }

                            break;
                        // Type 0x92 adds a status byte at 2 and a little-endian length at 3-4.
                        // That length only has to pass the 0-1400 range check when isSupported()
                        // is true, because the tagged length below then replaces it.
                        case (byte) 0x92:
                            ProtocolConfig.transferCodec.status = ProtocolConfig.receiveBuffer[2];
                            ProtocolConfig.transferCodec.length = ((ProtocolConfig.receiveBuffer[4] & 0xFF) << 8) + (ProtocolConfig.receiveBuffer[3] & 0xFF);
                            if ((ProtocolConfig.transferCodec.length > 1400) || (ProtocolConfig.transferCodec.length < 0)) {
                                result = -4;

                            } else {
                                // Without isSupported(), that many bytes are copied straight from
                                // offset 5.
                                if (Constants.isSupported() == false) {
                                    ProtocolConfig.transferCodec.length = ProtocolConfig.transferCodec.length;
                                    System.arraycopy(ProtocolConfig.receiveBuffer, 5, ProtocolConfig.transferCodec.data, 0, ProtocolConfig.transferCodec.length);
                                } else {
                                    // With isSupported(), byte 5 must be 0x81, followed by a
                                    // length: 81 n gives one length byte, 82 hi lo gives two, and
                                    // any other value is itself the length. For example, 81 82 01
                                    // 2C gives 300 bytes from offset 9, and 81 05 gives 5 bytes
                                    // from offset 7.
                                    if (((ProtocolConfig.receiveBuffer[5] & 0xFF) == 0x81)) {
                                        int posStart = 0;
                                        if ((ProtocolConfig.receiveBuffer[6] & 0xFF) == 0x81) {
                                            ProtocolConfig.transferCodec.length = ProtocolConfig.receiveBuffer[7] & 0xFF;
                                            posStart = 8;
                                        } else if ((ProtocolConfig.receiveBuffer[6] & 0xFF) == 0x82) {
                                            ProtocolConfig.transferCodec.length = ((ProtocolConfig.receiveBuffer[7] & 0xFF) << 8);
                                            ProtocolConfig.transferCodec.length += (ProtocolConfig.receiveBuffer[8] & 0xFF);

                                            posStart = 9;

                                        } else {
                                            ProtocolConfig.transferCodec.length = ProtocolConfig.receiveBuffer[6] & 0xFF;
                                            posStart = 7;
                                        }
                                        // break here leaves the switch at once with -4, so the
                                        // result = 0 below is skipped.
                                        if (!fitsTransferBuffer(posStart, ProtocolConfig.transferCodec.length)) {
                                            result = -4;
                                            break;
                                        }
                                        System.arraycopy(ProtocolConfig.receiveBuffer, posStart, ProtocolConfig.transferCodec.data, 0, ProtocolConfig.transferCodec.length);
                                    } else {
                                        result = -4;
                                        break;
                                    }
                                }
                                result = 0;
                            }

                            break;
                        default:
                            FileLogger.logWarning("未找到 " + ProtocolConfig.transferCodec.type + " 类型");
                            result = -2;
                            break;
                    }
                }

            } else if (Constants.getDefaultLevel() == 1) {
                // Level 1 uses the same status rule as level 0 but its own set of reply types.
                if (ProtocolConfig.receiveBuffer[1] != 0) {
                    FileLogger.logWarning("CODE " + ProtocolConfig.transferCodec.type + " is error!");
                } else {
                    // Types B0, B3, B4, B6, B8 and BC always use the 0x81-tagged length found in
                    // level-0 type 0x92. They fail with -4 if the tag is missing or the payload
                    // does not fit.
                    switch (ProtocolConfig.transferCodec.type) {
                        case (byte) 0xB0:
                        case (byte) 0xB8:
                        case (byte) 0xBC:
                        case (byte) 0xB3:
                        case (byte) 0xB4:
                        case (byte) 0xB6:
                        {
                            ProtocolConfig.transferCodec.status = ProtocolConfig.receiveBuffer[2];
                            ProtocolConfig.transferCodec.length = ((ProtocolConfig.receiveBuffer[4] & 0xFF) << 8) + (ProtocolConfig.receiveBuffer[3] & 0xFF);

                            if ((ProtocolConfig.transferCodec.length > 1400) || (ProtocolConfig.transferCodec.length < 0)) {
                                result = -4;
                                break;
                            } else {
                                if (((ProtocolConfig.receiveBuffer[5] & 0xFF) == 0x81)) {
                                    int posStart = 0;
                                    if ((ProtocolConfig.receiveBuffer[6] & 0xFF) == 0x81) {
                                        ProtocolConfig.transferCodec.length = ProtocolConfig.receiveBuffer[7] & 0xFF;
                                        posStart = 8;
                                    } else if ((ProtocolConfig.receiveBuffer[6] & 0xFF) == 0x82) {
                                        ProtocolConfig.transferCodec.length = ((ProtocolConfig.receiveBuffer[7] & 0xFF) << 8);
                                        ProtocolConfig.transferCodec.length += (ProtocolConfig.receiveBuffer[8] & 0xFF);

                                        posStart = 9;

                                    } else {
                                        ProtocolConfig.transferCodec.length = ProtocolConfig.receiveBuffer[6] & 0xFF;
                                        posStart = 7;
                                    }
                                    if (!fitsTransferBuffer(posStart, ProtocolConfig.transferCodec.length)) {
                                        result = -4;
                                        break;
                                    }
                                    System.arraycopy(ProtocolConfig.receiveBuffer, posStart, ProtocolConfig.transferCodec.data, 0, ProtocolConfig.transferCodec.length);
                                } else {
                                    result = -4;
                                    break;
                                }
                                result = 0;
                            }
                        }
                        break;
                        case (byte) 0xBE:
                        case (byte) 0xB2:
                        case (byte) 0xB5:
                            // Types BE, B2 and B5 carry one length byte at offset 2, so at most
                            // 255 bytes are copied from offset 3.
                            ProtocolConfig.transferCodec.length = ProtocolConfig.receiveBuffer[2] & 0xFF;
                            System.arraycopy(ProtocolConfig.receiveBuffer, 3, ProtocolConfig.transferCodec.data, 0, ProtocolConfig.transferCodec.length);
                            result = 0;
                            break;
                        default:
                            FileLogger.logWarning("未找到 " + ProtocolConfig.transferCodec.type + " 类型");
                            result = -2;
                            break;
                    }
                }

            }
            else if (Constants.getDefaultLevel() == 2) {
                // At level 2, a non-zero status byte returns -4 at once instead of passing through
                // the shared check.
                if (ProtocolConfig.receiveBuffer[1] != 0) {
                    FileLogger.logWarning("CODE " + ProtocolConfig.transferCodec.type + " is error!");
                    if (result != 0) {
                        response.serviceCode = -4;
                        response.serviceInfo = "设备回复analysis fail!";
                        FileLogger.logWarning("Error::analysis fail: " + result);
                        return response;
                    }
                } else {
                    // B0 copies a fixed 72 bytes starting at offset 2, with no length field read
                    // from the reply.
                    if (ProtocolConfig.transferCodec.type == (byte) 0xB0) {
                        ProtocolConfig.transferCodec.length = 72 + 1;//代码段总长度
                        System.arraycopy(ProtocolConfig.receiveBuffer, 2, ProtocolConfig.transferCodec.data, 0, 72);
                        result = 0;
                    } else if (ProtocolConfig.transferCodec.type == (byte) 0xB2) {
                        // B2 has a status byte at 2, a little-endian length at 3-4, and the
                        // 0x81-tagged length from offset 5, as at level 1.
                        ProtocolConfig.transferCodec.status = ProtocolConfig.receiveBuffer[2];
                        ProtocolConfig.transferCodec.length = ((ProtocolConfig.receiveBuffer[4] & 0xFF) << 8) + (ProtocolConfig.receiveBuffer[3] & 0xFF);

                        if ((ProtocolConfig.transferCodec.length > 1400) || (ProtocolConfig.transferCodec.length < 0)) {
                            result = -4;

                            if (result != 0) {
                                response.serviceCode = -4;
                                response.serviceInfo = "设备回复analysis fail!";
                                FileLogger.logWarning("Error::analysis fail: " + result);
                                return response;
                            }
                        } else {
                            if (((ProtocolConfig.receiveBuffer[5] & 0xFF) == 0x81)) {
                                int posStart = 0;
                                if ((ProtocolConfig.receiveBuffer[6] & 0xFF) == 0x81) {
                                    ProtocolConfig.transferCodec.length = ProtocolConfig.receiveBuffer[7] & 0xFF;
                                    posStart = 8;
                                } else if ((ProtocolConfig.receiveBuffer[6] & 0xFF) == 0x82) {
                                    ProtocolConfig.transferCodec.length = ((ProtocolConfig.receiveBuffer[7] & 0xFF) << 8);
                                    ProtocolConfig.transferCodec.length += (ProtocolConfig.receiveBuffer[8] & 0xFF);

                                    posStart = 9;

                                } else {
                                    ProtocolConfig.transferCodec.length = ProtocolConfig.receiveBuffer[6];
                                    posStart = 7;
                                }
                                if (!fitsTransferBuffer(posStart, ProtocolConfig.transferCodec.length)) {
                                    result = -4;
                                    response.serviceCode = -4;
                                    response.serviceInfo = "设备回复analysis fail!";
                                    FileLogger.logWarning("Error::analysis fail: " + result);
                                    return response;
                                }
                                System.arraycopy(ProtocolConfig.receiveBuffer, posStart, ProtocolConfig.transferCodec.data, 0, ProtocolConfig.transferCodec.length);
                            } else {
                                result = -4;
                                response.serviceCode = -4;
                                response.serviceInfo = "设备回复analysis fail!";
                                FileLogger.logWarning("Error::analysis fail: " + result);
                                return response;
                            }
                            result = 0;
                        }

                    } else if (ProtocolConfig.transferCodec.type == (byte) 0xB5) {

                        // B5 has no status byte. Its length is at 2-3 and the 0x81 tag at 4, one
                        // position earlier than B2, so the short form copies from offset 6.
                        ProtocolConfig.transferCodec.length = ((ProtocolConfig.receiveBuffer[3] & 0xFF) << 8) + (ProtocolConfig.receiveBuffer[2] & 0xFF);
                        if ((ProtocolConfig.transferCodec.length > 1400) || (ProtocolConfig.transferCodec.length < 0)) {
                            result = -4;
                            if (result != 0) {
                                response.serviceCode = -4;
                                response.serviceInfo = "设备回复analysis fail!";
                                FileLogger.logWarning("Error::analysis fail: " + result);
                                return response;
                            }
                        } else {
                            if (((ProtocolConfig.receiveBuffer[4] & 0xFF) == 0x81)) {
                                int posStart = 0;
                                if ((ProtocolConfig.receiveBuffer[5] & 0xFF) == 0x81) {
                                    ProtocolConfig.transferCodec.length = ProtocolConfig.receiveBuffer[6] & 0xFF;
                                    posStart = 7;
                                } else if ((ProtocolConfig.receiveBuffer[5] & 0xFF) == 0x82) {
                                    ProtocolConfig.transferCodec.length = ((ProtocolConfig.receiveBuffer[6] & 0xFF) << 8);
                                    ProtocolConfig.transferCodec.length += (ProtocolConfig.receiveBuffer[7] & 0xFF);

                                    posStart = 8;

                                } else {
                                    ProtocolConfig.transferCodec.length = ProtocolConfig.receiveBuffer[5] & 0xFF;
                                    posStart = 6;
                                }
                                if (!fitsTransferBuffer(posStart, ProtocolConfig.transferCodec.length)) {
                                    result = -4;
                                    response.serviceCode = -4;
                                    response.serviceInfo = "设备回复analysis fail!";
                                    FileLogger.logWarning("Error::analysis fail: " + result);
                                    return response;
                                }
                                System.arraycopy(ProtocolConfig.receiveBuffer, posStart, ProtocolConfig.transferCodec.data, 0, ProtocolConfig.transferCodec.length);
                            } else {
                                result = -4;
                                response.serviceCode = -4;
                                response.serviceInfo = "设备回复analysis fail!";
                                FileLogger.logWarning("Error::analysis fail: " + result);
                                return response;
                            }
                            result = 0;
                        }
                    } else {
                        FileLogger.logWarning("未找到 " + ProtocolConfig.transferCodec.type + " 类型");
                        result = -2;
                    }
                }
            } else {
                // Any other level accepts the reply without copying a payload. transferCodec.data
                // keeps its 0xFF fill, and transferCodec.length is not set on this path.
                result = 0;
            }

            if (result == 0) {
                FileLogger.logInfo("完成当前  " + ProtocolConfig.transferCodec.type + " 通道数据处理,总长：" + ProtocolConfig.transferCodec.length);
            }
        }
        // Every parse failure, whether an unknown type, a bad tag, an out-of-range length or a
        // non-zero status, ends as code -4 here.
        if (result != 0) {
            response.serviceCode = -4;
            response.serviceInfo = "设备回复analysis fail!";

            FileLogger.logWarning("Error::analysis fail: " + result);
            return response;
        }

        // The status check runs only when both respType and respCmdId were given. Raw and
        // type-only commands, including every getDeviceInformation call, skip it.
        if (respType.equals("") == false && respCmdId.equals("") == false) {
            if (Constants.isEnabledDefault()) {

                result = BleTransfer.check9000Response(ProtocolConfig.transferCodec.data, ProtocolConfig.transferCodec.length);


            } else {
                byte[] data2;
                // Without isEnabledDefault(), the payload first goes through FileLogger.packApdu,
                // but the length passed to the check is still transferCodec.length.
                data2 = FileLogger.packApdu(ProtocolConfig.transferCodec.data, ProtocolConfig.transferCodec.length);
                result = BleTransfer.check9000Response(data2, ProtocolConfig.transferCodec.length);
            }


            if (result != 0) {
                response.serviceCode = -5;
                response.serviceInfo = "设备回复decode_IS9000() fail!";
                FileLogger.logWarning("Error::decode_IS9000() fail: " + result);
                return response;
            }
        }
        // On success serviceInfo carries the reply payload as hex, not a message.
        // getDeviceInformation reads the raw bytes from transferCodec.data instead.
        response.serviceInfo = HexUtil.toHex(ProtocolConfig.transferCodec.data, ProtocolConfig.transferCodec.length);
        response.serviceCode = 0;

        FileLogger.logInfo("/**********************************Runing::Do transCommand() end!*******************/");


        return response;
    }

    /**
     * Returns true only when len is non-negative, len bytes fit into transferCodec.data from index
     * 0, and the source window srcPos to srcPos + len lies inside receiveBuffer. For example,
     * srcPos 9 with len 300 passes when receiveBuffer has at least 309 bytes.
     */
    private static boolean fitsTransferBuffer(int srcPos, int len) {
        return len >= 0
                && len <= ProtocolConfig.transferCodec.data.length
                && srcPos + len <= ProtocolConfig.receiveBuffer.length;
    }

}
