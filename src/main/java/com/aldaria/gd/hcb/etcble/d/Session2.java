package com.aldaria.gd.hcb.etcble.d;

import com.aldaria.gd.hcb.etcble.a.Message;

/** 会话数据结构
 */
public class Session2 {

			public Message message;
			/**
			 * Returns a fresh instance whose message is still null.
			 */
			public static Session2 create() {
				return new Session2();
			}
}
