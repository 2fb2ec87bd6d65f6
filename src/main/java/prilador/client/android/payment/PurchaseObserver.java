/*
 * Base class for the object that receives billing results, whose subclasses implement the three
 * abstract callbacks. postPurchaseStateChange moves the signed purchase data onto the given
 * Handler before calling onPurchaseStateChange. startBuyPageActivity launches the purchase screen
 * from the stored activity.
 */
package prilador.client.android.payment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import prilador.client.android.util.Log;

public abstract class PurchaseObserver {
    private static final String TAG = "PurchaseObserver";
    private Activity activity;
    private final Handler handler;

    public PurchaseObserver(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void postPurchaseStateChange(final String signedData, final String signature) {
        // Posting makes onPurchaseStateChange run on the handler's looper rather than on the
        // calling thread.
        handler.post(new Runnable() {
            public void run() {
                Log.i(TAG, "Start payment checking");
                onPurchaseStateChange( signedData, signature);
            }
        });
    }

    public void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        try {
            // With a zero flag mask and zero flag values, the fill-in intent changes none of the
            // sender intent's flags. A send failure is logged, not rethrown.
            activity.startIntentSender(pendingIntent.getIntentSender(),
                    intent, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.e("PurchaseObserver", "error starting activity", e);
        }
    }

    protected abstract void onPurchaseStateChange( String signedData, String signature);

    public abstract void onRequestPurchaseResponse(Request request,Constant.ResponseCode responseCode);
    public abstract void onBillingSupported(boolean supported);

}
