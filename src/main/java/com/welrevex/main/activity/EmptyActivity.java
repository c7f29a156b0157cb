/*
 * Acts as a short-lived host that sends the stored AppBuildInfo.payReq through IWXAPI when
 * launched by start() with KEY_TYPE 1, and finishes immediately for any other launch type. It also
 * finishes on the AppBuildInfo.emptyFinishAction broadcast, or on any onResume after the first
 * when launchType is 1.
 */
package com.welrevex.main.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.welrevex.main.AppBuildInfo;
import com.welrevex.main.AppConfig;
import com.welrevex.main.R;

import app.util.BroadcastRegistrar;
import app.util.LogUtils;

public class EmptyActivity extends BaseActivity {

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, EmptyActivity.class).putExtra("KEY_TYPE", 1));
	}

	public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.debug("APP_BASE","action : " + action);
			if (AppBuildInfo.emptyFinishAction.equals(action)) {
				finish();
			}
		}
	};

	/**
	 * launchType is read here, so this must run before sendWxPayReqOrFinish, which branches on it.
	 */
	public final void registerActionReceiver() {
		launchType = getIntent().getIntExtra("KEY_TYPE", 0);
		BroadcastRegistrar.getInstance().registerActions(new String[] { AppBuildInfo.emptyFinishAction }, actionReceiver);
	}

	/**
	 * If createWXAPI returns null, no request is sent and the activity stays open until the
	 * broadcast arrives or it resumes again.
	 */
	public final void sendWxPayReqOrFinish() {
		if (launchType == 1) {
			IWXAPI api = WXAPIFactory.createWXAPI(this, AppConfig.wxAppId, true);// 微信支付
			if (api == null)
				return;
			api.sendReq(AppBuildInfo.payReq);
		} else {
			finish();
		}
	}

	/**
	 * Stays 0 when the intent carries no KEY_TYPE, which makes onCreate finish at once.
	 */
	public int launchType = 0;
	public boolean resumed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.info("APP_BASE","EmptyActivity onCreate--->");
		setContentView(R.layout.act_empty);
		registerActionReceiver();
		sendWxPayReqOrFinish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BroadcastRegistrar.getInstance().unregisterReceiver(actionReceiver);
	}

	/**
	 * The first onResume follows onCreate and only sets the flag. A later resume, such as
	 * returning from another app, finishes a type-1 launch.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (resumed) {
			if (launchType == 1) {
				finish();
			}
		} else {
			resumed = true;
		}
	}
	
}
