/*
 * Works through the room panel of the chat tab: each room picked from the popup empties the list,
 * shows the loader and then shows that room's own messages, and the last room chosen is kept after
 * leaving and reopening the tab. The helpers look up the room button and the list rows in the
 * current activity on each call, and choose opens the panel from the room button, taps a language
 * and checks that the panel closes.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;

import standin.host.Host;

public class ChatRoomTest extends AppTest {

    @Test
    public void eachRoomChosenInThePanelShowsItsOwnMessagesAndIsKept() throws Exception {
        MenuActivity activity = signIn();
        menu(4);
        assertTrue(Host.runUntil(() -> rows().contains("Welcome to the English room!"), 25000));
        assertEquals("English", room().getText().toString());

        choose(R.id.language_french);
        assertEquals("French", room().getText().toString());
        // Right after a switch the old room's rows are gone, before the new ones arrive.
        assertEquals("", rows());
        assertEquals(View.VISIBLE, app.get().findViewById(R.id.chat_processlist).getVisibility());
        assertTrue(Host.runUntil(() -> rows().matches("Moderator\\(.{8}\\): Bienvenue dans le salon fran\u00e7ais !\n"
                + "alice\\(.{8}\\): Bonjour \u00e0 tous\n"), 25000));

        choose(R.id.language_japanese);
        assertTrue(Host.runUntil(() -> rows().matches("Moderator\\(.{8}\\): \u3088\u3046\u3053\u305d\uff01\n"
                + "bob\\(.{8}\\): \u3053\u3093\u306b\u3061\u306f\n"), 25000));

        // Going to another tab and back must keep the Japanese room rather than fall back to
        // English.
        menu(1);
        menu(4);
        assertEquals("Japanese", room().getText().toString());
        assertTrue(rows().contains("\u3053\u3093\u306b\u3061\u306f"));
    }

    private static Button room() {
        return app.get().findViewById(R.id.online_room);
    }

    private static String rows() {
        return shown((ListView) app.get().findViewById(R.id.chat_listview));
    }

    private static void choose(int language) throws Exception {
        tap(room());
        PopupWindow panel = latestPopup();
        assertTrue(panel.isShowing());
        tap(panel.getContentView().findViewById(language));
        assertFalse(panel.isShowing());
    }
}
