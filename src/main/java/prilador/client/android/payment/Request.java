package prilador.client.android.payment;

import android.os.Bundle;
import android.os.RemoteException;

import prilador.client.android.util.Log;

/**
 * A request to the Market billing service. It runs at once when the service is bound, or waits
 * in BillingService's pending requests while the service binds.
 */
public abstract class Request {
    private static final String TAG = "Request";
    private final int startId;
    private String packageName = null;

    public Request(int startId) {
        this.startId = startId;
    }

    public int getStartId() {
        return startId;
    }

    /**
     * Runs the request, or queues it and binds to the billing service. False when neither works.
     */
    public boolean runRequest(BillingService service) {
        packageName = service.getPackageName();
        if (runConnected()) {
            return true;
        }
        if (service.bindToMarketBillingService()) {
            BillingService.getPendingRequests().add(this);
            return true;
        }
        return false;
    }

    /**
     * Runs the request on the bound service and keeps it until its response code arrives.
     */
    public boolean runConnected() {
        if (BillingService.getImbService() != null) {
            try {
                long requestId = run();
                if (requestId >= 0) {
                    BillingService.getSentRequests().put(requestId, this);
                }
                return true;
            } catch (RemoteException e) {
                Log.e(TAG, "remote billing service crashed", e);
                BillingService.setImbService(null);
            }
        }
        return false;
    }

    protected Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", packageName);
        return request;
    }

    /**
     * Called with the response code that the Market sent for this request.
     */
    protected void responseCodeReceived(Constant.ResponseCode responseCode) {
    }

    /**
     * Sends the request; returns the Market's request id, or -1 when there is none.
     */
    protected abstract long run() throws RemoteException;
}
