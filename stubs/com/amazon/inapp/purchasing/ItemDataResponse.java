/*
 * Stand-in for the Amazon In-App Purchasing SDK class com.amazon.inapp.purchasing.ItemDataResponse:
 * it is a stand-in, not the real library. The catalogue data for the SKUs asked for, by SKU (the
 * stand-in has no catalogue, so the map is empty).
 */
package com.amazon.inapp.purchasing;

import java.util.Map;

public class ItemDataResponse {

	private final Map<String, Item> itemData;

	ItemDataResponse(String requestId, Map<String, Item> itemData) {
		this.itemData = itemData;
	}

	public Map<String, Item> getItemData() {
		return itemData;
	}
}
