/*
 * Opens the card shop from the menu, buys a booster, checks the coins shown and the four new cards
 * in PlayBox, then buys until a purchase is refused for lack of coins.
 */
package prilador.client.gaming.moonga.android.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import prilador.client.gaming.moonga.android.AppTest;
import prilador.client.gaming.moonga.android.MenuActivity;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.PlayBox;

public class BuyBoosterTest extends AppTest {

    @Test
    public void aBoosterCostsItsSilverCoinsAndAddsFourCardsUntilTheCoinsRunShort() throws Exception {
        MenuActivity activity = signIn();
        menu(3);
        tap(activity.findViewById(R.id.btn_cardshop));
        TextView own = activity.findViewById(R.id.shop_silvercoins);
        assertEquals("You own 250  ", own.getText().toString());

        tap(activity.findViewById(R.id.shop_btnbuy));
        assertTrue(dialogSays(activity.getString(R.string.text_new_booster)));
        tap(dialog().findViewById(R.id.dialog_btn_left));
        // The four cards are read after the text_new_booster dialog's left button and before
        // show_btnadd.
        assertEquals(4, PlayBox.getInstance().getNewBooster().size());
        tap(dialog().findViewById(R.id.show_btnadd));
        // One booster costs 100 coins: 250 - 100 = 150; the text keeps its two trailing spaces.
        assertEquals("You own 150  ", own.getText().toString());

        tap(activity.findViewById(R.id.shop_btnbuy));
        tap(dialog().findViewById(R.id.dialog_btn_right));
        tap(activity.findViewById(R.id.shop_btnbuy));
        // After a second purchase through the right button, the third tap on shop_btnbuy gets
        // text_not_enough_money.
        assertTrue(dialogSays(activity.getString(R.string.text_not_enough_money)));
        // The gallery is shop_content's first child; after the refusal its selection is index 4.
        Gallery gallery = (Gallery) ((LinearLayout) activity.findViewById(R.id.shop_content)).getChildAt(0);
        assertEquals(4, gallery.getSelectedItemPosition());
    }
}
