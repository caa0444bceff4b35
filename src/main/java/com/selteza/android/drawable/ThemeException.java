package com.selteza.android.drawable;

/**
 * Thrown by ThemeHandler.getColor2 when it has no context.
 */
@SuppressWarnings("serial")
public class ThemeException extends Exception {
	public ThemeException(String message) {
		super(message);
	}
	
}
