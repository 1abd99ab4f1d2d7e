/*
 * Connects the app-store purchasing SDK to the game server and feeds the outcome back into
 * StoreManager. setContext creates and registers a single observer on its first call, and that
 * observer's onSdkAvailable sets sdkAvailable, which gates both buyItem and isIAPSupported. Each
 * purchase response is checked and then either sent to the server with the observer as delegate,
 * or queued in recoveredPurchases while RootAppBase has not loaded, for ping to replay later.
 * Server replies and local failures both end in processTransactionResponse; local failures arrive
 * as a map whose success is false.
 */
package com.belratix.base.util;

import android.app.Activity;
import android.content.Context;

import com.amazon.inapp.purchasing.a_2;
import com.amazon.inapp.purchasing.s;
import com.amazon.inapp.purchasing.u;
import com.amazon.inapp.purchasing.w;
import com.belratix.app.AppConfig;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;

import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

public class AmazonStoreManager extends StoreManager 
{
        
  /**
   * Null until setContext runs, so buyItem returns false before then.
   */
  private AmazonPurchasingObserver observer;
  /**
   * Stays false until onSdkAvailable reports a non-sandbox environment while AppConfig.ENABLE_IAP
   * is set.
   */
  private boolean sdkAvailable = false;
  
  /**
   * Purchases that arrived before the app finished loading, in arrival order;
   * processPurchaseResponse fills it and ping replays it.
   */
  private Vector<RecoveredPurchase> recoveredPurchases = new Vector<RecoveredPurchase>();
  
  /**
   * Keeps only the three values the server call needs; the request id and status are not stored.
   */
  private class RecoveredPurchase
  {
    private String amazonUserId;
    private String purchaseToken;
    private String sku;
    
    public RecoveredPurchase(String amazonUserId, String purchaseToken, String sku) 
    {
      this.amazonUserId = amazonUserId;
      this.purchaseToken = purchaseToken;
      this.sku = sku; 
    }
    
    public void processPurchase()
    {
      // Passes the outer observer as delegate, so the server reply reaches apiCalledWithResult
      // just as a live purchase's would.
      StormApiBase.instance().processAmazonMarketTransaction(amazonUserId, purchaseToken, sku, observer);
    }
  }
  
  private void debugLog(String text)
  {
  }
  
  /**
   * Serves as both the SDK callback target and the server request delegate, so one object sees a
   * purchase from response to server result.
   */
  private class AmazonPurchasingObserver extends a_2 implements StormApiRequestDelegate
  {      
    AmazonPurchasingObserver(Context context) {
      super(context); // Pass in the context to PurchasingObserver
    }
 
    public void onSdkAvailable(final boolean isSandboxMode) {
      debugLog("Amazon IAP SDK available, isSandbox=" + isSandboxMode);
      
      // enable iap only if it is enabled and it is not sandbox testing environment
      if (AppConfig.ENABLE_IAP && !isSandboxMode)
        sdkAvailable = true;
      else
        sdkAvailable = false;
    }

    /**
     * Checks run in order: response, status, receipt, then the four strings; the first failure
     * reports through showFailureResponse and returns.
     */
    public void onPurchaseResponse(s purchaseResponse) {

      debugLog("onPurchaseResponse called");
      
      if( purchaseResponse == null )
      {
      	debugLog("onPurchaseResponse - Failure: purchaseResponse == null");
      	showFailureResponse();
      	return;
      }
      
      // Retrieve the purchase request status from the response
      final s.a_2 status = purchaseResponse.d();
      
      // Only SUCCESSFUL goes on; any other status is reported as a failure, with its ordinal
      // logged.
      if( status == null || status != s.a_2.SUCCESSFUL )
      {
      	if( status == null )
      		debugLog("onPurchaseResponse - Failure: purchase request status == null");
      	else
      		debugLog("onPurchaseResponse - Failure: purchage request status != SUCCESSFUL.  Status=" + status.ordinal());

  			showFailureResponse();
      	return;
      }
    	
    	w receipt = purchaseResponse.c();
    	if( receipt == null )
    	{
    		debugLog("onPurchaseResponse - Failure: receipt == null");
    		showFailureResponse();
    		return;
    	}
    	
      String amazonUserId = purchaseResponse.b();
      String purchaseToken = receipt.b();
      String sku = receipt.a();
      String requestId = purchaseResponse.a();
      
      // Each missing value is logged separately, but failure is reported once.
      if( amazonUserId == null || purchaseToken == null || sku == null || requestId == null )
      {
      	if( amazonUserId == null )
      		debugLog("onPurchaseResponse - Failure: amazonUserId == null");
      	if( purchaseToken == null )
      		debugLog("onPurchaseResponse - Failure: purchaseToken == null");
      	if( sku == null )
      		debugLog("onPurchaseResponse - Failure: sku == null");
      	if( requestId == null )
      		debugLog("onPurchaseResponse - Failure: requestId == null");
      	
      	showFailureResponse();
      	return;
      }
      
      // The status goes on as its ordinal and is used only in the log.
      processPurchaseResponse(amazonUserId, requestId, purchaseToken, sku, status.ordinal());      
    }
  
 	@Override
	public void apiCalledWithResult(StormHashMap callResult) 
 	{
 	  // A null reply is handled like a local failure, through showFailureResponse.
 	  if( callResult == null )
	  {
	    debugLog("Received callResult == null from Storm8 Server");
      showFailureResponse();
 	  }
	  else 
	  {
      debugLog("Received response from Storm8 Server - success = " + callResult.getString("success"));
		  processTransactionResponse(callResult);
	  }
	}  
  }
  
  private void processPurchaseResponse(String amazonUserId, String requestId, String purchaseToken, String sku, int status) 
  {
    debugLog("processPurchaseResponse" + 
				     "(amazonUserId=" + amazonUserId + ", " +
				     "requestId=" + requestId + ", " +
				     "purchaseToken=" + purchaseToken + ", " +
				     "sku=" + sku + ", " +
				     "status=" + status + ")");
      
      // With this debug flag the purchase is neither sent nor queued, and
      // processTransactionResponse is not called.
      if( StoreManager.IAP_DEBUG_BLOCKING_OUR_SERVER )
      {
      	debugLog("Amazon iap debug:blocked request to our server " +
				DateFormat.getDateTimeInstance().format(new Date()));  
      	
      }
      else if( RootAppBase.hasLoaded == false )
      {
      	// The server API is not ready until the app has loaded, so the purchase waits here for
      	// ping.
      	RecoveredPurchase recoveredPurchase = new RecoveredPurchase(amazonUserId, purchaseToken, sku);
      	recoveredPurchases.add(recoveredPurchase);

        debugLog("Storm8 API not ready yet.  Enqueueing recovered purchase for later.");      		
      }
      else
      {
        debugLog("Dispatching purchase information to server.");

        StormApiBase.instance().processAmazonMarketTransaction(amazonUserId, purchaseToken, sku, observer);
      }    	
  }
  
  private void showFailureResponse()
  {
    debugLog("Amazon IAP Failed");

    // A map holding only success false lets StoreManager treat a local failure the same as a
    // failed server reply.
    StormHashMap callResult = new StormHashMap();
    callResult.put("success", false);
    
    processTransactionResponse(callResult);
  }

	@Override
	protected boolean buyItem(String sku, int quantity) {

    debugLog("buyItem(" + sku + ", " + quantity + ")");
    
    // Only single-item purchases are accepted; for example, quantity 2 returns false without
    // calling the SDK.
    if (quantity == 1 && observer != null && sdkAvailable) 
    { 
      debugLog("PurchasingManager.initiatePurchaseRequest(" + sku + ")");
      // True only means the request was handed off; its result arrives later in
      // onPurchaseResponse, and the returned id is only logged.
      String purchaseRequestId = u.a(sku);
      debugLog("RequestID = " + purchaseRequestId);
      return true;
    }
  
    return false;
	}

	@Override
	public void setContext(Activity activity) 
	{
	  debugLog("setContext(" + activity.toString() + " " + activity.hashCode() + ")");

    // Only the first call registers an observer, so later activities do not replace the context it
    // was built with.
    if( observer == null )
    {
      observer = new AmazonPurchasingObserver(activity); 
      
      debugLog("PurchasingManager.registerObserver(" + observer.hashCode() + ")");
      u.a(observer);
    }
	}

	@Override
	public void ping(Context context) 
	{
		assert RootAppBase.hasLoaded == true;
		
		// process any information requests that were not delivered because the Storm8 API
		// was not ready
		for( RecoveredPurchase recoveredPurchase : recoveredPurchases )
		{
		  debugLog(String.format("Processing recovered purchase (amazonUserId=%s, purchaseToken=%s, sku=%s)", 
		               recoveredPurchase.amazonUserId,  
		  	           recoveredPurchase.purchaseToken, 
		  	           recoveredPurchase.sku));
		  
			// Each queued purchase is replayed in insertion order through the same server call a
			// live purchase uses.
			recoveredPurchase.processPurchase();
		}
	}

	@Override
	public void resetIAPSupported() 
	{
		// no op for Amazon
	}

	@Override
	public boolean isIAPSupported() 
	{
		// Reflects only what onSdkAvailable last set; resetIAPSupported leaves it unchanged.
		return sdkAvailable;
	}
}
