package prilador.client.android.payment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;

import prilador.client.android.util.Log;

/**
 * Nonces of the purchase information requests, and the reading of the signed purchase data that
 * answers them. The game server checks the signature of each purchase (PaymentCheck).
 */
public class Security {
    private static final String TAG = "Security";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final HashSet<Long> knownNonces = new HashSet<Long>();

    public static synchronized long generateNonce() {
        long nonce = RANDOM.nextLong();
        knownNonces.add(nonce);
        return nonce;
    }

    /**
     * Reads the orders of the signed data. Returns null when the data can't be read or answers
     * no nonce of this app; each nonce is accepted once.
     */
    public static ArrayList<TransactionDetail> verifyTransaction(String signedData, String signature) {
        if (signedData == null) {
            return null;
        }
        try {
            JSONObject data = new JSONObject(signedData);
            long nonce = data.optLong("nonce");
            synchronized (Security.class) {
                if (!knownNonces.remove(nonce)) {
                    Log.e(TAG, "unknown nonce: " + nonce);
                    return null;
                }
            }
            ArrayList<TransactionDetail> details = new ArrayList<TransactionDetail>();
            JSONArray orders = data.optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                details.add(new TransactionDetail(order.optString("notificationId", null)));
            }
            return details;
        } catch (JSONException e) {
            Log.e(TAG, "signed data", e);
            return null;
        }
    }
}
