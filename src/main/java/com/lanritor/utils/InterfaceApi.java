/*
 * Bridges BleApi card reads and load-credit calls into the SDK's CardInformation and
 * CreditForLoadResult beans, returning 0 on success and -1 or the BleApi code otherwise. A card
 * read fills a CpuCardInfo, then its fields are copied across and a validity status is derived
 * from today's date.
 */
package com.lanritor.utils;

import com.lannovio.android_gvbledevicesdk.manage.bean.CardInformation;
import com.lannovio.android_gvbledevicesdk.manage.bean.CreditForLoadResult;
import com.lanritor.bluetooth.manage.BleApi;
import com.lanritor.bluetooth.manage.CpuCardInfo;
import com.lanritor.main.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InterfaceApi {
	/**
	 * If any setter throws, the copy stops there and the remaining fields stay unset; the
	 * exception is only printed.
	 */
	private static void parseCardInformation(CpuCardInfo info, CardInformation cardInformation) {
		try {
			cardInformation.setCardId(info.CardID);
			cardInformation.setBalance(info.Money);
			cardInformation.setBalanceString(info.Balance);
			cardInformation.setCardType(info.CardType);
			cardInformation.setCardVersion(info.CardVersion);
			cardInformation.setProvider(info.Provider);
			// yyyyMMdd values compare correctly as integers, and status 0 means today lies in the
			// signed-to-expired range inclusive, otherwise 1. An unparsable date becomes 0, so a
			// bad expiry always yields 1 and a bad signing date never blocks.
			int current = str_to_int(datetimeString("yyyyMMdd"));
			int signedDate = str_to_int(info.SignedDate);
			int expiredDate = str_to_int(info.ExpiredDate);
			if (current >= signedDate && current <= expiredDate) {
				cardInformation.setCardStatus(0);
			} else {
				cardInformation.setCardStatus(1);
			}
			cardInformation.setSignedDate(info.SignedDate);
			cardInformation.setExpiredDate(info.ExpiredDate);
			cardInformation.setVehicleNumber(info.LicencePlateNumber);
			cardInformation.setUserType(info.UserType);
			cardInformation.setPlateColor(info.PlateColor);
			cardInformation.setVehicleModel(info.VehicleModel);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	
	
	public static int getCardInformation(CardInformation cardInformation) {
		int ret = -1;
		
		if (cardInformation == null) {
			return ret;
		}
		
		CpuCardInfo info = new CpuCardInfo();
		ret = BleApi.ReadCpuCard(info);
		LogUtils.i("result:" + ret);
		
		// The bean is filled only when ReadCpuCard returns 0.
		if (ret == 0) {
			LogUtils.i(info.toString());
			parseCardInformation(info, cardInformation);
		}
		
		return ret;
	}

	public static int loadCreditGetMac1(int keyIndex, String tradeAmount, String tradeTermNo, String randomNumber, String isWriteCard, CreditForLoadResult pRet) {
		String outDatas = BleApi.loadCreditGetMac1(keyIndex, tradeAmount, tradeTermNo, randomNumber, isWriteCard);
		// At least 34 hex characters are needed: the first two are skipped, the next 32 split into
		// widths 8, 4, 2, 2, 8 and 8, and anything after is ignored.
		if (null == outDatas || outDatas.length() < 34)
			return -1;
		outDatas = outDatas.substring(2);
		pRet.creditSetOldMoney(outDatas.substring(0, 8));
		pRet.creditSetPaySerial(outDatas.substring(8, 12));
		pRet.creditSetKeyVersion(outDatas.substring(12, 14));
		pRet.creditSetSuanfaId(outDatas.substring(14, 16));
		pRet.creditSetRand(outDatas.substring(16, 24));
		pRet.creditSetMac1(outDatas.substring(24, 32));
		return 0;
	}
	
	public static int loadCreditWriteCard(String datas, CreditForLoadResult pRet) {
		if (datas == null || datas.length() == 0)
			return -1;
		String outDatas = BleApi.loadCreditWriteCard(datas);
		if (null == outDatas || outDatas.length() == 0)
			return -1;
		// The whole non-empty response string goes to creditSetTac.
		pRet.creditSetTac(outDatas);
		return 0;
	}
	
	/**
	 * Returns 0 for null, empty or unparsable input, so a parsed 0 cannot be told apart from a
	 * failure.
	 */
	public static int str_to_int(String s) {
		int result = 0;
		if (s == null) return result;
		if (s.length() == 0) return result;
		try {
			result = Integer.parseInt(s);
		} catch(Exception ex) {
			LogUtils.e("str_to_int s=" + s);
		}
		return result;
	}

	public static String datetimeString(String format) {
		Date now = new Date();
		// Uses the default locale and time zone, and a fresh formatter per call means no
		// SimpleDateFormat instance is shared between threads.
		return new SimpleDateFormat(format).format(now);
	}

}
