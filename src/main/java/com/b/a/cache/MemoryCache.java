/*
 * Keeps values in a thread-safe map in memory, keyed by string, with no size limit or expiry.
 */
package com.b.a.cache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class MemoryCache {

	private ConcurrentMap<String, Object> map;

	public MemoryCache() {
		super();
		this.map = new ConcurrentHashMap<String, Object>();
	}

	
	/**
	 * Returns String.valueOf of the stored value, so a value that is not a string comes back as
	 * its toString text.
	 */
	public String getString(String key) {
		if (map.containsKey(key))
			return String.valueOf(map.get(key));
		else
			return null;
	}

	
	public Object get(String key) {
		if (map.containsKey(key))
			return map.get(key);
		else
			return null;
	}

	
	public void put(String key, Object value) {
		// ConcurrentHashMap rejects null keys and values, so a null here throws
		// NullPointerException.
		map.put(key, value);
	}

	
	public void remove(String key) {
		if (map.containsKey(key)) {
			map.remove(key);
		}
	}

}
