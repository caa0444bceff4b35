/*
 * Stand-in for the Amazon In-App Purchasing SDK class com.amazon.inapp.purchasing.PurchaseResponse:
 * it is a stand-in, not the real library. The answer to PurchasingManager.initiatePurchaseRequest.
 */
package com.amazon.inapp.purchasing;

public class PurchaseResponse {

	public enum PurchaseRequestStatus {
		SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED
	}

	private final String requestId;
	private final String userId;
	private final PurchaseRequestStatus status;
	private final Receipt receipt;

	PurchaseResponse(String requestId, String userId, PurchaseRequestStatus status, Receipt receipt) {
		this.requestId = requestId;
		this.userId = userId;
		this.status = status;
		this.receipt = receipt;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getUserId() {
		return userId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return status;
	}

	/** The receipt of a SUCCESSFUL purchase, otherwise null. */
	public Receipt getReceipt() {
		return receipt;
	}
}
