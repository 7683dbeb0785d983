/*
 * Process-wide Hashtable whose put never replaces an existing entry.
 */
package com.zalralix.Batch;

import java.util.Hashtable;

public class BatchCache extends Hashtable {
		
	public static BatchCache getHash() {
		
		synchronized(lock) {
			
			if(mCache == null) mCache = new BatchCache();
			
		}
		
		return mCache; 
	}
	
	private BatchCache() {
		super();
	}
	
	/**
	 * Returns the existing value when the key is present; otherwise it inserts and returns null.
	 * For example, put(k,1) then put(k,2) leaves 1 stored and returns 1.
	 */
	public synchronized Object put(Object key, Object value) {
		
		Object o = get(key);
		
		if(o == null) 
			return super.put(key, value);
		else
			return o;
	}
	
	static final Integer lock = new Integer(0);
	
	static BatchCache mCache = null;
}
