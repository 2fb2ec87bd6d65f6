/*
 * Opens the coin shop under a UK default locale, swipes its gallery left and checks that the pack
 * at index 5 shows 3.99 £.
 */
package prilador.client.gaming.moonga.android.shop;

import static org.junit.Assert.assertEquals;

import android.widget.Gallery;
import android.widget.LinearLayout;

import java.util.Locale;

import org.junit.Test;

import prilador.client.gaming.moonga.android.AppTest;
import prilador.client.gaming.moonga.android.MenuActivity;
import prilador.client.gaming.moonga.android.R;

public class PricesTest extends AppTest {

    @Test
    public void theCoinPacksShowTheServersPricesForTheDevicesCountry() throws Exception {
        // Locale.setDefault changes the whole JVM and is not restored here, so later tests in that
        // JVM keep it.
        Locale.setDefault(Locale.UK);
        MenuActivity activity = signIn();
        tap(activity.findViewById(R.id.home_btplay));
        tap(activity.findViewById(R.id.play_userinfo_getmore));
        Gallery gallery = (Gallery) ((LinearLayout) activity.findViewById(R.id.shop_content)).getChildAt(0);

        swipeLeft(gallery);

        assertEquals(5, gallery.getSelectedItemPosition());
        assertEquals("3.99 £", ((ProductView) gallery.getSelectedView()).getPrice());
    }
}
