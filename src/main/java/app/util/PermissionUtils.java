/*
 * Checks and requests the RECORD_AUDIO runtime permission. requestRecordPermissionIfMissing posts
 * to the UI thread and requests only when hasRecordPermission reports it missing, while
 * requestRecordPermissionOnUi requests without that check; both go through
 * requestRecordPermission. Results come back to the activity's onRequestPermissionsResult under
 * request code 1000.
 */
package app.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welrevex.main.Xiaobanlong;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionUtils {

    /**
     * Rebuilt on each requestRecordPermission call; holds at most the single RECORD_AUDIO entry.
     */
    public static List pendingPermissions = new ArrayList();
    public static String[] storagePermissions = new String[] {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };
    public static String[] audioPermissions = new String[] {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.RECORD_AUDIO"
    };
    public static String[] cameraPermissions = new String[] {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA"
    };

    public static int audioSource = 1;
    public static int sampleRate = 8000;
    public static int channelConfig = 12;
    public static int audioFormat = 2;
    public static int audioState = 0;

    public static void requestRecordPermissionIfMissing(final Activity activity) {

        if(activity == null) {
            return;
        }

        // runOnUiThread runs the task at once when already on the UI thread and otherwise queues
        // it.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!hasRecordPermission(Xiaobanlong.instance)) {
                    requestRecordPermission(activity);
                }
            }
        });
    }

    public static boolean hasRecordPermission(Activity activity) {

        boolean flag = false;
        try {
            // Below API 23 permissions are granted at install time, so the check reports true.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            }
            // Any exception leaves false.
            if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static void requestRecordPermission(Activity activity) {

        try {
            // Below API 23 there is no runtime request, so nothing is asked.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            pendingPermissions.clear();
            if (ContextCompat.checkSelfPermission(Xiaobanlong.instance, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add("android.permission.RECORD_AUDIO");
            }
            // With the permission already granted the list stays empty and no dialog appears.
            if (!pendingPermissions.isEmpty()) {
                ActivityCompat.requestPermissions(activity, (String[])pendingPermissions.toArray(new String[0]), 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestRecordPermissionOnUi(final Activity activity) {

        if(activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                    requestRecordPermission(activity);
            }
        });
    }
}
