/*
 * Provides the common base for the app's activities. Every live BaseActivity is tracked in a
 * static list, and other activities can be added by hand, so finishAll can close them all at once.
 * onCreate sets keep-screen-on and immersive full-screen flags before the superclass call,
 * registers a receiver for system-dialog-close and screen-off broadcasts, and records whether this
 * is the first live activity. onDestroy undoes the registration and tracking. The base also wraps
 * finish and startActivity with transition animations, manages one loading dialog per activity,
 * offers helpers that re-enable views after a delay, and runs the shared
 * AppBuildInfo.focusRunnable once on the first focus gain.
 */
package com.welrevex.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.welrevex.main.AppBuildInfo;
import com.welrevex.main.AppConfig;
import com.welrevex.main.SplashActivity;

import dialog.LoadingDialog;

import app.util.AppUtils;
import app.util.LogUtils;
import app.util.NotchUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends Activity {

	public final static String EXIT_ANIM_DISABLE = "EXIT_ANIM_DISABLE";
	protected boolean isFromPushClick = false;
	private SystemEventReceiver baseReceiver;
	/**
	 * actList holds every BaseActivity from its onCreate until its onDestroy; otherList holds only
	 * activities passed to addOtherActivity, and they stay referenced until removeOtherActivity is
	 * called, because nothing here removes them.
	 */
	private static List<BaseActivity> actList = new ArrayList();
	private static List<Activity> otherList = new ArrayList();
	/**
	 * Set to true in onDestroy; finishAll uses it to skip activities that are already destroyed.
	 */
	private boolean destroyFlag = false;
	protected boolean hasNotch = false;
	/**
	 * 1 when no other BaseActivity was alive at creation, 2 when at least one was.
	 */
	protected int startType = 1;

    public Context mContext;
	private LoadingDialog waitDialog = null;
	
	/**
	 * Reuses the existing receiver instance if there is one; registration exceptions are printed
	 * and not rethrown. onCreate calls this method, and onDestroy unregisters the receiver.
	 */
	public final void registerSystemReceiver() {
		try {
			if (baseReceiver == null)
				baseReceiver = new SystemEventReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(baseReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void scale(View view, float scale) {
		view.setScaleX(scale);
		view.setScaleY(scale);
	}

	/**
	 * Null or empty arrays are ignored, and null elements are skipped, so one missing view does
	 * not stop the others from being scaled.
	 */
	public void scale(View[] views, float scale) {
		if (views == null || views.length == 0)
			return;
		for (View view : views) {
			if (view == null) {
				continue;
			}
			view.setScaleX(scale);
			view.setScaleY(scale);
		}
	}
	
	public static void addOtherActivity(Activity act) {
		otherList.add(act);
	}
	
	/**
	 * Finishes tracked BaseActivities that are not yet destroyed, then every manually added
	 * activity. If any finish call throws, the remaining calls are skipped and the exception is
	 * discarded.
	 */
	public static void finishAll() {
		try{
			LogUtils.info("APP_BASE","BaseActivity finishAll--->");
			if (actList != null && actList.size() > 0) {
				for (BaseActivity act : actList) {
					if (act.destroyFlag) {
						continue;
					}
					act.finish();
				}
			}
			if (otherList != null && otherList.size() > 0) {
				for (Activity act : otherList) {
					act.finish();
				}
			}
		}catch (Exception e){

		}

	}
	
	/**
	 * Right after onCreate adds the current activity, this returns true even when that activity is
	 * the only one.
	 */
	public static boolean hasActivity() {
		if (actList != null && actList.size() > 0) {
			return true;
		}
		return false;
	}
	
	public static void removeOtherActivity(Activity act) {
		otherList.remove(act);
	}

	/**
	 * Empty hook called from setContentView(int) once the layout is set; subclasses can override
	 * it and use hasNotch.
	 */
	public void adaptNotch() {
	}

	
	/**
	 * Does nothing when no dialog is open. Nulling the field makes the next showWaitDialog build a
	 * fresh dialog with its new message.
	 */
	public void closeWaitDialog() {
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}
	
	/**
	 * The wait dialog is closed before finishing so it does not outlive the window. The fixed
	 * animation resource pair is used only when AppBuildInfo.exitAnimEnabled is set; otherwise 0,
	 * 0 disables the transition.
	 */
	@Override
	public void finish() {
		closeWaitDialog();
		super.finish();
		int enterAnim = AppBuildInfo.exitAnimEnabled ? 2130771980 : 0;
		int exitAnim = AppBuildInfo.exitAnimEnabled ? 2130771981 : 0;
		this.overridePendingTransition(enterAnim, exitAnim);
	}
	
	/**
	 * Calls the superclass directly, which bypasses the override above: the wait dialog is not
	 * closed and no animation plays.
	 */
	public void finishWithoutAnim() {
		super.finish();
		this.overridePendingTransition(0, 0);
	}
	
	public boolean getDestroyFlag() {
		return destroyFlag;
	}

	/**
	 * On every call, resets the shared Resources to a default Configuration (fontScale 1.0), so
	 * layouts ignore the system font-size setting.
	 */
	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		Configuration c = new Configuration();
		c.setToDefaults(); 
		resources.updateConfiguration(c, resources.getDisplayMetrics());
		return resources;
	}
	
	/**
	 * Window flags and full-screen UI are applied before super.onCreate. startType must be
	 * computed before this activity is added to actList; otherwise hasActivity would always be
	 * true and startType would always be 2.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setWindowFlags();
		AppUtils.setFullScreenUi(this);
		super.onCreate(savedInstanceState);
		// 注册Home键监听广播
		this.registerSystemReceiver();
		startType = hasActivity() ? 2 : 1;
		actList.add(this);
		hasNotch = NotchUtils.hasNotch(this);
        mContext = this;
	}

	/**
	 * Unregisters the receiver and nulls it so a repeated call does not unregister twice. The
	 * activity then leaves actList, so hasActivity and finishAll no longer see it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (baseReceiver != null) {
			this.unregisterReceiver(baseReceiver);
			baseReceiver = null;
		}
		destroyFlag = true;
		actList.remove(this);

        mContext = null;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtils.info("APP_STARTUP",getClass().getName() + "  onStart--->");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		LogUtils.info("APP_STARTUP",getClass().getName() + "  onStop--->");
	}
	
	/**
	 * focusRunnable is static and shared: whichever BaseActivity gains focus first runs it, and
	 * clearing it keeps it from running again in any activity.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		LogUtils.info("APP_STARTUP","start-check SampleApp " + getClass().getName() + " onWindowFocusChanged--->hasFocus:" + hasFocus);
		if (hasFocus) {
			if (AppBuildInfo.focusRunnable != null) {
				AppBuildInfo.focusRunnable.run();
				AppBuildInfo.focusRunnable = null; // run one time
			}
		}
	}
	
	/**
	 * Only re-enables the view after 500 ms; the caller is expected to have disabled it already.
	 */
	public void resumeClickedView(final View view) {
		if (view == null) {
			return;
		}
		view.postDelayed(new Runnable() {
			public void run() {
				view.setEnabled(true);
			}
		}, 500);
	}
	
	/**
	 * Disables each view at once and re-enables it after 500 ms, which blocks repeat taps during
	 * that window.
	 */
	public void resumeViewsEnabled(final View... views) {
		if (views == null || views.length == 0)
			return;
		for (final View view : views) {
			view.setEnabled(false);
			view.postDelayed(new Runnable() {
				public void run() {
					view.setEnabled(true);
				}
			}, 500);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		adaptNotch();
	}
	
	/**
	 * Accepts strings Color.parseColor understands, such as "#FF0000"; anything else throws
	 * IllegalArgumentException.
	 */
	public void setNavigationBarColor(String color) {
		int colorValue = Color.parseColor(color);
		this.getWindow().setNavigationBarColor(colorValue);
	}
	
	/**
	 * The immersive flags are applied only while AppConfig.deviceId is empty; any exception is
	 * discarded.
	 */
	@SuppressLint("NewApi")
	public void setWindowFlags() {
		try{
			if (TextUtils.isEmpty(AppConfig.deviceId)) {
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		}catch (Exception e){

		}

	}
	
	/**
	 * msg is used only when the dialog is first created; if a dialog already exists, its old
	 * message is kept. The dialog is made non-cancelable by the back key and by outside touches.
	 */
	public void showWaitDialog(String msg) {
		if (waitDialog == null) {
			waitDialog = LoadingDialog.create(this, msg);
		}
		waitDialog.cancelable(false).setCanceledOnTouchOutside(false);
		if (!waitDialog.isShowing()) {
			waitDialog.show();
		}
	}
	
	/**
	 * Both start overrides apply the same fixed transition pair; use startActivityWithoutAnim to
	 * start with no animation.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		this.overridePendingTransition(2130771982, 2130771983);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		this.overridePendingTransition(2130771982, 2130771983);
	}
	
	public void startActivityWithoutAnim(Intent intent) {
		super.startActivity(intent);
		this.overridePendingTransition(0, 0);
	}
	
	// broadcast receiver
	public class SystemEventReceiver extends BroadcastReceiver {
		/**
		 * Both actions are handled the same way, and SplashActivity is closed only when this
		 * activity was opened from a push click.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
					|| action.equals(Intent.ACTION_SCREEN_OFF)) {
				//监听home键的广播
				if (isFromPushClick) {
					SplashActivity.close();
				}
			}
		}
	}
	
}
