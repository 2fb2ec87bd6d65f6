/*
 * Part of the device stand-in: a folder of the app's assets lists its own entries, files and
 * folders, as on a device (Robolectric's asset manager lists every file below the folder).
 */
package standin.host;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

@Implements(value = AssetManager.class, minSdk = 35)
public class DeviceAssets extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] below = ShadowArscAssetManager14.nativeList(ptr, path);
        if (below == null) {
            return null;
        }
        Set<String> entries = new LinkedHashSet<>();
        for (String name : below) {
            entries.add(name.split("/")[0]);
        }
        return entries.toArray(new String[0]);
    }
}
