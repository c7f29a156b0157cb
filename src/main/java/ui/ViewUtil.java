package ui;

import android.view.View;

public abstract class ViewUtil {

    /** Runs the action when the view is clicked. */
    public static void setOnClick(View view, Runnable action) {
        view.setOnClickListener(v -> action.run());
    }

    /** Runs the same action when any of the views is clicked. */
    public static void setOnClickForAll(Runnable action, View... views) {
        for (View view : views) {
            setOnClick(view, action);
        }
    }
}
