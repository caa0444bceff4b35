package com.selteza.android.upnp;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends log calls to a java.util.logging logger named "Jetty": the a overloads taking a message or
 * throwable drop it, the b overloads log at INFO, and the c overloads log at WARNING.
 */
public class JettyLogger implements org.b.a.h.b.d {
	public String name;

	private static final Logger logger = Logger.getLogger("Jetty");

	public static boolean verbose = false;

	public JettyLogger() {
		this(JettyLogger.class.getName());
	}

	public JettyLogger(String name) {
		this.name = name;
	}

	@Override
	public String a() {
		return name;
	}

	@Override
	public org.b.a.h.b.d a(String name) {
		return new JettyLogger(name);
	}

	@Override
	public void a(String arg0, Object... arg1) {
	}

	@Override
	public void a(String arg0, Throwable arg1) {
	}

	@Override
	public void a(Throwable throwable) {
	}

	/**
	 * Only the message string is logged; the arguments are not substituted into it.
	 */
	@Override
	public void b(String s, Object... objects) {
		logger.info(s);
	}

	@Override
	public void b(String s, Throwable throwable) {
		logger.log(Level.INFO, s, throwable);
	}

	@Override
	public void b(Throwable throwable) {
		// A throwable given here is logged at WARNING, not INFO, with an empty message.
		c("", throwable);
	}

	@Override
	public boolean b() {
		return false;
	}

	@Override
	public void c(String s, Object... objects) {
		logger.warning(s);
	}

	@Override
	public void c(String s, Throwable throwable) {
		logger.log(Level.WARNING, s, throwable);
	}

	@Override
	public void c(Throwable throwable) {
		// Ignored throwables are logged only while the static verbose flag is true, and it starts
		// false.
		if (verbose) {
			c("IGNORED", throwable);
		}
	}
}
