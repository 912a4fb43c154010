/*
 * Static facade over the card-reader protocol: passes the GATT handle and received bytes down to
 * ProtoBufProtocol, and sends hex-text card commands through Protocol. Each command goes through
 * cosCommand, which picks the doIccCommand or doFileCommand path by type byte. Gd_proCommand then
 * uses isResp to check that the reply's last two bytes are 0x9000, and returns null otherwise. The
 * higher methods chain such commands, most starting with a directory select and some with a PIN
 * check, and stop at the first null reply. All state is static: mSWStatus and gRetStatus are
 * shared by every caller.
 */
package com.lanritor.bluetooth.manage;

import android.bluetooth.BluetoothGatt;
import android.text.TextUtils;

import com.lannovio.android_gvbledevicesdk.manage.bean.CardConsumeRecord;
import com.lannovio.android_gvbledevicesdk.manage.bean.CardOwner;
import com.lanritor.bean.CardTransactionRecord;
import com.lanritor.bean.ReturnStatus;
import com.lanritor.main.LogUtils;
import com.lanritor.utils.ProtoBufProtocol;
import com.lanritor.utils.Protocol;
import com.lanritor.utils.Tools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class BleApi {
	
	/**
	 * Holds the last status word parsed by isResp, or the value a public command method set at its
	 * start (1, or -1 in ReadCpuCard). Many methods return it when a command fails.
	 */
	private static int mSWStatus;
	
	/**
	 * isResp records each parsed status word here under the fixed code 0x00010009.
	 */
	public static ReturnStatus gRetStatus = new ReturnStatus();
	
	public static void setHandle(BluetoothGatt bGatt) {
		ProtoBufProtocol.setHandle(bGatt);
	}
	
	public static void ringWrite(byte[] value) {
		ProtoBufProtocol.recvProtoProcess(value);
	}
	
	public static void SendDataSuccess() {
		ProtoBufProtocol.SendDataSuccess();
	}
	
	public static byte getAckStatus() {
		return Protocol.mAckStatus;
	}
	
	//断开连接
	public static boolean disconnect() {
		return Protocol.powerOff();
	}
	
	public static boolean readerPowerOff() {
		return Protocol.readerPowerOff();
	}
	
	//返回状态信息
	public static int getSwStatus() {
		return mSWStatus;
	}
	
	/**
     * 读取版本号
     * @return 版本号
     */
    public static String readVerId() {
    	return Protocol.readVerId();
    }
    
    /**
	 * 器件版本信息读取
	 * @return
	 */
	public static String readVersion() {
		return Protocol.readVersion();
	}
	
	/**
	 * 读取电量
	 * @return
	 */
	public static byte getElectricity() {
		return Protocol.getElectricity();
	}
	
	/**
    *读取器件ID
    * @return
    */
   public static String readSn() {
   	return Protocol.readDeviceId();
   }
   
   /**
    * 写SN号
    * @param sn
    * @return
    */
    public static boolean writeSn(String sn) {
    	return Protocol.writeDeviceId(sn);
    }
    
    public static void setParameter(int[] parameters) {
    	Protocol.setParameter(parameters);
    }
    
    /**
	 * 判断用户请求是否有响应数据
	 * @param timeout  需要检查的响应条数
	 * @param ResponseBuffer  响应数据,格式为data+sw1+sw2
	 * @return  0x9000时为成功, 否则均为失败
	 */
	public static int isResp(int timeout, String[] ResponseBuffer) {
		// Checks up to timeout reply entries in order and returns at the first null, short or
		// non-0x9000 one. A null or short entry returns 1 without touching gRetStatus.
		mSWStatus = 1;
		int len = 0;
		byte[] temp = null;
		
		for (int i = 0; i < timeout; i++) {
			mSWStatus = 1;
			if (ResponseBuffer[i] == null) {
				return mSWStatus;
			}
			
			len = ResponseBuffer[i].length();
			if (len < 4) {
				return mSWStatus;
			}
			//返回值为：data+sw1+sw2
			temp = Tools.hexToBin(ResponseBuffer[i].substring(len - 4, len));
			
			// The last four hex digits are the two status bytes: a reply ending in "9000" gives
			// temp {0x90, 0x00} and mSWStatus 0x9000. The masks stop the high byte from
			// sign-extending.
			mSWStatus = ((temp[0] << 8) & 0xff00) | (temp[1] & 0xff);
			gRetStatus.setStatus(0x00010009, (mSWStatus & 0xffff));
			if (mSWStatus != 0x9000) {
				return mSWStatus;
			}
		}
		// Reaches here with 0x9000 only when all timeout entries passed; with timeout 0 the loop
		// never runs and 1 is returned.
		return mSWStatus;
	}
	
	public static int cosCommand(boolean mtds, int size_pTxdPara, String[] pTxdPara){
		return cosCommand(mtds, size_pTxdPara, pTxdPara, 0xa3);
	}
	public static int cosCommand(boolean mtds, int size_pTxdPara, String[] pTxdPara, int cmdType) {
		String mcu_resp_data = null;
		
		byte[] tempBuffer = Utils.hexStr2ByteArray(pTxdPara[0]);
		
		// Any type other than 0xa3 or 0xa8 leaves the reply null, so the call returns -2.
		if (cmdType == 0xa3) {
			mcu_resp_data = Protocol.doIccCommand(tempBuffer);
		} else if (cmdType == 0xa8) {
			mcu_resp_data = Protocol.doFileCommand(tempBuffer);
		}
		
		LogUtils.i("cosCommand response data:" + mcu_resp_data);
		if (null == mcu_resp_data) {
			return -2;
		}
		
		LogUtils.e("response data:" + mcu_resp_data);
		// Only slot 0 was sent. On success every slot up to size_pTxdPara is cleared and slot 0
		// holds the raw reply, so callers read the result from the array they passed in.
		for (int i = 0; i < size_pTxdPara; i++){
			pTxdPara[i] = null;
		}
		pTxdPara[0] = mcu_resp_data;
		return 0;
	}
	
	public static int proCommand(int size_pTxdPara, String[] pTxdPara) {
		return cosCommand(false, size_pTxdPara, pTxdPara);
	}
	
	public static int samCommand(int size_pTxdPara, String[] pTxdPara) {
		return cosCommand(true, size_pTxdPara, pTxdPara);
	}

	/**
	 * Returns the reply text only if it arrived and ends in 0x9000, otherwise null. After a status
	 * failure mSWStatus holds the bad status word; after a transport failure it is left unchanged.
	 */
	public static String Gd_proCommand(int cmdType, String intput) {
		String[] lpTxdPara = new String[1];
		int retval;
		lpTxdPara[0] = intput;
		retval = cosCommand(false, 1, lpTxdPara, cmdType);
		if (retval != 0) {
			return null;
		}
		if (cmdType == 0xa8) {
			processOldCard6A83(lpTxdPara);
		}
		retval = isResp(1, lpTxdPara);
		if (retval != 0x9000) {
			return null;
		}
		return lpTxdPara[0];
	}
	
	/**
	 * Drops a trailing 026A83 entry from an 0xa8 reply by treating the first byte as an entry
	 * count, decrementing it and cutting the last six digits. For example, "0203AA9000026A83" has
	 * count 2 and becomes "01" + "03AA9000", which then passes the 9000 check.
	 */
	private static void processOldCard6A83(String[] datas) {
		try {
			String need = datas[0];
			LogUtils.i("need process datas:" + need);
			if (need.endsWith("026A83")) {
				int len = Integer.parseInt(need.substring(0, 2), 16);
				len -= 1;
				if (len > 0) {
					String lenStr = Utils.addEven(Integer.toHexString(len));
					String startSite = need.substring(2, need.length() - 6);
					datas[0] = lenStr + startSite;
				} else {
					// With a count of 1 nothing would be left after the drop. Only when the text
					// ends in 01026A83 is the whole reply replaced by the fixed string below;
					// otherwise it is passed on unchanged.
					if (need.endsWith("01026A83")) {
						datas[0] = "0119FFFF0000000000271006020000000000201609131607189000";
					}
				}
			}
		} catch (Exception e) {
			// A parse error, such as a non-hex first byte, is printed and the reply is passed on
			// as it was, since datas is only assigned at the end.
			e.printStackTrace();
		}
	}
	
	
	private static void logErr(String str) {
		LogUtils.e("ble api:" +str);
		}

	/**
	 * Unlike proCommand(String), skips the status check: returns the raw reply even when its
	 * status word is not 0x9000, and null only when no reply arrived.
	 */
	public static String proCommand1(String command) {
		String[] lpTxdPara = new String[1];
		lpTxdPara[0] = command;
		int retVal = cosCommand(false, 1, lpTxdPara);
		if (retVal != 0) {
		    return null;
		}
		return lpTxdPara[0];
	}

	public static String proCommand(String command) {
		return proCommand(0xa3, command);
	}
	
	public static String proCommand(int cmdType, String command) {
		return Gd_proCommand(cmdType, command);
	}
	
	/**
     * 读取CPU中存储的通用数据
     * @param info CpuCardInfo结构体
     * @return 0 成功， 其它值返回失败
     */
    public static int ReadCpuCard(CpuCardInfo info) {
    	String command;
    	String response;
    	// Starts at -1 (0xffffffff). If a command fails on its status word, isResp has already
    	// replaced this with that word, and that word is what gets returned.
    	mSWStatus = 0xffffffff;
        // The first byte of each literal command is its byte count, as for the built ones: 07
        // followed by seven bytes.
        command = "0700A40000021001";
	    response = proCommand(command);
	    LogUtils.e("response:" + response);
	    if (null == response) {
	    	return mSWStatus;
	    }
        command = "0500B095002B";
        response = proCommand(command);
        LogUtils.e("response:" + response);
        if (null == response) {
        	return mSWStatus;
        }
        
        // Drops the reply's leading byte. The offsets below are in hex digits, two per byte, into
        // the data that follows.
        String str = response.substring(2);
        byte[] data = Tools.hexToBin(str.substring(0, 16));
        
        info.Provider = null;
        try {
			info.Provider = new String(data,"gbk");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        // Digits 16-56 hold card type (1 byte), version (1), ID (10), signed date (4) and expiry
        // date (4), all kept as hex text.
        info.CardType = str.substring(16, 18);
        info.CardVersion = str.substring(18, 20);
        info.CardID = str.substring(20, 40);
        info.SignedDate = str.substring(40, 48);
        info.ExpiredDate = str.substring(48, 56);
        
        // Digits 56-80 are 12 bytes holding the zero-terminated plate number.
        data = Tools.hexToBin(str.substring(56, 80));
        
        int i;
        i = 0;
        info.LicencePlateNumber = null;
        try {
        	byte[] temp;
        	// 车牌号以0结尾，找不到结尾时按空串处理
        	while (true) {
        		if (i >= data.length) {
        			i = 0;
        			break;
        		}
        		if (data[i] == 0) {
        			break;
        		}
        		i++;
        	}
        	temp = new byte[i];
        	System.arraycopy(data, 0, temp, 0, i);
            info.LicencePlateNumber = new String(temp, "gbk");
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // Digits 80-86 are three one-byte fields kept as hex text: user type, plate colour and
        // vehicle model.
        info.UserType = str.substring(80, 82);
        
        info.PlateColor = str.substring(82, 84);
        
        info.VehicleModel = str.substring(84, 86);
        
        command = "05805C000204";
        response = proCommand(command);
        if (null == response) {
        	return mSWStatus;
        }
        // The reply without its length byte, status word included, goes to bigBytesToInt. Balance
        // is the decimal text of Money.
        data = Tools.hexToBin(response.substring(2));
        info.Money = Tools.bigBytesToInt(data, 4);
        info.Balance = "" + info.Money;
        return 0;
    }
    
    /**
     * 充值生成MAC，透传指令源码
     * @param RechargeAmount 充值金额
     * @param RechargeDate 充值命令中的日期，注意不是系统时间
     * @param pin 管理口令
     * @param KeyNumAndVeerion 密钥索引值
     * @param KeyIndex　密钥索引值
     * @return Mac1字符串
     */
    public static String loadCreditGetMac1(int RechargeAmount, String RechargeDate, String pin, String KeyNumAndVeerion, String KeyIndex) {
    	String command;
    	String response, tempStr;
    	String RechargeAmountStr, pinStr;
    	// Every failure below returns an empty string rather than null. Only a full run returns
    	// the last command's reply, status word included.
    	mSWStatus = 1;
    	LogUtils.i("loadCreditGetMac1 start");
    	//选择目录
    	command = "0700A40000021001";
    	response = proCommand(command);
    	if (null == response) {
    		logErr("readCardTransactionRecord: command=" + command + ", mSWStatus=" + mSWStatus);
    		return "";
    	}
    	//将充值金额转换成字符
        byte[] data = Tools.bigIntToBytes(RechargeAmount);
        RechargeAmountStr = Tools.binToHex(data, 0, 4);
        
        //校验口令
        pinStr = "0" + pin.length() / 2;
        tempStr = "002000" + "00" + pinStr + pin;
        tempStr = Utils.addEven(Integer.toHexString(tempStr.length() / 2)) + tempStr;
        response = proCommand(tempStr);
        if (null == response) {
            logErr("creditGetResponse: pin command=" + tempStr);
            return "";
        }
        //生成myMAC1
        tempStr = "8050" + "00" + KeyNumAndVeerion + "0B" + KeyIndex + RechargeAmountStr + RechargeDate;
        tempStr = Utils.addEven(Integer.toHexString(tempStr.length() / 2)) + tempStr;
        response = proCommand(tempStr);
        if (null == response) {
        	return "";
        }
        LogUtils.i("loadCreditGetMac1 end");
    	return response;
    }
    
    /**
     * 写卡，透传指令源码
     * @param cmdStr
     * @return
     */
    public static String loadCreditWriteCard(String cmdStr) {
    	String command;
    	String response, status;
    	LogUtils.i("loadCreditWriteCard start");
        // The prefix 10 counts 16 bytes: the five literal bytes plus cmdStr. cmdStr must therefore
        // be 11 bytes (22 hex digits) for the count to match.
        command = "10" + "805200" + "00" + "0B" + cmdStr;
        response = proCommand(command);
        if (null == response) {
            logErr("creditExecuteWrite: command=" + command);
            return "";
        }
        // Returns the first 8 hex digits of the reply text as returned, with no leading byte
        // dropped as other methods do; a failure returns an empty string.
        status = response.substring(0, 8);
        LogUtils.i("loadCreditWriteCard end");
        return status;
    }
    
    /**
     * 读取交易记录
     * @param pin_in 口令
     * @param numberNeed 需要读取的记录数
     * @param lists 读取到的记录
     * @return 0 成功， 其它值返回失败
     */
    
    public static int readCardTransactionRecord(String pin_in, int numberNeed, List<CardTransactionRecord> lists) {
        String command;
        String response;
        mSWStatus = 1;
        // Cleared first, so on any return the list holds only records read in this call.
        lists.clear();
        if (pin_in == null || pin_in.length() == 0) {
            logErr("readCardTransactionRecord: input pinCode is null");
            return -3;
        }
        //选择目录
        command = "0700A40000021001";
        response = proCommand(command);
        if (null == response) {
        	logErr("readCardTransactionRecord: command=" + command + ", mSWStatus=" + mSWStatus);
        	return mSWStatus;
        }
        //校验口令
        String pinStr = "0" + pin_in.length() / 2;
        String tempStr = "002000" + "00" + pinStr + pin_in;
        tempStr = Utils.addEven(Integer.toHexString(tempStr.length() / 2)) + tempStr;

        response = proCommand(tempStr);
        if (null == response) {
        	logErr("readCardTransactionRecord: pin command=" + tempStr + ", mSWStatus=" + mSWStatus);
        	return mSWStatus;
        }
        int interval = 0;
        // Reads record 1, 2, ... in turn. numberNeed 3 reads records 1 to 3, while numberNeed 0 or
        // less still reads record 1 once; a record that fails to parse ends the loop.
        do {
            interval = interval + 1;
            byte[] data = Tools.intToBytes(interval);
            String dataStr = Tools.binToHex(data, 0, 1);
            command = "00B2" + dataStr + "C400";
            command = Utils.addEven(Integer.toHexString(command.length() / 2)) + command;
            response = proCommand(command);
            if (null == response) {
                logErr("readCardTransactionRecord: command=" + command + ", mSWStatus=" + mSWStatus);
                // A failed read inside the loop returns 0 with the records gathered so far, unlike
                // the earlier steps, which return mSWStatus.
                return 0;
            }
            
            LogUtils.e("ble api " + interval + " : "+ response);
            response = response.substring(2);
            CardTransactionRecord rcrd = new CardTransactionRecord();
            boolean have_record = rcrd.parseFromString(response);
            if (have_record) {
            	lists.add(rcrd);
            }
            if (!have_record) {
                break;
            }
        } while(((numberNeed > 0) && (interval < numberNeed)));
        return 0;
    }
    
    /**
     * 读取交易记录
     * @param pin_in 口令
     * @param nIndex 需要读取记录编号
     * @param lists 读取到的原始数据
     * @return
     */
    public static int fastReadCardTransactionRecord(String pin_in, int nIndex, byte[] lists) {
        // Runs the same select and PIN steps as readCardTransactionRecord, then reads record
        // nIndex once on the 0xa8 path. The raw reply bytes are copied into lists only if they
        // fit, and 0 is returned either way.
        mSWStatus = 1;
        if (pin_in == null || pin_in.length() == 0) {
            logErr("readCardTransactionRecord: input pinCode is null");
            return -3;
        }
        //选择目录
        String command = "0700A40000021001";
        String response = proCommand(command);
        if (null == response) {
        	logErr("readCardTransactionRecord: command=" + command + ", mSWStatus=" + mSWStatus);
        	return mSWStatus;
        }
        //校验口令
        String pinStr = "0" + pin_in.length() / 2;
        String tempStr = "002000" + "00" + pinStr + pin_in;
        tempStr = Utils.addEven(Integer.toHexString(tempStr.length() / 2)) + tempStr;
        response = proCommand(tempStr);
        if (null == response) {
        	logErr("readCardTransactionRecord: pin command=" + tempStr + ", mSWStatus=" + mSWStatus);
        	return mSWStatus;
        }
        
        // nIndex is written as hex padded to whole bytes, so 12 becomes "0C". "00B20CC400" is then
        // 5 bytes, so "05" leads the command.
        command = "00B2" + Utils.addEven(Integer.toHexString(nIndex)) + "C400";
        command = Utils.addEven(Integer.toHexString(command.length() / 2)) + command;
        response = proCommand(0xa8, command);
        if (null == response) {
            logErr("readCardTransactionRecord: pin command=" + command + ", mSWStatus=" + mSWStatus);
            return mSWStatus;
        }
        LogUtils.e("--------------:" + response);
        byte[] send = Utils.hexStr2ByteArray(response);
        if (send.length <= lists.length) {
        	System.arraycopy(send, 0, lists, 0, send.length);
        }
        return 0;
    }
    
    /**
     * Matches the byte-array overload up to the read. It then splits the reply as a count-prefixed
     * batch and parses each entry, minus its own length byte, as a record; entries that do not
     * parse are skipped rather than ending the loop.
     */
    public static int fastReadCardTransactionRecord(String pin_in, int nIndex, List<CardTransactionRecord> lists) {
        mSWStatus = 1;
        
        lists.clear();
        if (pin_in == null || pin_in.length() == 0) {
            logErr("readCardTransactionRecord: input pinCode is null");
            return -3;
        }
        //选择目录
        String command = "0700A40000021001";
        String response = proCommand(command);
        if (null == response) {
        	logErr("readCardTransactionRecord: command=" + command + ", mSWStatus=" + mSWStatus);
        	return mSWStatus;
        }
        //校验口令
        String pinStr = "0" + pin_in.length() / 2;
        String tempStr = "002000" + "00" + pinStr + pin_in;
        tempStr = Utils.addEven(Integer.toHexString(tempStr.length() / 2)) + tempStr;
        response = proCommand(tempStr);
        if (null == response) {
        	logErr("readCardTransactionRecord: pin command=" + tempStr + ", mSWStatus=" + mSWStatus);
        	return mSWStatus;
        }
        
        command = "00B2" + Utils.addEven(Integer.toHexString(nIndex)) + "C400";
        command = Utils.addEven(Integer.toHexString(command.length() / 2)) + command;
        response = proCommand(0xa8, command);
        if (null == response) {
            logErr("readCardTransactionRecord: pin command=" + command + ", mSWStatus=" + mSWStatus);
            return mSWStatus;
        }
        LogUtils.e("--------------:" + response);
        List<String> datas = Utils.getSendCmdDatas(response);
        LogUtils.i("lists:" + datas.toString());
        LogUtils.i("lists size:" + datas.size());
        for (String string : datas) {
        	string = string.substring(2);
        	LogUtils.e("string:" + string);
            CardTransactionRecord rcrd = new CardTransactionRecord();
            if (rcrd.parseFromString(string)) {
            	lists.add(rcrd);
            }
		}
        return 0;
    }
    
    /**
     * 读消费记录
     * @param numberNeeds 需要读取的记录数
     * @param lists 读取到的记录
     * @return 0 成功， 其它值返回失败
     */
    public static int readCardConsumeRecord(int numberNeeds, List<CardConsumeRecord> lists) {
        String command;
        String response;
        mSWStatus = 1;
        // Unlike the transaction reader, there is no PIN step, a failed select returns -2 instead
        // of mSWStatus, and each reply is parsed with its leading byte kept.
        lists.clear();
        command = "0700A40000021001";
        response = proCommand(command);
        if (null == response) {
        	logErr("readCardConsumeRecord: command=" + command + ", mSWStatus=" + mSWStatus);
        	return -2;
        }
        int interval = 0;
        do {
            interval = interval + 1;
            byte[] data = Tools.intToBytes(interval);
            String dataStr = Tools.binToHex(data, 0, 1);
            command = "00B2" + dataStr + "CC2B";
            command = Utils.addEven(command.length() / 2 + "") + command;
            response = proCommand(command);
            if (null == response) {
                logErr("readCardConsumeRecord: command=" + command + ", mSWStatus=" + mSWStatus);
                return 0;
            }
            CardConsumeRecord rcrd = new CardConsumeRecord();
            boolean have_record = rcrd.parseFromString(response);
            if (have_record) {
            	lists.add(rcrd);
            }
            if (have_record) {
            } else {
                break;
            }
        } while ((numberNeeds > 0) && (interval < numberNeeds));
        return 0;
    }
    
    /**
     * 读取持卡人信息
     * @param pin 口令
     * @param ctrecord 用来存储持卡人信息
     * @return
     */
    public static int readCardOwnerRecord(String pin, CardOwner ctrecord)
    {
        String command;
        String response;
        mSWStatus = 1;
        // Selects a different directory from the one the card methods above use, then reads once.
        // The parse result is not checked, so 0 comes back whenever both commands passed.
        command = "0700A40000023F00";
        response = proCommand(command);
        if (null == response) {
        	return mSWStatus;
        }
        command = "0500B0960037";
        response = proCommand(command);
        if (null == response) {
        	return mSWStatus;
        }
        response = response.substring(2);
        ctrecord.parseFromString(response);
        ctrecord.printData();
        return 0;
    }

    public static int transCommand(byte[] cmds, int len, byte[] resp) {
        // Pass-through for a batch: cmds holds a count byte followed by length-prefixed commands.
        // Each command is sent in turn, and the replies are packed back in the same format into
        // resp.
        mSWStatus = 1;
        if (cmds.length < len) {
            return -1;
        }
        String src = Utils.bytesToHexString(cmds);
        List<String> lists = Utils.getSendCmdDatas(src);
        LogUtils.e("lists:" + lists.toString());
        if (lists.isEmpty()) {
        	return -1;
        }
        
        List<String> respLists = new ArrayList<String>();
        // The first command without a 0x9000 reply stops the batch and returns mSWStatus; resp is
        // then left untouched.
        for (String string : lists) {
			String list = proCommand(string);
			if (null == list) {
				return mSWStatus;
			}
			respLists.add(list);
		}
        LogUtils.e("respLists:" + respLists.toString());
        // Each reply keeps its own leading byte and gains a new length byte. Replies "029000" and
        // "03AA9000" become "02" + "03029000" + "0403AA9000".
        String respStr = Utils.receDataComplete(respLists);
        LogUtils.e("respStr:" + respStr);
        byte[] send = Utils.hexStr2ByteArray(respStr);
        // A null resp or a reply longer than resp gives -1; a shorter reply leaves the rest of
        // resp as it was.
        if (resp == null || send.length > resp.length) {
            return -1;
        }
        System.arraycopy(send, 0, resp, 0, send.length);
        return 0;
    }
    
    public final static int cardCommand(String cardData, byte[] resp) {
        mSWStatus = 1;
        if (TextUtils.isEmpty(cardData) || (cardData.length() % 2 != 0)) {
            return 4;
        }
        // Adds the byte-count prefix, so "00A4" becomes "0200A4". The reply is copied into resp
        // under the same size rule as in transCommand.
        String cardDataStr = Utils.addEven(Integer.toHexString(cardData.length() / 2)) + cardData;
        String respStr = proCommand(cardDataStr);
        if (null == respStr) {
            return mSWStatus;
        }
        
        byte[] send = Utils.hexStr2ByteArray(respStr);
        if (resp == null || send.length > resp.length) {
            return -1;
        }
        System.arraycopy(send, 0, resp, 0, send.length);
        return 0;
    }
}
