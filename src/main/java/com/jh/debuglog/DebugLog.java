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
	 * This gates both LogDForTest output and the on-screen log panel.
	 */
	public static boolean IFTEST = false;

	public static void LogE(String content) {
		if (UserApp.isDebugVersion() || UserApp.isShowLog()) {
			UserApp.LogE(TAG, content);
		}else{
			// Outside debug builds and show-log mode the content is still logged, but only in
			// encrypted form, wrapped in "#$#" markers so it can be picked out of the log.
			UserApp.LogE(TAG, "#$#" + com.weltaria.common.utils.EncryptUtil.encrypt(content)+ "#$#");
		}
	}
	
	/**
	 * @param content
	 *            聚合广告参数打印
	 */
	public static void LogDByAdMobDebug(String content) {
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
		// The on-screen panel is fed only when IFTEST is set and setLogView has stored an
		// Activity; the cast assumes mContext is an Activity, and the update is posted to the UI
		// thread because this method may be called from any thread.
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
	 * This is the current filter for the on-screen panel. It starts as "splash" and is changed by
	 * the buttons.
	 */
	private static String type = "splash";

	private static void setTextView(String content) {
		if(content != null && containType(content, type)) {
			if (mTextView != null) {
				// "close" clears the panel by replacing the text with this one line, then switches
				// the filter to "banner". The LogDByDebug call below re-enters this method with
				// type already "banner".
				if (type.equals("close")) {
					mTextView.setText(content);
					type = "banner";
					LogDByDebug("开始显示banner日志");
				}else {
					mTextView.setText(mTextView.getText() + "\n" + content);
				}
				// Estimated content height. For example, 30 lines at 20 px each gives 600 px; with
				// a 500 px view the panel scrolls to y = 100 so the newest line stays visible.
				int offset = mTextView.getLineCount() * mTextView.getLineHeight();

				if (offset > mTextView.getHeight()) {
					mTextView.scrollTo(0, offset - mTextView.getHeight());
				}
			}
		}
	}

	/**
	 * Matches the lowercase type name or its capitalised form, for example "inters" or "Inters".
	 * "close" accepts every message, and an unknown type accepts none.
	 */
	private static boolean containType(String content, String type) {
		if (type.equals("banner")) {
			return (content.contains(type) || content.contains("Banner")) ? true : false;
		}else if (type.equals("inters")) {
			return (content.contains(type) || content.contains("Inters")) ? true : false;
		}else if (type.equals("video")) {
			return (content.contains(type) || content.contains("Video")) ? true : false;
		}else if (type.equals("close")) {
			return true;
		}else if (type.equals("splash")) {
			return (content.contains(type) || content.contains("Splash")) ? true : false;
		}else if (type.equals("native")) {
			return (content.contains(type) || content.contains("Native")) ? true : false;
		}
		return false;
	}
	
	/**
	 * This builds a 700 px high translucent overlay on the Activity, with the log text on the left
	 * and a column of filter buttons on the right. ctx must be an Activity because it is cast for
	 * addContentView.
	 */
	public static void setLogView(Context ctx) {
		UserApp.LogD(DEBUGTAG, "setLogView");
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
		
		Button btn1 = new Button(ctx);
		btn1.setText("splash");
		// These ids chain the buttons together: each later button is placed BELOW the id set here,
		// so changing an id breaks the stacking.
		btn1.setId(1);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "splash";
				LogDByDebug("开始显示splash日志");
			}
		});

		RelativeLayout.LayoutParams btn1Params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// In RelativeLayout a rule value of -1 equals RelativeLayout.TRUE, meaning the alignment
		// is switched on.
		btn1Params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		btn1Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		btn1Params.setMargins(0, 0, 300, 0);
		rootLayout.addView(btn1, btn1Params);

		Button btn2 = new Button(ctx);
		btn2.setText("banner");
		btn2.setId(2);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "banner";
				LogDByDebug("开始显示banner日志");
			}
		});

		RelativeLayout.LayoutParams btn2Params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		btn2Params.addRule(RelativeLayout.BELOW, 1);
		btn2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

		rootLayout.addView(btn2, btn2Params);

		Button btn3 = new Button(ctx);
		btn3.setText("inters");
		btn3.setId(3);
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "inters";
				LogDByDebug("开始显示inters日志");
			}
		});

		RelativeLayout.LayoutParams btn3Params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		btn3Params.addRule(RelativeLayout.BELOW, 2);
		btn3Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

		rootLayout.addView(btn3, btn3Params);

		Button btn4 = new Button(ctx);
		btn4.setText("video");
		btn4.setId(4);
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "video";
				LogDByDebug("开始显示video日志");
			}
		});

		RelativeLayout.LayoutParams btn4Params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		btn4Params.addRule(RelativeLayout.BELOW, 3);
		btn4Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

		rootLayout.addView(btn4, btn4Params);

		Button btn5 = new Button(ctx);
		btn5.setText("native");
		btn5.setId(5);
		btn5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "native";
				LogDByDebug("开始显示native日志");
			}
		});

		RelativeLayout.LayoutParams btn5Params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		btn5Params.addRule(RelativeLayout.BELOW, 4);
		btn5Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

		rootLayout.addView(btn5, btn5Params);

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
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

		rootLayout.addView(close, closeParams);

		rootLayout.setBackgroundColor(0x55000000);
		((Activity) ctx).addContentView(rootLayout, rootParams);
	}
}
