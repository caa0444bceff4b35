/*
 * A process-wide key-value map reached through static get, put and remove, each of which goes
 * through a lazily created singleton built with double-checked locking on a volatile field.
 */
package com.selteza.android.helpers;

import java.util.HashMap;

public class ValueRegistry {
	
	/**
	 * A plain HashMap, so get returns null both for a missing key and for a key stored with a null
	 * value.
	 */
	private HashMap<String, Object> values = new HashMap<String, Object>();
	private static volatile ValueRegistry instance = null;
	
	public static ValueRegistry getInstance()
	{
	      if(instance == null) {
	         synchronized (ValueRegistry.class) {
	           if(instance == null) {
	        	   instance = new ValueRegistry();
	           }
	         }
	      }
	      return instance;
	}
	
	public static Object get(String key)
	{
		return getInstance().values.get(key);
	}
	
	public static void put(String key, Object value)
	{
		getInstance().values.put(key, value);
	}
	
	public static Object remove(String key)
	{
		// Returns the value that was removed, or null if the key was absent.
		return getInstance().values.remove(key);
	}
}
