/*
 * Static configuration shared across the app. It holds reply timeout and retry limits, web service
 * request fields, log file paths under external storage, and the server host and port.
 * updateServerinfo reloads host and port from SharedUtil and rebuilds the service URL from them.
 */
package com.solnorix.etcobureader.jlobu.constants;

import android.content.Context;
import android.os.Environment;

import com.solnorix.etcobureader.jlobu.util.SharedUtil;

public class Global {
	/**
	 * JLOBU超时自动发送帧时间<br>
	 * message,business package timeout interval
	 */
	public static long MESSAGE_TIME_OUT = 300;
	/**
	 * JLOBU返回错误后最大重传次数<br>
	 * max retry time when operation error
	 */
	public static final int  OPERATION_MAX_TIMES = 3;
	/**
	 * JLOBU等待超时后最多重复次数 <br>
	 * max retry time when receive message timeout
	 */
	public static final int MAX_TIMEOUT_COUNTS = 3;

	/**
	 * Web服务相关参数
	 */
	public static class WebUrl {
		public static String url;
		public static String action;
		public static String action_hello;
		public static String action_pay;
		/** url中的请求方法 */
		public static String method = "OBESAM_ACTION_CALMAC";
	}

	// 开发文件路径
	private static final String FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/OBU_Files";
	// 日志文件路径
	private static final String LOG_PATH = FILE_PATH + "/logfile";
	// 消息日志文件路径
	private static final String MESSAGE_LOG = LOG_PATH + "/chatlog.txt";
	// ERROR日志文件路径
	private static final String ERROR_LOG_PATH = LOG_PATH + "/errorlog.txt";

	private static String host = "";
	private static String port = "";

    public static void updateServerinfo(Context mContext) {
        Global.setHost(SharedUtil.getServerHost(mContext));
        Global.setPort(SharedUtil.getServerPort(mContext));
        // Built from what getHost() and getPort() return at call time, using the http scheme and
        // the Service.asmx path.
        Global.WebUrl.url = "http://" + getHost() + ":" + getPort() + "/Service.asmx";
    }

	public static String getHost() {
		return host;
	}

	public static void setHost(String host) {
		Global.host = host;
	}

	public static String getPort() {
		return port;
	}

	public static void setPort(String port) {
	}
}
