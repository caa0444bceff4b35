/*
 * Declares a single method that returns a string identifier for an object.
 */
package com.selteza.android.structure;

public interface Identifiable {
	public String getIdentifier();
}
