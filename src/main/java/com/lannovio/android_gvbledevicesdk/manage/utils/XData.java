package com.lannovio.android_gvbledevicesdk.manage.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static conversion helpers for text, numbers, money amounts and simple key lookups. Each method
 * catches its own exceptions and returns a fallback ("", 0, "0.00" or the input) instead of
 * throwing, reporting most failures through logErr, which passes them to XDebug.log_e under the
 * tag "DataFormatter".
 */
public class XData {
	private static final String TAG = "DataFormatter";
	
	private static void logErr(String str_info) {
		XDebug.log_e(TAG, str_info);
	}

	static public boolean strValid(String s)
	{
		if (null == s)
		{
			return false;
		}
		if (0 == s.length())
		{
			return false;
		}
		return true;
	}
	
	//字符串转数字
	static public int str_to_int(String s)
	{
		// Null, empty and unparseable text all give 0, so a 0 result does not prove the input was
		// "0"; only the parse failure is logged.
		if (null == s)
		{
			return 0;
		}
		
		if (0 == s.length())
		{
			return 0;
		}
		
		int retval = 0;
		
		try
		{
			retval = Integer.parseInt(s);
		}
		catch (Exception e)
		{
			retval = 0;
			logErr("str_to_int s=" + s);
		}
		return retval;
	}
	
	//数字转字符串
	static public String int_to_str(int i)
	{
		String retval = "";
		
		try
		{
			retval = String.valueOf(i);
		}
		catch (Exception e)
		{
			logErr("int_to_str i=" + i);
		}
		return retval;
	}
	
	// 10 -> 10.00
	static public String stringMoneyFormatYuan(String s)
	{
		if (null == s)
		{
			logErr("stringMoneyFormatYuan s=" + s);
			return "0.00";
		}
		
		if (0 == s.length())
		{
			logErr("stringMoneyFormatYuan s=" + s);
			return "0.00";
		}
		
		String retval = "0.00";
		
		try
		{
			double dd = Double.parseDouble(s);
			// DecimalFormat rounds to two places using the default locale's symbols, so "10" gives
			// "10.00" and "3.456" gives "3.46"; null, empty and unparseable input give "0.00".
			DecimalFormat df = new DecimalFormat("0.00");
			retval = df.format(dd);
		}
		catch (Exception e)
		{
			logErr("stringMoneyFormatYuan s=" + s);
		}
		return retval;
	}

	static public String stringMoneyFormatYuan(double yuan)
	{
		String retval = "0.00";
		
		try
		{
			DecimalFormat df = new DecimalFormat("0.00");
			retval = df.format(yuan);
		}
		catch (Exception e)
		{
			logErr("stringMoneyFormatYuan yuan=" + yuan);
		}
		return retval;
	}
	
	static public String stringMoneyCentToYuan(int cent)
	{
		String retval = "0.00";

		// Dividing by 100.0 keeps the cents: 1234 gives "12.34" and -5 gives "-0.05".
		double yuan = cent / 100.0;
		
		try
		{
			DecimalFormat df = new DecimalFormat("0.00");
			retval = df.format(yuan);
		}
		catch (Exception e)
		{
			logErr("stringMoneyCentToYuan cent=" + cent);
		}
		return retval;
	}
	
    //500 -> 5.00
	static public String stringMoneyCentToYuan(String sCent)
	{
		String retval = "0.00";
		
		if (null != sCent && sCent.length() != 0)
		{
			try
			{
				// Non-integer text such as "5.5" leaves the result at "0.00".
				double yuan = Integer.parseInt(sCent) / 100.0;
				
				DecimalFormat df = new DecimalFormat("0.00");
				retval = df.format(yuan);
			}
			catch (Exception e)
			{
				logErr("stringMoneyCentToYuan sCent=" + sCent);
			}
		}
		
		return retval;
	}
	
	static public String stringMoneyCentString(int cent)
	{
		String retval = "";
		
		try
		{
			retval = String.valueOf(cent);
		}
		catch (Exception e)
		{
			logErr("stringMoneyCentString cent=" + cent);
		}
		return retval;
	}
	
	 //10.00 -> 1000
	static public int stringMoneyYuanToCent(String s)
	{
    	int retval = 0;
    	
		try
		{
			// Any fraction of a cent is dropped, e.g. "1.239" gives 123. Null or
			// unparseable input gives 0.
			retval = BigDecimal.valueOf(Double.parseDouble(s)).movePointRight(2).intValue();
		}
		catch (Exception e)
		{
			logErr("stringMoneyYuanToCent s=" + s);
		}
		return retval;
	}
	
	//使用例："http://host.example?key1=value1&key2=value2"
	static public String urlFindValueByKey(String url, String keyName)
	{
		String retval = "";
		
		try
		{
			// Without a "?", indexOf gives -1, so the whole string is read as the query. The first
			// matching key wins, values are not URL-decoded and are cut at a second "=", and a
			// pair such as "a" or "a=" throws inside the loop, ending the search with "".
			int p = url.indexOf("?");
			String query = url.substring(p + 1, url.length());
			
			String[] pairs = query.split("&");
			for (int i = 0; i < pairs.length; i++)
			{
				String[] keyvalue = pairs[i].split("=");
				String k = keyvalue[0];
				String v = keyvalue[1];
				if (k.equals(keyName))
				{
					retval = v;
					break;
				}
			}
		}
		catch (Exception e)
		{
			logErr("urlFindValueByKey url=" + url);
		}
		
		return retval;
	}
	
	static public String jsonFindValueByKey(String url, String keyName)
	{
		String retval = "";
		
		try
		{
			// Works only on flat objects: quotes and braces are stripped, then text is split on
			// commas and colons without trimming, so {"a":"1","b":"x:y"} gives "x" for b, and a
			// key after ", " keeps its space and does not match.
			url = url.replace("\"", "");
			url = url.replace("{", "");
			url = url.replace("}", "");
			
			String[] pairs = url.substring(0, url.length()).split(",");
			
			for (int i = 0; i < pairs.length; i++)
			{
				String[] keyvalue = pairs[i].split(":");
				String k = keyvalue[0];
				String v = keyvalue[1];
				
				if (k.equals(keyName))
				{
					retval = v;
					break;
				}
			}
		}
		catch (Exception e)
		{
			logErr("jsonFindValueByKey url=" + url);
		}
		
		return retval;
	}
	
	static public String jsonGetString(JSONObject j, String key)
	{
		String retval = "";
		
		try
		{
			// A missing key gives "" and is logged, except for an empty key or "valid_from".
			if (j.has(key))
			{
				retval = j.getString(key);
			}
			else
			{
				if (strValid(key) && !key.equals("valid_from"))
				{
					logErr("jsonGetString key(" + key + ") not found");
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		if (null == retval)
		{
			retval = "";
		}
		
		return retval;
	}

	static public String historyDateFormat(String str)
	{
		String retval = str;
		
		try
		{
			// Replacing "T" with a space and dropping "+0800" turns an ISO-style timestamp into
			// date, space, time; null input makes both calls throw and is returned as null after
			// logging.
			retval = str.replace("T", " ");
		}
		catch (Exception e)
		{
			
		}
		
		try
		{
			retval = retval.replace("+0800", "");
		}
		catch (Exception e)
		{
			
		}
		
		if (null == retval)
		{
			retval = str;
			logErr("historyDateFormat str=" + str);
		}
		
		return retval;
	}
	
	// 右侧补"0"至目标长度
	static public String stringFillRight(String mmdd, int targetLen)
	{
		String tt = mmdd;
		
		try
		{
			int ll = 0;
			if (null == tt)
			{
				ll = 0;
			}
			else
			{
				ll = tt.length();
			}
			// Appends "0" until targetLen is reached: "12" with 5 gives "12000", and text already
			// that long is returned unchanged.
			while (ll < targetLen)
			{
				tt = new StringBuffer().append(tt).append("0").toString();
				ll = tt.length();
			}
		}
		catch (Exception e)
		{
			logErr("stringFillRight str=" + tt);
		}
		
		return tt;
	}
	
	static public byte[] getRadomBytes(int len)
	{
		byte[] retval = new byte[len];
		
		for (int i = 0; i < len; ++i)
		{
			String s = new StringBuffer().append("0").toString();
			retval[i] = s.getBytes()[0];
		}
		
		return retval;
	}
	
	static public String getRadomString(int len)
	{
		byte[] retval = new byte[len];
		
		for (int i = 0; i < len; ++i)
		{
			String s = new StringBuffer().append("0").toString();
			retval[i] = s.getBytes()[0];
		}
		
		String rets = "0";
		
		try
		{
			rets = new String(retval, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return rets;
	}
	
	//检测字符串是否是8到12位的有效手机
	static public boolean isMobileNo(String str)
	{
		if (null == str)
		{
			return false;
		}
	    // A character taking more than one byte in the default charset makes the counts differ and
	    // fails; after that only a length of 8 to 12 is tested, not whether the characters are
	    // digits.
	    if (str.getBytes().length != str.length())
	    {
	         return false;
	    }
	    
	    if (str.getBytes().length >= 8
	    		&& str.getBytes().length <= 12)
	    {
	    	return true;
	    }
	    
	    return false;
	}
	
	//检测字符串是否是6位的有效短信码
	static public boolean isSmsCode(String str)
	{
		if (null == str)
		{
			return false;
		}
		
	    // Passes for exactly six bytes in the default charset, digits or not.
	    if (str.getBytes().length == 6)
	    {
	        return true;
	    }
	    
	    return false;
	}

	static public String gbk2Unicode(String gbkString)
	{
		String str = gbkString;
		
		try
		{
			byte[] bkeyword = new byte[gbkString.length() / 2];
		    // Each hex pair becomes one byte and the bytes are decoded as GBK, so "4142" gives
		    // "AB"; an odd length or non-hex pair throws and the input comes back unchanged.
		    for (int i=0, j=0; i < gbkString.length();i+=2,j++)
		    {
		    	bkeyword[j] = (Integer.decode("0X" + gbkString.substring(i,i+2)).byteValue());
		    }

		    str = new String(bkeyword,"gbk");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return str;
	}
}
