/*
 * Checks Chat replies: a get poll adds messages to its room's list in ChatManager, and a room list
 * becomes an id-to-name map. The rooms' lists persist between polls, so the first test's second
 * poll builds on its first.
 */
package prilador.client.gaming.moonga.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.api.functions.Chat;
import prilador.client.gaming.moonga.android.api.functions.MoongaResponse;

@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    /**
     * The room id is set before parseResponse, and the messages are then expected under that
     * room's adapter.
     */
    private static MoongaStatus poll(int room, String lines) {
        MoongaResponse response = new MoongaResponse("Chat.get");
        response.parse(new BufferedReader(new StringReader(lines)));
        Chat get = new Chat(Chat.ACTION_GET);
        get.setRoomId(room);
        return get.parseResponse(response);
    }

    /**
     * The adapter's rows as text, each in the form login(time): message.
     */
    private static List<String> rows(int room) {
        ChatMessageViewAdapter adapter = ChatManager.getMessageViewAdapter(RuntimeEnvironment.getApplication(), room);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i).toString());
        }
        return rows;
    }

    @Test
    public void aPollAddsOnlyTheMessagesNewerThanTheLastShownOneOldestFirst() {
        // The reply lists newest first, and the text is percent-encoded UTF-8, expected decoded to
        // an accented letter and an ampersand.
        poll(ChatManager.ROOM_FRENCH, "message\tbob\t12:00\tsalut%20%C3%A0%20toi%20%26%20moi\nmessage\talice\t11:59\tbonjour\n");
        assertEquals(List.of("alice(11:59): bonjour", "bob(12:00): salut \u00e0 toi & moi"), rows(ChatManager.ROOM_FRENCH));

        // The reply repeats the two known messages after two new ones; only the two lines ahead of
        // the already shown 12:00 message are added, then shown oldest first.
        MoongaStatus status = poll(ChatManager.ROOM_FRENCH,
                "message\tcarl\t12:02\tdeux\nmessage\tcarl\t12:01\tun\nmessage\tbob\t12:00\tsalut%20%C3%A0%20toi%20%26%20moi\n"
                        + "message\talice\t11:59\tbonjour\n");

        assertEquals(MoongaStatus.StatusCode.SUCCESS, status.getStatusCode());
        assertEquals(2, ChatManager.getAddedSize());
        assertEquals(List.of("alice(11:59): bonjour", "bob(12:00): salut \u00e0 toi & moi", "carl(12:01): un",
                "carl(12:02): deux"), rows(ChatManager.ROOM_FRENCH));
        // Messages polled for the French room never reach the Japanese one.
        assertTrue(rows(ChatManager.ROOM_JAPANESE).isEmpty());
    }

    @Test
    public void theRoomListNamesEachRoomByItsId() {
        MoongaResponse response = new MoongaResponse("Chat.viewRooms");
        // Each room line is id then name.
        response.parse(new BufferedReader(new StringReader("room\t3\tEnglish\nroom\t1\tFrench\nroom\t4\tJapanese\n")));

        MoongaStatus status = new Chat(Chat.ACTION_VIEWROOMS).parseResponse(response);

        assertEquals(Map.of("3", "English", "1", "French", "4", "Japanese"), status.getParameter("roomIds"));
    }
}
