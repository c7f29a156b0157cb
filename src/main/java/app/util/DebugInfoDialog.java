/*
 * Builds a full-screen debug popup whose buttons show device and account details, view one of
 * three logs, or clear one of them. showLogPopup inflates the popup, marks it open by giving its
 * content view a non-null tag, and wires each button. The static helpers take that content view
 * and popup so they can close it. Each close path checks the tag and clears it, so a popup already
 * closed by one handler is not dismissed again by another. Viewing a log is requested by
 * broadcasting an intent, while clearing one asks for confirmation and then empties the file on a
 * background thread.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.smtt.sdk.QbSdk;

import java.lang.reflect.Field;
import java.util.Date;

import com.welrevex.main.AppBuildInfo;
import com.welrevex.main.AppConfig;
import com.welrevex.main.R;

import dialog.ConfirmDialog;

/**
 * Declared abstract and holds only static methods, so it is never instantiated directly.
 */
public abstract class DebugInfoDialog {

    /**
     * Closes the popup first, then collects one "label:value" line per item into sb and shows it
     * in an AlertDialog. The same unmasked sb is handed to CopyInfoListener, so the copied text
     * matches the dialog and only the logged copy is masked.
     */
    public static void showDeviceInfo(PopupWindow popup, Activity activity, View clickedView) {
        popup.dismiss();
        StringBuilder sb = new StringBuilder();

        String deviceUdid = AppUtils.getDeviceUdid(activity);
        // Concatenating with "" turns whatever getStoredUserId returns into a String; a null
        // object would read as "null" rather than throw.
        String storedUserId = AppUtils.getStoredUserId(clickedView.getContext()) + "";
        sb.append("uuid:" + deviceUdid + "\n");
        sb.append("uid:" + storedUserId + "\n");
        sb.append("uidHy:" + AppConfig.uidHy + "\n");
        sb.append("sessionId:" + AppConfig.sessionId + "\n");
        sb.append("sessionExpires:" + AppConfig.sessionExpires + "(" + AppConfig.formatTime("yyyy-MM-dd HH:mm:ss", AppConfig.sessionExpires) + ")" + "\n");
        sb.append("金币:" + AppConfig.userPoint + "\n");
        sb.append("vipLevel:" + AppConfig.networkType + "\n");
        // The parenthesised currentPage part is added only when currentPage is non-empty;
        // otherwise the line ends right after screenOrientation.
        sb.append("vipEndtime:" + AppConfig.screenOrientation + (TextUtils.isEmpty(AppConfig.currentPage) ? "" : "(" + AppConfig.currentPage + ")") + "\n");
        sb.append("phone:" + AppConfig.userPhone + "\n");
        sb.append("authToken:" + AppConfig.lastUrl + "\n");
        sb.append("tokenExpireTick:" + AppBuildInfo.tokenExpireTick + "(" + AppBuildInfo.tokenExpireTime + ")" + "\n");
        // The two A/B lines appear only when AppBuildInfo.abTestEnabled is true, just as the bugly
        // line below appears only for a non-empty buglyVersion.
        if (AppBuildInfo.abTestEnabled) {
            sb.append("abTag:" + AppConfig.abTag + "\n");
            sb.append("abTargetUrl:" + AppConfig.abTargetUrl + "\n");
        }
        sb.append("channel:" + AppConfig.channel + "\n");
        sb.append("versionCode:" + AppBuildInfo.versionCode + "\n");

        sb.append("version-fake:" + AppBuildInfo.fakeVersion + "\n");
        sb.append("version-api:" + AppBuildInfo.getApiVersion() + "\n");
        if (!TextUtils.isEmpty(AppBuildInfo.buglyVersion)) {
            sb.append("version-bugly:" + AppBuildInfo.buglyVersion + "\n");
        }
        // A launchTime of 0 is treated as unset and the date line is left out. Otherwise the value
        // is taken as seconds: 1,234,567 becomes 1,234,567,000 ms, and the 1000L operand keeps
        // that product in long arithmetic.
        if (AppConfig.launchTime != 0) {
            Date date = new Date();
            date.setTime(AppConfig.launchTime * 1000L);
            sb.append("注册时间:" + AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss").format(date) + "\n");
        }
        // Thread.activeCount is an estimate of live threads in the calling thread's group, not an
        // exact count for the whole process.
        sb.append("当前线程数:" + Thread.activeCount() + "\n");
        sb.append("启动次数:" + AppConfig.retryCount + "\n");
        sb.append("打包时间:" + AppBuildInfo.buildTime + "\n");
        sb.append("visualScreenSize(w*h):" + AppBuildInfo.visualScreenWidth + "*" + AppBuildInfo.visualScreenHeight + "\n");
        sb.append("realScreenSize(w*h):" + AppBuildInfo.screenWidth + "*" + AppBuildInfo.screenHeight + "\n");
        sb.append("os:" + AppUtils.getOsVersion() + "\n");
        sb.append("manufacturer:" + AppUtils.getMaker() + "\n");
        sb.append("brand:" + AppUtils.getBrand() + "\n");
        sb.append("model:" + AppUtils.getModel() + "\n");
        sb.append("tbs-x5-sdkVer:" + QbSdk.getTbsSdkVersion() + "\n");
        // A positive totalMemoryMb shows as, for example, "ram:2048MB"; zero or a negative value
        // shows the fallback text instead.
        sb.append("ram:" + (AppConfig.totalMemoryMb > 0 ? AppConfig.totalMemoryMb + "MB" : "未知") + "\n");
        sb.append("有无Sim卡:" + AppUtils.hasSim(clickedView.getContext()) + "\n");
        sb.append("file save path:" + AppBuildInfo.savePath + "\n");
        AlertDialog.Builder builder = new AlertDialog.Builder(clickedView.getContext());
        // The title gets its suffix only when LogUtils.testEnvEnabled is true.
        builder.setTitle("设备与账号信息" + (LogUtils.testEnvEnabled ? "(当前为Debug版本)" : ""));
        builder.setMessage(sb.toString());
        // keep session id and auth token out of the log
        String logText = sb.toString();
        // TextUtils.isEmpty also covers null, which String.replace would reject with an exception.
        // An empty target would make replace put "***" between every character, so "ab" would
        // become "***a***b***".
        if (!TextUtils.isEmpty(AppConfig.sessionId)) {
            logText = logText.replace(AppConfig.sessionId, "***");
        }
        if (!TextUtils.isEmpty(AppConfig.lastUrl)) {
            logText = logText.replace(AppConfig.lastUrl, "***");
        }
        // Only logText reaches the log; the dialog message and the clipboard keep the unmasked
        // values.
        LogUtils.info("WELREVEX_BASE", "Sampleapp debug info:" + logText);
        builder.setNegativeButton("知道了并复制", new CopyInfoListener(activity, sb));
        // The outside-touch setting is applied to the dialog returned by show(), so taps outside
        // do not close it; the negative button closes it and copies the text.
        AlertDialog alertDialog = builder.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Empties the file at AppBuildInfo.appLogPath; confirmDelete calls it on a background thread.
     */
    public static void deleteLogFile() {
        FileUtils.clearFile(AppBuildInfo.appLogPath);
    }

    /**
     * Any which other than 0 counts as confirm. On confirm the log is cleared on a background
     * thread, so appLog is reset before the file is actually emptied.
     */
    public static void confirmDelete(View contentView, PopupWindow popup, ConfirmDialog dialog, int which) {
        if (which != 0) {
            BackgroundRunner.runInThread(() -> deleteLogFile());
            AppBuildInfo.appLog = "";
            // When another handler has already closed the popup and cleared the tag, the method
            // returns before dialog.dismiss() runs.
            if (contentView.getTag() == null) {
                return;
            }
            contentView.setTag(null);
            popup.dismiss();
        }
        dialog.dismiss();
    }

    public static void showDeleteLogDialog(Activity activity, View contentView, PopupWindow popup, View clicked) {
        // The confirm dialog is offered only when the log file exists. Otherwise a toast is shown
        // and the popup is dismissed directly, leaving its tag set.
        boolean result = AppUtils.fileExists(AppBuildInfo.appLogPath, false);
        if (result) {
            ConfirmDialog dialog = new ConfirmDialog(activity, R.layout.confirm_dialog);
            dialog.setTitle("温馨提示");
            dialog.setMessage("确定删除appLog日志吗?");
            dialog.setCancelText("取消");
            dialog.setConfirmText("删除");
            dialog.setCancelListener(which -> ignoreChoice(which));
            // The lambda captures dialog, so confirmDelete can dismiss the same ConfirmDialog that
            // called it.
            dialog.setConfirmListener(which -> confirmDelete(contentView, popup, dialog, which));
            dialog.showDialog();
        } else {
            ToastUtil.show(activity, "ybAppLog日志文件不存在！");
            popup.dismiss();
        }
    }

    /**
     * Broadcasts a request through BroadcastRegistrar with "ybapplog" in EXTRA, then closes the
     * popup only if it is still marked open.
     */
    public static void openLogViewer(View contentView, PopupWindow popup, View clicked) {
        Intent intent = new Intent("RECEIVE_LOGVIEW_RESULT");
        intent.putExtra("EXTRA", "ybapplog");
        BroadcastRegistrar.getInstance().sendBroadcast(intent);
        if (contentView.getTag() == null) {
            return;
        }
        contentView.setTag(null);
        popup.dismiss();
    }

    /**
     * Cancel callback for the confirm dialog; it ignores which and does nothing.
     */
    public static void ignoreChoice(int which) {
    }

    /**
     * Synchronized on the class, so concurrent calls build their popups one after the other; each
     * call still creates and shows a new popup.
     */
    public static synchronized void showLogPopup(Activity activity) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View contentView = layoutInflater.inflate(R.layout.debug_popup, null);
        // Width is the screen's long side and height its short side; the setWidth and setHeight
        // calls below set the same values again.
        PopupWindow popup = new PopupWindow(contentView, AppUtils.getLongSideScreen(), AppUtils.getShortSideScreen());
        popup.setContentView(contentView);
        popup.setAnimationStyle(2130771985);
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#44000000")));
        popup.setWidth(AppUtils.getLongSideScreen());
        popup.setHeight(AppUtils.getShortSideScreen());
        // With clipping off, the window may extend past the screen edges.
        popup.setClippingEnabled(false);
        // let the popup lay out over the whole screen
        try {
            // mLayoutInScreen is a private PopupWindow field set through reflection. If it is
            // missing or not accessible, the stack trace is printed and the popup is still shown,
            // just without this flag.
            Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
            mLayoutInScreen.setAccessible(true);
            mLayoutInScreen.set(popup, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        popup.update();
        // Shown with no gravity at offset 0,0, so it is anchored at the top-left corner.
        popup.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
        // a non-null tag marks the popup as still open
        contentView.setTag(new Object());
        // Every id must exist in debug_popup; otherwise findViewById returns null and the
        // setOnClickListener calls below throw.
        View closeArea = contentView.findViewById(R.id.d_l);
        View menuButton = contentView.findViewById(R.id.menu);
        View ybDeleteButton = contentView.findViewById(R.id.ybdeletelog);
        View ybViewButton = contentView.findViewById(R.id.ybviewlog);
        View apiViewButton = contentView.findViewById(R.id.apiviewlog);
        View apiDeleteButton = contentView.findViewById(R.id.apideletelog);
        View deleteButton = contentView.findViewById(R.id.deletelog);
        View viewButton = contentView.findViewById(R.id.viewlog);
        TextView infoButton = contentView.findViewById(R.id.phoneinf);
        // Each lambda receives the clicked view as v; showDeviceInfo uses its context for the
        // dialog, the stored user id and the SIM check.
        infoButton.setOnClickListener(v -> showDeviceInfo(popup, activity, v));
        deleteButton.setOnClickListener(v -> showDeleteLogDialog(activity, contentView, popup, v));
        viewButton.setOnClickListener(v -> openLogViewer(contentView, popup, v));

        // Same flow as the app-log delete, but for apiLogPath, and it resets apiLog.
        apiDeleteButton.setOnClickListener(new View.OnClickListener() {
            public static void ignoreApiChoice(int which) {
            }

            public static void deleteApiLogFile() {
                FileUtils.clearFile(AppBuildInfo.apiLogPath);
            }

            public static void confirmApiDelete(View contentView, PopupWindow popup, ConfirmDialog dialog, int which) {
                // Any which other than 0 confirms. Deletion runs in the background after
                // apiLog is cleared.
                if (which != 0) {
                    BackgroundRunner.runInThread(() -> deleteApiLogFile());
                    AppBuildInfo.apiLog = "";
                    // As in confirmDelete, an already closed popup makes this return before the
                    // confirm dialog is dismissed.
                    if (contentView.getTag() == null) {
                        return;
                    }
                    contentView.setTag(null);
                    popup.dismiss();
                }
                dialog.dismiss();
            }

            @Override
            public void onClick(View v) {
                // Checks apiLogPath before offering the confirm dialog; a missing file only shows
                // a toast and dismisses the popup.
                boolean result = AppUtils.fileExists(AppBuildInfo.apiLogPath, false);
                if (result) {
                    ConfirmDialog dialog = new ConfirmDialog(activity, R.layout.confirm_dialog);
                    dialog.setTitle("温馨提示");
                    dialog.setMessage("确定删除api请求日志吗?");
                    dialog.setCancelText("取消");
                    dialog.setConfirmText("删除");
                    dialog.setCancelListener(which -> ignoreApiChoice(which));
                    dialog.setConfirmListener(which -> confirmApiDelete(contentView, popup, dialog, which));
                    dialog.showDialog();
                } else {
                    ToastUtil.show(activity, "ybApiLog日志文件不存在！");
                    popup.dismiss();
                }
            }
        });
        // Works like openLogViewer but puts "ybapilog" in EXTRA.
        apiViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("RECEIVE_LOGVIEW_RESULT");
                intent.putExtra("EXTRA", "ybapilog");
                BroadcastRegistrar.getInstance().sendBroadcast(intent);
                if (contentView.getTag() == null) {
                    return;
                }
                contentView.setTag(null);
                popup.dismiss();
            }
        });

        // Confirm flow for ybLogPath; on confirm the file is cleared in the background and no
        // AppBuildInfo log string is reset.
        ybDeleteButton.setOnClickListener(new View.OnClickListener() {
            public static void ignoreYbChoice(int which) {
            }

            public static void deleteYbLogFile() {
                FileUtils.clearFile(AppBuildInfo.ybLogPath);
            }

            public static void confirmYbDelete(View contentView, PopupWindow popup, ConfirmDialog dialog, int which) {
                if (which != 0) {
                    BackgroundRunner.runInThread(() -> deleteYbLogFile());
                    if (contentView.getTag() == null) {
                        return;
                    }
                    contentView.setTag(null);
                    popup.dismiss();
                }
                dialog.dismiss();
            }

            @Override
            public void onClick(View v) {
                boolean result = AppUtils.fileExists(AppBuildInfo.ybLogPath, false);
                if (result) {
                    ConfirmDialog dialog = new ConfirmDialog(activity, R.layout.confirm_dialog);
                    dialog.setTitle("温馨提示");
                    dialog.setMessage("确定删除ybLog日志吗?");
                    dialog.setCancelText("取消");
                    dialog.setConfirmText("删除");
                    dialog.setCancelListener(which -> ignoreYbChoice(which));
                    dialog.setConfirmListener(which -> confirmYbDelete(contentView, popup, dialog, which));
                    dialog.showDialog();
                } else {
                    ToastUtil.show(activity, "ybLog日志文件不存在！");
                    popup.dismiss();
                }
            }
        });
        // Works like openLogViewer with "yblog" as the EXTRA value.
        ybViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("RECEIVE_LOGVIEW_RESULT");
                intent.putExtra("EXTRA", "yblog");
                BroadcastRegistrar.getInstance().sendBroadcast(intent);
                if (contentView.getTag() == null) {
                    return;
                }
                contentView.setTag(null);
                popup.dismiss();
            }
        });
        // Shared close handler for the close area and the menu button; the tag check stops a
        // second tap from dismissing a popup that is already closed.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentView.getTag() == null) {
                    return;
                }
                contentView.setTag(null);
                popup.dismiss();
            }
        };

        closeArea.setOnClickListener(clickListener);
        menuButton.setOnClickListener(clickListener);

        // A popup closed by an outside touch or back press goes through none of the handlers
        // above, so its tag stays non-null afterwards.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                contentView.getTag();
            }
        });
    }
}
