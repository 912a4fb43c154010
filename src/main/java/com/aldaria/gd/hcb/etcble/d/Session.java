/*
 * Holds one session's Message; a new session starts without one.
 */
package com.aldaria.gd.hcb.etcble.d;

import com.aldaria.gd.hcb.etcble.a.Message;

/** 会话数据结构
 */
public class Session {

			public Message message;
			/**
			 * Returns a fresh instance whose message is still null.
			 */
			public static Session create() {
				return new Session();
			}
}
