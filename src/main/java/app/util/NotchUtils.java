/*
 * Reports a notch only when AppUtils.isOppoDevice is true, the vendor screen feature is present
 * and the SDK is below Android 10 (Q); every other case returns false.
 */
package app.util;

import android.content.Context;
import android.os.Build;

public abstract class NotchUtils {

    public static boolean hasNotch(Context context) {

        boolean isOppoDevice = AppUtils.isOppoDevice();
        if(!isOppoDevice) {
            return false;
        }

        boolean hasHeteromorphism = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");

        if (hasHeteromorphism && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true;
        }

        return false;
    }
}
