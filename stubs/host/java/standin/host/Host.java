/*
 * Stand-in for the Android device that hosts the app, on Robolectric: it installs the app as a
 * device does (the permissions the manifest asks for, the raw music that MediaPlayer opens, a
 * device id), starts the manifest's activities in the orientation it gives them, and runs the
 * main looper while calls are under way.
 */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

public final class Host {

    /** Background tasks of the app that have not ended. */
    private static final AtomicInteger TASKS = new AtomicInteger();

    private Host() {
    }

    /** The port of the game server that the app's settings name. */
    public static int serverPort() throws IOException {
        Properties settings = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/res/raw/application")) {
            settings.load(in);
        }
        return URI.create(settings.getProperty("serverAddress")).getPort();
    }

    /** Installs the app and starts its launcher activity, up to its first resume. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        // The app's background tasks run one after another, as on a device, and are counted.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            TASKS.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    TASKS.decrementAndGet();
                }
            });
        });
        PackageInfo info = app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e7a1d0c9b3f2a68");
        // Tunes of three minutes: Robolectric's player schedules each new loop of a looping tune
        // twice, so short tunes would flood the main looper within seconds.
        for (Field raw : Class.forName(pkg + ".R$raw").getFields()) {
            ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource("android.resource://" + pkg + "/" + raw.getInt(null)),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        return start(app.getPackageManager().getLaunchIntentForPackage(pkg));
    }

    /**
     * Starts the activity that the intent names, up to its resume, in the orientation that the
     * manifest gives it.
     */
    public static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        Class<? extends Activity> activity = Class.forName(info.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent);
        controller.get().setRequestedOrientation(info.screenOrientation);
        return controller.setup();
    }

    /**
     * Runs the main looper until the app has nothing under way: no background task running and the
     * looper idle, three times in a row. False if that takes too long.
     */
    public static boolean idle(long timeoutMillis) throws InterruptedException {
        final int[] quiet = {0};
        return runUntil(() -> {
            quiet[0] = TASKS.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0;
            return quiet[0] >= 3;
        }, timeoutMillis);
    }

    /**
     * Runs the main looper, its clock going on with the time that passes, until done holds; false
     * if it doesn't within the time.
     */
    public static boolean runUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (done.getAsBoolean()) {
                return true;
            }
            if (now > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
