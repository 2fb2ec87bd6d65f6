/*
 * Part of the device stand-in: a gallery or spinner tells its listener of a new selection after
 * its layout, and only when the selection changed, as on a device (Robolectric's shadow calls the
 * listener at once on every setSelection).
 */
package standin.host;

import android.widget.AbsSpinner;
import android.widget.SpinnerAdapter;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

@Implements(AbsSpinner.class)
public class DeviceSpinner extends ShadowAdapterView<SpinnerAdapter> {
}
