/*
 * Answers billing requests with code 0 and a new request id. A purchase stores the item id and
 * broadcasts a response code and a notification. An information request broadcasts an order for
 * that item, so a purchase must come first. A confirm request records the ids in confirmed.
 */
package prilador.client.gaming.moonga.android.shop;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * The Market billing service of a player who pays: each purchase is accepted, and the Market's
 * broadcasts follow as they do after the buy page.
 */
class PaidMarket extends IMarketBillingService.Stub {
    final List<String> confirmed = new ArrayList<>();
    private long requests = 0;
    private String productId;

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", 0);
        // Every request raises the counter, whatever its type, so a purchase sent second carries
        // id 2 and notify-2.
        response.putLong("REQUEST_ID", ++requests);
        // A request without BILLING_REQUEST makes this switch throw NullPointerException; unknown
        // types get only the code and id.
        switch (request.getString("BILLING_REQUEST")) {
            case "REQUEST_PURCHASE":
                productId = request.getString("ITEM_ID");
                response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(
                        RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE")
                        .putExtra("request_id", requests).putExtra("response_code", 0));
                broadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY")
                        .putExtra("notification_id", "notify-" + requests));
                break;
            case "GET_PURCHASE_INFORMATION":
                // Only the first notification id is answered.
                String notificationId = request.getStringArray("NOTIFY_IDS")[0];
                // The order echoes the request's nonce and names order-<notification id>, e.g.
                // order-notify-2; the signature is the fixed text "signature".
                String signedData = "{\"nonce\":" + request.getLong("NONCE") + ",\"orders\":[{\"notificationId\":\""
                        + notificationId + "\",\"orderId\":\"order-" + notificationId + "\",\"productId\":\""
                        + productId + "\",\"purchaseState\":0,\"purchaseTime\":1765000000000}]}";
                broadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                        .putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", "signature"));
                break;
            case "CONFIRM_NOTIFICATIONS":
                for (String id : request.getStringArray("NOTIFY_IDS")) {
                    confirmed.add(id);
                }
                break;
            default:
                break;
        }
        return response;
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }
}
