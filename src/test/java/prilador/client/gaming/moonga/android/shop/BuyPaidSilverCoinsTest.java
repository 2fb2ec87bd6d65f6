/*
 * Installs PaidMarket as the billing service, buys the first coin pack, and checks that the coins
 * grow to 350 and the purchase's notification is confirmed.
 */
package prilador.client.gaming.moonga.android.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import prilador.client.android.payment.BillingService;
import prilador.client.gaming.moonga.android.AppTest;
import prilador.client.gaming.moonga.android.MenuActivity;
import prilador.client.gaming.moonga.android.R;
import standin.host.Host;

public class BuyPaidSilverCoinsTest extends AppTest {

    @Test
    public void aPaidCoinPackIsCheckedByTheServerCreditedAndConfirmed() throws Exception {
        PaidMarket market = new PaidMarket();
        BillingService.setImbService(market);
        MenuActivity activity = signIn();
        tap(activity.findViewById(R.id.home_btplay));
        tap(activity.findViewById(R.id.play_userinfo_getmore));

        tap(activity.findViewById(R.id.shop_btnbuy));

        // The purchase goes through PaidMarket's broadcasts and further requests, so the main
        // looper runs up to ten seconds.
        assertTrue(Host.runUntil(() -> dialogSays(activity.getString(R.string.text_product_bought)), 10000));
        settle();
        assertEquals("You own 350  ", ((TextView) activity.findViewById(R.id.shop_silvercoins)).getText().toString());
        // notify-2 means the purchase was the app's second billing request, as PaidMarket names
        // notifications by its request counter.
        assertEquals("[notify-2]", market.confirmed.toString());
    }
}
