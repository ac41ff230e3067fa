package com.tallara.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.common.R;
import com.weltaria.common.act.BaseAct;
import com.weltaria.common.act.PlayVedioActivity;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.ct.UrlParser;
import com.weltaria.common.utils.GameParams;

public class ShowWebView extends BaseAct {
	/**
	 * Upper bound of the progress bar. onProgressChanged reports 0 to 100, so its values are
	 * applied one to one, and onPageFinished sets the bar to this value before hiding it.
	 */
	private static int maxProgress = 100;
	private WebView webView;
	private ProgressBar progressBar;
	protected RelativeLayout leftLayout;
	private RelativeLayout rightLayout;
	/**
	 * Set when the WebView's key listener has already gone back on a back key down, and cleared by
	 * onKeyUp on the matching key up, so it only holds between those two events.
	 */
	private boolean backHandledByPage;

	/**
	 * Puts title and url under the same keys that initControls reads back.
	 */
	public static void start(Context context, String title, String url) {
		Intent intent = new Intent();
		intent.setClass(context, ShowWebView.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		super.setContentView();
		// The layout must supply the middle_title, left_layout, right_layout, progressbar and
		// web_view ids that initControls looks up.
		setContentView(R.layout.act_showwebview);
	}

	@Override
	protected void initControls() {
		super.initControls();

		// Title or url may be absent when the intent comes from WebUrlParser.open, and getString
		// then returns null.
		Bundle bundle = this.getIntent().getExtras();
		String title = bundle.getString("title");
		TextView titleView = findViewById(R.id.middle_title);
		titleView.setText(title);
		leftLayout = findViewById(R.id.left_layout);
		leftLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		rightLayout = findViewById(R.id.right_layout);
		// The right slot of the shared top bar has no use on this screen.
		rightLayout.setVisibility(View.GONE);
		progressBar = findViewById(R.id.progressbar);
		progressBar.setMax(maxProgress);
		// Starts at 5 of 100 so a sliver is visible before the first progress callback arrives.
		progressBar.setProgress(5);
		String url = bundle.getString("url");
		// finish only schedules the close, so the rest of this method still runs, and the empty
		// string keeps loadUrl from getting null.
		if (url == null) {
			finish();
			url = "";
		}
		webView = findViewById(R.id.web_view);

		webView.loadUrl(url);
		webView.setFocusable(true);
		webView.requestFocus(); // 接收触屏消息
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);// 使用js
		settings.setSupportZoom(true);// 支持缩放
		settings.setBuiltInZoomControls(true);// 支持内置缩放控件
		settings.setAllowFileAccess(true);// 允许访问文件
		// Any exception from enabling plugins is ignored so the remaining settings are still
		// applied.
		try {
			settings.setPluginState(WebSettings.PluginState.ON);
		} catch (Exception e) {
		}
		settings.setDomStorageEnabled(true);
		// Runs on the focused WebView before the activity's onKeyUp. Only a back key down with
		// page history is consumed here, and the flag tells onKeyUp to skip the key up of that
		// same press.
		webView.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					if (webView.canGoBack()) {
						webView.goBack(); // goBack()表示返回WebView的上一页面
						backHandledByPage = true;
						return true;
					}
				}
				return false;
			}
		});
		WebViewClient client = new WebViewClient() {
			// Returning true in both branches stops the WebView from loading the URL itself. rtsp
			// links, matched in any letter case, open the video player with the URL under the
			// vedioUrl key, and every other link is loaded into this same view.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.toLowerCase().startsWith("rtsp://")) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("vedioUrl", url);
					intent.setClass(ShowWebView.this,
							PlayVedioActivity.class);
					intent.putExtras(bundle);
					// If a player activity is already in the task, the activities above it are
					// closed instead of stacking another player on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					webView.loadUrl(url);// 用当前WebView显示网页
				}
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				// 显示进度条
				progressBar.setVisibility(View.VISIBLE);
				// Each new page resets the bar to 5 and shows it again, since onPageFinished hid
				// it.
				progressBar.setProgress(5);
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				// 隐藏进度条
				progressBar.setProgress(maxProgress);
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// 证书校验失败时取消加载
				handler.cancel();
			}
		};
		webView.setWebViewClient(client);

		WebChromeClient chromeClient = new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 设置进度条进度
				progressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			// Shows the page's alert text in a native dialog. Returning true tells the WebView the
			// dialog is handled here, and result.confirm on OK lets the page's script continue.
			public boolean onJsAlert(WebView view, String url,
					String message,final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ShowWebView.this);
				builder.setTitle("提示对话框");
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				builder.setCancelable(false);//点击空白处和返回键不能取消对话框
				builder.create();
				builder.show();
				return true;
			}

			// OK calls result.confirm, so the page's confirm call returns true, and Cancel calls
			// result.cancel, so it returns false. The dialog cannot be dismissed any other way, so
			// one of the two always runs.
			public boolean onJsConfirm(WebView view, String url,String message,
					 final JsResult result) {
				AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(
						ShowWebView.this);
				confirmBuilder.setTitle("带选择的对话框");
				confirmBuilder.setMessage(message);
				confirmBuilder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								result.confirm();
							}
						});
				confirmBuilder.setNeutralButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
				});
				confirmBuilder.setCancelable(false);//点击空白处和返回键不能取消对话框
				confirmBuilder.create();
				confirmBuilder.show();
				return true;
			}

			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, final JsPromptResult result) {
				// Prompts fall back to the WebView's default handling.
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

		};
		webView.setWebChromeClient(chromeClient);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Back is handled on key up, and other keys go to the default handling. Returning true
	 * consumes every back key up, so the activity's own back behavior does not also run for it.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyUp(keyCode, event);
		}
		// A press the page already went back on is not handled a second time.
		if (backHandledByPage) {
			backHandledByPage = false;
		} else {
			handleBack();
		}
		return true;
	}

	/**
	 * While a page is still loading, with progress below 100, back stops the load. Once the page
	 * is loaded, back steps through page history and closes the screen only when no history is
	 * left. For example, a press at progress 60 only stops loading.
	 */
	private void handleBack() {
		if (webView.getProgress() < 100) {
			webView.stopLoading();
		} else {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		}
	}

	public static class WebUrlParser implements UrlParser {
		@Override
		public boolean canHandle(String url) {
			// The prefix match is exact and case-sensitive.
			if (url.startsWith("app://showweb/")) {
				return true;
			}
			return false;
		}

		@Override
		public boolean open(Context context, String url) {
			if (!canHandle(url)) {
				return false;
			}

			Intent webIntent = new Intent(context, ShowWebView.class);
			String titleStr = CtUrlHelper.getUrlParamValue(url, "title");
			if (titleStr != null) {
				webIntent.putExtra("title", titleStr);
			}

			// The url parameter is passed to TemplateHelper.replaceParams together with the
			// GameParams values, using ${GPARAM[ and ]} as the delimiters, so the page URL can
			// carry those parameters.
			String urlStr = com.weltaria.common.ct.TemplateHelper.replaceParams(CtUrlHelper
					.getUrlParamValue(url, "url"), GameParams.getInstance()
					.getParams(), "${GPARAM[", "]}", false);
			// Without a url extra, initControls finishes the screen right after it starts, yet
			// open still reports the link as handled.
			if (urlStr != null) {
				webIntent.putExtra("url", urlStr);
			}
			context.startActivity(webIntent);
			return true;
		}

		@Override
		public String getDescription() {
			return "浏览器展示URL，可传url用于打开一个嵌入式浏览器页面";
		}

		@Override
		public String getName() {
			return "ShowWebUrlParser";
		}

		/**
		 * Same prefix that canHandle checks.
		 */
		@Override
		public String getPrefix() {
			return "app://showweb/";
		}

		@Override
		public String getExampleUrl() {
			return "app://showweb/?title=机场大巴&url=http://wap.example/airbus/index.vm";
		}
	}
}
