package com.selteza.android.dlnaserver;

import java.util.ArrayList;

/**
 * IPv4 address prefixes of home and office networks (the private ranges). When the phone has
 * several addresses, DlnaHttpServer prefers one that starts with one of these.
 */
class GoodIpPrefixList extends ArrayList<String> {

	GoodIpPrefixList() {
		add("192.168.");
		add("10.");
		for (int i = 16; i <= 31; i++) {
			add("172." + i + ".");
		}
	}
}
