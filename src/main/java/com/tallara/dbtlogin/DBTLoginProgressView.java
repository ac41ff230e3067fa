/*
 * Shows a row of eleven dot images and lights them in turn on a Handler timer. start posts a
 * delayed tick. Each tick moves currentIndex forward modulo dotCount, and updateDots lights that
 * dot, or at index 0 turns every other dot off. updateDots then calls start again, so ticks repeat
 * every 100 ms until stop sets stopped and removes any pending tick. Drawables are looked up by
 * name in the host package's resources.
 */
package com.tallara.dbtlogin;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DBTLoginProgressView extends LinearLayout {
	private final int dotCount = 11;
	private final int intervalMs = 100;
	/**
	 * Starts at -1 so that the first tick gives index 0, which resets the row with only the first
	 * dot lit.
	 */
	private int currentIndex = -1;
	private final int tickMessage = 2748;
	private final String logTag = "DBTLogin";
	private Context context;
	private boolean stopped = false;

	public DBTLoginProgressView(Context context) {
		super(context);
		this.context = context;
		setupDots(context);
	}

	public DBTLoginProgressView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setupDots(context);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			if(msg.what == tickMessage){
				// With 11 dots the index runs from 0 to 10 and then wraps: from 10, (10+1)%11 = 0,
				// which restarts the sweep.
				currentIndex = (currentIndex + 1) % dotCount;
				updateDots();
			}
		}
	};

	private void setupDots(Context context) {
		setOrientation(HORIZONTAL);
		int dotWidth = dpToPx(context, 13);
		int dotHeight = dpToPx(context, 14);
		int dotMargin = dpToPx(context, 2);
		for (int i = 0; i < dotCount; i++) {
			int res = context.getResources().getIdentifier("dbtlogin_progress_off", "drawable", context.getPackageName());
			ImageView dotView = new ImageView(context);
			dotView.setImageResource(res);

			LayoutParams params = new LayoutParams(dotWidth, dotHeight);
			params.setMarginEnd(dotMargin);
			addView(dotView, params);
		}
	}


	public void start(){
		handler.sendEmptyMessageDelayed(tickMessage, intervalMs); // 延迟刷新下一个点
	}

	public void stop(){
		// updateDots checks this flag before it changes any image or schedules the next tick, so a
		// tick already posted does nothing once stopped.
		stopped = true;
		handler.removeMessages(tickMessage);
	}

	private void updateDots() {
		if(stopped){
			return;
		}
		int offResId = context.getResources().getIdentifier("dbtlogin_progress_off", "drawable", context.getPackageName());
		int onResId = context.getResources().getIdentifier("dbtlogin_progress_on", "drawable", context.getPackageName());

		if(currentIndex == 0){
			ImageView firstImageView = (ImageView) getChildAt(0);
			if(firstImageView != null){
				firstImageView.setImageResource(onResId);
			}

			for (int i = 1; i < dotCount; i++) {
				ImageView imageView = (ImageView) getChildAt(i);
				if(imageView != null){
					imageView.setImageResource(offResId);
				}
			}
		}else{
			ImageView currentImageView = (ImageView) getChildAt(currentIndex);
			if(currentImageView != null) {
				currentImageView.setImageResource(onResId);
			}
		}

		start();
	}

	public static int dpToPx(Context context, float dp) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Adding 0.5 before the cast rounds to the nearest pixel: 13 dp at density 2.75 gives
		// 35.75 + 0.5 = 36.25, which truncates to 36 px.
		return (int)(dp * metrics.density + 0.5f);
	}

	private void log(String s){
		Log.d(logTag, s);
	}
}
