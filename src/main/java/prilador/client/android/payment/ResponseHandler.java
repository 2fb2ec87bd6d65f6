package prilador.client.android.payment;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the billing responses from Google Play on to the registered purchase observer.
 */
public class ResponseHandler {
    private static final String TAG = "ResponseHandler";
    private static PurchaseObserver purchaseObserver;

    /**
     * Registers an observer that tracks the state of purchases.
     * @param observer the observer
     */
    public static synchronized void register(PurchaseObserver observer) {
        // Only one observer is kept; a new registration replaces the previous one.
        purchaseObserver = observer;
    }

    /**
     * Unregisters the purchase observer.
     */
    public static synchronized void unregister(PurchaseObserver observer) {
        // The argument is ignored: whichever observer is registered gets cleared.
        purchaseObserver = null;
    }

    public static void checkBillingSupportedResponse(boolean supported) {
        if (purchaseObserver != null) {
            purchaseObserver.onBillingSupported(supported);
        }

    }

    /**
     * Returns at once. The observer is reached later from a new thread.
     */
    public static void purchaseResponse(final String signedData, final String signature) {
        // Notify the observer from a separate thread; the observer posts the change to its handler.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Locking on the class keeps register and unregister from swapping the observer
                // during the call.
                synchronized(ResponseHandler.class) {
                    if (purchaseObserver != null) {
                        purchaseObserver.postPurchaseStateChange(signedData, signature);
                    }
                }
            }
        });
        thread.start();
    }

    public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
        purchaseObserver.startBuyPageActivity(pendingIntent, intent);
    }

    public static void responseCodeReceived(Context context, Request request,
            Constant.ResponseCode responseCode) {
        // Calls with no registered observer are dropped silently.
        if (purchaseObserver != null) {
            purchaseObserver.onRequestPurchaseResponse(request, responseCode);
        }
    }
}
