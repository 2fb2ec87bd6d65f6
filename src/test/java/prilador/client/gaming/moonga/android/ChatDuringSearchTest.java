/*
 * Opens the chat tab while an opponent search is running, checks that the room's messages still
 * load, then returns to the play tab and checks that the search goes on to open its duel.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.host.Host;

public class ChatDuringSearchTest extends OnlineDuelTest {

    @Test
    public void theOnlineTabShowsTheChatWhileTheSearchGoesOnToTheDuel() throws Exception {
        MenuActivity menu = signIn();
        tap(menu.findViewById(R.id.home_btplay));
        press(menu.findViewById(R.id.btn_opponent));

        menu(4);
        assertTrue(Host.runUntil(() -> shown(menu.findViewById(R.id.chat_listview)).contains("Welcome to the English room!"), 25000));
        menu(1);
        openStartedDuel(menu);
    }
}
