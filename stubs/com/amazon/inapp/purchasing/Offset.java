/*
 * Stand-in for the Amazon In-App Purchasing SDK class com.amazon.inapp.purchasing.Offset: it is a
 * stand-in, not the real library. An opaque position in the purchase history; toString() and
 * fromString() round-trip it.
 */
package com.amazon.inapp.purchasing;

public final class Offset {

	public static final Offset BEGINNING = new Offset("BEGINNING");

	private final String value;

	private Offset(String value) {
		this.value = value;
	}

	public static Offset fromString(String value) {
		if (value == null || value.equals(BEGINNING.value)) {
			return BEGINNING;
		}
		return new Offset(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
