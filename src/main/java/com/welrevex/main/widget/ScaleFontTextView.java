package com.welrevex.main.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.welrevex.main.R;

import app.util.AppUtils;

/**
 * 字体大小按屏幕尺寸缩放的文本显示界面
 * 
 */
@SuppressLint("AppCompatCustomView")
public class ScaleFontTextView extends TextView {
	public int minSize;
	public int maxSize;
	public float scaleFactor = -1;

	/**
	 * Same as ScaleFontEditText: the factor is cached once it reaches 0.01 or more. For a 750x1334
	 * design on a 1080x1920 screen the factor is about 1.4396, and a size of 25 becomes 35 px.
	 */
	public final int scale(int s) {
		if (scaleFactor < 0.01f) {
			DisplayMetrics metrics = new DisplayMetrics();
			Context context = AppUtils.getAppContext(getContext());
			// Without a context the metrics stay zero, so the factor is 0 and is recomputed on the
			// next call.
			if (context != null) {
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				display.getMetrics(metrics);
			}
			int minScreenSize = Math.min(metrics.widthPixels,
					metrics.heightPixels);
			int maxScreenSize = Math.max(metrics.widthPixels,
					metrics.heightPixels);
			float dx = (float) minScreenSize / (float) minSize;
			float dy = (float) maxScreenSize / (float) maxSize;
			scaleFactor = (float) Math.sqrt((Math.pow(dx, 2) + Math.pow(dy, 2)) / 2);
		}
		return (int) (scaleFactor * s);
	}

	public ScaleFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray arr = context.obtainStyledAttributes(attrs,
				R.styleable.ScaleFontSize);
		int fontSize = arr.getInteger(2, 25);
		int screenWidth = arr.getInteger(1, 750);
		int screenHeight = arr.getInteger(0, 1334);
		arr.recycle();
		// A non-positive width or height falls back to its default, 750 or 1334.
		if (screenWidth < 1) {
			screenWidth = 750;
		}
		if (screenHeight < 1) {
			screenHeight = 1334;
		}
		// Ordering by size makes a landscape or portrait design give the same ratios.
		minSize = Math.min(screenWidth, screenHeight);
		maxSize = Math.max(screenWidth, screenHeight);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(fontSize));
	}
}
