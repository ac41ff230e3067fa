/*
 * Static logging helpers built on UserApp's log calls, plus an optional on-screen log panel for
 * testing. In debug builds, or when UserApp allows showing logs, messages are written as they are;
 * otherwise LogE, LogDByDebug and LogDForConfig write them encrypted by EncryptUtil between "#$#"
 * markers. setLogView must be given an Activity to build the panel and remember it; after that,
 * while IFTEST is true, each LogDByDebug message is also passed on the UI thread to setTextView,
 * which shows only the category chosen with the panel's buttons. All panel state sits in static
 * fields shared by the whole process.
 */
package com.jh.debuglog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.EncryptUtil;

public class DebugLog {
	static final String DEBUGADMOB = "ADMOB-DEBUG";
	// 列印调试日志
	static final String DEBUGTAG = "DAU-DEBUG";
	// 列印测试
	static final String TESTTAG = "DAU-TEST";

	static final String CONFIGTAG = "DAU-CONFIG";
	// 列印异常
	static final String TAG = "DAU";

	/**
	 * Test switch that gates both LogDForTest and the copying of messages into the panel.
	 */
	public static boolean IFTEST = false;

	public static void LogE(String content) {
		if (UserApp.isDebugVersion() || UserApp.isShowLog()) {
			UserApp.LogE(TAG, content);
		}else{
			UserApp.LogE(TAG, "#$#" + com.weltaria.common.utils.EncryptUtil.encrypt(content)+ "#$#");
		}
	}
	
	/**
	 * @param content
	 *            聚合广告参数打印
	 */
	public static void LogDByAdMobDebug(String content) {
		// Unlike the other levels, nothing at all is written when neither debug nor show-log
		// holds.
		if (UserApp.isDebugVersion() || UserApp.isShowLog()) {
			UserApp.LogD(DEBUGADMOB, content);
		}
	}

	/**
	 * @param content 调试日志打印，同 LogDByDebug
	 */
	public static void LogD(String content) {
		DebugLog.LogDByDebug(content);
	}
	/**
	 * @param content
	 *            聚合广告参数打印
	 */
	public static void LogDByDebug(final String content) {
		if (UserApp.isDebugVersion() || UserApp.isShowLog()) {
			UserApp.LogD(DEBUGTAG, content);
		}else{
			UserApp.LogD(DEBUGTAG, "#$#" + com.weltaria.common.utils.EncryptUtil.encrypt(content)+ "#$#");
		}
		// mContext is cast to Activity, so setLogView must have been given one; the panel is
		// updated only while IFTEST is on and that Activity is alive.
		if (IFTEST && mContext != null && !((Activity) mContext).isFinishing()) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					setTextView(content);
				}
			});
		} else if (mContext != null && ((Activity) mContext).isFinishing()) {
			// The screen has ended: its views are let go.
			mContext = null;
			mTextView = null;
		}
	}
	/**
	 * @param content
	 *            测试参数打印
	 */
	public static void LogDForTest(String content) {
		// Written in plain text whatever the build type, but only while IFTEST is true.
		if (IFTEST)
			UserApp.LogD(TESTTAG, content);
	}

	/**
	 * @param content
	 *            配置参数打印
	 */
	public static void LogDForConfig(String content) {
		if (UserApp.isDebugVersion() || UserApp.isShowLog()) {
			UserApp.LogD(CONFIGTAG, content);
		}else{
			UserApp.LogD(CONFIGTAG, "#$#" + com.weltaria.common.utils.EncryptUtil.encrypt(content)+ "#$#");
		}
	}

	private static TextView mTextView;
	private static Context mContext;

	/**
	 * Category the panel shows; it starts as splash and is changed by the buttons. "close" is a
	 * one-shot state that setTextView turns back into banner.
	 */
	private static String type = "splash";

	private static void setTextView(String content) {
		if(content != null && containType(content, type)) {
			if (mTextView != null) {
				// After the close button, the message that button logs replaces the whole text;
				// the panel then switches to banner and logs a line which, because it contains
				// "banner", is appended below.
				if (type.equals("close")) {
					mTextView.setText(content);
					type = "banner";
					LogDByDebug("开始显示banner日志");
				}else {
					mTextView.setText(mTextView.getText() + "\n" + content);
				}
				// Text height is line count times line height; for example 40 lines of 30 px give
				// 1200, and with a view height of 700 the view scrolls to 500 so the newest lines
				// stay visible.
				int offset = mTextView.getLineCount() * mTextView.getLineHeight();

				if (offset > mTextView.getHeight()) {
					mTextView.scrollTo(0, offset - mTextView.getHeight());
				}
			}
		}
	}

	/**
	 * Matches the category name in lower case or with a capital first letter; for inters, "Inters
	 * load" and "inters load" match but "INTERS" does not. close accepts every message, and an
	 * unknown type accepts none.
	 */
	private static boolean containType(String content, String type) {
		if (type.equals("banner")) {
			return content.contains(type) || content.contains("Banner");
		}else if (type.equals("inters")) {
			return content.contains(type) || content.contains("Inters");
		}else if (type.equals("video")) {
			return content.contains(type) || content.contains("Video");
		}else if (type.equals("close")) {
			return true;
		}else if (type.equals("splash")) {
			return content.contains(type) || content.contains("Splash");
		}else if (type.equals("native")) {
			return content.contains(type) || content.contains("Native");
		}
		return false;
	}
	
	public static void setLogView(Context ctx) {
		UserApp.LogD(DEBUGTAG, "setLogView");
		// The Activity stays in this static field until a later LogDByDebug finds it finishing.
		mContext = ctx;
		RelativeLayout rootLayout = new RelativeLayout(ctx);
		
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				700);
		
		mTextView = new TextView(ctx);
		mTextView.setText("右侧按钮切换其他日志");
		mTextView.setTextColor(Color.WHITE);

		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				700);
		
		rootLayout.addView(mTextView, textParams);
		
		Button splashButton = new Button(ctx);
		splashButton.setText("splash");
		// Ids 1 to 5 exist so each following button can be placed BELOW the previous one; the
		// close button has no id and sits below id 5.
		splashButton.setId(1);
		splashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "splash";
				LogDByDebug("开始显示splash日志");
			}
		});

		RelativeLayout.LayoutParams splashButtonParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		splashButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		splashButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// Only this top button gets a 300 px right margin, so it sits in from the right edge while
		// the buttons below stay flush with it.
		splashButtonParams.setMargins(0, 0, 300, 0);
		rootLayout.addView(splashButton, splashButtonParams);

		Button bannerButton = new Button(ctx);
		bannerButton.setText("banner");
		bannerButton.setId(2);
		bannerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "banner";
				LogDByDebug("开始显示banner日志");
			}
		});

		RelativeLayout.LayoutParams bannerButtonParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		bannerButtonParams.addRule(RelativeLayout.BELOW, 1);
		bannerButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

		rootLayout.addView(bannerButton, bannerButtonParams);

		Button intersButton = new Button(ctx);
		intersButton.setText("inters");
		intersButton.setId(3);
		intersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "inters";
				LogDByDebug("开始显示inters日志");
			}
		});

		RelativeLayout.LayoutParams intersButtonParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		intersButtonParams.addRule(RelativeLayout.BELOW, 2);
		intersButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

		rootLayout.addView(intersButton, intersButtonParams);

		Button videoButton = new Button(ctx);
		videoButton.setText("video");
		videoButton.setId(4);
		videoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "video";
				LogDByDebug("开始显示video日志");
			}
		});

		RelativeLayout.LayoutParams videoButtonParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		videoButtonParams.addRule(RelativeLayout.BELOW, 3);
		videoButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

		rootLayout.addView(videoButton, videoButtonParams);

		Button nativeButton = new Button(ctx);
		nativeButton.setText("native");
		nativeButton.setId(5);
		nativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "native";
				LogDByDebug("开始显示native日志");
			}
		});

		RelativeLayout.LayoutParams nativeButtonParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		nativeButtonParams.addRule(RelativeLayout.BELOW, 4);
		nativeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

		rootLayout.addView(nativeButton, nativeButtonParams);

		Button close = new Button(ctx);
		close.setText("关闭log");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "close";
				LogDByDebug("清空日志");
			}
		});

		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		closeParams.addRule(RelativeLayout.BELOW, 5);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

		rootLayout.addView(close, closeParams);

		// Translucent black (alpha 0x55) behind a full-width, 700 px tall panel laid over the
		// Activity's existing content.
		rootLayout.setBackgroundColor(0x55000000);
		((Activity) ctx).addContentView(rootLayout, rootParams);
	}
}
