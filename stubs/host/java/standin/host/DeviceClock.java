/*
 * Part of the device stand-in: SystemClock.sleep waits as on a device. Robolectric's clock only
 * jumps ahead instead, so what a background sleep holds on screen (the duel's intro) would not
 * show; the main looper's clock goes on with real time through Host.
 */
package standin.host;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class DeviceClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        long end = System.currentTimeMillis() + millis;
        for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                // SystemClock.sleep sleeps on when interrupted.
            }
        }
    }
}
