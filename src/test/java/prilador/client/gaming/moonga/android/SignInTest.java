/*
 * Signs in on a device with nothing stored and checks the result. The player must be logged in as
 * 'Unregistered' with a deck holding attack spell 101 and support spell 151. The card data must
 * name card 101 and its small English picture must be saved in the app's files. The home view must
 * show no dialog and contain a version text.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import prilador.client.android.util.Preferences;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.api.player.CardManager;
import prilador.client.gaming.moonga.android.api.player.PlayingDeck;

public class SignInTest extends AppTest {

    @Test
    public void aNewDeviceGetsAnAccountItsCardDataAndItsDeck() throws Exception {
        MenuActivity activity = signIn();

        assertTrue(MoongaAPI.getInstance().getCurrentState().isLogged());
        assertEquals("Unregistered", Preferences.getStringValue(activity, "Moonga", "pseudo"));
        PlayingDeck deck = PlayBox.getInstance().getPlayer().getPlayingDeck();
        assertEquals(101, (int) deck.getAttackSpell1().getId());
        assertEquals(151, (int) deck.getSupportSpell().getId());
        assertTrue(CardManager.getCard(101).getName().length() > 0);
        assertTrue(new File(activity.getFilesDir(), "small_en_101.jpg").exists());
        assertNull(dialog());
        assertTrue(shown(activity.getCurrentView()).contains("V1.0"));
    }
}
