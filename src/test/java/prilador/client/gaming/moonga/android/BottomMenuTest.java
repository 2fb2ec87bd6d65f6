package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BottomMenuTest extends AppTest {

    @Test
    public void theMenuKeyOpensTheBarWhoseOptionsShowTheirScreens() throws Exception {
        MenuActivity activity = signIn();

        bar(2);
        assertTrue(activity.findViewById(R.id.btn_computer) != null);
        bar(3);
        assertTrue(activity.findViewById(R.id.deck_container) != null);
        bar(4);
        assertTrue(activity.findViewById(R.id.online_switcher) != null);
        bar(1);
        assertTrue(activity.findViewById(R.id.home_btplay) != null);
    }
}
