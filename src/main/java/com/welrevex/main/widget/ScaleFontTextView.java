/*
 * Shows text whose size in pixels is a layout font size multiplied by a factor relating the screen
 * to a design size. The constructor reads fontSize, designWidth and designHeight (defaults 25,
 * 750, 1334), stores the shorter and longer design side, and calls scale once. That call computes
 * the factor and caches it in scaleFactor, so the size is fixed at construction.
 */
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
	 * Root mean square of screen-to-design ratios per side: a 720x1280 screen against 750x1334
	 * gives about 0.96 for both, so size 25 becomes 23 px after truncation.
	 */
	public final int scale(int s) {
		// The initial -1 falls below 0.01, so the first call computes the factor.
		if (scaleFactor < 0.01f) {
			DisplayMetrics metrics = new DisplayMetrics();
			Context context = AppUtils.getAppContext(getContext());
			// With no context the metrics stay zero, making the factor 0 and the text size 0.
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
		int fontSize = arr.getInteger(R.styleable.ScaleFontSize_fontSize, 25);
		int designWidth = arr.getInteger(R.styleable.ScaleFontSize_designWidth, 750);
		int designHeight = arr.getInteger(R.styleable.ScaleFontSize_designHeight, 1334);
		arr.recycle();
		// A non-positive width or height falls back to its default, 750 or 1334.
		if (designWidth < 1) {
			designWidth = 750;
		}
		if (designHeight < 1) {
			designHeight = 1334;
		}
		// Shorter and longer sides are paired with the shorter and longer screen sides in scale.
		minSize = Math.min(designWidth, designHeight);
		maxSize = Math.max(designWidth, designHeight);
		// Must come after minSize and maxSize are set, because scale divides by them.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(fontSize));
	}
}
