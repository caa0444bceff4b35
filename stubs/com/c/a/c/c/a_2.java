/*
 * Stand-in for the obfuscated HTTP server class com.c.a.c.c.a_2 as this project's code uses it
 * (not the real library). a(regex, callback) adds a route for GET (and HEAD) requests whose path
 * matches the regex (first match wins); a(port) starts serving on that port (0 = any free one)
 * and returns a handle whose a() is the port. The HTTP work (sockets, parsing, keep-alive,
 * threads) is handed on to NanoHTTPD (org.nanohttpd:nanohttpd).
 */
package com.c.a.c.c;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

public class a_2 {

	private final List<Object[]> routes = new ArrayList<Object[]>();
	private Engine engine;

	/** The handle a(port) returns. */
	public static class Listening {
		private final NanoHTTPD server;

		Listening(NanoHTTPD server) {
			this.server = server;
		}

		/** The port the server listens on. */
		public int a() {
			return server.getListeningPort();
		}

		public void stop() {
			server.stop();
		}
	}

	public void a(String regex, r callback) {
		synchronized (routes) {
			routes.add(new Object[] { Pattern.compile(regex), callback });
		}
	}

	public synchronized Listening a(int port) {
		if (engine != null) {
			engine.stop();
		}
		engine = new Engine(port);
		try {
			engine.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		} catch (IOException e) {
			engine = null;
			throw new IllegalStateException("cannot listen on port " + port, e);
		}
		return new Listening(engine);
	}

	public synchronized void stop() {
		if (engine != null) {
			engine.stop();
			engine = null;
		}
	}

	private r find(String path) {
		synchronized (routes) {
			for (Object[] route : routes) {
				if (((Pattern) route[0]).matcher(path).matches()) {
					return (r) route[1];
				}
			}
		}
		return null;
	}

	private class Engine extends NanoHTTPD {
		Engine(int port) {
			super(port);
		}

		@Override
		protected boolean useGzipWhenAccepted(Response response) {
			return false;
		}

		@Override
		public Response serve(IHTTPSession session) {
			Method method = session.getMethod();
			// NanoHTTPD hands over a decoded path; the callbacks expect it as sent, so '%' and '+'
			// are encoded again (decoding the result gives back exactly this path).
			String path = session.getUri().replace("%", "%25").replace("+", "%2B");
			r callback = (method == Method.GET || method == Method.HEAD) ? find(path) : null;
			if (callback == null) {
				return empty(404);
			}
			Values query = new Values();
			for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
				for (String v : e.getValue()) {
					query.add(e.getKey(), v);
				}
			}
			Values headers = new Values();
			for (Map.Entry<String, String> e : session.getHeaders().entrySet()) {
				headers.add(e.getKey(), e.getValue());
			}
			g request = new g(method.name(), path, query, headers);
			k response = new k(request);
			try {
				callback.a(request, response);
			} catch (RuntimeException e) {
				if (!response.isEnded()) {
					return empty(500);
				}
			}
			if (!response.isEnded()) {
				// The callback sent nothing: end with the status it set, without a body.
				response.a(response.getCode());
			}
			Response out = newFixedLengthResponse(new Status(response.getCode()), response.getContentType(),
					response.getBody(), response.getLength());
			for (String[] h : response.getHeaders().all()) {
				out.addHeader(h[0], h[1]);
			}
			return out;
		}

		private Response empty(int code) {
			return newFixedLengthResponse(new Status(code), null, new ByteArrayInputStream(new byte[0]), 0);
		}
	}

	private static class Status implements NanoHTTPD.Response.IStatus {
		private final int code;

		Status(int code) {
			this.code = code;
		}

		@Override
		public int getRequestStatus() {
			return code;
		}

		@Override
		public String getDescription() {
			String reason;
			switch (code) {
			case 200: reason = "OK"; break;
			case 206: reason = "Partial Content"; break;
			case 400: reason = "Bad Request"; break;
			case 403: reason = "Forbidden"; break;
			case 404: reason = "Not Found"; break;
			case 416: reason = "Requested Range Not Satisfiable"; break;
			case 500: reason = "Internal Server Error"; break;
			default: reason = "Status";
			}
			return code + " " + reason;
		}
	}
}
