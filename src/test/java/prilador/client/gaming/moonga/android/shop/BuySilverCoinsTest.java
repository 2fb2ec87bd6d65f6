/*
 * Host makes the Market's billing bind action unbindable, so buying a coin pack must end in the
 * connecting_googleplay_failed dialog.
 */
package prilador.client.gaming.moonga.android.shop;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import prilador.client.gaming.moonga.android.AppTest;
import prilador.client.gaming.moonga.android.MenuActivity;
import prilador.client.gaming.moonga.android.R;

public class BuySilverCoinsTest extends AppTest {

    @Test
    public void withoutTheMarketAppACoinPackCannotBeBought() throws Exception {
        MenuActivity activity = signIn();
        tap(activity.findViewById(R.id.home_btplay));
        tap(activity.findViewById(R.id.play_userinfo_getmore));

        tap(activity.findViewById(R.id.shop_btnbuy));

        assertTrue(dialogSays(activity.getString(R.string.connecting_googleplay_failed)));
    }
}
