/*
 * A wait dialog made only through create, which inflates loading_dialog and sets the message in
 * loading_text.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.welrevex.main.R;

/** A wait dialog: a spinner and a message. */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.loading_dialog);
    }

    public static LoadingDialog create(Context context, String msg) {
        LoadingDialog dialog = new LoadingDialog(context);
        ((TextView) dialog.findViewById(R.id.loading_text)).setText(msg);
        return dialog;
    }

    /**
     * Returns the same dialog, so the call can be chained after create and before show.
     */
    public LoadingDialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }
}
