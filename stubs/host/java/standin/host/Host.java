/*
 * Stand-in for the Android device that hosts the app, on Robolectric: it installs the app as a
 * device does (the permissions the manifest asks for, the raw music that MediaPlayer opens, a
 * device id), starts the manifest's activities in the orientation it gives them, runs the
 * services that the app starts, and runs the main looper while calls are under way.
 */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

public final class Host {

    /** The services that the app started, one running instance each, as on a device. */
    private static final Map<ComponentName, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static int startId = 0;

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
        // The app's background tasks run one after another, as on a device, and are counted; those
        // it hands to the thread pool run beside them (DevicePool).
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
        // Each piece lasts an hour: Robolectric's player schedules a looping piece's restart twice
        // each time round, so short pieces flood the looper within seconds.
        for (Field raw : Class.forName(pkg + ".R$raw").getFields()) {
            ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource("android.resource://" + pkg + "/" + raw.getInt(null)),
                    new ShadowMediaPlayer.MediaInfo(3600000, 0));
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

    /** Hands each service command that the app sent to the service's running instance. */
    private static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent command;
        while ((command = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> service = SERVICES.get(command.getComponent());
            if (service == null) {
                service = Robolectric.buildService(serviceClass(command.getComponent()), command).create();
                SERVICES.put(command.getComponent(), service);
            }
            service.withIntent(command).startCommand(0, ++startId);
        }
    }

    private static Class<? extends Service> serviceClass(ComponentName component) {
        try {
            return Class.forName(component.getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no such service: " + component, e);
        }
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
            ShadowSystemClock.advanceBy(Duration.ofMillis(now - last));
            last = now;
            // What is due runs, a bounded number of messages a step, so that a task that posts
            // itself again lets the clock go on, as on a device.
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            for (int i = 0; i < 500 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            runStartedServices();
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
