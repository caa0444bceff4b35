/*
 * Stand-in for the Amazon In-App Purchasing SDK class com.amazon.inapp.purchasing.Item: it is a
 * stand-in, not the real library. A catalogue item, and the item types a receipt can carry.
 */
package com.amazon.inapp.purchasing;

public class Item {

	public enum ItemType {
		CONSUMABLE, ENTITLED, SUBSCRIPTION
	}

	private final String title;
	private final String price;

	Item(String title, String price) {
		this.title = title;
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}
}
