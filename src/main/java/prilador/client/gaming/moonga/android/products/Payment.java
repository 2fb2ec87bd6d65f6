/*
 * Static front for the in-app billing service and the game server's purchase check. getConnect
 * must run before a purchase: it creates the shared BillingService, registers the given observer
 * for billing responses and reports whether billing is supported. buySilverCoins then requests a
 * purchase, and moongaCheck sends the signed purchase data to the server. confirmToGooglePlay
 * sends a confirm intent to the billing service, and transactionFinished stops the service and
 * unregisters the observer.
 */
package prilador.client.gaming.moonga.android.products;

import android.content.Context;
import android.content.Intent;

import prilador.client.android.payment.BillingService;
import prilador.client.android.payment.PurchaseObserver;
import prilador.client.android.payment.ResponseHandler;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.functions.PaymentCheck;

public class Payment
{
	@SuppressWarnings("unused")
	private static final String TAG = "Payment";	
	/**
	 * Created on the first getConnect and kept after transactionFinished, so later calls reuse it
	 * with the context it first received.
	 */
	private static BillingService billingService = null;
	private static PurchaseObserver observer = null; 
	
	public static boolean getConnect(PurchaseObserver observer, Context context)
	{
		if(Payment.billingService == null)
		{
			Payment.billingService = new BillingService();
			Payment.billingService.setContext(context);
		}
		
		Payment.observer = observer;
		ResponseHandler.register(Payment.observer);
		
		return Payment.billingService.CheckBillingSupported(-1);
	}
	
	/**
	 * Needs getConnect to have run, since billingService starts out null.
	 */
	public static void buySilverCoins(String itemId, String payload)
	{	
		Payment.billingService.requestPurchase(-1, itemId, payload);
	}
	
	public static void moongaCheck(String signedData, String signature, MoongaFunctionResult functionResult)
	{
		PaymentCheck paymentCheck = new PaymentCheck(signedData, signature);
		paymentCheck.execute(functionResult);
	}
	
	public static void confirmToGooglePlay(Context context)
	{
		Intent intent = new Intent("prilador.client.gaming.moonga.android.CONFIRM_NOTIFICATION");
		intent.setClass(context, BillingService.class);
		context.startService(intent);
	}
	
	public static void transactionFinished()
	{
		Payment.billingService.stopSelf();
		ResponseHandler.unregister(Payment.observer);
	}
}
