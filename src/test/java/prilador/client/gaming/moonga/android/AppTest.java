package prilador.client.gaming.moonga.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.host.Host;
import standin.server.GameServer;

/**
 * A job of the app, run as a user would: the game-server stand-in is started, the app launched on
 * the host and signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected GameServer server;
    protected static ActivityController<? extends Activity> app;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start(Host.serverPort());
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Launches the app and waits for its sign-in to end. */
    protected static MenuActivity signIn() throws Exception {
        app = Host.launch();
        settle();
        return (MenuActivity) app.get();
    }

    /** Waits until the app has nothing under way. */
    protected static void settle() throws InterruptedException {
        assertTrue("the app settles", Host.idle(30000));
    }

    /** Touches the view as a finger does, then lets the app act on it. */
    protected static void tap(View view) throws InterruptedException {
        press(view);
        settle();
    }

    /** Touches the view as a finger does. */
    protected static void press(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Sweeps a finger from right to left across the view, then lets the app act on it. */
    protected static void swipeLeft(View view) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * 0.8f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, view.getWidth() * 0.5f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, view.getWidth() * 0.2f, y, 0));
        settle();
    }

    /** Opens the bottom bar with the menu key and taps the option (1 home, 2 play, 3 cards, 4 online). */
    protected static void menu(int option) throws InterruptedException {
        View decor = app.get().getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertTrue("the bottom bar shows", Host.runUntil(() -> latestPopup() != null && latestPopup().isShowing(), 30000));
        PopupWindow bar = latestPopup();
        tap(bar.getContentView().findViewById(option));
    }

    /** The popup window shown last, or null when none was shown. */
    protected static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Calls the server as another device does, with its session cookie if any: posts the form, or
     * gets the page when there is none.
     */
    protected HttpURLConnection call(String path, String form, String cookie) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        if (cookie != null) {
            call.setRequestProperty("Cookie", cookie);
        }
        if (form != null) {
            call.setDoOutput(true);
            try (OutputStream out = call.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        assertEquals(200, call.getResponseCode());
        return call;
    }

    /** The web page that the server gives at the address, or null when it gives none. */
    protected static String page(String address) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(address).openConnection();
        try (InputStream in = http.getInputStream()) {
            String type = http.getContentType();
            return type != null && type.startsWith("text/html") ? new String(in.readAllBytes(), StandardCharsets.UTF_8) : null;
        }
    }

    /** The dialog on top, or null when none shows. */
    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Whether a dialog that shows says the text. */
    protected static boolean dialogSays(String text) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown(shown.getWindow().getDecorView()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The texts that the view and its children show, one a line. */
    protected static String shown(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
