/*
 * Part of the stand-in for the obfuscated HTTP server com.c.a.c.c (not the real library): a list
 * of names and values, used for a request's query parameters and headers and for a response's
 * headers. Names are compared without case.
 */
package com.c.a.c.c;

import java.util.ArrayList;
import java.util.List;

public class Values {

	private final List<String[]> entries = new ArrayList<String[]>();

	/** The first value under the name, or null. */
	public String a(String name) {
		for (String[] e : entries) {
			if (e[0].equalsIgnoreCase(name)) {
				return e[1];
			}
		}
		return null;
	}

	/** Sets the name to this one value; a null value removes the name. */
	public void b(String name, String value) {
		for (int i = entries.size() - 1; i >= 0; i--) {
			if (entries.get(i)[0].equalsIgnoreCase(name)) {
				entries.remove(i);
			}
		}
		if (value != null) {
			entries.add(new String[] { name, value });
		}
	}

	void add(String name, String value) {
		if (name != null && value != null) {
			entries.add(new String[] { name, value });
		}
	}

	List<String[]> all() {
		return entries;
	}
}
