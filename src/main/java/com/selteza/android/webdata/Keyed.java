/*
 * Contract for items that have a natural order and expose a string grouping key.
 */
package com.selteza.android.webdata;

public interface Keyed extends Comparable {
	public abstract String getKey();


}
