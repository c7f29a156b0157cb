/*
 * Shows a full-screen WebView built in code on a RelativeLayout, with a scaled close button in the
 * top-right corner. readIntentExtras first normalizes the optional startUrl. When the activity was
 * not opened via fromU3dPopCmd and a URL exists, that URL is loaded. Otherwise a bundled asset
 * page is loaded on a transparent background and the close button is hidden. The activity
 * registers itself as the JavaScript object "XBL", so page script can call finish, back or
 * exitApp, and each of them simply finishes this activity.
 */
package com.welrevex.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.welrevex.main.AppBuildInfo;
import com.welrevex.main.R;

import app.util.AppUtils;

public class PrivacyActivity extends BaseActivity{

	public WebView webView;
	public String startUrl;
	public boolean fromU3dPopCmd=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the load decision below, which depends on fromU3dPopCmd and startUrl.
		readIntentExtras();
		// 1. 创建RelativeLayout作为根布局
		RelativeLayout root = new RelativeLayout(this);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// 2. 创建关闭按钮
		Button btnClose = new Button(this);
		btnClose.setBackgroundResource(R.drawable.close);
		btnClose.setText("关闭");
		btnClose.setTextColor(Color.WHITE);
		btnClose.setPadding(0, 0, 0, 0);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 3. 创建WebView
		webView = new WebView(this);
		AppUtils.configureWebView(this, webView);
		webView.addJavascriptInterface(this, "XBL");
		
		// 从u3d弹出或未传递startUrl时，加载本地页面
		if ((fromU3dPopCmd==false) && (!TextUtils.isEmpty(startUrl))) {
			webView.loadUrl(startUrl);
		} else {
			try {
				// Wrapped in try/catch because getBackground() can return null for a layout with
				// no background set.
				root.getBackground().setAlpha(0);
			} catch(Exception e) {		
			}
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.loadUrl("file:///android_asset/privacyxieyi.html");
			btnClose.setVisibility(View.GONE);
		}
		
		// 4. 用LayoutParams将WebView添加至根布局
		RelativeLayout.LayoutParams webLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		root.addView(webView, webLP);
		
		// 5. 用LayoutParams将关闭按键添加至根布局
		addCloseButton(this,root,btnClose);
		
		// 6. 设置根布局为Activity的View
		this.setContentView(root);


	}

	private void readIntentExtras() {
		Intent intent = this.getIntent();
		fromU3dPopCmd = intent.getBooleanExtra("fromU3dPopCmd", false);
		String url = intent.getStringExtra("startUrl");
		if (!TextUtils.isEmpty(url)) {

			url = url.replace("\\/", "/");
			if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
				// skip
			} else {
				url = "http://" + url; // 补上缺少的协议头
			}
			startUrl = url;
		}
	}

	/**
	 * Screen scales are initialized on first use, detected by widthScale being 0. The smaller of
	 * the two scales sizes the button: widthScale 1.5 and heightScale 1.0 give scale 1.0, a
	 * 120x120 px button and 15 px top and right margins.
	 */
	public final void addCloseButton(Context context,RelativeLayout layout,Button btnClose) {
		// 控制按键大小
		if (AppBuildInfo.widthScale == 0.0f) {
			AppBuildInfo.initScreenSize(this);   									// 获取屏幕信息	
		}
		double scale;
        if (AppBuildInfo.widthScale > AppBuildInfo.heightScale) {
			scale = AppBuildInfo.heightScale;
		} else {
			scale = AppBuildInfo.widthScale;
		}

		int size = (int) (120.0d * scale);
		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(size, size);
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP); 
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonLayoutParams.topMargin = (int) (scale * 15.0d);
		buttonLayoutParams.rightMargin = (int) (scale * 15.0d);
		
		layout.addView(btnClose, buttonLayoutParams);
	}

	@Override
	@JavascriptInterface
	public void finish() {
		super.finish();
	}
	/**
	 * Closes the activity directly instead of stepping back through WebView history.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@JavascriptInterface
	public void back(){
		finish();
	}

	/**
	 * Only finishes this activity, not the whole app.
	 */
	@JavascriptInterface
	@SuppressLint("MissingPermission")
	public void exitApp(){
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        
	}
}
