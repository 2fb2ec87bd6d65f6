/*
 * Checks what Login's parseResponse makes of server replies: the status code it returns and what
 * it records in MoongaAPI and on the PlayBox players. Each call of the helper parses with a fresh
 * Login on the test application context.
 */
package prilador.client.gaming.moonga.android.api.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.PlayBox;

@RunWith(RobolectricTestRunner.class)
public class LoginRepliesTest {

    private static MoongaStatus reply(String lines) {
        MoongaResponse response = new MoongaResponse("Login");
        response.parse(new BufferedReader(new StringReader(lines)));
        return new Login(RuntimeEnvironment.getApplication()).parseResponse(response);
    }

    @Test
    public void anAcceptedLoginSignsInAndTakesTheWaitingDuel() {
        // OK_INIT opens the accepted reply; LOGIN names the player, and WAITING DL gives a pending
        // duel id and its opponent, after which the mode is online play.
        MoongaStatus status = reply("OK_INIT\nLOGIN\talice\nWAITING DL\tD9\tbob\nSERVER_REFRESH\t3\nUSER_ID\t1001\n");

        assertEquals(MoongaStatus.StatusCode.SUCCESS, status.getStatusCode());
        assertTrue(MoongaAPI.getInstance().getCurrentState().isLogged());
        assertEquals("alice", PlayBox.getInstance().getPlayer().getLogin());
        assertEquals("D9", PlayBox.getInstance().getDlci());
        assertEquals("bob", PlayBox.getInstance().getOpponent().getLogin());
        assertEquals(MoongaAPI.GameMode.ONLINE_PLAY, MoongaAPI.getInstance().getCurrentGameMode());
        assertEquals("WAITING DL", status.getParameter("login"));
        assertFalse(MoongaAPI.getInstance().isLoginFailed());
    }

    @Test
    public void anUnknownDeviceIsAskedToRegisterAndARefusalFails() {
        // NEW_USER_PROMPT comes back as its own code and also marks the login as failed.
        assertEquals(MoongaStatus.StatusCode.NEW_USER_PROMPT, reply("NEW_USER_PROMPT\n").getStatusCode());
        assertTrue(MoongaAPI.getInstance().isLoginFailed());

        // KO_LOGIN maps to NO_SESSION.
        assertEquals(MoongaStatus.StatusCode.NO_SESSION, reply("KO_LOGIN\n").getStatusCode());
    }
}
