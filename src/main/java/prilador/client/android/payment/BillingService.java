package prilador.client.android.payment;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import prilador.client.android.util.Log;

/**
 * This class is used to send messages back and forth with Android Market.
 */
public class BillingService extends Service implements ServiceConnection {
    private static final String TAG = "BillingService";

    /**
     * The interface to the Android Market in-app billing service.
     */
    private static IMarketBillingService imbService;

    /**
     * The list of requests that are pending while we are waiting for the
     * connection to the Market Billing service to be established.
     */
    private static LinkedList<Request> pendingRequests = new LinkedList<Request>();

    /**
     * The list of requests that we have sent to Android Market but
     * for which we have not yet received a response code.
     */
    private static HashMap<Long, Request> sentRequests = new HashMap<Long, Request>();

    /**
     * Notification IDs collected from the last verified purchase state change.
     */
    private ArrayList<String> notifyIdsList = new ArrayList<String>();
    
    /**
     * Returns the live static list, not a copy. Changes made through it are what
     * runPendingRequests drains.
     */
    public static LinkedList<Request> getPendingRequests() {
        return pendingRequests;
    }

    /**
     * The live map, keyed by the REQUEST_ID that Market returned for each sent request.
     */
    public static HashMap<Long, Request> getSentRequests() {
        return sentRequests;
    }

    public static void setImbService(IMarketBillingService imbService) {
        BillingService.imbService = imbService;
    }

    public static IMarketBillingService getImbService() {
        return imbService;
    }

    /**
     * Lets the service be used as a plain object. attachBaseContext throws if a base context is
     * already set, so call this once, and only on an instance the system did not create.
     */
    public void setContext(Context context) {
        attachBaseContext(context);
    }

    /**
     * We don't support bind for this service at this time.
     * @param intent the intent that was used to bind to this service,
     * as given to Context.bindService. Note that any extras that were included
     * with the Intent at that point will <em>not</em> be seen here.
     *
     * @return always null
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * This is called when we are connected to the Android Market Billing
     * service. Stores the service interface and runs the pending requests.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(TAG, " Service Connected");
        // The interface must be stored before the pending requests run, because their run()
        // methods call getImbService().
        setImbService(IMarketBillingService.Stub.asInterface(service));
        runPendingRequests();
    }

    /**
     * This is called when we are disconnected from the Android Market Billing
     * service.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.e(TAG, "Servive Disconnected");
        // Requests that run after this see a null service interface.
        setImbService(null);
    }

    public void unbind() {
        try {
            unbindService(this);
        } catch (Exception e) {
            // Ignore: the service may not be bound.
        }
    }
    
    /**
     * Handles the intents delivered to this service.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        if (intent != null) {
            actAfterBroadcast(intent, startId);
        }
    }
    
    /**
     * Do the required action if a broadcast has been came from Google Play.
     */
    private void actAfterBroadcast(Intent intent, int startId) {
        String action = intent.getAction();
        // Actions are matched literally. Unknown actions are ignored.
        if (action.equals("com.android.vending.billing.RESPONSE_CODE")) {
            // -1 marks a missing request id; checkResponseCode ignores it.
            long requestId = intent.getLongExtra("request_id", -1);
            // The response code arrives as an ordinal index. A missing code is read as
            // RESULT_ERROR.
            int responseCodeIndex = intent.getIntExtra("response_code",
                    Constant.ResponseCode.RESULT_ERROR.ordinal());
            Constant.ResponseCode responseCode = Constant.ResponseCode.valueOf(responseCodeIndex);
            checkResponseCode(requestId, responseCode);
        } else if (action.equals("com.android.vending.billing.PURCHASE_STATE_CHANGED")) {
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");
            purchaseStateChanged(startId, signedData, signature);
        } else if (action.equals("com.android.vending.billing.IN_APP_NOTIFY")) {
            String notifyId = intent.getStringExtra("notification_id");
            // Each IN_APP_NOTIFY asks for the information of that single notification.
            getPurchaseInformation(startId, new String[] { notifyId });
        } else if (action.equals("prilador.client.gaming.moonga.android.CONFIRM_NOTIFICATION")) {
            // Confirms the ids kept from the last verified purchase state change on this instance.
            // The array is empty if none were kept.
            String[] notifyIds = notifyIdsList.toArray(new String[notifyIdsList.size()]);
            confirmNotification(startId, notifyIds);
        }
    }

    /**
     * Handles a broadcast message from Google Play
     *
     * @param startId the start ID of the service command
     * @param signedData signed data that define state of the purchase
     * @param signature signature of signed data
     */
    private void purchaseStateChanged(int startId, String signedData, String signature) {
        Log.i(TAG, "Purchase is already successful");
        Log.i(TAG, "signedData: " + signedData + "\nsignature: " + signature);
        // When verification returns null, the kept ids stay as they were and the observer is not
        // notified.
        ArrayList<TransactionDetail> transactionDetail = Security.verifyTransaction(signedData, signature);
        if(transactionDetail != null) {
            // The ids are replaced only after a successful verification. Transactions without a
            // notification id are skipped.
            notifyIdsList.clear();
            for(TransactionDetail td: transactionDetail) {
                if(td.getNotificationId() != null) {
                    notifyIdsList.add(td.getNotificationId());
                }
            }
            ResponseHandler.purchaseResponse(signedData, signature);
        } else {
            Log.i(TAG, "no transaction!");
        }
    }

    /**
     * Handles a broadcast message using the request/response code pair
     * from Google Play
     *
     * @param requestId the ID of the in-app billing request.
     * @param responseCode the response code received from Google Play
     * for the in-app billing request.
     */
    private void checkResponseCode(long requestId, Constant.ResponseCode responseCode) {
        if (requestId != -1) {
            Request request = sentRequests.get(requestId);
            if (request != null) {
                request.responseCodeReceived(responseCode);
            }
            // Removed whether or not a request matched, so each request id is handled at most
            // once.
            sentRequests.remove(requestId);
        }
    }

    /**
     * Binds to the MarketBillingService and returns true if the bind
     * succeeded.
     *
     * @return true if the bind succeeded; false otherwise
     */
    public boolean bindToMarketBillingService() {
        try {
            Log.i(TAG, "Binding to MarketBilling service");
            // This uses an implicit intent. A false result and a thrown exception both end in a
            // false return.
            boolean result= bindService(
                    new Intent("com.android.vending.billing.MarketBillingService.BIND"),
                    this, // ServiceConnection.
                    Context.BIND_AUTO_CREATE);

            if(result) return true;
            else
                Log.e(TAG, "Failed to bind to service");
        } catch (Exception e) {
            Log.e(TAG, "Security Exception: " + e);
        }

        return false;
    }

    /**
     * Runs the pending requests; binds to the billing service again if one of them cannot run.
     */
    private void runPendingRequests() {
        // Drains the queue head first. The first request that cannot run stays queued, and a
        // rebind is started; onServiceConnected then calls this method again.
        int maxStartId = -1;
        for (;;) {
            Request request = pendingRequests.peek();
            if (request == null) {
                break;
            }

            // The head is only peeked here, so a failed request keeps its place for the next
            // attempt.
            if (!request.runConnected()) {
                bindToMarketBillingService();
                return;
            }

            // Remove the request
            pendingRequests.remove();

            // Remember the max startId seen -- we need to stop ourself for each one
            if (maxStartId < request.getStartId()) {
                maxStartId = request.getStartId();
            }

            // Stop the service up to the highest start ID handled so far
            if (maxStartId >= 0) {
                // stopSelf gets the highest start id handled so far. Requests with start id -1
                // never trigger it.
                stopSelf(maxStartId);
            }
        }
    }

    /**
     * Checks if in-app billing is supported using the provided IMarketBillingService.
     * The {@code ResponseHandler.checkBillingSupportedResponse(boolean)} method will be called
     * with the result of the check.
     * @param startId A start ID that is passed to stopSelf() to indicate that the Service is done
     *        handling this command. No stopSelf() calls will be made if this is -1.
     * @return the result of running the request
     */
    public boolean CheckBillingSupported(int startId) {
        Request request = new Request(startId) {
            @Override
            protected long run() throws RemoteException {
                Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
                Bundle response = getImbService().sendBillingRequest(request);
                // Billing counts as supported only when the code equals the RESULT_OK ordinal.
                ResponseHandler.checkBillingSupportedResponse(response.getInt("RESPONSE_CODE") ==
                        Constant.ResponseCode.RESULT_OK.ordinal());
                // Returns -1 when the response has no REQUEST_ID.
                return response.getLong("REQUEST_ID", -1);
            }
        };
        return request.runRequest(this);
    }

    /**
     * Sends a request to the Market application to purchase the specified
     * digital good in Android Market.
     * @param startId A start ID that is passed to stopSelf() to indicate that the Service is done
     *        handling this command. No stopSelf() calls will be made if this is -1.
     * @param itemId A digital good in Market to be puchased.
     * @param developerPayload A payload that will be sent back with the purchase information
     * @return the result of running the request
     */
    public boolean requestPurchase(int startId, final String itemId, final String developerPayload) {
        Request requestPurchase = new Request(startId) {
            @Override
            protected long run() throws RemoteException {
                long requestId = -1;
                Bundle request = makeRequestBundle("REQUEST_PURCHASE");
                request.putString("ITEM_ID", itemId);
                // The payload key is left out entirely when developerPayload is null.
                if(developerPayload!=null) request.putString("DEVELOPER_PAYLOAD", developerPayload);

                Bundle response = getImbService().sendBillingRequest(request);
                PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
                // Without a purchase intent, no buy page is started and -1 is returned. The empty
                // Intent is passed as the fill-in intent.
                if (pendingIntent != null) {
                    Intent intent = new Intent();
                    ResponseHandler.buyPageIntentResponse(pendingIntent, intent);
                    Log.i(TAG, "sending request: " + itemId);
                    requestId = response.getLong("REQUEST_ID", -1);
                }
                return requestId;
            }
            /**
             * Called when the response code for this request is received.
             */
            @Override
            protected void responseCodeReceived(Constant.ResponseCode responseCode) {
                // Only purchase and restore requests pass their response code to the observer; the
                // other request types keep the default.
                ResponseHandler.responseCodeReceived(BillingService.this, this, responseCode);
            }
        };

        return requestPurchase.runRequest(this);
    }

    /**
     * Sends a request to the Market application to confirm that the user has been
     * granted entitlement for the digital goods by the Android Market.
     * @param startId A start ID that is passed to stopSelf() to indicate that the Service is done
     *        handling this command. No stopSelf() calls will be made if this is -1.
     * @param notifyIds the array of notification IDs from the purchase state changes
     * @return the result of running the request
     */
    public boolean confirmNotification(int startId, final String[] notifyIds) {
        Request request = new Request(startId) {
            @Override
            protected long run() throws RemoteException {
                Log.i(TAG, "confirm to google_play");
                Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
                request.putStringArray("NOTIFY_IDS", notifyIds);
                Bundle response = getImbService().sendBillingRequest(request);
                return response.getLong("REQUEST_ID", -1);
            }
        };
        return request.runRequest(this);
    }

    /**
     * Sends a request to the Market application to get updated digital good states that
     * the user has purchased from Android Market.
     * @param startId A start ID that is passed to stopSelf() to indicate that the Service is done
     *        handling this command. No stopSelf() calls will be made if this is -1.
     * @param notifyIds the array of notification IDs from the purchase state changes
     * @return the result of running the request
     */
    public boolean getPurchaseInformation(int startId, final String[] notifyIds) {
        Request request = new Request(startId) {
            @Override
            protected long run() throws RemoteException {
                Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
                // Every purchase-information request carries a new nonce from Security.
                request.putLong("NONCE", Security.generateNonce());
                request.putStringArray("NOTIFY_IDS", notifyIds);
                Bundle response = getImbService().sendBillingRequest(request);
                Log.i(TAG, "getPurchaseInformation request: ");
                return response.getLong("REQUEST_ID", -1);
            }
        };
        return request.runRequest(this);
    }

    /**
     * Sends a restore transactions request to Android Market.
     */
    public boolean restoreTransactions(int startId) {
        Request request = new Request(startId) {
            @Override
            protected long run() throws RemoteException {
                Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
                Bundle response = getImbService().sendBillingRequest(request);
                return response.getLong("REQUEST_ID", -1);
            }
            /**
             * Called when the response code for this request is received.
             */
            @Override
            protected void responseCodeReceived(Constant.ResponseCode responseCode) {
                ResponseHandler.responseCodeReceived(BillingService.this, this, responseCode);
            }
        };
        return request.runRequest(this);
    }
    
}
