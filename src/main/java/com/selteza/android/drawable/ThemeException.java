package com.selteza.android.drawable;

/**
 * Thrown by ThemeHandler.getColor when it has no context.
 */
@SuppressWarnings("serial")
public class ThemeException extends Exception {
	public ThemeException(String message) {
		super(message);
	}
	
}
