/*
 * Dialog button listener that copies the shared StringBuilder's current text to the clipboard
 * through AppUtils, whichever button was pressed.
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;

public class CopyInfoListener implements DialogInterface.OnClickListener {

    private final Activity activity;
    private final StringBuilder sb;

    public CopyInfoListener(Activity activity, StringBuilder sb) {
        this.activity = activity;
        this.sb = sb;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtils.copyToClipboard(this.activity, this.sb.toString(), true);
    }
}
