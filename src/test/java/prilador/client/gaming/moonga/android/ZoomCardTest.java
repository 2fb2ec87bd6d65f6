/*
 * Opens the deck through menu entry 3, taps the third deck card and checks the zoom dialog. The
 * dialog must show a gallery of five cards with position 2 selected, and the selected view must be
 * more than twice as wide as the card. It must have a change button, and back must close it.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;

import org.junit.Test;

public class ZoomCardTest extends AppTest {

    @Test
    public void tappingADeckCardShowsItLargeWithItsChangeButton() throws Exception {
        MenuActivity activity = signIn();
        menu(3);

        View card = ((ViewGroup) activity.findViewById(R.id.deck_container)).getChildAt(2);
        tap(card);

        Gallery gallery = (Gallery) ((ViewGroup) dialog().findViewById(R.id.zoomcard_content)).getChildAt(0);
        assertEquals(5, gallery.getCount());
        assertEquals(2, gallery.getSelectedItemPosition());
        // Width is compared with the tapped card's view, so the zoom must more than double its
        // size, for example more than 200 pixels for a 100-pixel card.
        assertTrue(gallery.getSelectedView().getWidth() > 2 * card.getWidth());
        assertEquals(activity.getString(R.string.btn_change), ((Button) dialog().findViewById(R.id.show_btnadd)).getText());

        dialog().onBackPressed();
        settle();
        assertNull(dialog());
    }
}
