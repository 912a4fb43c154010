/*
 * Adapts an OBU manager service to a card-reader interface so callers can drive a card through it.
 * Hex APDU commands go through cardCommand, and each response is reported, checked for its status
 * word and returned without its last two bytes. Bulk reads of the 0018 and 0016 files come back as
 * SDK beans and are turned into fixed byte layouts or list entries. A credit load runs in order:
 * getMac fills mTac, getTac returns it, then loadCreditWriteCard writes the card. Device-auth
 * helpers keep auth data under a cache key and post to an HTTP endpoint.
 */
package com.solnorix.etcobureader.reader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.storage.cache.CacheStore;
import com.google.gson.reflect.TypeToken;
import com.dalviza.blecardsdk.libaries.card_service.bean.CardOwner;
import com.dalviza.blecardsdk.libaries.card_service.bean.CardTransactionRecord;
import com.elvelin.gz.hcb.CardReaderDevice;
import com.elvelin.utils.ApduException;
import com.synevik.util.BytesBuffer;
import com.synevik.util.SimpleUtils;
import com.solnorix.json.GsonHelper;
import com.solnorix.etcobureader.utils.EtcObuConfiguration;
import com.solnorix.etc.exception.ObuAckException;

import etc.obu.service.OBUManager;
import etc.obu.service.ServiceStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONObject;

public class JuLiObuReader extends ObuReader implements CardReaderDevice {


	/**
	 * The apdu method matches this command by exact string equality. When it is sent, its response
	 * is also reported on its own, and a response starting with "0101" raises a tracking event.
	 */
	private final String READ_0018_ONE_DATA = "00B201C417";
	/**
	 * getM2Task falls back to this endpoint when the configured API is empty or no longer than 10
	 * characters.
	 */
	private final String AUTH_API = "http://etc.example/etcftp/mobile/jlcertification/offline";
	/**
	 * Milliseconds, used for both the connect timeout and the socket read timeout in doPost.
	 */
	private static final int TIMEOUT = 20000;

	/**
	 * apdu only compares this with "false", so any other value, including a null from the config,
	 * keeps the Qilu-card restriction on.
	 */
	private String mQiluLimitJuLi = "true";


	private static final String AUTH_CODE = "02";
	/**
	 * Compared with mIdCode, which setIdCode sets, to decide whether 00B09500 responses are
	 * restricted.
	 */
	private static final String QILU_CODE = "03";//山东省
	/**
	 * Cache key for a JSON object holding "sn" and "authData", which saveAuthInfo writes and
	 * cacheAuthDevice reads.
	 */
	private static final String JULI_AUTH_INFO = "juli_auth_info";

	private String mHttpApi = "";
	/**
	 * Built by getMac and returned by getTac.
	 */
	String mTac = "";
	private String mIdCode;


	JuLiObuReader(Context context, OBUManager oBUManager) {
		super(context);
		mQiluLimitJuLi = EtcObuConfiguration.getObuConfigInstance().getParamValue("etc_qilu_limit_juli");
		mHttpApi = EtcObuConfiguration.getObuConfigInstance().getParamValue("etc_juli_device_auth_api");
		mIdCode = "";

		this.mObuManager = oBUManager;
		ServiceStatus sn = mObuManager.getSerialNumber();
		Log.e("juliTag", "getSerialNumber==" + sn.getServiceCode() + sn.getServiceInfo());
		// Only service code 0 counts as success; otherwise this.sn is left as it was.
		if (sn.getServiceCode() == 0) {
			String snInfo = sn.getServiceInfo();
			if (snInfo != null) {
				try {
					// Example: the serial info "x=1&a_deviceSN=ABC" splits into two pairs, the
					// second one matches, sn becomes "ABC" and the constructor returns. Parse
					// errors are printed, not thrown.
					String[] array = snInfo.split("&");
					for (String str : array) {
						String[] kv = str.split("=");
						if (kv.length > 1 && "a_deviceSN".equals(kv[0])) {
							this.sn = kv[1];
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A null or empty input gives an empty map. Each "&"-separated pair is split on "=", and a
	 * repeated key keeps its last value.
	 */
	private Map<String, String> parseMap(String str) {
		if (TextUtils.isEmpty(str)) {
			return new HashMap<String, String>();
		}

		Map<String, String> resultMap = new HashMap<String, String>();
		String[] array = str.split("&");
		for (int index = 0; index < array.length; index++) {
			String[] kv = array[index].split("=");
			resultMap.put(kv[0], kv[1]);
		}
		return resultMap;
	}

	/**
	 * 认证设备
	 */
	@Override
	public int intAuthDev() {
		// Returns the inherited authCode as it stands, without talking to the device.
		return authCode;
	}

	/**
	 * Overwrites any earlier entry, so the cache holds auth data for one device at a time.
	 * Failures are only printed.
	 */
	private void saveAuthInfo(String sn, String datas) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("sn", sn);
			jsonObject.put("authData", datas);
			CacheStore.put(JULI_AUTH_INFO, jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when a cached entry exists and is longer than 10 characters, this.sn is
	 * non-empty, the cached sn equals the sn argument, and the manager accepts the cached auth
	 * data together with requestData with code 0.
	 */
	private boolean cacheAuthDevice(String sn, String requestData) {
		String authInfo = CacheStore.get(JULI_AUTH_INFO);
		if (authInfo == null || authInfo.length() <= 10 || TextUtils.isEmpty(this.sn)) {
			return false;
		}

		try {
			JSONObject jsonObject = new JSONObject(authInfo);
			String preSn = jsonObject.getString("sn");
			String preAuth = jsonObject.getString("authData");

			if (sn.equals(preSn)) {
				ServiceStatus status = mObuManager.intAuthDevData(preSn, preAuth, requestData);
				if (status.getServiceCode() == 0) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sends deviceSN and requestData as URL query parameters, posts the URL, parses the JSON body
	 * into JuLiAuthBean and returns content.encryptedData.
	 */
	private String getM2Task(String sn, String datas) throws Exception {
		final Uri.Builder builder;
		if (!TextUtils.isEmpty(mHttpApi) && mHttpApi.length() > 10) {
			builder = Uri.parse(mHttpApi).buildUpon();
		} else {
			builder = Uri.parse(AUTH_API).buildUpon();
		}
		builder.appendQueryParameter("deviceSN", sn);
		builder.appendQueryParameter("requestData", datas);

		final String url = builder.toString();
		String content = "{}";

		try {
			content = doPost(url);
		} catch (Exception e1) {
			// A network failure is tracked with the serial, then rethrown unchanged.
			trackEvent("etc_data", "label_obu_blue_auth_ymm", "key_auth_ymm_device_fail", sn);
			throw e1;
		}

		JuLiAuthBean response = new JuLiAuthBean();
		// If parsing fails, the empty bean created above is kept. The check below also covers a
		// null result from fromJson.
		try {
			response = (JuLiAuthBean) GsonHelper.getInstance().fromJson(content,
					new TypeToken<JuLiAuthBean>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Success needs status exactly "OK" and a non-empty encryptedData. Otherwise the raw body
		// goes into the exception message.
		if (response == null || !"OK".equals(response.status) || response.content == null || TextUtils.isEmpty(response.content.encryptedData)) {
			throw new Exception("JuliM2=http content=" + content + "(" + sn + ")");
		}
		return response.content.encryptedData;
	}

	/**
	 * Posts with no body, since the parameters travel in the URL. Any failure inside the try,
	 * including a non-200 status, comes out as the generic network exception in the catch, so the
	 * status code reaches only the log.
	 */
	private String doPost(String url) throws Exception {
		final HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
		HttpPost httpPost = new HttpPost(url);
		HttpResponse httpResp = null;
		InputStream is = null;
		BufferedReader br = null;
		String content = "";
		try {
			httpResp = httpClient.execute(httpPost);
			int httpCode;
			if ((httpCode = httpResp.getStatusLine().getStatusCode()) == HttpStatus.SC_OK) {
				is = httpResp.getEntity().getContent();
			} else {
				httpPost.abort();
				httpPost = null;

				Log.e("JuliM2", "httpCode:" + httpCode);
				throw new Exception("JuliM2=http fail code=" + httpCode + "(" + sn + ")");
			}

			// Reads with the default charset and joins lines without separators.
			br = new BufferedReader(new InputStreamReader(is));
			String readLine = "";
			final StringBuilder bs = new StringBuilder();
			while ((readLine = br.readLine()) != null) {
				bs.append(readLine);
			}
			content = bs.toString();
			Log.e("JuliM2", "httpContent:" + content);
		} catch (Exception e) {
			if (httpPost != null) {
				httpPost.abort();
			}
			throw new Exception("JuliM2 http 设备认证网络请求异常=(" + sn + ")");
		} finally {
			// The reader and the stream are closed on every path; errors while closing are only
			// printed.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}


	public void setIdCode(String idCode) {
		// The region code set here is compared with QILU_CODE when apdu handles 00B09500
		// responses.
		this.mIdCode = idCode;
	}


	@Override
	public byte[] OpenCard() throws Exception {
		// Resets the card and throws on a non-zero code. It returns an empty array, not any reset
		// data.
		ServiceStatus status = mObuManager.cardReset();
		if (status.getServiceCode() != 0) {
			throw new Exception("JULI-cardReset code:" +
					status.getServiceCode() + status.getServiceInfo());
		}
		return new byte[]{};
	}

	@Override
	public void CloseCard() throws Exception {
		// Disconnects the whole device, not just the card.
		if (mObuManager != null) {
			mObuManager.disconnectDevice();
		}
	}

	@Override
	public byte[] apdu(byte[] apdu) throws Exception {
		// Converts the bytes to hex and hands them to the string overload.
		return apdu(SimpleUtils.bytes2hex(apdu));
	}

	@Override
	public byte[] apdu(String hexApdu) throws Exception {
		// A null or empty command returns null without sending anything.
		if (hexApdu != null && hexApdu.length() > 0) {
			boolean auth = false;
			// Commands with the listed prefixes are reported with 100020 instead of 100000 and
			// must have "9000" somewhere in the response. Commands starting with 8424 are reported
			// with 108424 whatever the other prefixes are.
			int proFlag = 100000;
			if (hexApdu.startsWith("0020") || hexApdu.startsWith("888888") || hexApdu.startsWith("123456") || hexApdu.startsWith("313233343536")) {
				auth = true;
				proFlag = 100020;
			}

			reportData(hexApdu, "apduSend", "JuLiObuReader", hexApdu.startsWith("8424") ? 108424 : proFlag);
			String result = mObuManager.cardCommand(hexApdu);
			if (TextUtils.isEmpty(result)) {
				throw new Exception("指令返回:null(adpu=" + hexApdu + ")，请重新写卡");
			}

			// Extra reporting for READ_0018_ONE_DATA; its errors are swallowed so they never stop
			// the command.
			try {
				if (READ_0018_ONE_DATA.equals(hexApdu)) {
					reportData(result, "apduRecv", "JuLiObuReader", 100117);
					if (result != null && result.startsWith("0101")) {
						trackEvent("etc_data", "label_obu_blue_sdk", "key_0018_index_error_0101", result);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			boolean sanqin = false;
			// For 805200 commands, the last four characters of the response are tracked, e.g.
			// "...9000" gives "9000".
			if (hexApdu.startsWith("805200")) {
				sanqin = true;
				String temp = result;
				try {
					if (result != null && result.length() >= 4) {
						temp = result.substring(result.length() - 4, result.length());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				trackEvent("etc_data", "label_obu_blue_sdk", "key_8052_san_qin", TextUtils.isEmpty(result) ? "null" : temp);
			}

			int code = 109000;
			// The reported code is 106983 for responses ending in 6983 and 109000 for all others.
			if (result != null && result.endsWith("6983")) {
				code = 106983;
			}
			reportData(result, "apduRecv", "JuLiObuReader", code);
			//判断返回指令结果是否符合规范
			if (TextUtils.isEmpty(result) ||
					(result.length() == 4 && !result.equals("9000"))) {
				throw new ApduException(result);
			}
			if (sanqin) {
				// Applies only when etc_juli_check_8052 is exactly "true".
				if ("true".equals(EtcObuConfiguration.getObuConfigInstance().getParamValue("etc_juli_check_8052")) && !result.contains("9000")) {
					throw new Exception(result);
				}
			}
			// The checks run in this order: auth commands need "9000" anywhere in the response; a
			// response starting with the card-failure text becomes ObuAckException; otherwise,
			// unless etc_juli_check_9000_end is "false", the response must end in 9000.
			if (auth && !result.contains("9000")) {
				throw new ApduException(result);
			} else if (result.startsWith("卡片指令失败")) {
				throw new ObuAckException(result);
			} else if (!"false".equals(EtcObuConfiguration.getObuConfigInstance().getParamValue("etc_juli_check_9000_end")) && !result.endsWith("9000")) {
				throw new Exception(result);
			}

			// Drops the last two bytes, the status word, e.g. "0102039000" gives 01 02 03.
			byte[] bytes = SimpleUtils.hex2bytes(result);
			if (bytes.length > 1) {
				BytesBuffer buffer = new BytesBuffer();
				buffer.append(bytes, 0, bytes.length - 2);
				// Applies only to 00B09500 reads with id code "03" and the flag not "false". The
				// inherited isQiluCard judges the data without its status word.
				if (hexApdu.startsWith("00B09500") && QILU_CODE.equals(mIdCode) && !"false".equals(mQiluLimitJuLi) &&
						!isQiluCard(buffer.getValue())) {//山东省，且驾立设备的标记
					throw new Exception("齐鲁蓝牙设备只能用于鲁通卡:" + mIdCode);
				}
				return buffer.getValue();
			}
			// A response of one byte or less is returned as it is.
			return SimpleUtils.hex2bytes(result);
		}

		return null;
	}

	@Override
	public void OpenDevice(Map<String, Object> extraInfo) throws Exception {

	}

	@Override
	public void CloseDevice() throws Exception {

	}

	@Override
	public boolean checkDevice() {
		// Always reports the device as present.
		return true;
	}

	@Override
	public void resetCard() throws Exception {
		// Unlike OpenCard, this ignores the reset status.
		mObuManager.cardReset();
	}

	@Override
	public String getSnNumber() {
		// Holds the serial set in the constructor, or the inherited value if none was parsed.
		return this.sn;
	}

	/**
	 * 直接读取多条流水
	 *
	 * @param number 流水的条数
	 */
	@Override
	public byte[] read0018(int number, String data) throws Exception {
		// Reported with flag 100020 before the SDK reads number records with data.
		reportData("fastReadCard0018:" + data, "apduSend", "JuLiObuReader", 100020);
		List<CardTransactionRecord> list = new ArrayList<CardTransactionRecord>();
		long start = System.currentTimeMillis();
		ServiceStatus status = mObuManager.readCardTransactionRecord(data, number, list);
		long end = System.currentTimeMillis();
		Log.e("juliTag", "0018文件耗时==" + (end - start));

		final BytesBuffer result = new BytesBuffer();

		// The status is checked only after the call has filled the list.
		if (status.getServiceCode() != 0) {
			throw new ApduException("JuLiObuReader read 0018 fail");
		}
		// Records are joined in list order. A record that fails conversion is skipped, so the
		// result can hold fewer records than the list.
		for (int i = 0; i < list.size(); i++) {
			try {
				result.append(toBytes(list.get(i)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result.getValue();
	}

	/**
	 * Writes fields in a fixed order. The amount is parsed as a decimal int and written with htonl
	 * as four bytes, so a non-numeric amount throws, and read0018 skips that record.
	 */
	private byte[] toBytes(CardTransactionRecord record) {
		BytesBuffer bufferResp = new BytesBuffer();
		bufferResp.append(getLenString(record.getOnlineSn(), 4));//联机交易序号
		bufferResp.append(getLenString(record.getOverdrawLimit(), 6));//透支限额
		bufferResp.append(SimpleUtils.htonl(Integer.valueOf(record.getTransAmount()).intValue()));//交易金额-4字节
		bufferResp.append(getLenString(record.getTransType(), 2));//交易类型
		bufferResp.append(getLenString(record.getTerminalNo(), 12));//终端编号
		bufferResp.append(getLenString(record.getTransDate(), 8));//交易日期
		bufferResp.append(getLenString(record.getTransTime(), 6));//交易时间
		return bufferResp.getValue();
	}

	@Override
	public byte[] read0016(String data) throws Exception {
		// Reads the owner record in one SDK call, throws on a non-zero status and returns its byte
		// layout.
		reportData("read0016:" + data, "apduSend", "JuLiObuReader", 100000);
		CardOwner owner = new CardOwner();
		ServiceStatus status = mObuManager.readCardOwnerRecord(data, owner);
		BytesBuffer bufferResult = new BytesBuffer();
		if (status.getServiceCode() != 0) {
			throw new ApduException("JuLiObuReader read read0016 fail");
		}
		bufferResult.append(to0016Bytes(owner));
		return bufferResult.getValue();
	}

	/**
	 * The owner name is GBK bytes padded with zeros until the buffer length reaches 22, and the
	 * plate number is padded to 54 before the type code. Padding only appends bytes, so these
	 * lengths act as offsets only when the earlier fields fit.
	 */
	private byte[] to0016Bytes(CardOwner owner) {
		BytesBuffer bufferResult = new BytesBuffer();
		bufferResult.append(getLenString(owner.getOwnerId(), 2));//所有者标识
		bufferResult.append(getLenString(owner.getStaffId(), 2));//经办人标识

		try {
			bufferResult.append(owner.getOwnerName().getBytes("gbk"));//所有者名称
			while (bufferResult.length() < 22) {
				bufferResult.append((byte) 0x00);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		bufferResult.append(owner.getOwnerLicenseNumber().getBytes());//车牌号码
		while (bufferResult.length() < 54) {
			bufferResult.append((byte) 0x00);
		}
		bufferResult.append(getLenString(owner.getOwnerLicenseType(), 2));//车辆类型代码
		return bufferResult.getValue();
	}

	@Override
	public String getMac(String keyVersion, String arithIndex, int trans, String terminalNum, String cardNum) {
		ServiceStatus status = mObuManager.loadCreditGetMac1(keyVersion, arithIndex, trans, terminalNum, cardNum, "02", "01");
		if (status != null) {
			try {
				Map<String, String> map = parseMac1ReturnMap(status.getServiceInfo());
				mTac = Integer.toHexString(Integer.parseInt(map.get("a_cbb")));
				mTac = addZeroForNum(mTac, 8);
				mTac = mTac + map.get("a_on") + "0100" + map.get("a_rnd") + map.get("a_m1");
				return map.get("a_MAC");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	@Override
	public String getTac() {
		// Only a value of exactly 32 characters is returned; anything else gives "".
		return mTac != null && mTac.length() == 32 ? mTac : "";
	}

	@Override
	public int loadCreditWriteCard(String macTac) throws Exception {
		// Every occurrence of the "805200000B" header is removed before the data is passed on. A
		// non-zero code throws with the service info, and a null status returns -1.
		macTac = macTac.replace("805200000B", "");
		ServiceStatus status = mObuManager.loadCreditWriteCard(macTac);
		if (status != null) {
			if (status.getServiceCode() != 0) {
				throw new Exception(status.getServiceInfo());
			}
			return status.getServiceCode();
		}
		return -1;
	}

	/**
	 * Returns null for empty input, so getMac's map.get throws, and getMac catches it.
	 */
	private Map<String, String> parseMac1ReturnMap(String str) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		Map<String, String> resultMap = new HashMap<String, String>();
		String[] array = str.split("&");
		for (int index = 0; index < array.length; index++) {
			String[] kv = array[index].split("=");
			resultMap.put(kv[0], kv[1]);
		}
		return resultMap;
	}


	@Override
	public String getBattery() {
		return "";
	}

	/**
	 * 左补0至len长度
	 */
	public static String addZeroForNum(String strNum, int len) {
		// Example: ("3e8", 8) gives "000003e8". Strings already at least len long are returned
		// unchanged.
		String resultString = strNum;
		int num = strNum.length();
		if (num < len) {
			while (num < len) {
				StringBuffer sb = new StringBuffer();
				sb.append("0").append(resultString);// 左补0
				resultString = sb.toString();
				num = resultString.length();
			}
		}
		return resultString;
	}

	@Override
	public List<HcbFile0018> read0018List(int num, String command) throws Exception {
		// Does the same read as read0018 but builds HcbFile0018 entries. The amount is parsed as
		// decimal and the type as hex. If the amount fails to parse, the type is not parsed
		// either, yet the record is still added.
		reportData("fastReadCard0018:" + command, "apduSend", "JuLiObuReader", 100020);
		List<CardTransactionRecord> list = new ArrayList<CardTransactionRecord>();
		List<HcbFile0018> result = new ArrayList<>();
		long start = System.currentTimeMillis();
		ServiceStatus status = mObuManager.readCardTransactionRecord(command, num, list);
		long end = System.currentTimeMillis();
		Log.e("juliTag", "0018文件耗时==" + (end - start));

		if (status.getServiceCode() != 0) {
			throw new ApduException("JuLiObuReader read 0018 fail");
		}
		for (int i = 0; i < list.size(); i++) {
			CardTransactionRecord file = list.get(i);
			HcbFile0018 file0018 = new HcbFile0018();
			file0018.transactionTrack = file.getOnlineSn();
			file0018.overdraftLimit = file.getOverdrawLimit();
			try {
				file0018.amount = Integer.parseInt(file.getTransAmount());
				file0018.transactionType = Integer.parseInt(file.getTransType(), 16);
			} catch (Exception e) {
				e.printStackTrace();
			}

			file0018.terminalNumber = file.getTerminalNo();
			file0018.transactionDate = file.getTransDate();
			file0018.transactionTime = file.getTransTime();
			result.add(file0018);
		}
		return result;
	}


}
