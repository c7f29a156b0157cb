/*
 * Keeps an activity's content view clear of the soft keyboard by resizing it whenever the window's
 * visible area changes. The constructor reads the status bar height, takes the first child of the
 * content frame and hooks a global layout listener. The first layout records the child's full
 * height, and every layout then calls resizeChildOfContent, which compares the visible height with
 * the root view height.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardResizeHelper {
    public View contentChild;
    public FrameLayout.LayoutParams childParams;
    public int lastVisibleHeight;
    public int statusBarHeight;
    public Activity activity;
    public boolean firstLayout = true;
    /**
     * Child height seen on the first layout pass, restored when the keyboard closes.
     */
    public int fullHeight;

    public KeyboardResizeHelper(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        this.activity = activity;
        FrameLayout content = activity.findViewById(android.R.id.content);
        // 获取 activity 界面的根布局；
        this.contentChild = content.getChildAt(0);
        contentChild.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (KeyboardResizeHelper.this.firstLayout) {
                            KeyboardResizeHelper.setFullHeight(KeyboardResizeHelper.this, KeyboardResizeHelper.getContentChild(KeyboardResizeHelper.this).getHeight());

                            KeyboardResizeHelper.setFirstLayout(KeyboardResizeHelper.this, false);
                        }

                        KeyboardResizeHelper.runResize(KeyboardResizeHelper.this);
                    }
                });
        // The cast requires the child's params to be FrameLayout.LayoutParams, as for a direct
        // child of the content frame.
        childParams = (FrameLayout.LayoutParams) contentChild.getLayoutParams();
    }

    public static boolean isFirstLayout(KeyboardResizeHelper helper) {
        return helper.firstLayout;
    }

    public static boolean setFirstLayout(KeyboardResizeHelper helper, boolean firstLayout) {
        return helper.firstLayout = firstLayout;
    }

    public static int setFullHeight(KeyboardResizeHelper helper, int fullHeight) {
        return helper.fullHeight = fullHeight;
    }

    public static View getContentChild(KeyboardResizeHelper helper) {
        return helper.contentChild;
    }

    public static void runResize(KeyboardResizeHelper helper) {
        helper.resizeChildOfContent();
    }

    /**
     * The new object is not stored; the listener holds it, so it lives as long as the view tree
     * observer keeps that listener.
     */
    public static void assistActivity(Activity activity) {
        new KeyboardResizeHelper(activity);
    }

    public final int computeUsableHeight() {
        Rect r = new Rect();
        this.contentChild.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    public final void resizeChildOfContent() {
        int usableHeight = this.computeUsableHeight();
        // lastVisibleHeight starts at 0, so the first pass resizes; later passes skip when the
        // visible height has not changed.
        if (usableHeight != this.lastVisibleHeight) {
            int rootContentHeight = this.contentChild.getRootView().getHeight();
            int coverHeight = rootContentHeight - usableHeight;
            // A cover larger than a quarter of the root counts as keyboard open. Example: root
            // 2000, usable 1200, cover 800 > 500, so the height becomes 1200 plus the status bar;
            // usable 1940 gives cover 60, so fullHeight is restored.
            if (coverHeight > rootContentHeight / 4) {
                // 软键盘被打开
                this.childParams.height = rootContentHeight - coverHeight + statusBarHeight;
            } else {
                // 软键盘被隐藏
                this.childParams.height = this.fullHeight;
            }

            this.contentChild.requestLayout();
            this.lastVisibleHeight = usableHeight;
        }
    }
}
