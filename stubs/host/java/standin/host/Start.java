/*
 * The start of the app on this machine: starts the game-server stand-in, launches the app under
 * the Robolectric host, lets it sign in, then prints what the screen shows and writes a picture of
 * it to target/start.png.
 */
package standin.host;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import prilador.client.gaming.moonga.android.api.MoongaAPI;
import standin.server.GameServer;

public class Start {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        GameServer server = GameServer.start(Host.serverPort());
        Result result;
        try {
            result = JUnitCore.runClasses(Launch.class);
        } finally {
            server.stop();
        }
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            final Activity activity = Host.launch().get();
            boolean signedIn = Host.idle(60000) && MoongaAPI.getInstance().getCurrentState().isLogged();
            System.out.println(signedIn ? "Signed in." : "Not signed in within a minute.");
            View screen = activity.getWindow().getDecorView();
            System.out.println("The screen shows:");
            print(screen);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (showing(dialog)) {
                System.out.println("Over it, a dialog shows:");
                print(dialog.getWindow().getDecorView());
            }
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/start.png");
        }

        private static boolean showing(Dialog dialog) {
            return dialog != null && dialog.isShowing();
        }

        private static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
