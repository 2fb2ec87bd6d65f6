/*
 * Checks how Profile reads a refused registration while signed in.
 */
package prilador.client.gaming.moonga.android.api.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.MoongaAPILogged;

@RunWith(RobolectricTestRunner.class)
public class ProfileRepliesTest {

    @Test
    public void anAccountAlreadyRegisteredIsRefusedAndStaysSignedIn() {
        // Signs the API in first, so the last assertion shows the refusal does not sign out.
        MoongaAPI.getInstance().changeState(new MoongaAPILogged());
        MoongaResponse response = new MoongaResponse("Profile");
        // LAZYTOREGISTER followed by ALREADY REGISTERED is the refusal; the status then carries
        // register yes and neither a password nor a nickname.
        response.parse(new BufferedReader(new StringReader("LAZYTOREGISTER\nALREADY REGISTERED\n")));

        MoongaStatus status = new Profile().parseResponse(response);

        assertEquals(MoongaStatus.StatusCode.KO_LAZY_REGISTRATION, status.getStatusCode());
        assertEquals("yes", status.getParameter("register"));
        assertNull(status.getParameter("password"));
        assertNull(status.getParameter("nickname"));
        assertTrue(MoongaAPI.getInstance().getCurrentState().isLogged());
    }
}
