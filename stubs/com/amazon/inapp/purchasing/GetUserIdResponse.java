/*
 * Stand-in for the Amazon In-App Purchasing SDK class com.amazon.inapp.purchasing.GetUserIdResponse:
 * it is a stand-in, not the real library. The answer to PurchasingManager.initiateGetUserIdRequest.
 */
package com.amazon.inapp.purchasing;

public class GetUserIdResponse {

	public enum GetUserIdRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final String requestId;
	private final GetUserIdRequestStatus status;
	private final String userId;

	GetUserIdResponse(String requestId, GetUserIdRequestStatus status, String userId) {
		this.requestId = requestId;
		this.status = status;
		this.userId = userId;
	}

	public String getRequestId() {
		return requestId;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus() {
		return status;
	}

	public String getUserId() {
		return userId;
	}
}
