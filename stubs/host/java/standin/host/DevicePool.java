/*
 * Part of the device stand-in: a background task that the app hands to the thread pool runs there,
 * beside the others, as on a device; the others run one after another through Host.
 */
package standin.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(value = AsyncTask.class, isInAndroidSdk = false)
public class DevicePool<Params, Progress, Result> extends ShadowPausedAsyncTask<Params, Progress, Result> {
    @RealObject
    private AsyncTask<Params, Progress, Result> task;

    @Implementation
    @Override
    @SuppressWarnings("unchecked")
    protected AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        if (executor != AsyncTask.THREAD_POOL_EXECUTOR) {
            return super.executeOnExecutor(executor, params);
        }
        return reflector(Real.class, task).executeOnExecutor(executor, params);
    }

    @ForType(AsyncTask.class)
    interface Real {
        @Direct
        AsyncTask executeOnExecutor(Executor executor, Object... params);
    }
}
