/*
 * Splits outgoing data into numbered Bluetooth packets, rebuilds incoming packets into one frame,
 * and then parses that frame's header. Each packet is 0x50, then two header bytes, then a payload
 * length byte, the payload, and an XOR check byte over everything before it. On the first packet
 * the two header bytes hold the total packet count with the top bit set; on later packets they
 * hold the packet number. Reassembly keeps its progress in the shared WJVariables fields
 * TempLenData, BleCount, RxCount, RxBuffer and RxLen. sendPreSetNull clears that state after a
 * frame completes and before each send. Ble_Service_Rx_resData parses RxBuffer and RxLen, so it
 * has a whole frame only after DecodeBleData has returned 0.
 */
package aldaria.etc.obu.common;

import android.os.Build;

import aldaria.etc.obu.service.WJVariables;
import aldaria.etc.obu.utility.ActionUtils;
import aldaria.etc.obu.utility.CommonFunct;

/**
 *描述 :车载单元蓝牙解析类
 */
public class WJFunction {

	/**
	  * 描述 :蓝牙数据接收的回调函数	
	  *@param data:蓝牙传过来的数据包
	  *@param len : 数据包的长度
	 */
	public static void Ble_recv(final byte[] data, final int len)
	{
		// DecodeBleData returns 0 only when this packet completed a frame; rejected (-1),
		// duplicate and still-incomplete (1) packets leave gBleRecFlag as it was, and nothing here
		// clears it.
		int ret = DecodeBleData(data,len);
		if(ret ==0)
		{	
			WJVariables.gBleRecFlag = true;
		}
	}
	
	/**
	  * 描述 : 解析从蓝牙传输过来的数据包
	  *@param data: 传过来的蓝牙数据包
	  *@param len : 传过来数据包的总长度
	 */
	public static int DecodeBleData(byte data [] , int len)
	{
		byte[] recv_buf = new byte[512];
		// Rejects null input, packets shorter than four header bytes plus the check byte, a len
		// past the array end, and anything over the 512-byte work buffer, all before copying.
		if (data == null || len < 5 || len > data.length || len > recv_buf.length)
		{
			ActionUtils.showlogW("数据包长度错误");
			return -1;
		}
		System.arraycopy(data,0,recv_buf,0,len);
		byte bcc = 0;
		// XOR of every byte except the last. For example, 0x50 0x80 0x01 0x01 0x0A gives 0xDA, so
		// the one-packet frame 50 80 01 01 0A DA passes.
		for (int index = 0; index <len -1;index++)	// 计算BCC
		{
			bcc = (byte) (bcc ^ recv_buf[index]);
		}
		if (bcc != recv_buf[len - 1]) // 校验和是否正确
		{
			ActionUtils.showlogW("BCC校验错误");
			return -1;
		}
		else
		{
			if (recv_buf[0] != 0x50) // recv_buf[0],用于识别模块ST 是否为:50
			{
				ActionUtils.showlogW("ST校验错误,非50");
				return -1;
			}
		}
		// recv_buf[3] is signed, so a length above 127 reads as negative and is rejected; this
		// keeps the byte loop counters below from wrapping. Bytes between the payload and the
		// check byte are ignored.
		int nPackLen = recv_buf[3];
		if (nPackLen < 0 || nPackLen + 5 > len)	// 当前包长度与数据包长度不符
		{
			ActionUtils.showlogW("包长度错误");
			return -1;
		}
		// A set top bit in byte 1 marks the first packet, which always goes into slot 0 as packet
		// 1. Later packets go into slot number-1: header 0x00 0x02 lands in slot 1, while a
		// first-packet header of 0x80 0x03 announces 3 packets.
		if ((recv_buf[1] & 0x80) == 0x80)	// 是第一包
		{
			int nTotal = ((recv_buf[1] & 0x7f) << 8) + recv_buf[2];
			if (nTotal < 1 || nTotal > WJVariables.TempLenData.length
					|| nPackLen + 2 > WJVariables.TempLenData[0].length)
			{
				ActionUtils.showlogW("总包数或包长度错误");
				return -1;
			}
			WJVariables.BleCount = (recv_buf[1] & 0x7f);
			WJVariables.BleCount = (WJVariables.BleCount << 8);
			WJVariables.BleCount += recv_buf[2];
       		
			WJVariables.TempLenData[0][0] = 0x01;	// 序号
			WJVariables.TempLenData[0][1] = recv_buf[3];	// 存入当前包的长度

			for (byte i = 0; i < recv_buf[3]; i++)	// 复制内容
			{
				WJVariables.TempLenData[0][i + 2] = recv_buf[i + 4];
			}
			WJVariables.RxCount = 1;	// 存入标志
		}
		else
		{
			int nTempCoue = recv_buf[1] & 0x7f;
			nTempCoue = (nTempCoue << 8);
			nTempCoue += recv_buf[2];
       		
			if (nTempCoue < 1 || nTempCoue > WJVariables.TempLenData.length
					|| nPackLen + 2 > WJVariables.TempLenData[nTempCoue - 1].length)
			{
				ActionUtils.showlogW("包号或包长度错误");
				return -1;
			}
			// A slot whose byte 0 is non-zero already holds this packet number. The method returns
			// 1 without counting it again, so resent packets cannot finish a frame early.
			if (WJVariables.TempLenData[nTempCoue - 1][0] == 0) // 没有存入过
			{
				WJVariables.TempLenData[nTempCoue - 1][0] =(byte) nTempCoue;	// 序号
				WJVariables.TempLenData[nTempCoue - 1][1] = recv_buf[3];	// 存入当前包的长度

				for (byte i = 0; i < recv_buf[3]; i++)	// 复制内容
				{
					WJVariables.TempLenData[nTempCoue - 1][i + 2] = recv_buf[i + 4];
				}
			}
			else
			{
				// 表示重复了
				ActionUtils.showlogW("收到重复包，不做处理");
				return 1;
			}
			WJVariables.RxCount++;	//存入标志递增
		}
		// 对比接收到的是否是最后一包。
		if((WJVariables.RxCount == WJVariables.BleCount)&&(WJVariables.BleCount!=0))
		{
			// Completion needs RxCount to equal BleCount, and BleCount is non-zero only after a
			// first packet, so later packets that arrive before it are stored but cannot finish
			// the frame. Slot i is copied to offset BleDataLen*i, which assumes every packet but
			// the last carries exactly BleDataLen bytes, as Ble_Tx_Data sends them; RxLen becomes
			// the sum of all payload lengths.
			WJVariables.RxLen =0;
			for (byte i = 0; i < WJVariables.RxCount; i++)
			{
				if (i >= WJVariables.TempLenData.length
						|| WJVariables.BleDataLen*i + WJVariables.TempLenData[i][1] > WJVariables.RxBuffer.length)
				{
					ActionUtils.showlogW("数据总长度错误");
					WJVariables.RxLen = 0;
					sendPreSetNull();
					return -1;
				}
				WJVariables.RxLen += WJVariables.TempLenData[i][1] ;// 叠加长度
				for (byte j = 0; j < WJVariables.TempLenData[i][1]; j++)
				{
					WJVariables.RxBuffer[WJVariables.BleDataLen*i + j] = WJVariables.TempLenData[i][j+2] ;
				}
			}
			sendPreSetNull();
			return 0;
		}
		return 1;
	}
	
	/**
	  * 描述 :清空缓存  	
	 */
	public static void sendPreSetNull()
	{
	 	// Zeroes both counters and the first 100 slots over BleDataLen+2 bytes each, enough for
	 	// the sequence byte, the length byte and a full payload. A zero byte 0 is what the
	 	// duplicate check treats as an empty slot.
	 	WJVariables.BleCount = 0;
    	WJVariables.RxCount = 0;
    	for ( byte i = 0; i < 100; i++)
		{
    		for ( byte j = 0; j < WJVariables.BleDataLen+2; j++)
    		{
    			WJVariables.TempLenData[i][j] = 0;
    		}
		}
	}
	
	/**
	  * 描述 :判断是否是三星note2  	
	 */
	private static boolean checkIsSamsungNoteII()
	{
	    // Matches the phone model case-insensitively against five listed model strings;
	    // Ble_Tx_Data pauses 500 ms instead of 100 ms before each packet when it matches.
	    String currentDevice = Build.MODEL;
	    ActionUtils.showlogW("当前设备："+ currentDevice);
	    if(        currentDevice.toLowerCase().equalsIgnoreCase("GT-N7100")
		    	|| currentDevice.toLowerCase().equalsIgnoreCase("GT-N7102")
		    	|| currentDevice.toLowerCase().equalsIgnoreCase("GT-N7108")
		    	|| currentDevice.toLowerCase().equalsIgnoreCase("GT-N7105")
		    	|| currentDevice.toLowerCase().equalsIgnoreCase("GT-N719"))
	    {
	    	return true;
	    }
	    
	    return false;
	}
	
	/**
	  * 描述 :发送蓝牙数据的函数 	
	  *@param data:发送的数据包
	  *@param len : 数据包长度
	 */
	public static int Ble_Tx_Data(byte data[], int len)
	{
    	int ret = 0;
        int nTotalPackage;
        int nCurrentPackage;	// 起始包号
        int nCurrentSend;        
        byte[] buffer = new byte[1124];
         nCurrentSend = 0;
        int nSendSize = 0;
        // 先清空缓存数组
        sendPreSetNull();
        // Rounds up. A len of 2*BleDataLen+1 gives 3 packets, the last carrying 1 byte; a len of 0
        // gives 0 packets, so nothing is sent and 0 is returned.
        if ((len % WJVariables.BleDataLen) == 0)	// 如果总长度刚好是分包单位的整数倍的话，
	 	{
        	nTotalPackage = len/WJVariables.BleDataLen;
	 	}
	 	else	// 如果小与分包单位，或者不能整除的多余部分
	 	{
	 		nTotalPackage = len/WJVariables.BleDataLen + 1;
	    }
        
        for (nCurrentPackage = 1; nCurrentPackage <= nTotalPackage; nCurrentPackage++)
       	{
       		buffer[0] = 0x50;
            // nCurrentSend is 0 only on the first pass, so only the first packet carries the count
            // with the top bit set. For 3 packets the headers are 0x80 0x03, then 0x00 0x02 and
            // 0x00 0x03, which is what DecodeBleData expects.
            if (0 == nCurrentSend)  // 第一包带总包数
            {
            	buffer[1] =(byte)((nTotalPackage >> 8) + 0x80); //总包数
            	buffer[2] =(byte)(nTotalPackage & 0x00FF);
            }
            else
            {
            	buffer[1] =(byte) (nCurrentPackage >> 8);	// 当前包号
            	buffer[2] =(byte)( (nCurrentPackage & 0x00FF));
            }
           
            if((nCurrentSend +WJVariables.BleDataLen) > len)	// 如果剩下的包的长度不够分包的单位时，采取实际的长度
            {
            	nSendSize = len - nCurrentSend;
            }
            else
            {
            	nSendSize = WJVariables.BleDataLen;
            }
           
            buffer[3] = (byte)nSendSize;
            System.arraycopy(data,nCurrentSend,buffer,4,nSendSize);

	        nCurrentSend += nSendSize;  // 已经发送过的数据增加
           
	        //NUM +4 为BCC的位置
	        int bcc = 0;
			// XOR over header and payload, stored right after the payload; nSendSize is then
			// increased so the write below sends payload+5 bytes.
			for (int index = 0; index < 4+nSendSize;index++)
			{
				bcc = bcc ^ buffer[index];
			}
			buffer[4 + nSendSize] =(byte) bcc;
			nSendSize++;
		    // The thread sleeps before every packet, the first included, so a 3-packet send blocks
		    // for at least 300 ms, or 1500 ms on the listed models.
		    if(checkIsSamsungNoteII())
			{
            	try 
				{
					Thread.sleep(500);
				} catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
            }
            else
            {
            	try 
            	{
					Thread.sleep(100);
				} catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
            }
			
            // Any failed write returns -1 at once and leaves the remaining packets unsent.
            ret = Ble_Service_Tx_reqData( buffer, nSendSize + 4);
            if (ret != 0 ) 
			{
        	    return -1;
        	}
            
            int nNewSend = len - nCurrentSend;
            if (nNewSend <= 0)
            {           
                return ret;
            }
       	}
        return ret;
	}
	
	/**
	  * 描述 :发送蓝牙数据的实际函数  	
	  *@param req:发送的数据包
	  *@param len :数据包长度
	 */
	private static int Ble_Service_Tx_reqData(byte [] req, int len)
	{
        // Copies only the first len bytes into an array of exactly that size, because
        // writeRXCharacteristic sends value.length bytes and would otherwise send the whole
        // 1124-byte work buffer. Returns -1 when no service object is set.
        byte[] data = new byte[len];
        System.arraycopy(req, 0, data, 0, len);
        if(WJVariables.mService!=null)
        {
			return WJVariables.mService.writeRXCharacteristic(data);
        }
		return -1;
	}
	
	/**
	  * 描述 :解析接收到的数据帧  	
	  @return : 0：代表正常解析成功
	  @return : -1:代表正常解析不成功
	  @return : -2:其他数据解析不到
	 */
	public static int Ble_Service_Rx_resData()
	{
		
		if (WJVariables.RxLen < 1)
		{
			return -1;
		}
		WJVariables.gble_rec_valid_data.FrameType = WJVariables.RxBuffer[0];
		WJVariables.RxLen--;

		switch (WJVariables.gble_rec_valid_data.FrameType)
		{
			/**错误码 + 2字节长度 + 数据*/
			case -112:
			case -111:
			case -109:
			case -108:
			case -106:
			case -97:
			{
				if (WJVariables.RxLen < 3)
				{
					return -1;
				}
						   
				// Layout for these types is: type, error code, a 2-byte length stored low byte
				// first, then data from offset 4. For example, bytes 2-3 of 0x05 0x01 give 0x0105
				// = 261.
				WJVariables.gble_rec_valid_data.ErrorCode = WJVariables.RxBuffer[1];
				WJVariables.gble_rec_valid_data.Length = ((WJVariables.RxBuffer[3] &0xff) << 8) + (WJVariables.RxBuffer[2]&0xff);
				WJVariables.RxLen -= 3;

				if (WJVariables.RxLen  < WJVariables.gble_rec_valid_data.Length )
				{
					return -1;
				}
				if (4 + WJVariables.gble_rec_valid_data.Length > WJVariables.RxBuffer.length
						|| WJVariables.gble_rec_valid_data.Length > WJVariables.gble_rec_valid_data.Content.length)
				{
					return -1;
				}

				System.arraycopy(WJVariables.RxBuffer,4,WJVariables.gble_rec_valid_data.Content,0,WJVariables.gble_rec_valid_data.Length) ;
					
				WJVariables.RxLen -= WJVariables.gble_rec_valid_data.Length;

				break;
				
			}
			/**错误码 + 数据类型 + 2字节长度 + 数据*/
			case -110:
			case -107:
			{
				if (WJVariables.RxLen < 4)
				{
					return -1;
				}

				// The second layout adds a data-type byte, so the low-byte-first length sits at
				// offsets 3-4 and the data starts at offset 5.
				WJVariables.gble_rec_valid_data.ErrorCode = WJVariables.RxBuffer[1];
				WJVariables.gble_rec_valid_data.DataType = WJVariables.RxBuffer[2];
				WJVariables.gble_rec_valid_data.Length = ((WJVariables.RxBuffer[4] &0xff) << 8) + (WJVariables.RxBuffer[3]&0xff);
				WJVariables.RxLen -= 4;
					
				if (WJVariables.RxLen  <  WJVariables.gble_rec_valid_data.Length )
				{
					return -1;
				}
				if (5 + WJVariables.gble_rec_valid_data.Length > WJVariables.RxBuffer.length
						|| 5 + WJVariables.gble_rec_valid_data.Length > WJVariables.gble_rec_valid_data.Content.length)
				{
					return -1;
				}
					
				System.arraycopy(WJVariables.RxBuffer,5, WJVariables.gble_rec_valid_data.Content,0,WJVariables.gble_rec_valid_data.Length) ;
				
				byte[] content = new byte[WJVariables.gble_rec_valid_data.Length];
				System.arraycopy(WJVariables.gble_rec_valid_data.Content,5, content,0,WJVariables.gble_rec_valid_data.Length) ;
				CommonFunct.byte_to_hexstring(content, content.length);
				WJVariables.RxLen -= WJVariables.gble_rec_valid_data.Length;
				break;
			}
			default:
			{
				return -2;
			}	
		}
					
		return 0;
	}


	public static boolean getCheck()
	{
		// True only when conflag, enableServiceflag, the service object, the device and the
		// adapter are all present. bleService sets conflag on successful service discovery and
		// clears both flags on disconnect.
		if(WJVariables.conflag && WJVariables.enableServiceflag && WJVariables.mService!=null
				&& bleCommonVariable.mDevice!=null && bleCommonVariable.mBluetoothAdapter!=null )
		{
			ActionUtils.showlogW("getCheck() = true");
		 	return true;//蓝牙连接成功
		}
		else
		{
			ActionUtils.showlogW("getCheck() = false");
			return false;//android 蓝牙未连接
		}
	}
}
