/*
 * Receives the WX SDK's payment callback intents and rebroadcasts the result inside the app.
 * onCreate and onNewIntent both hand their intent to handleIntent, which calls back into onResp.
 * For pay responses, onResp sends an "ACTION_WXPAY_RESULT" broadcast with RESULT 1 on success, or
 * RESULT 2 plus an EXTRA text, then finishes. onCreate also broadcasts
 * AppBuildInfo.payResultAction each time it runs.
 */
package com.welrevex.main.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welrevex.main.AppBuildInfo;
import com.welrevex.main.AppConfig;

import app.util.BroadcastRegistrar;
import app.util.LogUtils;

/**
 * Intercepts / handles results called from WXAPI communicates.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{
	/**
	 * Assigned in onCreate and reused by onNewIntent.
	 */
	public IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		View contentView = new View(this);
		setContentView(contentView);

		wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wxAppId);
		wxApi.registerApp(AppConfig.wxAppId);
		wxApi.handleIntent(getIntent(), this);

		LogUtils.info("WELREVEX_PAY", "WXPayEntryActivity onCreate--->");
		// Sent after handleIntent on every creation, whatever the payment result.
		BroadcastRegistrar.getInstance().sendBroadcast(new Intent(AppBuildInfo.payResultAction));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Storing the new intent makes later getIntent calls return it rather than the launching
		// one.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req)
	{
	}

	@Override
	public void onResp(BaseResp resp)
	{
		Intent wxintent;
		LogUtils.info("WELREVEX_PAY", "WXPayEntryActivity onResp--->errCode:" + resp.errCode);
		// Only pay responses are rebroadcast and close the activity.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
		{
			if (resp.errCode == 0)
			{
				wxintent = new Intent("ACTION_WXPAY_RESULT").putExtra("RESULT", 1);
				BroadcastRegistrar.getInstance().sendBroadcast(wxintent);
			}
			else
			{
				String result;
				// Example: errCode -2 gives the cancel text, while -1 or any other nonzero code
				// gives the failure text, both with RESULT 2.
				if (resp.errCode == -2)
				{
					result = "取消支付";
				}
				else
				{
					result = "支付失败";
				}

				wxintent = new Intent("ACTION_WXPAY_RESULT").putExtra("RESULT", 2).putExtra("EXTRA", result);
				BroadcastRegistrar.getInstance().sendBroadcast(wxintent);
			}

			finish();
		}
	}
}
