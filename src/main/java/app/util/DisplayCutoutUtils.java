/*
 * Sets a window's display cutout layout mode; it takes effect once the params are applied.
 */
package app.util;

import android.view.WindowManager;

public abstract class DisplayCutoutUtils {

    public static void setCutoutMode(WindowManager.LayoutParams layoutParams, int mode) {
        layoutParams.layoutInDisplayCutoutMode = mode;
    }
}
