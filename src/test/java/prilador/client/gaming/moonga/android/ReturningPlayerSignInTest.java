/*
 * Stores an account name and password before signing in, then checks that sign-in logs in under
 * that login and loads its playing deck, whose fourth attack spell has id 105.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import prilador.client.android.util.Preferences;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.PlayBox;

public class ReturningPlayerSignInTest extends AppTest {

    @Test
    public void aStoredAccountSignsInWithItsNameAndPassword() throws Exception {
        // Written before signIn so sign-in finds this account instead of the unregistered one a
        // new device gets.
        Preferences.saveStringValue(RuntimeEnvironment.getApplication(), "Moonga", "pseudo", "alice");
        Preferences.saveStringValue(RuntimeEnvironment.getApplication(), "Moonga", "pass", "secret1");

        signIn();

        assertTrue(MoongaAPI.getInstance().getCurrentState().isLogged());
        assertEquals("alice", PlayBox.getInstance().getPlayer().getLogin());
        assertEquals(105, (int) PlayBox.getInstance().getPlayer().getPlayingDeck().getAttackSpell4().getId());
    }
}
