/*
 * Stand-in for the obfuscated HTTP server's request, com.c.a.c.c.g, as this project's code uses
 * it (not the real library): c() is the path as sent (still percent-encoded, without the query),
 * e() the decoded query parameters, e_() the request headers.
 */
package com.c.a.c.c;

public class g {

	private final String method;
	private final String path;
	private final Values query;
	private final Values headers;

	g(String method, String path, Values query, Values headers) {
		this.method = method;
		this.path = path;
		this.query = query;
		this.headers = headers;
	}

	String method() {
		return method;
	}

	public String c() {
		return path;
	}

	public Values e() {
		return query;
	}

	public Values e_() {
		return headers;
	}
}
