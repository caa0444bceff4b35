/*
 * Handles Amazon in-app purchasing responses and records the pro entitlement in an encrypted
 * preference store keyed by the cached user ID. When the SDK reports availability, it requests the
 * user ID and the pro item data. The user ID response caches the ID and then starts a
 * purchase-updates request from the stored offset. Purchase, update and user ID responses are each
 * processed on a new AsyncTask that checks the response's request ID against pendingRequestIds
 * before writing or removing the entitlement and starting ScanIntentService. The tasks share
 * prefs, prefsEditor, pendingRequestIds and proItem, and getEntitlementStore only yields a store
 * once a user ID has been cached.
 */
package com.selteza.android.store.amazon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.helpers.EncryptedPreferences;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.sync.ScanIntentService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AmazonPurchaseObserver extends BasePurchasingObserver {

    /**
     * prefs holds the cached user ID under userIdKey; the single editor made in the constructor is
     * reused by every background task for its commits.
     */
    SharedPreferences prefs = null;
    SharedPreferences.Editor prefsEditor = null;
    /**
     * userIdKey names the plain preference holding the user ID, while entitlementKey and offsetKey
     * name values inside the encrypted store.
     */
    private String userIdKey = "value1";
    private String entitlementKey = "value2";
    private String offsetKey = "value3";



    /**
     * Set by onItemDataResponse and read by PurchaseTask for the tracked title and price; while it
     * is null, an empty name and a zero price are reported.
     */
    private Item proItem;


    /**
     * The list of pending request ids.
     *
     * Requests in the list are sent to the Amazon Appstore. The request IDs
     * are stored here and matched against request IDs in the Amazon Appstore's
     * response to confirm that the response corresponds to a valid request ID.
     *
     */
    private List<String> pendingRequestIds = new ArrayList<String>();


    /**
     * Default Constructor.
     *
     * @param context the Activity or Service context used to retrieve fulfilled entitlement
     *                storage.
     */
    public AmazonPurchaseObserver(Context context) {
        super(context);
        // The same string resource is passed as the name to EncryptedPreferences in
        // getEntitlementStore.
        prefs = context.getSharedPreferences(context.getResources().getString(R.string.amazonsettings), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * Maps a premium upgrade Id to a sharedpreferences key.
     *
     * @param sku the Sku whose SharedPreferences key is to be retrieved.
     * @return the key, or an empty string if the key could not be retrieved.
     */
    private String mapSkuToKey(String sku) {
        // Only the pro SKU resource maps to entitlementKey; any other SKU falls through and the
        // empty string is returned.
        String prKey = "";
       
        if(sku.equals(MainActivity.getAppContext().getResources().getString(R.string.entitlement_sku_pro)))
        {       	
        	prKey = entitlementKey;	
        }
        

        return prKey;
    }

    public EncryptedPreferences getEntitlementStore(){
        // The cached user ID is passed to EncryptedPreferences as its key, so before a user ID
        // response or purchase response has stored one, this returns null; it also returns null
        // when the app context is unavailable.
        String keyOne = prefs.getString(userIdKey, null);
        EncryptedPreferences entitlementStore = null;

        if (keyOne != null) {            
        	Context context = MainActivity.getAppContext();
        	if (context != null) {
        		// A new store is built on each call, so a newly cached user ID is used on the next
        		// lookup.
        		entitlementStore = new EncryptedPreferences(context, context.getResources().getString(R.string.amazonsettings), keyOne, true);
        	} 

        }
        return entitlementStore;
    }

    /**
     * Requests the purchase of the pro item.
     */
    public void requestPurchase() {
        // Recording the request ID lets PurchaseTask accept the matching response; a response
        // whose ID is absent from pendingRequestIds is treated as invalid and nothing is written.
        String requestId = PurchasingManager.initiatePurchaseRequest(MainActivity.getAppContext().getResources().getString(R.string.entitlement_sku_pro));
        pendingRequestIds.add(requestId);

    }

    public void requestUserId(){
        // UserIdTask removes this ID again once it has handled a successful response for it.
        String requestId = PurchasingManager.initiateGetUserIdRequest();
        pendingRequestIds.add(requestId);
    }

    /**
     *
     * @param getUserIdResponse the response object containing the user ID and request status.
     */
    @Override
    public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
        try {
            // Loading AsyncTask by name first means a missing class is caught here and logged, and
            // the response is then dropped without running a task.
            Class.forName("android.os.AsyncTask");

            // processUserId runs in doInBackground; the follow-up purchase-updates request is
            // issued from onPostExecute on the main thread.
            UserIdTask task = new UserIdTask();
            //PurchaseUpdates request is started at the tail of UserIdTask.finishUserId()
            task.execute(new GetUserIdResponse[]{getUserIdResponse});

        } catch (ClassNotFoundException e) {
            Logger.logError("Could not find asynctask class");
        }
    }

    @Override
    public void onItemDataResponse(ItemDataResponse itemDataResponse) {
    	 // The item data map is keyed by SKU; if the pro SKU is absent, get returns null and
    	 // proItem stays null.
    	 proItem = itemDataResponse.getItemData().get(MainActivity.getAppContext().getResources().getString(R.string.entitlement_sku_pro));
    	super.onItemDataResponse(itemDataResponse);
    }
    /**
     * @param purchaseResponse the response object returned by the Amazon Appstore in response to
     *                         a purchase request.
     */
    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        try {
            Class.forName("android.os.AsyncTask");
            // A new task is created per response because an AsyncTask instance can be executed
            // only once.
            PurchaseTask task = new PurchaseTask();
            task.execute(new PurchaseResponse[]{purchaseResponse});
        } catch (ClassNotFoundException e) {
            Logger.logError("Could not find asynctask class");
        }

    }

    /**
     * @param purchaseUpdatesResponse response object containing the user's recent purchases.
     */
    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {

        try {
            Class.forName("android.os.AsyncTask");
            PurchaseUpdatesTask task = new PurchaseUpdatesTask();
            task.execute(new PurchaseUpdatesResponse[]{purchaseUpdatesResponse});
        } catch (ClassNotFoundException e) {
            Logger.logError("Could not find asynctask class");
        }

    }

    /**
     * @param b Indicates whether the in-app purchasing SDK is available.
     */
    @Override
    public void onSdkAvailable(boolean b) {
        Logger.logVerbose("onSdkAvailable recieved: Response -" + b);
        // Both the user ID request and the item data request are started whatever the value of b;
        // only the user ID request's ID is recorded as pending.
        String requestId = PurchasingManager.initiateGetUserIdRequest();
        pendingRequestIds.add(requestId);

        final Set<String> skus = new HashSet<String>();


        skus.add(MainActivity.getAppContext().getResources().getString(R.string.entitlement_sku_pro));

        PurchasingManager.initiateItemDataRequest(skus);
    }

    /**
     * Raw AsyncTask: doInBackground casts its parameters to PurchaseResponse[], and onPostExecute
     * hands the Boolean to finishPurchase, which only calls the base onPostExecute.
     */
    private class PurchaseTask extends AsyncTask {

        protected Boolean processPurchase(PurchaseResponse... params) {

            PurchaseResponse purchaseResponse = params[0];
            Boolean isValid;
            String userId;
            String cachedUserId = prefs.getString(userIdKey, null);
            EncryptedPreferences entitlementStore;

            // Of the pending IDs, only FAILED and INVALID_SKU responses remove theirs; SUCCESSFUL
            // and ALREADY_ENTITLED leave the ID in the list.
            if (!pendingRequestIds.contains(purchaseResponse.getRequestId())) {
                isValid = false;
            } else {
                //first, check to see if the user ID in the response is different than the cached one
                userId = purchaseResponse.getUserId();
                // When the response carries a different user, the new ID is cached and committed
                // synchronously, then purchase updates are requested from that user's stored
                // offset. Example: cached ID null and response user "A" caches "A"; with no stored
                // offset, Offset.BEGINNING is used.
                if ((userId != null) && (userId.equals(cachedUserId) == false)) {

                    //update the cached marketplace id key in preferences and commit the changes
                    prefsEditor.putString(userIdKey, purchaseResponse.getUserId());
                    prefsEditor.commit();

                    entitlementStore = getEntitlementStore();
                    String prevOffsetString = entitlementStore.getValue(offsetKey);
                    Offset prevOffset = Offset.fromString(prevOffsetString != null ? prevOffsetString : Offset.BEGINNING.toString());

                    String refreshRequestId = PurchasingManager.initiatePurchaseUpdatesRequest(prevOffset);
                    pendingRequestIds.add(refreshRequestId);
                }

                // Fetched after the possible user change so the store is keyed by the user ID now
                // cached.
                entitlementStore = getEntitlementStore();

                switch (purchaseResponse.getPurchaseRequestStatus()) {
                    case SUCCESSFUL:
						Receipt purchaseReceipt = purchaseResponse.getReceipt();
						switch (purchaseReceipt.getItemType()) {

						case ENTITLED:

							final String keyEntitle = mapSkuToKey(purchaseReceipt
									.getSku());
							
							// getPrice must parse as a plain double: "2.99" yields 2.99, while
							// "$2.99" throws NumberFormatException and the price stays zero.
							double itemPrice = 0;
							String itemName = "";
							if (proItem != null) {
								itemName = proItem.getTitle();
								try {
									itemPrice = Double.parseDouble(proItem
											.getPrice());
								} catch (NumberFormatException | NullPointerException e) {
									Logger.logWarning("Failed to parse price to double using zero");
								}
							}
							
							// The request ID serves as the transaction ID, sent together with the
							// item title, the SKU and the parsed price.
							AnalyticsTracker.trackTransaction(
									purchaseResponse.getRequestId(),
									AnalyticsTracker.Store.AMAZON,
									0,
									0f,
									"",
									itemName,
									purchaseReceipt.getSku(),
									itemPrice);
							
							// Report the purchase as an AdWords conversion
				            AdWordsConversionReporter.reportWithConversionId(AviaTheApp.getInstance().getApplicationContext(), "YOUR_ADWORDS_CONVERSION_ID", 
				            		"YOUR_ADWORDS_CONVERSION_LABEL", "1.000000", true);
				            

							// The entitlement is written as the string "true" under the mapped key
							// and ScanIntentService is started with a "mapped" extra; with no
							// cached user ID, neither happens.
							if (entitlementStore != null) {
								entitlementStore.putValue(keyEntitle, "true");
								Intent mapped = new Intent(MainActivity.getAppContext(), ScanIntentService.class);
					
									mapped.putExtra("mapped", "0x7f010000");
								
								MainActivity.getAppContext().startService(mapped);
							}

							break;

						// Consumable receipts write nothing but the response still counts as
						// valid.
						case CONSUMABLE:
							break;
						}
						isValid = true;
						break;
                    case FAILED:

                        String failedRequestId = purchaseResponse.getRequestId();
                        Logger.logVerbose("Failed purchase for request" + failedRequestId );
                        // ArrayList.remove(Object) removes only the first matching occurrence.
                        if (pendingRequestIds.contains(failedRequestId)) {
                            pendingRequestIds.remove(failedRequestId);
                        }

                        isValid = false;
                        break;
                    case ALREADY_ENTITLED:
                        //the code to fulfill the product is contained in this brace because if
                        //the user has previously purchased a product, the call to onPurchase
                        //response with fail, and the status will be ALREADY_ENTITLED, so you still
                        //need to fulfill the item again.
                        final String keyAlreadyEntitled = entitlementKey;
                        // This writes under entitlementKey directly, without mapSkuToKey, and
                        // without starting ScanIntentService.
                        if(entitlementStore != null){
                            entitlementStore.putValue(keyAlreadyEntitled, "true");
                        }
                       
                        isValid = true;

                        break;
                    case INVALID_SKU:
                        String invalidSkuRequestId = purchaseResponse.getRequestId();
                        Logger.logVerbose(  "Invalid Sku for request " + pendingRequestIds.get(pendingRequestIds.size() - 1));
                        if (pendingRequestIds.contains(invalidSkuRequestId)) {
                            pendingRequestIds.remove(invalidSkuRequestId);
                        }
                        isValid = false;
                        break;
                    default:
                        isValid = false;
                        break;
                }
            }
            return isValid;
        }// end processPurchase

        protected void finishPurchase(Boolean b) {
            super.onPostExecute(b);
        }

        protected Object doInBackground(Object[] params) {
            return processPurchase( (PurchaseResponse[]) params);
        }

        protected void onPostExecute(Object result) {
            finishPurchase((Boolean) result);
        }
    }

    /**
     * Same raw AsyncTask arrangement as PurchaseTask, casting parameters to
     * PurchaseUpdatesResponse[].
     */
    private class PurchaseUpdatesTask extends AsyncTask {

        protected Boolean processPurchaseUpdates(PurchaseUpdatesResponse... params) {
            Boolean isValid;
            PurchaseUpdatesResponse purchaseResponse = params[0];
            String cachedUserId = prefs.getString(userIdKey,null);
            EncryptedPreferences entitlementStore;
            if (!pendingRequestIds.contains(purchaseResponse.getRequestId())) {
                isValid = false;
            } else {

                //check the userID, and continue to retrieve the user's purchases
                String recentUserId = purchaseResponse.getUserId();

                // A null or different user ID is rejected here instead of being cached, so updates
                // only apply to the user already cached.
                if (recentUserId == null || !recentUserId.equals(cachedUserId)) {
                    isValid = false;
                } else {

                    entitlementStore = getEntitlementStore();
                    Set<String> revokedSkus = purchaseResponse.getRevokedSkus();

                    // Each revoked SKU removes the entitlement and starts ScanIntentService with
                    // an "unmapped" extra; this happens before the request status is checked, so
                    // it runs for any status.
                    for (String sku : revokedSkus) {
                        Logger.logVerbose( "Revoked Sku:" + sku);
                        String keyRevoked = mapSkuToKey(sku);

                        if(entitlementStore != null){
                            entitlementStore.removeValue(entitlementKey);
                            Intent mapped = new Intent(MainActivity.getAppContext(), ScanIntentService.class);
            				
            					mapped.putExtra("unmapped", "0x7f010000");
            				
            				MainActivity.getAppContext().startService(mapped);
                        }

                    }

                    switch (purchaseResponse.getPurchaseUpdatesRequestStatus()) {
                        case SUCCESSFUL:
                            //call was successful
                            //iterate through receipts and fulfill purchases
                            Set<Receipt> receipts = purchaseResponse.getReceipts();
                            // Only ENTITLED receipts are written and start ScanIntentService;
                            // subscription and consumable receipts are skipped.
                            for (Receipt receipt : receipts) {
                                String sku = receipt.getSku();
                                final String keyEntitle = mapSkuToKey(sku);
                            	switch (receipt.getItemType()) {

                                    case SUBSCRIPTION:
                                    case CONSUMABLE:
                                        break;
                                    case ENTITLED:
                                        if(entitlementStore != null){
                                            entitlementStore.putValue(keyEntitle, "true");
                                            Intent mapped = new Intent(MainActivity.getAppContext(), ScanIntentService.class);
                				
                                            mapped.putExtra("mapped", "0x7f010000");
                                            
                                            MainActivity.getAppContext().startService(mapped);
                                        }
                                        break;
                                }
                            }
                            // Saving the offset lets the next purchase-updates request, after a
                            // user ID response or user change, resume from this point.
                            Offset newOffset = purchaseResponse.getOffset();
                            entitlementStore.putValue(offsetKey, newOffset.toString());

                            // isMore signals further pages, so another request is started from the
                            // new offset.
                            if (purchaseResponse.isMore()) {
                                Logger.logVerbose("Initiating Another Purchase Updates with offset: "  + newOffset.toString());
                                PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
                            }
                            isValid = true;
                            break;
                        case FAILED:
                            isValid = false;
                            break;
                        default:
                            isValid = false;
                            break;
                    }
                }
            }
            return isValid;
        }

        protected void finishPurchaseUpdates(Boolean b) {
            super.onPostExecute(b);
        }

        protected Object doInBackground(Object[] params) {
            return processPurchaseUpdates((PurchaseUpdatesResponse[]) params);
        }

        protected void onPostExecute(Object result) {
            finishPurchaseUpdates((Boolean) result);
        }
    }

    private class UserIdTask extends AsyncTask {

        protected Boolean processUserId(GetUserIdResponse... params){

            Boolean isValidResponse;

            GetUserIdResponse response = params[0];
            // Only a successful status with a pending request ID caches the user ID, commits it
            // and clears the request ID; any other response returns false.
            if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {

                if (!pendingRequestIds.contains(response.getRequestId())) {
                    isValidResponse = false;
                } else {
                    String responseRequestId = response.getRequestId();
                    Logger.logPair("responseRequestId", responseRequestId);
                    String responseUserId = response.getUserId();
                    prefsEditor.putString(userIdKey, responseUserId);
                    prefsEditor.commit();
                    pendingRequestIds.remove(responseRequestId);
                    isValidResponse = true;
                }

            } else {
                Logger.logVerbose("onGetUserIdResponse: Unable to get user ID.");
                isValidResponse = false;
            }

            return isValidResponse;
        }

        protected void finishUserId(Boolean b){
            super.onPostExecute(b);
            // On success, this main-thread step starts purchase updates from the stored offset, or
            // from Offset.BEGINNING when none is stored, and records the request ID so
            // PurchaseUpdatesTask accepts the response.
            if(b){
                EncryptedPreferences entitlementStore = getEntitlementStore();
              
                String offsetString = entitlementStore.getValue(offsetKey);

                Offset offset = Offset.fromString(offsetString != null ? offsetString : Offset.BEGINNING.toString());
                String purchaseUpdatesRequestId = PurchasingManager.initiatePurchaseUpdatesRequest(offset);
                pendingRequestIds.add(purchaseUpdatesRequestId);
            }

        }

        protected Object doInBackground(Object[] params) {
            return processUserId((GetUserIdResponse[]) params);
        }

        protected void onPostExecute(Object result) {
            finishUserId((Boolean) result);
        }
    }


}
