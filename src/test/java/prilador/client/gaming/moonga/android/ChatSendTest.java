/*
 * Sends chat messages from the online tab. A blank message is not sent. A real one clears the
 * field and comes back last in the room under the unregistered player's name. A send that the
 * restarted server rejects keeps its text in the field.
 */
package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import standin.host.Host;

public class ChatSendTest extends AppTest {

    @Test
    public void aSentMessageClearsTheFieldAndComesBackInTheRoom() throws Exception {
        MenuActivity activity = signIn();
        menu(4);
        ListView list = activity.findViewById(R.id.chat_listview);
        EditText field = activity.findViewById(R.id.chat_edittext);
        View send = activity.findViewById(R.id.chat_send);
        View sending = activity.findViewById(R.id.chat_processing);

        field.setText("   ");
        tap(send);
        // With whitespace only no send starts, so the sending indicator stays hidden.
        assertEquals(View.GONE, sending.getVisibility());

        field.setText("Caf\u00e9 & 100% fun?");
        tap(send);
        // As soon as the send is made, before the message comes back, the field is empty and the
        // button can be used again.
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, sending.getVisibility());
        assertTrue(send.isClickable());

        assertTrue(Host.runUntil(() -> shown(list).contains("Unregistered"), 25000));
        settle();
        String rows = shown(list);
        // The (?s) flag lets .* cover the earlier rows, and the new message must be the last row,
        // right after bob's.
        assertTrue(rows, rows.matches("(?s).*Anyone up for a duel\\?\nUnregistered\\(\\d\\d:\\d\\d:\\d\\d\\): Caf\u00e9 & 100% fun\\?\n"));

        // The server restarts without the session: the send fails, and the message stays to be
        // sent again.
        server.stop();
        startServer();
        field.setText("Anyone?");
        tap(send);
        assertEquals("Anyone?", field.getText().toString());
        assertEquals(View.GONE, sending.getVisibility());
        assertTrue(send.isClickable());
    }
}
