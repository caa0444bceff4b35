/*
 * Stand-in for the obfuscated HTTP server's request callback, com.c.a.c.c.r, as this project's
 * code uses it (not the real library): a(request, response) handles one request of a route.
 */
package com.c.a.c.c;

public interface r {
	void a(g request, k response);
}
