package com.welrevex.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 通用进度条显示
 */
public class ProgressImageView extends ImageView {
	public Handler handler;
	public Runnable spinner;
	public boolean spinning = false;
	public int rotation = 10;
	public int step = 3;
	public int delay = 10;

	public ProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler();
		// Each tick adds step degrees and reposts itself after delay ms. With 3 and 10 that is at
		// most about 300 degrees a second. Rotation wraps through angle % 360.
		spinner = new Runnable() {
			public float angle = 0;

			@Override
			public void run() {
				if (spinning) {
					angle += step;
					rotation = (int) (angle % 360);
					ProgressImageView.this.invalidate();
					handler.postDelayed(this, delay);
				}
			}
		};
		// spinning is still false here, so this run posts nothing.
		spinner.run();
	}

	/**
	 * Sets the state to "spinning".
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The flag must be set before run(), or the runnable would not repost itself.
		spinning = true;
		spinner.run();
	}

	/**
	 * Sets the state to "not spinning"
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		spinning = false;
		// Drops the pending tick so the loop stops at once rather than on its next run.
		handler.removeCallbacks(spinner);
	}

	/**
	 * Draws the ImageView, rotating it on the Canvas.
	 * 
	 * @param canvas
	 *            the Canvas on which to rotate and draw the ImageView. This is
	 *            the original Canvas with a transformation matrix applied to
	 *            it.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// save/restore keeps the rotation from leaking into later drawing on this canvas.
		canvas.save();
		canvas.rotate(rotation, this.getWidth() / 2, this.getHeight() / 2);
		this.getDrawable().draw(canvas);
		canvas.restore();
	}

	/**
	 * Measure the drawable's width and height while rotated, using trigonometry
	 * to determine the rotated width.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = this.getDrawable().getIntrinsicWidth();
		int height = this.getDrawable().getIntrinsicHeight();

		double angle = Math.toRadians(rotation);

		// Bounding box of the rotated drawable. For example, 100x50 at 30 degrees gives
		// 100*0.866+50*0.5 = 111 wide and 100*0.5+50*0.866 = 93 high.
		double newWidth = Math.abs(width * Math.cos(angle))
				+ Math.abs(height * Math.sin(angle));
		double newHeight = Math.abs(width * Math.sin(angle))
				+ Math.abs(height * Math.cos(angle));

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.setMeasuredDimension((int) newWidth, (int) newHeight);
	}
}
