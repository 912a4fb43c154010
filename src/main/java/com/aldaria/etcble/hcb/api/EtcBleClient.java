/*
 * Sends hex-encoded commands to a Bluetooth LE device and turns the reply into a ServiceRecord
 * holding a result code and, on success, the reply data as hex. transCommand builds a payload from
 * the channel, sub-channel and second-channel strings and splits it into checksummed frames whose
 * layout depends on DeviceMode.getProtocolType(). It passes each frame to
 * HcbPacketWriter.writeChunked, then polls BleDataConstants.responseReady until other code has
 * filled rxBuffer and totalReceivedLen. The reply is decoded by its kind byte into
 * BleDataConstants.packet, and for two-part commands each record must end in 90 00. connectDevice
 * and disconnectDevice drive the link through shared static fields in BleCommonConstants and a
 * BleService, polling connectState with timeouts, and all three report through the one
 * resultHolder.record object.
 */
package com.aldaria.etcble.hcb.api;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import app.ble.transfer.hcb.HcbPacketWriter;
import app.ble.transfer.core.holder.CommandHolder;
import com.aldaria.etcble.hcb.constants.BleCommonConstants;
import com.aldaria.etcble.hcb.constants.BleDataConstants;
import com.aldaria.etcble.hcb.util.BleLogger;
import com.aldaria.etcble.hcb.util.ByteUtil;
import com.aldaria.etcble.hcb.util.DeviceMode;
import com.aldaria.etcble.hcb.util.HexUtil;
import com.aldaria.etcble.hcb.interfaces.BleService;
import com.aldaria.etcble.hcb.protocol.ServiceRecord;

/**
 * Each public method blocks its caller in a polling loop until a shared flag set by other code
 * changes or a timeout passes, so calls take up to the relevant timeout to return.
 */
public class EtcBleClient {

    /**
     * Static and created once by the first constructor call; its record is reused as the return
     * value of transCommand, connectDevice and disconnectDevice, so a later call overwrites fields
     * a caller may still be reading.
     */
    public static CommandHolder resultHolder;

    public static EtcBleClient instance;

    /**
     * Only the first non-null context is stored in BleCommonConstants.context; later clients built
     * with another context leave it unchanged.
     */
    public EtcBleClient(Context mContext) {
        //说明当前library版本
        BleLogger.log("示例版本：20211020,V1.2.0");
        if(resultHolder == null){
            resultHolder = CommandHolder.create();
        }
        if(BleCommonConstants.context == null){
            BleCommonConstants.context = mContext;
        }
    }

    /**
     * Returns instance when it is set, otherwise a new client built with the given context.
     */
    public static EtcBleClient getInstance(Context mContext){
        if(instance == null){
            return new EtcBleClient(mContext);
        }
        return instance;
    }

    /**
     * 发送指令给蓝牙进行处理
     * @param channel 指令内容
     * @param sub_channel 指令通道
     * @param transSDH 第二通道字节
     * @return 通信状态
     */
	public ServiceRecord transCommand(String channel, String sub_channel, String transSDH) {

		// Holds the outcome of each step: 0 means continue, negative values mark bad input,
		// rejected sub-channels, empty payload, write failures or parse failures, and each is
		// mapped to a record code further down.
		int ret;

		BleLogger.log("/************************Runing::Do transCommand() begin!*****************************/");

		// Cleared before anything is sent so that a flag left set by an earlier reply cannot end
		// the wait loop below early.
		BleDataConstants.responseReady = false;
		
		// The record is created lazily and then reused; every return path below writes code and
		// info into this same object.
		if(resultHolder.record == null){
			resultHolder.record = new ServiceRecord();
		}

		// When the readiness check fails nothing is sent and the call ends at once with code 9901.
		if(!BleLogger.checkReady()){
            resultHolder.record.code = 9901;
            resultHolder.record.info = "getCheck() fail";
            BleLogger.logError("Error::Do ActionUtil.getCheck() return false!");
            return resultHolder.record;
        }

		// Taken before framing and sending, so responseTimeoutMs counts the time spent writing
		// frames as well as waiting for the reply.
		long mtime = System.currentTimeMillis();

		// Starts as the raw channel string and is replaced only on the two-part path when the
		// device is not in raw mode.
		String hexStringFormat = channel;
		byte[] tempData = null;    //待发送的数据
		// An empty or odd-length hex string such as "ABC" sets -1, skips framing and sending, and
		// ends with code 9902.
		if (channel.equals("") || (channel.length() % 2) != 0) {
			ret = -1;
			BleLogger.logError("ERROR :: parameter is error!");
		} else {
			ret = 0;
			// Three input shapes are handled; an empty sub_channel with a non-empty transSDH
			// matches none of them, so tempData stays null and the empty-payload check below sets
			// -4.
			if (sub_channel.equals("") && transSDH.equals("")) {
				tempData = HexUtil.hexToBytes(channel);
			} else if (!sub_channel.equals("") && transSDH.equals("")) {
				byte[] sub_channelbyte;
				byte[] channelbuf;
				// Only sub-channels 84, A6 and A7 are accepted on this path; any other value sets
				// -2 and nothing is sent.
				if (sub_channel.equals("84") || sub_channel.equals("A6") || sub_channel.equals("A7")) {
                    if (!DeviceMode.usesEncodedFrames()) {
						channelbuf = HcbPacketWriter.encodeFrame(channel);
					} else {
						channelbuf = HexUtil.hexToBytes(channel);
					}

					// Layout is sub-channel byte, payload length little-endian in two bytes, then
					// payload; for example sub-channel A6 with payload 11 AA BB gives A6 03 00 11
					// AA BB.
					int len = channelbuf.length;
					sub_channelbyte = HexUtil.hexToBytes(sub_channel);
					tempData = new byte[len + 3];
					tempData[0] = sub_channelbyte[0];
					tempData[1] = (byte) (len & 0x00FF);
					tempData[2] = (byte) ((len & 0xFF00) >> 8);
					System.arraycopy(channelbuf, 0, tempData, 3, len);
					BleLogger.log("ETC_CMD=" + HexUtil.bytesToHex(tempData));
				} else {
					ret = -2;
					BleLogger.logError("ERROR :: the channel of parameter is undiscovered");
				}
			} else if (!sub_channel.equals("") && !transSDH.equals("")) {
				byte[] sub_channelbyte;
				byte[] channelbuf;
				byte[] sdhbuf;
				// Outside raw mode the channel string is passed through BleLogger.convert first,
				// and the bytes framed below come from that result.
				if (!DeviceMode.isRawMode())
					hexStringFormat = BleLogger.convert(channel);
				// Any sub-channel outside this list sets -3 and nothing is sent.
				if (!sub_channel.equals("82") && !sub_channel.equals("C2") &&
						!sub_channel.equals("A3") && !sub_channel.equals("A0") &&
						!sub_channel.equals("A4") && !sub_channel.equals("A0") &&
						!sub_channel.equals("A7")
				) {
					ret = -3;
					BleLogger.logError("ERROR :: the channel of parameter is undiscovered");
				} else {
					if (DeviceMode.usesEncodedFrames()) {
						//兼容需要编码的情况
						channelbuf = HcbPacketWriter.encodeFrame(hexStringFormat);
					} else {
						channelbuf = HexUtil.hexToBytes(hexStringFormat);
					}
                    // Layout adds the first byte of transSDH after the sub-channel byte; for
                    // example sub-channel 82, transSDH 01 and payload 01 02 give 82 01 02 00 01
                    // 02. Extra bytes in transSDH are ignored.
                    int len = channelbuf.length;
                    sub_channelbyte = HexUtil.hexToBytes(sub_channel);
                    sdhbuf = HexUtil.hexToBytes(transSDH);
                    tempData = new byte[len + 4];
                    tempData[0] = sub_channelbyte[0];
                    tempData[1] = sdhbuf[0];
                    tempData[2] = (byte) (len & 0x00FF);
                    tempData[3] = (byte) ((len & 0xFF00) >> 8);
                    System.arraycopy(channelbuf, 0, tempData, 4, len);
                    BleLogger.log("ETC_CMD=" + HexUtil.bytesToHex(tempData));
				}
			}

			if (ret == 0) {
				// Reached with a null tempData when only transSDH was given, which yields -4 and
				// code 9902.
				if (tempData == null || tempData.length <= 0) {
					ret = -4;
					BleLogger.logError("ERROR :: tempData.length is <= 0");
				} else {
					int i=0,j=0;
					int pos=0;
					int tempLen=0;
					int total = 0;
					int index = 0;
					int crc = 0;
					int tempDataLen = tempData.length;
					// Resets the shared transmit and receive counters so the code filling rxBuffer
					// starts a fresh reply for this command.
					BleDataConstants.txIndex = 0;
					BleDataConstants.txCount = 0;
					BleDataConstants.currentRevLargeIndex = 0;
					BleDataConstants.receivedPackageCount = 0;
					BleDataConstants.isFirstPackage = true;

					// Fills the 20 by 260 frame table with -1; the fixed bounds require txTable to
					// be at least that large in both dimensions.
					for (i = 0; i < 20; i++) {
						for (j = 0; j < 260; j++) {
							BleDataConstants.txTable[i][j] = -1;
						}
					}

					// Clears both buffers to -1 before sending; 1400 is also the length cap used
					// when parsing replies, so both arrays must hold at least 1400 bytes.
					for (i = 0; i < 1400; i++){
						BleDataConstants.rxBuffer[i] = -1;
						BleDataConstants.packet.data[i] = -1;
					}

					byte[] sendbuf;
					// Protocol type 0 sends bare 0x50 frames; every other type sends 0x33 frames
					// wrapped in an outer packet.
					if (DeviceMode.getProtocolType() == 0) {
						int PackSize = DeviceMode.payloadSize();
						int txBufLen = 0;
						// Room for four header bytes, up to payloadSize payload bytes and one
						// checksum byte.
						sendbuf = new byte[PackSize + 5];
						index =1;
						// Frame count is the payload length divided by the frame size, rounded up;
						// for 45 bytes with a size of 20 this gives 3.
						total= tempDataLen / PackSize;
						if(tempDataLen%PackSize!=0){
							total++;
						}
						pos = 0;
						while (true){
							if(total<index){
								break;
							}
							sendbuf[0]= (byte) 0x50;
							// The first frame carries 0x80 and the frame count, and later frames
							// carry their 1-based index in two big-endian bytes, so with 3 frames
							// the headers are 50 80 03, 50 00 02 and 50 00 03. Only the low byte
							// of total is kept.
							if(index==1){
								sendbuf[1]= (byte) 0x80;
								sendbuf[2]= (byte) total;
							}else {
								sendbuf[1]= (byte) (index >> 8);
								sendbuf[2]= (byte) index;
							}
							// The last frame shrinks PackSize to the remaining bytes; with 45
							// bytes and size 20 the third frame carries 5.
							if(tempDataLen<pos+PackSize){
								PackSize=tempDataLen-pos;
								sendbuf[3]= (byte) (PackSize);
							}else {
								sendbuf[3]= (byte) (PackSize);
							}

							System.arraycopy(tempData, pos, sendbuf, 4, PackSize);
							// XOR of the header and payload bytes, indexes 0 through PackSize+3,
							// stored directly after the payload.
							crc = 0;
							for (j = 0; j < PackSize+4; j++) {
								crc = crc ^ sendbuf[j];
							}
							sendbuf[PackSize + 4]= (byte) crc;
							txBufLen = PackSize + 5;
							// A non-zero return stops sending the remaining frames and leads to
							// code 9902.
							ret = HcbPacketWriter.writeChunked(sendbuf,txBufLen);
							index++;
							pos+=PackSize;
							if(0 != ret){
								break;
							}
						}
					} else {
						// Frame count is computed the same way as for protocol type 0, by rounding
						// up.
						int PackSize = DeviceMode.payloadSize();
						int txBufLen;
						sendbuf = new byte[PackSize + 5];
						index = 1;
						total = tempDataLen / PackSize;
						if (tempDataLen % PackSize != 0) {
							total++;
						}
						pos = 0;
						while (true) {
							if (total < index) {
								break;
							}
							// Inner frame is 0x33, an optional 0x01, a counter byte, a length
							// byte, the payload and a checksum; txBufLen tracks the write
							// position.
							sendbuf[0] = (byte) 0x33;
							txBufLen = 1;

							// Protocol type 2 omits the 0x01 byte, so its header is three bytes
							// and one byte of sendbuf stays unused.
							if (DeviceMode.getProtocolType() != 2) {
								sendbuf[1] = (byte) 0x01;
								txBufLen += 1;
							}

							// The first frame's counter is 0x80 plus the number of frames still to
							// come, and later frames hold that remaining count alone; with 3
							// frames the counters are 0x82, 0x01 and 0x00.
							if (index == 1) {
								sendbuf[txBufLen] = (byte) (0x80 + (total - 1));
								txBufLen += 1;
							} else {
								sendbuf[txBufLen] = (byte) (total - 1 - (index - 1));
								txBufLen += 1;
							}
							// The last frame is cut to the remaining bytes, and its length byte
							// records that shorter size.
							if (tempDataLen < pos + PackSize) {
								tempLen = tempDataLen - pos;
								PackSize = tempLen;
								sendbuf[txBufLen] = (byte) (PackSize);
								txBufLen += 1;
							} else {
								sendbuf[txBufLen] = (byte) (PackSize);
								txBufLen += 1;
							}
							System.arraycopy(tempData, pos, sendbuf, txBufLen, PackSize);
							txBufLen += PackSize;

							// XOR 校验，范围从下标1到校验字节之前
							crc = 0;
							for (j = 1; j < txBufLen; j++) {
								crc = crc ^ sendbuf[j];
							}
							sendbuf[txBufLen] = (byte) crc;
							txBufLen += 1;

							// The outer packet adds 14 bytes: a four-byte header with the total
							// length big-endian in bytes 2 and 3, eight more header bytes
							// including the frame index and inner length, the inner frame from
							// index 12, and two trailing bytes. An inner frame of 25 bytes gives a
							// total of 39, written as 00 27.
							byte[] hcb_packet = new byte[txBufLen + 14];
							int data_len = txBufLen + 14;
							hcb_packet[0] = (byte) 0xFE;// kind
							hcb_packet[1] = (byte) 0x01;
							hcb_packet[2] = (byte) ((data_len >> 8) & 0xFF);
							hcb_packet[3] = (byte) (data_len & 0xFF);//length

							hcb_packet[4] = (byte) 'u';
							hcb_packet[5] = (byte) '1';
							hcb_packet[6] = (byte) 0x00;
							hcb_packet[7] = (byte) index;
							hcb_packet[8] = (byte) 0x0A;
							hcb_packet[9] = (byte) 0x00;
							hcb_packet[10] = (byte) 0x12;
							hcb_packet[11] = (byte) txBufLen;
							System.arraycopy(sendbuf, 0, hcb_packet, 12, txBufLen);
							hcb_packet[12 + txBufLen] = (byte) 0x18;
							hcb_packet[13 + txBufLen] = (byte) 0x00;
							// On failure the loop stops before index and pos advance, and ret
							// carries the error to code 9902.
							ret = HcbPacketWriter.writeChunked(hcb_packet,hcb_packet.length);
							if (0 != ret) {
								break;
							}

							index++;
							pos += PackSize;
							BleLogger.log("当前发送第" + (index - 1) + "大包，长度" + PackSize + "...." + ret);
						}
					}
				}
			}
		}

		// Spins without sleeping until other code sets responseReady; if responseTimeoutMs passes
		// first the call returns 9903 and rxBuffer is not read.
		if (ret == 0) {
			do {
				if((System.currentTimeMillis() - mtime) >= BleDataConstants.responseTimeoutMs) {
					resultHolder.record.code = 9903;
					resultHolder.record.info = "response timeout fail!";
					BleLogger.logError("Error::response timeout fail!");
					return resultHolder.record;
				}
			}while(!BleDataConstants.responseReady);

			// Cleared after use so the next call starts waiting from a false flag.
			BleDataConstants.responseReady = false;

			// A reply under 7 bytes is too short to hold any header handled below; it sets -1 and
			// ends with 9904.
			if (BleDataConstants.totalReceivedLen < 7) {
				ret = -1;
				BleLogger.logError("Error :: Do Ble_Service_Rx_resData() WJVariables.RxLen < 7 error");

			} else {

				// Byte 0 selects the reply kind and byte 1 must be 0, otherwise -3 is set and no
				// data is copied.
				BleDataConstants.packet.kind = BleDataConstants.rxBuffer[0];
				BleDataConstants.packet.flags = BleDataConstants.rxBuffer[1];
				if (DeviceMode.getProtocolType() == 0) {
					if (BleDataConstants.rxBuffer[1] != 0) {
						ret = -3;
						BleLogger.logError("CODE " + BleDataConstants.packet.kind + " is error!");
					} else {
						switch (BleDataConstants.packet.kind) {
							case (byte) 0x90:
							case (byte) 0x91:
							case (byte) 0x94:
							{
								// Length is little-endian in bytes 2 and 3 with data from byte 4;
								// for example 90 00 05 00 gives 5 bytes copied from index 4.
								BleDataConstants.packet.length = ((BleDataConstants.rxBuffer[3] & 0xFF) << 8)
										+ (BleDataConstants.rxBuffer[2] & 0xFF);

								if (BleDataConstants.packet.length > 1400 || BleDataConstants.packet.length < 0
										|| !fitsPacket(4, BleDataConstants.packet.length)) {
									ret = -4;
									// This break leaves the switch, so the copy is skipped and -4
									// becomes code 9904.
									break;
								}

								System.arraycopy(BleDataConstants.rxBuffer, 4, BleDataConstants.packet.data, 0, BleDataConstants.packet.length);
							}
							break;

							case (byte) 0x92:
							{
								// Byte 2 is kept as status and bytes 3 and 4 give a little-endian
								// length, which is range-checked before either layout below is
								// used.
								BleDataConstants.packet.status = BleDataConstants.rxBuffer[2];
								BleDataConstants.packet.length = ((BleDataConstants.rxBuffer[4] & 0xFF) << 8)
										+ (BleDataConstants.rxBuffer[3] & 0xFF);

								if (BleDataConstants.packet.length > 1400 || BleDataConstants.packet.length < 0) {
									ret = -4;
									break;
								}

								// When byte 5 is 0x81, byte 6 selects the length form. 0x81 means
								// a one-byte length at 7 with data from 8. 0x82 means a two-byte
								// big-endian length at 7..8 with data from 9. Any other value is
								// itself the length, with data from 7. For example, 81 82 01 2C
								// gives 300 bytes from index 9. This replaces the little-endian
								// header length. If byte 5 is not 0x81, the reply is refused
								// with -4.
								if(DeviceMode.usesEncodedFrames()){
									if ((BleDataConstants.rxBuffer[5]&0xff)==0x81){
										int start;
										if ((BleDataConstants.rxBuffer[6]&0xff)==0x81){
											BleDataConstants.packet.length=(BleDataConstants.rxBuffer[7]&0xff);
											start=8;
										}else if((BleDataConstants.rxBuffer[6]&0xff)==0x82){
											BleDataConstants.packet.length=(BleDataConstants.rxBuffer[7]&0xff)<<8;
											BleDataConstants.packet.length+=(BleDataConstants.rxBuffer[8]&0xff);
											start=9;
										}else{
											BleDataConstants.packet.length = BleDataConstants.rxBuffer[6]&0xff;
											start=7;
										}
										if (!fitsPacket(start, BleDataConstants.packet.length)) {
											ret = -4;
											break;
										}
										System.arraycopy(BleDataConstants.rxBuffer, start, BleDataConstants.packet.data, 0, BleDataConstants.packet.length);
									}else{
										ret = -4;
										break;
									}
								}else{
									// Without encoded frames the header length stands and data is
									// copied from byte 5, after checking it fits both buffers.
									if (!fitsPacket(5, BleDataConstants.packet.length)) {
										ret = -4;
										break;
									}
									System.arraycopy(BleDataConstants.rxBuffer, 5, BleDataConstants.packet.data, 0, BleDataConstants.packet.length);
								}
								BleLogger.log("BuleDoDataConstants.gble_rec_valid_data.Length:" + BleDataConstants.packet.length);

								// Outside raw mode the copied data is replaced by
								// BleLogger.convertBytes output, and packet.length becomes the
								// converted length.
								if (!DeviceMode.isRawMode()) {
									byte[] bytedata = BleLogger.convertBytes(BleDataConstants.packet.data, BleDataConstants.packet.length);
									BleDataConstants.packet.length = bytedata.length;
									System.arraycopy(bytedata, 0, BleDataConstants.packet.data, 0, bytedata.length);
								}

							}
							break;

							// Any other kind byte sets -2, which ends with code 9904.
							default:
								ret = -2;
								BleLogger.logError("未找到 " + BleDataConstants.packet.kind + " 类型");
								break;
						}
					}
				}else if(DeviceMode.getProtocolType() == 1){
					if (BleDataConstants.rxBuffer[1] != 0) {
						ret = -3;
						BleLogger.logError("CODE " + BleDataConstants.packet.kind + " is error!");
					} else {
						switch (BleDataConstants.packet.kind) {
							case (byte) 0xB2:
							case (byte) 0xB5:
							{
								// These kinds use a single length byte at index 2 with data from
								// index 3; for example B2 00 03 copies 3 bytes.
								BleDataConstants.packet.length = BleDataConstants.rxBuffer[2] & 0x00FF;
								System.arraycopy(BleDataConstants.rxBuffer, 3, BleDataConstants.packet.data, 0, BleDataConstants.packet.length);
							}
							break;

							case (byte) 0xB0:
							case (byte) 0xB3:
							case (byte) 0xB4:
							case (byte) 0xB6:
							case (byte) 0xB7:
							{
								// These kinds always use the 0x81 marker layout described for
								// 0x92, whatever usesEncodedFrames returns.
								BleDataConstants.packet.status = BleDataConstants.rxBuffer[2];
								BleDataConstants.packet.length = ((BleDataConstants.rxBuffer[4] & 0xFF) << 8)
										+ (BleDataConstants.rxBuffer[3] & 0xFF);

								if (BleDataConstants.packet.length > 1400 || BleDataConstants.packet.length < 0) {
									ret = -4;
									break;
								}
								if ((BleDataConstants.rxBuffer[5] & 0xFF) == 0x81){
									int start;
									if ((BleDataConstants.rxBuffer[6] & 0xFF) == 0x81) {
										BleDataConstants.packet.length = (BleDataConstants.rxBuffer[7] & 0xFF);
										start = 8;
									} else if ((BleDataConstants.rxBuffer[6] & 0xFF) == 0x82) {
										BleDataConstants.packet.length = (BleDataConstants.rxBuffer[7] & 0xFF)<<8;
										BleDataConstants.packet.length += (BleDataConstants.rxBuffer[8] & 0xFF);
										start = 9;
									} else {
										BleDataConstants.packet.length = BleDataConstants.rxBuffer[6] & 0xFF;
										start = 7;
									}
									if (!fitsPacket(start, BleDataConstants.packet.length)) {
										ret = -4;
										break;
									}
									System.arraycopy(BleDataConstants.rxBuffer, start, BleDataConstants.packet.data, 0, BleDataConstants.packet.length);
								} else {
									ret = -4;
									break;
								}
								BleLogger.log("BuleDoDataConstants.gble_rec_valid_data.Length:" + BleDataConstants.packet.length);

								if (!DeviceMode.isRawMode()) {
									byte[] bytedata = BleLogger.convertBytes(BleDataConstants.packet.data, BleDataConstants.packet.length);
									BleDataConstants.packet.length = bytedata.length;
									System.arraycopy(bytedata, 0, BleDataConstants.packet.data, 0, bytedata.length);
								}
							}
							break;

							default:
								ret = -2;
								BleLogger.logError("未找到 " + BleDataConstants.packet.kind + " 类型");
								break;
						}
					}
				}else if(DeviceMode.getProtocolType() == 2){
					if (BleDataConstants.rxBuffer[1] != 0) {
						ret = -3;
						BleLogger.logError("CODE " + BleDataConstants.packet.kind + " is error!");
					} else {
						switch (BleDataConstants.packet.kind) {
							// Case -78 is kind 0xB2 read as a signed byte, -80 is 0xB0 and -75 is
							// 0xB5.
							case -78:
							{
								BleDataConstants.packet.status = BleDataConstants.rxBuffer[2];
								BleDataConstants.packet.length = ((BleDataConstants.rxBuffer[4] & 0xFF) << 8)
										+ (BleDataConstants.rxBuffer[3] & 0xFF);
								if (BleDataConstants.packet.length > 1400 || BleDataConstants.packet.length < 0) {
									ret = -4;
									break;
								}
								if ((BleDataConstants.rxBuffer[5] & 0xFF) == 0x81){
									int start;
									if ((BleDataConstants.rxBuffer[6] & 0xFF) == 0x81) {
										BleDataConstants.packet.length = (BleDataConstants.rxBuffer[7] & 0xFF);
										start = 8;
									} else if ((BleDataConstants.rxBuffer[6] & 0xFF) == 0x82) {
										BleDataConstants.packet.length = (BleDataConstants.rxBuffer[7] & 0xFF)<<8;
										BleDataConstants.packet.length += (BleDataConstants.rxBuffer[8] & 0xFF);
										start = 9;
									} else {
										BleDataConstants.packet.length = BleDataConstants.rxBuffer[6] ;
										start = 7;
									}
									if (!fitsPacket(start, BleDataConstants.packet.length)) {
										ret = -4;
										break;
									}
									System.arraycopy(BleDataConstants.rxBuffer, start, BleDataConstants.packet.data, 0, BleDataConstants.packet.length);
								} else {
									ret = -4;
									break;
								}
								BleLogger.log("BuleDoDataConstants.gble_rec_valid_data.Length:" + BleDataConstants.packet.length);
								if (!DeviceMode.isRawMode()) {
									byte[] bytedata = BleLogger.convertBytes(BleDataConstants.packet.data, BleDataConstants.packet.length);
									BleDataConstants.packet.length = bytedata.length;
									System.arraycopy(bytedata, 0, BleDataConstants.packet.data, 0, bytedata.length);
								}
							}
							break;
							case -80:
								// Kind 0xB0 has no length field read here; a fixed block starting
								// at byte 2 is copied.
								BleDataConstants.packet.length = 73;
								System.arraycopy(BleDataConstants.rxBuffer, 2, BleDataConstants.packet.data, 0, 72);
								break;
							case -75:
								// Kind 0xB5 has no status byte, so its length sits at bytes 2 and
								// 3, the 0x81 marker at 4 and the length form at 5, each one place
								// earlier than for 0xB2. This kind is not passed through
								// convertBytes.
								BleDataConstants.packet.length = ((BleDataConstants.rxBuffer[3] & 0xFF) << 8)
										+ (BleDataConstants.rxBuffer[2] & 0xFF);

								if (BleDataConstants.packet.length > 1400 || BleDataConstants.packet.length < 0) {
									ret = -4;
									break;
								}
								if ((BleDataConstants.rxBuffer[4] & 0xFF) == 0x81){
									int start;
									if ((BleDataConstants.rxBuffer[5] & 0xFF) == 0x81) {
										BleDataConstants.packet.length = (BleDataConstants.rxBuffer[6] & 0xFF);
										start = 7;
									} else if ((BleDataConstants.rxBuffer[5] & 0xFF) == 0x82) {
										BleDataConstants.packet.length = (BleDataConstants.rxBuffer[6] & 0xFF)<<8;
										BleDataConstants.packet.length += (BleDataConstants.rxBuffer[7] & 0xFF);
										start = 8;
									} else {
										BleDataConstants.packet.length = BleDataConstants.rxBuffer[5] & 0xFF;
										start = 6;
									}
									if (!fitsPacket(start, BleDataConstants.packet.length)) {
										ret = -4;
										break;
									}
									System.arraycopy(BleDataConstants.rxBuffer, start, BleDataConstants.packet.data, 0, BleDataConstants.packet.length);
								} else {
									ret = -4;
								}
								break;
							default:
								ret = -2;
								BleLogger.logError("未找到 " + BleDataConstants.packet.kind + " 类型");
								break;
						}
					}
				}
				if (ret == 0) {
					BleLogger.log("完成当前  " + BleDataConstants.packet.kind + " 通道数据处理,总长：" + BleDataConstants.packet.length);
				}
			}
			// The status-word walk runs only when parsing left ret at 0; a parse failure goes to
			// the 9904 branch.
			if (ret == 0) {
				// The status-word check runs only when both sub_channel and transSDH are
				// non-empty. The data is a run of records, each a channel byte, a length byte and
				// a body ending in 90 00. For example, 01 04 AA BB 90 00 passes. dataLen is read
				// as an unsigned byte, so lengths up to 0xFF are checked. Total data
				// under 4 bytes fails with -3.
				if (!(sub_channel.equals("") || transSDH.equals(""))) {
                    // 逐条检查每段数据末尾的 90 00 状态字
                    int status = 0;
                    byte[] data = BleDataConstants.packet.data;
                    int length = BleDataConstants.packet.length;
                    if (length >= 4) {
						// Worked case: 01 02 90 00 02 03 AA 90 00 has length 9; the first record
						// ends at index 4, the second at index 9, the loop exits and status stays
						// 0.
						for (int i = 0; i < length; ) {
                            // A single byte left after the last record cannot hold a channel and
                            // length pair, so the check fails with -2.
                            if (i + 2 > length) {
                                status = -2;
                                BleLogger.logError("9000校验长度 " + length);
                                break;
                            }
							byte channel2B = data[i++];
                            int dataLen = data[i++] & 0xFF;
                            // A record whose length runs past the end of the data fails with -1
                            // before any byte is read.
                            if (dataLen > length - i) {
                                status = -1;
                                break;
                            }
                            // A record body shorter than 2 bytes cannot end in 90 00 and fails
                            // with -2.
                            if (dataLen >= 2) {
								String p1 = ByteUtil.toHex(data[i + (dataLen - 2)]);
                                String p2 = ByteUtil.toHex(data[i + (dataLen - 1)]);

                                BleLogger.log("9000校验第" + channel2B + " 条 " + p1 + "  " + p2);
                                if ((data[i + (dataLen - 2)] == (byte) 0x90)
                                        && (data[i + (dataLen - 1)] == (byte) 0x00)) {
									i += dataLen;
                                } else {
									status = -1;
                                    break;
								}
							} else {
								status = -2;
                                BleLogger.logError("9000校验第" + channel2B + " 条长度 " + dataLen);
                                break;
							}
						}
					} else {
						status = -3;
                        BleLogger.logError("9000校验长度 " + length);
					}
					// Any non-zero status returns 9905 and the reply data is not placed in info.
					ret = status;
					if (ret != 0) {
						resultHolder.record.code = 9905;
						resultHolder.record.info = "decode_IS9000() fail!";
						BleLogger.logError("Error::decode_IS9000() fail: " + ret);
						return resultHolder.record;
					}
				}
			} else {
				// All parse failures (-1 short reply, -2 unknown kind, -3 non-zero flags byte, -4
				// length or layout rejected) end here as 9904.
				resultHolder.record.code = 9904;
				resultHolder.record.info = "analysis fail!";
				BleLogger.logError("Error::analysis fail: " + ret);
				return resultHolder.record;
			}

			// On success info holds the reply data as hex, limited to packet.length bytes.
			resultHolder.record.info = ByteUtil.toHex(BleDataConstants.packet.data, BleDataConstants.packet.length);
			resultHolder.record.code = 0;
			BleLogger.log("/**********************************Runing::Do transCommand() end!*******************/");
			return resultHolder.record;
		}else{
			// Code 9902 covers both rejected input and a failed frame write, since both leave ret
			// non-zero before the wait.
			resultHolder.record.code = 9902;
			resultHolder.record.info = "send fail";
			BleLogger.logError("Error::Do send data fail: " + ret);
			return resultHolder.record;
		}
	}

    /**
     * Checks that a copy of length bytes from start fits both buffers; for example start 9 and
     * length 300 need 309 bytes of rxBuffer and 300 bytes of packet.data.
     */
    private static boolean fitsPacket(int start, int length) {
        return start >= 0 && length >= 0
                && length <= BleDataConstants.packet.data.length
                && start + length <= BleDataConstants.rxBuffer.length;
    }

    /**
     * 断开设备
     * @return 断开状态
     */
    public ServiceRecord disconnectDevice() {
        // Asks the GATT link to close, then waits up to 2 s for connectState to reach 21 or
        // bluetoothGatt to become null, returning 0 on success or 1301 on timeout.
        BleLogger.log("/***************************Runing::Do disconnectDevice() begin!*******************/");

        if (resultHolder.record == null) {
            resultHolder.record = new ServiceRecord();
        }
        // Created here if missing so the timeout path below has a service to call disconnect on.
        if (BleCommonConstants.bleService == null) {
            BleCommonConstants.bleService = new BleService();
        }
        if (BleCommonConstants.bluetoothAdapter == null) {
            BleCommonConstants.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // Exceptions from the disconnect request are printed and ignored, and the wait below still
        // runs.
        try {
            if (BleCommonConstants.bluetoothAdapter == null || BleCommonConstants.bluetoothGatt == null) {
                BleLogger.log("Runing :: Do disconnect() return");
            } else {
                BleLogger.log("Runing :: Do disconnect()");
                BleCommonConstants.bluetoothGatt.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        long mtime = System.currentTimeMillis();
        // Spins without sleeping; it succeeds at once when bluetoothGatt is null, even if no
        // disconnect request was made.
        while ((System.currentTimeMillis() - mtime) < 2000) {
            if ((BleCommonConstants.connectState != 21) && (BleCommonConstants.bluetoothGatt != null)) {
                continue;
            }
            BleCommonConstants.busy = false;
            BleLogger.logError("Runing::Do disconnectDevice() success!");
            resultHolder.record.setCode(0);
            resultHolder.record.setInfo("disconnect success");
            BleLogger.log("/*****************Runing::Do disconnectDevice()  success**********************/");
            return resultHolder.record;
        }
        // On timeout the record reports 1301 and BleService.disconnect is called as a further
        // step, with its result not checked.
        resultHolder.record.setCode(1301);
        resultHolder.record.setInfo("disconnect timeout");
        BleLogger.logError("Error::Do disconnectDevice() timeout!");
        if(BleCommonConstants.bleService == null){
            BleCommonConstants.bleService = new BleService();
        }
        BleCommonConstants.bleService.disconnect();
        return resultHolder.record;
    }


    /**
     * 连接设备
     * @return 通信状态
     */
    public ServiceRecord connectDevice() {
        // Result codes: 0 for already connected or connected now, 1201 when connect fails from
        // state 20, 1202 on scan timeout, 1203 when connect fails after a scan.
        int ret;
        ServiceRecord rtnValue;

        BleLogger.log("/**********Runing::Do connectDevice() start!**************/");

        if (resultHolder.record == null) {
            resultHolder.record = new ServiceRecord();
        }

        // Returns 0 from the connected flag alone, without touching the adapter or the service.
        if (BleCommonConstants.connected) {
            BleLogger.log("/******************** Runing :: Do Connected**************/");
            resultHolder.record.setCode(0);
            resultHolder.record.setInfo("connected");
            return resultHolder.record;
        }

        // The scan loop below waits for connectState to become 20. In that state, this path skips
        // scanning and calls connect directly.
        if (BleCommonConstants.connectState == 20) {
            // In state 20 the scan is skipped and only enableTXNotification runs; a non-zero
            // result clears connected and returns 1201.
            BleLogger.logError("connected ,don't enable");
            int rst = BleCommonConstants.bleService.enableTXNotification();
            if (rst != 0) {
                BleCommonConstants.connected = false;
                resultHolder.record.code = 1201;
                resultHolder.record.info = "connectDevice fail!";
                rtnValue = resultHolder.record;
                BleLogger.logError("/********************connected ,only enable fail************************/");
            } else {
                try {
                    Thread.sleep(1000);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                BleCommonConstants.connected = true;
                resultHolder.record.code = 0;
                resultHolder.record.info = "connectDevice success!";
                rtnValue = resultHolder.record;
                BleLogger.logError("/********************connected ,only enable success************************/");
            }
            return rtnValue;
        }

        if (BleCommonConstants.bluetoothAdapter == null) {
            BleCommonConstants.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // When the adapter is off it is switched on and the method waits a fixed 3 s without
        // checking that it came up.
        if (!BleCommonConstants.bluetoothAdapter.isEnabled()) {
            BleLogger.logError("isEnabled()  == false");
            BleCommonConstants.bluetoothAdapter.enable();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Resets the flags before scanning so the wait below ends only when connectState is set
        // back to 20 by code outside this method.
        BleCommonConstants.connected = false;
        BleCommonConstants.connectState = 21;

        BleLogger.log("Runing::Do scanBleDevice() start!");
        //Scan
        BleCommonConstants.busy = false;
        if (BleCommonConstants.bleService == null) {
            BleCommonConstants.bleService = new BleService();
        }

        // Starts the scan; the loop after it spins without sleeping until connectState becomes 20.
        BleCommonConstants.bleService.scanBleDevice();
        long mtime = System.currentTimeMillis();
        do {
            // On timeout the scan callback is unregistered, the method pauses 1 s, clears busy and
            // returns 1202.
            if ((System.currentTimeMillis() - mtime) >= BleCommonConstants.scanTimeoutMs) {
                try {
                    BleCommonConstants.bluetoothAdapter.stopLeScan(BleCommonConstants.bleService.scanCallback);
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                BleCommonConstants.busy = false;
                resultHolder.record.setCode(1202);
                resultHolder.record.setInfo("scan timeout");
                BleLogger.logError("Error:: Do scan timeout");
                return resultHolder.record;
            }
        } while (BleCommonConstants.connectState != 20);
        BleLogger.log("connected acme's device");

        if (BleCommonConstants.bleService == null) {
            BleCommonConstants.bleService = new BleService();
        }

        // Called once the scan loop has seen state 20; a non-zero result returns 1203 and leaves
        // connected false.
        ret = BleCommonConstants.bleService.enableTXNotification();

        if (ret != 0) {
            BleCommonConstants.connected = false;
            resultHolder.record.code = 1203;
            resultHolder.record.info = "connectDevice fail!";
            BleLogger.logError("/********************connected , enable fail************************/");
            return resultHolder.record;
        } else {
            // A 1 s pause follows a successful connect before reporting connected.
            try {
                Thread.sleep(1000);
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            BleCommonConstants.connected = true;
            resultHolder.record.code = 0;
            resultHolder.record.info = "connectDevice success!";
            BleLogger.log("/********************connected ,enable success************************/");
            return resultHolder.record;
        }
    }

}
