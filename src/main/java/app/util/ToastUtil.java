/*
 * Shows short toasts: show and showMessage both make a plain short Toast with the given text,
 * while showSuccess passes the text and the ok icon to AppUtils.showToast.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

import com.welrevex.main.R;

public abstract class ToastUtil {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** The icon toast (base_toast_v3) with the ok icon. */
    public static void showSuccess(Context context, String text) {
        AppUtils.showToast(context, text, R.mipmap.icon_toast_ok);
    }
}
