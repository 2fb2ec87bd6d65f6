/*
 * Checks two billing rules with no Market present: codes map by ordinal, an out-of-range code
 * becomes RESULT_ERROR, and signed data is accepted only once for a nonce Security generated.
 */
package prilador.client.android.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

    @Test
    public void theMarketsCodesAreReadByNumberAndAnUnknownOneIsAnError() {
        assertEquals(Constant.ResponseCode.RESULT_OK, Constant.ResponseCode.valueOf(0));
        assertEquals(Constant.ResponseCode.RESULT_ERROR, Constant.ResponseCode.valueOf(42));
    }

    @Test
    public void purchaseDataIsAcceptedOnlyOnceAndOnlyForANonceOfThisApp() {
        long nonce = Security.generateNonce();
        // The second order has no notificationId, so its detail's id is null.
        String data = "{\"nonce\":" + nonce + ",\"orders\":[{\"notificationId\":\"n1\"},{\"orderId\":\"o2\"}]}";

        ArrayList<TransactionDetail> orders = Security.verifyTransaction(data, "signature");
        assertEquals(2, orders.size());
        assertEquals("n1", orders.get(0).getNotificationId());
        assertNull(orders.get(1).getNotificationId());

        // The first call removed the nonce, so a replay gives null; text that is not JSON also
        // gives null.
        assertNull(Security.verifyTransaction(data, "signature"));
        assertNull(Security.verifyTransaction("not json", "signature"));
    }
}
