package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BottomMenuTest extends AppTest {

    @Test
    public void theMenuKeyOpensTheBarWhoseOptionsShowTheirScreens() throws Exception {
        MenuActivity activity = signIn();

        choose(activity, 2);
        assertTrue(activity.findViewById(R.id.btn_computer) != null);
        choose(activity, 3);
        assertTrue(activity.findViewById(R.id.deck_container) != null);
        choose(activity, 4);
        assertTrue(activity.findViewById(R.id.online_switcher) != null);
        choose(activity, 1);
        assertTrue(activity.findViewById(R.id.home_btplay) != null);
    }
}
