/*
 * Stand-in for the obfuscated HTTP server's response, com.c.a.c.c.k, as this project's code uses
 * it (not the real library). a(String) sets the content type and c() gives the headers to set;
 * a(int) ends the response with that status and no body, a(InputStream, long) and a(File) end it
 * with that body. A "Range: bytes=..." request gets 206 Partial Content (or 416). Only the first
 * ending call counts; later ones are ignored.
 */
package com.c.a.c.c;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public class k {

	private final g request;
	private final Values headers = new Values();
	private String contentType;
	private int code = 200;
	private boolean ended;
	private InputStream body;
	private long length;

	k(g request) {
		this.request = request;
	}

	public Values c() {
		return headers;
	}

	public void a(String mimeType) {
		if (!ended) {
			contentType = mimeType;
		}
	}

	public void a(int statusCode) {
		if (ended) {
			return;
		}
		code = statusCode;
		end(new ByteArrayInputStream(new byte[0]), 0);
	}

	public void a(InputStream stream, long size) {
		if (ended) {
			closeQuietly(stream);
			return;
		}
		if (stream == null || size < 0) {
			a(500);
			return;
		}
		headers.b("Accept-Ranges", "bytes");
		long[] range = parseRange(request.e_().a("Range"), size);
		if (range == null) {
			code = 200;
			end(stream, size);
		} else if (range.length == 0) {
			code = 416;
			headers.b("Content-Range", "bytes */" + size);
			closeQuietly(stream);
			end(new ByteArrayInputStream(new byte[0]), 0);
		} else {
			try {
				skipFully(stream, range[0]);
			} catch (IOException e) {
				closeQuietly(stream);
				a(500);
				return;
			}
			code = 206;
			headers.b("Content-Range", "bytes " + range[0] + "-" + range[1] + "/" + size);
			end(stream, range[1] - range[0] + 1);
		}
	}

	public void a(File file) {
		if (ended) {
			return;
		}
		if (contentType == null) {
			contentType = URLConnection.guessContentTypeFromName(file.getName());
		}
		try {
			a(new FileInputStream(file), file.length());
		} catch (FileNotFoundException e) {
			a(404);
		}
	}

	private void end(InputStream stream, long size) {
		ended = true;
		body = stream;
		length = size;
	}

	/** null: no usable Range (send all); empty: unsatisfiable; else {first, last}. */
	static long[] parseRange(String value, long size) {
		if (value == null) {
			return null;
		}
		value = value.trim();
		if (!value.startsWith("bytes=") || value.indexOf(',') >= 0) {
			return null;
		}
		String spec = value.substring(6).trim();
		int dash = spec.indexOf('-');
		if (dash < 0) {
			return null;
		}
		try {
			String from = spec.substring(0, dash).trim();
			String to = spec.substring(dash + 1).trim();
			long first;
			long last;
			if (from.length() == 0) {
				long suffix = Long.parseLong(to);
				if (suffix <= 0) {
					return new long[0];
				}
				first = Math.max(0, size - suffix);
				last = size - 1;
			} else {
				first = Long.parseLong(from);
				last = to.length() == 0 ? size - 1 : Math.min(Long.parseLong(to), size - 1);
			}
			if (first < 0 || first >= size || last < first) {
				return new long[0];
			}
			return new long[] { first, last };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static void skipFully(InputStream in, long n) throws IOException {
		byte[] buf = null;
		while (n > 0) {
			long skipped = in.skip(n);
			if (skipped <= 0) {
				if (buf == null) {
					buf = new byte[8192];
				}
				int read = in.read(buf, 0, (int) Math.min(buf.length, n));
				if (read < 0) {
					throw new IOException("stream ended before the range");
				}
				skipped = read;
			}
			n -= skipped;
		}
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	boolean isEnded() {
		return ended;
	}

	int getCode() {
		return code;
	}

	String getContentType() {
		return contentType;
	}

	InputStream getBody() {
		return body;
	}

	long getLength() {
		return length;
	}

	Values getHeaders() {
		return headers;
	}
}
