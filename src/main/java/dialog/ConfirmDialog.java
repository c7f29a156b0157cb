/*
 * Builds a modal two-button choice from a layout the caller supplies. The setters fill the four
 * text views and store the two listeners, and showDialog shows the dialog.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.welrevex.main.R;

/**
 * A two-button dialog shown in the given layout (which holds dialog_title, dialog_message,
 * dialog_cancel and dialog_confirm). A click closes the dialog and reports to that button's
 * listener: the cancel (first) button reports DialogInterface.BUTTON_POSITIVE (-1), the confirm
 * (second) button reports 1.
 */
public class ConfirmDialog extends Dialog {

    public interface OnChoice {
        void onChoice(int which);
    }

    private final TextView titleView;
    private final TextView messageView;
    private final TextView cancelView;
    private final TextView confirmView;
    private OnChoice cancelListener;
    private OnChoice confirmListener;

    public ConfirmDialog(Context context, int layoutRes) {
        super(context, R.style.DialogTheme);
        setContentView(layoutRes);
        // The back key and taps outside cannot close it, so only the two buttons end it.
        setCancelable(false);
        // Each of the four ids must exist in the layout; otherwise findViewById returns null and
        // the click setup below throws.
        titleView = findViewById(R.id.dialog_title);
        messageView = findViewById(R.id.dialog_message);
        cancelView = findViewById(R.id.dialog_cancel);
        confirmView = findViewById(R.id.dialog_confirm);
        // The lambdas read the listener fields at click time, so listeners may be set before or
        // after the dialog is shown.
        cancelView.setOnClickListener(v -> choose(cancelListener, DialogInterface.BUTTON_POSITIVE));
        confirmView.setOnClickListener(v -> choose(confirmListener, 1));
    }

    private void choose(OnChoice listener, int which) {
        // The dialog is dismissed before the listener runs, so a listener that opens another
        // dialog or finishes the activity acts after this one is gone; with a null listener the
        // click still closes the dialog.
        dismiss();
        if (listener != null) {
            listener.onChoice(which);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setCancelText(String text) {
        cancelView.setText(text);
    }

    public void setConfirmText(String text) {
        confirmView.setText(text);
    }

    public void setCancelListener(OnChoice listener) {
        cancelListener = listener;
    }

    public void setConfirmListener(OnChoice listener) {
        confirmListener = listener;
    }

    public void showDialog() {
        show();
    }
}
