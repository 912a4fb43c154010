/*
 * Runs a terminal logon and then a logoff through a TdwGenPClient and logs each response's code,
 * trace, terminal time and every key/value pair of its data map. main sets up the logger,
 * initializes the client and then runs the two tests in that order.
 */
package com.synevik.gpc;

import com.synevik.base.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Test {
	TdwGenPClient gpc = null;

	public Test(TdwGenPClient gpc) {
		this.gpc = gpc;
	}
	
	/**
	 * 测试终端签到
	 */
	public void testLogon(){
		Logger.debug("开始测试{终端签到}交易");
		try {
			VpConvertor vp = gpc.doLogon();
			Logger.debug(""+vp.getResponseCode()+":"+vp.getTrace()+":{"+vp.getTerminalTime()+"}");
			// If getDatas returns a Map that is not a HashMap, this cast throws
			// ClassCastException, and the catch below prints the stack trace.
			HashMap<String,String> h = (HashMap<String,String>)vp.getDatas();
			Set<String> s = h.keySet();
			Iterator<String> it = s.iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = h.get(key);
				Logger.debug("["+key+"]:{" + value + "}");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.debug("完成测试{终端签到}交易");
	}
	
	public void testLogoff() {
		Logger.debug("");
		try {
			VpConvertor vp = gpc.doLogoff();
			Logger.debug(""+vp.getResponseCode()+":"+vp.getTrace()+":{"+vp.getTerminalTime()+"}");
			HashMap<String,String> h = (HashMap<String,String>)vp.getDatas();
			Set<String> s = h.keySet();
			Iterator<String> it = s.iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = h.get(key);
				Logger.debug("["+key+"]:{" + value + "}");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.debug("完成测试{终端签到}交易");
		
	}
	
	public static void main(String args[]){		
		Logger.init("VfjGenPClient", "log");
		Logger.debug("通用前置客户端初始化工作开始");
		TdwGenPClient gpc1 = new TdwGenPClient();
		try {
			gpc1.init("", 22505, "", "", 30000, 1, "");
			Test t1 = new Test(gpc1);
			Logger.debug("初始化工作完成");
			// Each test catches its own exceptions, so the logoff is still attempted when the
			// logon fails.
			t1.testLogon();
			t1.testLogoff();
		} catch (Exception e) {
			// Only failures from init or from building the Test reach this handler.
			Logger.error("", e);
		}	
	}

}
