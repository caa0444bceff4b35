/*
 * Stand-in for the Amazon In-App Purchasing SDK class com.amazon.inapp.purchasing.Receipt: it is a
 * stand-in, not the real library. Proof that a SKU was bought.
 */
package com.amazon.inapp.purchasing;

public class Receipt {

	private final String sku;
	private final Item.ItemType itemType;

	Receipt(String sku, Item.ItemType itemType) {
		this.sku = sku;
		this.itemType = itemType;
	}

	public String getSku() {
		return sku;
	}

	public Item.ItemType getItemType() {
		return itemType;
	}
}
