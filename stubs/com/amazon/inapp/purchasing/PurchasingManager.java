/*
 * Stand-in for the Amazon In-App Purchasing SDK class com.amazon.inapp.purchasing.PurchasingManager:
 * it is a stand-in, not the real library. There is no app store: every request gets a fresh request
 * id and its answer is delivered asynchronously to the registered observer on the main looper. The
 * user id request succeeds with a fixed local user; the catalogue is empty; nothing is paid for
 * (purchases FAIL, purchase updates carry no receipts) unless a test has called
 * setTestPurchasedSkus(...), which the project never calls.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class PurchasingManager {

	private static final String USER_ID = "local-user";

	private static BasePurchasingObserver observer = null;
	private static final Set<String> testPurchasedSkus = new HashSet<String>();

	private PurchasingManager() {
	}

	/** Test hook: the SKUs the user counts as having bought (entitlements); null or empty = none. */
	public static synchronized void setTestPurchasedSkus(Collection<String> skus) {
		testPurchasedSkus.clear();
		if (skus != null) {
			testPurchasedSkus.addAll(skus);
		}
	}

	private static synchronized boolean isPurchased(String sku) {
		return testPurchasedSkus.contains(sku);
	}

	private static synchronized Set<Receipt> receipts() {
		Set<Receipt> receipts = new HashSet<Receipt>();
		for (String sku : testPurchasedSkus) {
			receipts.add(new Receipt(sku, Item.ItemType.ENTITLED));
		}
		return receipts;
	}

	private static synchronized BasePurchasingObserver getObserver() {
		return observer;
	}

	private interface Delivery {
		void deliver(BasePurchasingObserver observer);
	}

	private static void post(final Delivery delivery) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BasePurchasingObserver o = getObserver();
				if (o != null) {
					delivery.deliver(o);
				}
			}
		});
	}

	private static String newRequestId() {
		return UUID.randomUUID().toString();
	}

	/** Registers the observer; it then hears onSdkAvailable(false). */
	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		synchronized (PurchasingManager.class) {
			observer = purchasingObserver;
		}
		post(new Delivery() {
			@Override
			public void deliver(BasePurchasingObserver o) {
				o.onSdkAvailable(false);
			}
		});
	}

	public static String initiateGetUserIdRequest() {
		final String requestId = newRequestId();
		post(new Delivery() {
			@Override
			public void deliver(BasePurchasingObserver o) {
				o.onGetUserIdResponse(new GetUserIdResponse(requestId,
						GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID));
			}
		});
		return requestId;
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		final String requestId = newRequestId();
		post(new Delivery() {
			@Override
			public void deliver(BasePurchasingObserver o) {
				o.onItemDataResponse(new ItemDataResponse(requestId, new HashMap<String, Item>()));
			}
		});
		return requestId;
	}

	public static String initiatePurchaseRequest(final String sku) {
		final String requestId = newRequestId();
		final boolean paid = isPurchased(sku);
		post(new Delivery() {
			@Override
			public void deliver(BasePurchasingObserver o) {
				if (paid) {
					o.onPurchaseResponse(new PurchaseResponse(requestId, USER_ID,
							PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, new Receipt(sku, Item.ItemType.ENTITLED)));
				} else {
					o.onPurchaseResponse(new PurchaseResponse(requestId, USER_ID,
							PurchaseResponse.PurchaseRequestStatus.FAILED, null));
				}
			}
		});
		return requestId;
	}

	/** Answers with every receipt (the whole history fits in one answer), whatever the offset. */
	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		final String requestId = newRequestId();
		final Set<Receipt> receipts = receipts();
		post(new Delivery() {
			@Override
			public void deliver(BasePurchasingObserver o) {
				o.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, USER_ID,
						PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts,
						Collections.<String>emptySet(), Offset.BEGINNING, false));
			}
		});
		return requestId;
	}
}
