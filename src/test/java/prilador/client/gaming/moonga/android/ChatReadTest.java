/*
 * Signs in, opens the chat tab and checks that the list shows the room's two messages oldest
 * first, each with its sender and a two-digit hours, minutes and seconds time.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import standin.host.Host;

public class ChatReadTest extends AppTest {

    @Test
    public void theOnlineTabShowsTheRoomsMessagesOldestFirst() throws Exception {
        MenuActivity activity = signIn();

        menu(4);

        View loading = activity.findViewById(R.id.chat_processlist);
        // The list is read only once the loading view is gone, so a list still filling in does not
        // fail the exact match.
        assertTrue(Host.runUntil(() -> loading.getVisibility() == View.GONE, 25000));
        settle();
        ListView list = activity.findViewById(R.id.chat_listview);
        String rows = shown(list);
        assertTrue(rows, rows.matches("Moderator\\(\\d\\d:\\d\\d:\\d\\d\\): Welcome to the English room!\n"
                + "bob\\(\\d\\d:\\d\\d:\\d\\d\\): Anyone up for a duel\\?\n"));
    }
}
