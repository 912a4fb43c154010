/*
 * Routes tagged log messages: info and warning go to XLogger, errors go to both Android's Log.e
 * and XLogger, and log_d and print discard their input. Each message reaches XLogger as "[prefix]
 * text".
 */
package com.lannovio.android_gvbledevicesdk.manage.utils;

import android.util.Log;

/**
 * 帮助类，记录程序系统错误信息
 * 
 * */

public class XDebug {
	private static final String TAG = "XDebugger";
	
	public static void testThread()
	{
		// Starts a thread whose run does nothing.
		new Thread(new Runnable()
		{
			public void run()
			{
				
			}
		}).start();
	}
	
	public static void test()
	{
		print("Debug: print");
		
		XDebug.log_d("Debug", "debug");
		XDebug.log_i("Debug", "info");
		XDebug.log_w("Debug", "warn");
		XDebug.log_e("Debug", "error");
	}
	
	protected Class<?> theClass()
	{
		Class<?> c = XDebug.class;
		return c;
	}
	
	private void logOut(String info)
	{
		log_i(TAG, info);
	}
	
	private void logErr(String str_error)
	{
		log_e(TAG, str_error);
	}

	public static void log_d(String prefix, String log_str) {
	}

	public static void log_i(String prefix, String log_str) {
		XLogger.logOut("[" + prefix + "] " + log_str);
	}

	public static void log_e(String prefix, String log_str) {
		Log.e(prefix, log_str);
		XLogger.logErr("[" + prefix + "] " + log_str);
	}

	public static void log_w(String prefix, String log_str) {
		XLogger.logWarning("[" + prefix + "] " + log_str);
	}

	public static void print(String str_log) {
	}

	public static String getMethodName() {
		StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
		// Takes the name at index 1 of the current thread's stack trace and appends "() ".
		String methodName = stacks[1].getMethodName() + "() ";
		return methodName;
	}
}
