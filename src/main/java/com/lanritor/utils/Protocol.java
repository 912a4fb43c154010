/*
 * Carries a request and its reply over a framed BLE link. buildBleFrame splits a request into
 * frames of at most 97 payload bytes. Each frame gets a 0x33 header, package serial, sequence
 * byte, length and XOR checksum, and goes to ProtoBufProtocol.buildDataFrame. Reply bytes arrive
 * through ringWrite into a shared static RingBuf, and recvBleFrame reassembles frames from it
 * until sequence 0. The command helpers build a payload, send it and parse the reply. All state is
 * static. buildBleFrame must come before the matching recvFrame, since it empties the ring and
 * advances the serial the reply must echo.
 */
package com.lanritor.utils;

import com.lanritor.bluetooth.manage.BleApi;
import com.lanritor.bluetooth.manage.Utils;
import com.lanritor.interfaces.IPipeline;
import com.lanritor.main.LogUtils;

public class Protocol implements IPipeline {

	/**
	 * Milliseconds a receive waits before giving up; setParameter may change it.
	 */
	private static int mBleRecvTimeout = 5000;
	/**
	 * setParameter keeps it within 30..80, falling back to 30.
	 */
	public static int mBleTimeOut = 30;
	
	/**
	 * Size of the buffer one incoming frame is read into, so an incoming payload can be at most 95
	 * bytes (100 minus header, serial, sequence, length and checksum).
	 */
	private static int maxFrameLen = 100;
	/**
	 * Upper bound on a whole request and on a reassembled reply payload.
	 */
	private static int maxDataLen = 1500;
	/**
	 * Largest payload per outgoing frame; each frame adds 5 bytes for header, serial, sequence,
	 * length and checksum.
	 */
	private static final int maxFrameDataLen = 97;
	
	/**
	 * Shared receive buffer: ringWrite fills it, recvBleFrame drains it, and buildBleFrame empties
	 * it before each send.
	 */
	private static RingBuf ring = new RingBuf();
	
	/**
	 * Package serial placed in byte 1 of every frame of a request; it cycles 1..15 then 0, and the
	 * reply must carry the same value.
	 */
	private static int mPackageSn = 0;
	
	/**
	 * Byte 1 of the last reassembled reply payload, or 0xff while a receive runs or after it
	 * fails.
	 */
	public static byte mAckStatus = (byte) 0;

	/**
	 * mPara[0] is the receive timeout in ms, accepted in 1000..10000; out-of-range values fall
	 * back to 2000, not the initial 5000. The array needs at least two elements.
	 */
	public static void setParameter(int[] mPara) {
		if (mPara[0] >= 1000 && mPara[0] <= 10000) {
			mBleRecvTimeout = mPara[0];
		} else {
			mBleRecvTimeout = 2000;
		}

		if (mPara[1] >= 30 && mPara[1] <= 80) {
			mBleTimeOut = mPara[1];
		} else {
			mBleTimeOut = 30;
		}
	}
	
	/**
	 * 设置默认数据
	 */
	public static void initRing() {
		// Discards unread bytes by zeroing size and both pointers; the array contents stay as they
		// are.
		ring.size = 0;
		ring.writePointer = 0;
		ring.readPointer = 0;
	}

	/**
	 * 向缓存中写入数据
	 */
	public static void ringWrite(byte[] data, int dataPtr, int len) {
		// A null array or zero length is ignored. A write that reaches the array end is split in
		// two copies: with max 1024, writePointer 1000 and len 50, 24 bytes go to 1000..1023 and
		// 26 to 0..25, leaving writePointer at 26; an exact fit wraps the pointer to 0.
		if(data == null || len == 0) {
			return;
		}
		if (ring.writePointer + len >= ring.max) {
			int frontLen = ring.max - ring.writePointer;
			System.arraycopy(data, dataPtr, ring.data, ring.writePointer, frontLen);
			System.arraycopy(data, dataPtr + frontLen, ring.data, 0, len - frontLen);
			ring.writePointer = len - frontLen;
		} else {
			System.arraycopy(data, dataPtr, ring.data, ring.writePointer, len);
			ring.writePointer += len;
		}

		// The count is capped at max, so size never exceeds the array length.
		ring.size += len;
		if (ring.size > ring.max) {
			ring.size = ring.max;
		}
	}

	/**
	 * 返回缓存中的数据长度
	 */
	private static int ringSize() {
		return ring.size;
	}

	/**
	 * 从缓存中读取数据
	 */
	private static int ringRead(byte[] dest, int destPtr, int count) {
		// Returns how many bytes were copied: a null destination or zero count gives 0, and a
		// count above size is cut to size. Reads wrap the same way as ringWrite.
		if(dest == null || count == 0) {
			return 0;
		}
		if (count > ring.size) {
			count = ring.size;
		}
		if (ring.readPointer + count >= ring.max) {
			int frontLen = ring.max - ring.readPointer;
			System.arraycopy(ring.data, ring.readPointer, dest, destPtr, frontLen);
			System.arraycopy(ring.data, 0, dest, destPtr + frontLen, count - frontLen);
			ring.readPointer = count - frontLen;
		} else {
			System.arraycopy(ring.data, ring.readPointer, dest, destPtr, count);
			ring.readPointer += count;
		}

		// Bytes read leave the count, so each buffered byte is returned once.
		ring.size -= count;
		return count;
	}
	
	/**
	 * XORs bytes 1 through len-1, skipping the 0x33 header at index 0; for payload length n, len
	 * is 4+n, so serial, sequence, length and payload are covered and the checksum at 4+n is not.
	 */
	private static byte GetBcc(byte [] ptrData, int len)
	{
	    int i = 0;
	    byte bcc_value = 0;
	    for (i=1;i<len;i++)
	    {
	        bcc_value ^= ptrData[i];
	    }

	    return bcc_value;
	}
	
	/**
	 * 接收数据接口
	 */
	public static int recvFrame(byte [] recvBuf)
	{
	    // Calls recvBleFrame repeatedly: a positive length or a -2 timeout is returned at once,
	    // while -3 failures are retried until mBleRecvTimeout ms have passed, after which -2 is
	    // returned.
	    int ret = 0;
	    int timeOut = mBleRecvTimeout;
	    // Read after buildBleFrame has advanced mPackageSn, so it matches the request just sent.
	    byte sn = (byte) mPackageSn;

	    long serverTime = System.currentTimeMillis(); 

	    do
	    {
	        ret = recvBleFrame(sn, recvBuf);
	        if(ret > 0) {//成功
	            return ret;
	        } else if(ret == -2){//接收超时
	            return ret;
	        } 
	    }while((System.currentTimeMillis() - serverTime) <= timeOut);//判断是否超时
	    return -2;//超时
	}
	
	/**
	 * Returns the total payload length once the frame with sequence 0 arrives. It returns -2 when
	 * the current timeout passes, or -3 on a bad length, overflow, lost frame, missing first frame
	 * or serial mismatch. A checksum mismatch is only logged.
	 */
	public static int recvBleFrame(byte sn, byte [] data)
	{
		byte [] ptrRecvData = new byte [maxFrameLen];
	
		int timeOut = mBleRecvTimeout;
		int len = 0;
		int lenReq = 4;
		int offSet = 0;
		int seq = 0;
		int seqOld = 0;
		int seqErr = 0;
		int first = 0;
		
		long serverTime = System.currentTimeMillis(); 
		// Set first so a failed receive leaves no earlier status behind.
		mAckStatus = (byte) 0xff;
		nextFrame:
		while(true)
		{
			// Bytes other than 0x33 are dropped one at a time until a header appears; an empty
			// ring waits 30 ms before the timeout check.
			if (ringRead(ptrRecvData,0, 1) > 0) 
			{
				if(ptrRecvData[0] == 0x33)
				{
					// Waits in 15 ms steps for four bytes: serial, sequence, length and the first
					// payload byte. The rest is read at 5, so the payload sits at 4..3+len and the
					// checksum at 4+len.
					do
					{
						Tools.delayms(15);
						if ((System.currentTimeMillis() - serverTime) > timeOut) {
							return -2;//超时了
						}
					} while (ringSize() < lenReq);
					if (ringRead(ptrRecvData,1, lenReq ) != lenReq) {
						return -3;//接收失败
					}
					len = ptrRecvData[3] & 0xFF;
					// With a 100-byte frame buffer, a length byte above 95 is refused.
					if (5 + len > ptrRecvData.length) {
						LogUtils.i("receive frame length err:" + len);
						return -3;//接收失败
					}
					do
					{
						if (ringSize() >= len) {
							if (ringRead(ptrRecvData, 5, len) != len) {
								return -3;//接收失败
							}

							LogUtils.i("recv frame:"+ Tools.binToHex(ptrRecvData, 0, 4 + len));
							byte bcc = GetBcc(ptrRecvData, 4 + len);
							if (ptrRecvData[4 + len] != bcc) 
							{
								LogUtils.i("receive checksum err:(" + bcc + "," + ptrRecvData[(4 + len)] + ")");
							}

							//多帧数据接收
							seq = ptrRecvData[2] & 0x7F;
							// Bit 7 marks the first frame of a reply; the low seven bits count
							// down to 0 on the last one, e.g. three frames carry 0x82, 0x01, 0x00.
							if ((ptrRecvData[2] & 0x80) == 0x80) 
							{
								seqOld = (ptrRecvData[2] & 0x7F);
								seqErr = 0;
								offSet = 0;
								first = 1;
							} else {
								// After the first frame, a number one below the previous is
								// accepted, a repeat (seqErr 1) is neither copied nor rejected,
								// and any other value counts as a lost frame.
								if (seqOld != 0) 
								{
									if (seqOld == seq) 
									{
										seqErr = 1;
									} else if (seqOld == (seq + 1)) {
										seqErr = 0;
									}else {
										seqErr = 2;
									}
								}
								seqOld = seq;
							}

							if (seqErr == 0) 
							{
								// Stops if the assembled payload would pass 1500 bytes or the
								// caller's array.
								if ((offSet + len) > maxDataLen || (offSet + len) > data.length) {
									return -3;//receive overflow
								} else {
									System.arraycopy(ptrRecvData, 4, data, offSet, len);
									offSet = (offSet + len);
								}
							} else if (seqErr == 2) {
								LogUtils.i("lost packet!");
								return -3;//数据包发生丢失
							}

							// Each accepted frame restarts the clock with a shorter 1000 ms limit
							// for the next.
							timeOut = 1000;
							serverTime = System.currentTimeMillis();
							
							// Sequence 0 ends the reply, valid only if a first frame was seen and
							// the serial matches; a single-frame reply carries 0x80, meeting both.
							if (seq == 0) 
							{
								if (first == 0) {
									return -3;//接收失败
								}
								if (sn != ptrRecvData[1]) {
									LogUtils.i("receive Package SN err");
									return -3;//receive Package SN err
								}
								mAckStatus = data[1];
								LogUtils.i("recv data:"+ Tools.binToHex(data, 0, offSet));
								LogUtils.i("recvBleFrame: len = "+offSet);
								return offSet;
							}
							
							continue nextFrame;	// 继续读数据
						} 
						Tools.delayms(15);
					} while ((System.currentTimeMillis() - serverTime) <= timeOut);
					return -2;//超时了
				}
			} else {
				Tools.delayms(30);
			}
			
			
			if ((System.currentTimeMillis() - serverTime) > timeOut) {
				return -2;//超时了
			} 
		}
	}
	
	/**
	 * 创建指令数据并下发
	 */
	private static boolean buildBleFrame(byte[] buff, int len)
	{
	    int j = 1;
	    int frameLen = 0;
	    int frameCnt = 0, frameSn = 0;
	    
	    int dataPtr = 0;
	    
	    // Emptying the ring first keeps bytes left from an earlier exchange from being taken as
	    // this reply.
	    initRing();

	    // Empty or over-1500-byte requests are refused before mPackageSn advances or anything is
	    // sent.
	    if (len == 0 || len > maxDataLen) {
	        return false;
	    }
	    
	    // Rounds up: 200 bytes gives 2 with remainder 6, so 3 frames of 97, 97 and 6 bytes.
	    frameCnt = len / maxFrameDataLen;
	    if ((len % maxFrameDataLen) != 0) {
	        frameCnt++;
	    }
		mPackageSn++;
	    if (mPackageSn>15) {
	    	mPackageSn = 0;
	    }
	    frameSn = mPackageSn;

	    do
	    {    
	        if(len > maxFrameDataLen) {
	            frameLen = maxFrameDataLen;
	        }else {
	            frameLen = len;
	        }

	        byte [] pData = new byte [frameLen + 5];
	        
	        pData[0] = 0x33 ;
	        pData[1] = (byte) frameSn;
	        // Byte 2 is the number of frames still to follow, with bit 7 set on the first; only
	        // seven bits are kept.
	        if(j == 1) {
	            //最大编号0x7F
	            pData[2] = (byte) ((frameCnt - j) & 0X7F | 0X80) ;
	        }else {
	            //最大编号0x7F
	            pData[2] = (byte) ((frameCnt - j) & 0X7F ) ;
	        }
	        pData[3] = (byte) (frameLen & 0xff) ;
	        System.arraycopy(buff, dataPtr, pData, 4, frameLen);
	        dataPtr += frameLen ;
	        len -= frameLen ;

	        pData[4 + frameLen] = GetBcc(pData, 4 + frameLen);//计算校验码
	        
	        LogUtils.i("send frame:"+ Tools.binToHex(pData, 0, pData.length));

	        // Frames go out back to back; no reply is awaited between them.
	        ProtoBufProtocol.buildDataFrame(pData);

	        j++;
	    }while (len > 0);
	    
	    return true;
	}
	
	public static int doCommand(byte[] wData, int wlen, byte[] ret)
	{
		// Returns -1 when wlen exceeds the array, is 1500 or more, or framing fails. Otherwise it
		// returns recvFrame's negative code, -1 if ret is too small, or the reply length copied
		// into ret.
		if (wData.length < wlen) {
			return -1;
		}
		if (wlen >= maxDataLen) {
			return -1;
		}
		if (!buildBleFrame(wData, wlen)) {
			return -1;
		}
		byte[] response = new byte[maxDataLen];
		int len = recvFrame(response);
		LogUtils.i("doCommand result " + len);
		LogUtils.i("doCommand data:" + Utils.bytesToHexString(response));
		if (len <= 0) {
			return len;
		}
		if (ret.length < len) {
			return -1;
		}
		System.arraycopy(response, 0, ret, 0, len);
		return len;
	}

	public static String doIccCommand(byte[] data) {

		// Payload is 0xA3, 0x00, data's length as two little-endian bytes, then the data; 300
		// bytes gives 0x2C, 0x01. Only a -2 timeout triggers the second and last try.
		byte[] tbuf = new byte[maxDataLen];
		int length = 0;

		for (int nn = 0; nn < 2; nn++) 
		{
			// recvFrame writes the reply into tbuf, so the request is rebuilt on each attempt.
			tbuf[0] = (byte) 0xA3;
			tbuf[1] = 0x00;
			tbuf[2] = (byte) (data.length & 0xFF);
			tbuf[3] = (byte) ((data.length >> 8) & 0xFF);
			System.arraycopy(data, 0, tbuf, 4, data.length);
			if (!buildBleFrame(tbuf, 4 + data.length)) {
				return null;
			}

			length = Protocol.recvFrame(tbuf);
			if (length != -2) {
				break;
			}
			LogUtils.i("Protocol.class 重发数据!");
		}
		if (length == -2) {
			// After two timeouts, status 65538 is recorded on BleApi.gRetStatus.
			BleApi.gRetStatus.setStatus(65538);
		}
		LogUtils.e("doIccCommand len :" + length);
		LogUtils.e("doIccCommand data :" + Utils.bytesToHexString(tbuf));
		if (length <= 0) {
			return null;
		}
		LogUtils.e("doIccCommand data_len :" + tbuf[0]);
		// A valid reply starts 0xB3; bytes 3 and 4 give a little-endian length, and that many
		// bytes from offset 5 come back as hex, with null for zero.
		if (tbuf[0] != (byte) 0xB3) {
			return null;
		}
		// E.g. 0x10 then 0x01 gives 0x0110 = 272.
		length = (int) (tbuf[3] & 0xFF) | (int) (tbuf[4] << 8 & 0xFF00);
		LogUtils.e("doIccCommand data_len :" + length);
		if (length == 0) {
			return null;
		}
		return Tools.binToHex(tbuf, 5, length);
	}

	public static String doFileCommand(byte[] data) 
	{
		// Same exchange as doIccCommand, but the payload is 0xA8, 0x00, 0xA3 and the data with no
		// length field, and the reply must start 0xB8.
		byte[] tbuf = new byte[maxDataLen];
		int length = 0;

		for (int nn = 0; nn < 2; nn++) {
			tbuf[0] = (byte) 0xA8;
			tbuf[1] = 0x00;
			tbuf[2] = (byte) 0xA3;
			System.arraycopy(data, 0, tbuf, 3, data.length);
			if (!buildBleFrame(tbuf, 3 + data.length)) {
				return null;
			}

			length = Protocol.recvFrame(tbuf);
			if (length != -2) {
				break;
			}
			LogUtils.i("Protocol.class 重发数据!");
		}
		if (length == -2) {
			BleApi.gRetStatus.setStatus(65538);
		}

		LogUtils.e("doIccCommand len :" + length);
		LogUtils.e("doIccCommand data :" + Utils.bytesToHexString(tbuf));
		if (length <= 0) {
			return null;
		}
		LogUtils.e("doIccCommand data_len :" + tbuf[0]);
		if (tbuf[0] != (byte) 0xB8) {
			return null;
		}
		length = (int) (tbuf[3] & 0xFF) | (int) (tbuf[4] << 8 & 0xFF00);
		LogUtils.e("doIccCommand data_len :" + length);
		if (length == 0) {
			return null;
		}

		// Byte 3 is then a record count, each record a length byte plus that many bytes. For count
		// 2 with lengths 3 and 1, datalen becomes 4 then 6, and 7 bytes from offset 3 are
		// returned.
		length = tbuf[3] & 0xFF;
		int datalen = 0;
		for (int i = 0; i < length; i++) {
			datalen = datalen + (tbuf[4 + datalen] & 0xFF) + 1;
		}
		String result = Tools.binToHex(tbuf, 3, (datalen + 1));
		LogUtils.e("data_len:" + (datalen + 1));
		LogUtils.e("response:" + result);
		return result;
	}
	
	public static byte[] doManuCommand(byte [] data)
	{
	    // data[0] must hold the number of bytes after it; the payload is 0xA5 plus data[0]+1
	    // bytes, so 01 C0 becomes A5 01 C0.
	    byte [] ptrCmd = new byte [maxDataLen];

	    ptrCmd[0] = (byte) 0xA5;
	    int len = (data[0] & 0xFF) + 1;
	    System.arraycopy(data, 0, ptrCmd, 1, len);

	    if(!buildBleFrame(ptrCmd, len + 1)) {
	        return null;
	    }

	    // The reply overwrites ptrCmd. Byte 1 must be 0, and the whole 1500-byte buffer is
	    // returned; callers check the command code echoed at 3 and read values from 4.
	    len = recvFrame(ptrCmd);
	    if(len <= 0){
	            return null;
	    }

	    LogUtils.e("doManuCommand:"+Utils.bytesToHexString(ptrCmd));
	    if(ptrCmd[1] != 0) {
	            return null;
	    }
	    return ptrCmd;
	}

	private static boolean doUpdate(int len, byte[] wBuf) {
		// Payload is 0xAF, a two-byte little-endian length and len bytes of wBuf, retried once on
		// timeout; true only for a reply starting 0xB8 with byte 1 equal to 0.
		byte[] tbuf = new byte[maxDataLen];
		int length = 0;

		for (int nn = 0; nn < 2; nn++) {
			tbuf[0] = (byte) 0xAF;
			tbuf[1] = (byte) (len & 0xFF);
			tbuf[2] = (byte) ((len >> 8) & 0xFF);
			System.arraycopy(wBuf, 0, tbuf, 3, len);
			if (!buildBleFrame(tbuf, 3 + len)) {
				return false;
			}

			length = Protocol.recvFrame(tbuf);
			if (length != -2) {
				break;
			}
			LogUtils.i("");
		}
		if (length <= 0) {
			return false;
		}
		if (tbuf[0] != (byte) 0xB8) {
			return false;
		}
		if (tbuf[1] != 0) {
			return false;
		}
		return true;
	}
	
	public static boolean writeDeviceId(String deviceId) 
	{
        if(!DataUtils.isDeviceSn(deviceId)) {
            return false;
        }

        // 0x11 = 17 counts the 0xC8 code plus 16 id bytes; ids that don't convert to exactly 16
        // bytes are refused.
        byte [] wBuf = new byte [18];
        wBuf[0] = 0x11;
        wBuf[1] = (byte) 0xC8;
        byte [] data = Tools.stringToByte(deviceId);
        if(data.length != 16) {
            return false;
        }
        System.arraycopy(data, 0, wBuf, 2, 16);

        return doManuCommand(wBuf) != null;
    }
	
	public static String readDeviceId() {
        byte[] wBuf = new byte[2];
        wBuf[0] = 0x01;
        wBuf[1] = (byte) 0xC0;
        byte[] retData = doManuCommand(wBuf);
        LogUtils.e("readDeviceId"+Utils.bytesToHexString(retData));
        if (retData == null) {
            return null;
        }
        // Byte 3 must echo 0xC0; byte 2, read signed, gives how many bytes from offset 4 form the
        // id text.
        if(retData[3] != (byte)0xC0) {
            return null;
        }
        int len = retData[2] ;
        LogUtils.i("len:"+len);
        return Tools.byteToString(retData, 4, len);
    }
	
	public static String readMac() {
        byte[] wBuf = new byte[2];
        wBuf[0] = 0x01;
        wBuf[1] = (byte) 0xC6;
        byte[] retData = doManuCommand(wBuf);
        if (retData == null) {
            return null;
        }
        if(retData[3] != (byte)0xC6) {
            return null;
        }
        // Six bytes from offset 4 become hex text split into six colon-separated pairs.
        int len = 6;
        String data = Tools.binToHex(retData, 4, len);
        String mac = data.substring(0, 2)+":"+data.substring(2,4)+":"+data.substring(4,6)+":"+data.substring(6, 8)+":"+data.substring(8,10)+":"+data.substring(10);
        return mac;
    }
	
	public static boolean writeMac(byte[] dataByte) {
        byte[] wBuf = new byte[8];
        // 0x07 counts the 0xC7 code plus the six bytes taken from dataByte.
        wBuf[0] = 0x07;
        wBuf[1]=(byte) 0xC7;
        System.arraycopy(dataByte, 0, wBuf, 2, 6);
        return doManuCommand(wBuf) != null;
    }
	
	public static String readVerId() 
	{
        byte[] wBuf = new byte[2];
        wBuf[0] = 0x01;
        wBuf[1] = (byte) 0xC1;
        byte[] retData = doManuCommand(wBuf);
        if (retData == null) {
            return null;
        }
        if(retData[3] != (byte)0XC1) {
            return null;
        }
        // Two bytes from offset 4 are returned as hex.
        int len = 2;
        return Tools.binToHex(retData, 4, len);
    }
	
	public static String readVersion() {
        byte[] wBuf = new byte[2];
        wBuf[0] = 0x01;
        wBuf[1] = (byte) 0xCC;
        byte[] retData = doManuCommand(wBuf);
        if (retData == null) {
            return null;
        }
        if(retData[3] != (byte)0xCC) {
            return null;
        }
        // A fixed 100 bytes from offset 4 are converted, whatever the reply carried.
        int len =  100;
        return Tools.byteToString(retData, 4, len);
    }
	
	public static byte getElectricity() {
        byte[] wBuf = new byte[2];
        wBuf[0] = 0x01;
        wBuf[1] = (byte) 0xC2;
        byte[] retData = doManuCommand(wBuf);
        // A failed exchange or wrong echo yields 0, the same as a zero reading.
        if (retData == null) {
            return 0;
        }
        if(retData[3] != (byte)0xC2) {
            return 0;
        }
        return retData[4];
    }
	
	public static boolean clearCounter() {
        byte[] wBuf = new byte[0];
        return doManuCommand(wBuf) != null;
    }
	
	public static boolean readerPowerOff() {
        byte[] wBuf = new byte[maxDataLen];
        // Framed directly rather than through doManuCommand, so any positive-length reply counts
        // as success with no status check.
        wBuf[0] = (byte) 0xAE;
        wBuf[1] = 0x01;
        wBuf[2] = (byte) 0xCB;
        if (!buildBleFrame(wBuf, 3)) {
            return false;
        }
        return recvFrame(wBuf) > 0;
    }
	
	public static boolean powerOff() {
        byte[] wBuf = new byte[maxDataLen];
        wBuf[0] = (byte) 0xA5;
        wBuf[1] = 0x01;
        wBuf[2] = (byte) 0xC3;
        // The flag is set before sending 0xA5 0x01 0xC3; any positive-length reply counts as
        // success.
        ProtoBufProtocol.mDisConnNotResend = true;
        if (!buildBleFrame(wBuf, 3)) {
            return false;
        }
        return recvFrame(wBuf) > 0;
    }
}
