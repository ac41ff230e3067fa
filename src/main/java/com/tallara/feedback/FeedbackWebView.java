/*
 * Shows the feedback page in a WebView configured for it and forwards page events to a
 * WebEventListener. The constructors store the listener, substituting a do-nothing one when none
 * is given, and then call initView. initView applies the settings from setWebViewSetting and
 * installs the inner PageClient, WebChromeHandler and DownloadHandler. Those handlers read the
 * shared callback field, which is why it is assigned before initView runs. Downloads are not saved
 * in place; they are handed to another app through a view intent started from the stored context.
 */
package com.tallara.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AndroidRuntimeException;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 *
 * A custom WebView for the feedback page.
 * Page events are passed on to a WebEventListener.
 *
 */

public class FeedbackWebView extends WebView {

	private static final String TAG = "DBT-FeedbackWebView";
	/**
	 * Never null after construction, because a missing listener is replaced by
	 * createDefaultCallback.
	 */
	private com.tallara.feedback.WebEventListener callback;
	/**
	 * The context given to the constructor, used to launch download intents; it may be an Activity
	 * or any other Context.
	 */
	private Context appContext;

	public FeedbackWebView(Context context) throws AndroidRuntimeException{
		this(context, null);
	}

	public FeedbackWebView(Context context, com.tallara.feedback.WebEventListener callback) throws AndroidRuntimeException{
		super(context);
		appContext = context;

		// The callback has to be set before initView, since the pre-draw hook and page handlers
		// installed there read this field.
		if(callback==null) {
			this.callback = createDefaultCallback();
		}else {
			this.callback = callback;
		}
		initView();
	}

	public void initView() {
		setWebViewSetting(this);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setWebViewClient(new PageClient());
		setWebChromeClient(new WebChromeHandler());
		setDownloadListener(new DownloadHandler());

		// One-shot hook: the listener removes itself on the first pre-draw pass, so
		// shouldShowOverlay runs once per registration. Its return value is ignored, and returning
		// true lets that frame draw. Calling initView again registers another hook and repeats the
		// client setup.
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				getViewTreeObserver().removeOnPreDrawListener(this);
				callback.shouldShowOverlay();
				return true;
			}
		});
	}

	@Override
	public void loadUrl(String url) {
			// A NullPointerException thrown by the WebView load is printed and swallowed, so the
			// call returns without loading instead of propagating to the caller.
			try {
				super.loadUrl(url);
			}catch(NullPointerException e) {
				e.printStackTrace();
			}
	}

	/**
	 * 默认配置
	 */
	private void setWebViewSetting(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		// Any exception from this setting is ignored, so the remaining settings are still applied.
		try {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		} catch (Exception e) {
		}
		// With wide viewport and overview mode off and zoom disabled, the page is laid out at the
		// view's own width with no pinch zoom.
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setLoadWithOverviewMode(false);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		/* 设置缓存模式*/
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// 开启 DOM storage API 功能
		webView.getSettings().setDomStorageEnabled(true);
		//支持文件读取
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// the cache mode set above is replaced here
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		//开启数据库缓存的使用
		webView.getSettings().setDatabaseEnabled(true);

		webView.getSettings().setAppCacheEnabled(true);

		// Pins page text scaling at 100 percent, overriding any earlier text zoom value.
		webView.getSettings().setTextZoom(100);
	}

	/**
	 * 默认的webview callback
	 * 可以实现自己的 webview callback，完全取决于使用者的需求
	 */
	private com.tallara.feedback.WebEventListener createDefaultCallback(){
		// The default listener ignores every page event and cancels SSL errors. It also asks for
		// no overlay and lets the WebView load every URL itself.
		return new com.tallara.feedback.WebEventListener() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon){

			}

			@Override
			public void onPageFinished(WebView view, String url){

			}

			@Override
			public void onError(WebView view, int errorCode, String description, String failingUrl){

			}

			@Override
			public void onProgress(WebView view, int newProgress){

			}

			@Override
			public void onSslError(WebView view, SslErrorHandler handler, SslError error){
				//ssl certificate error, block the load
				handler.cancel();

			}

			@Override
			public boolean shouldShowOverlay(){
				return false;
			}

			@Override
			public boolean shouldOverrideUrl(WebView view, String url){
				return false;
			}
		};
	}

	/**
	 * Extends a default web chrome client to listen web event and pass the UI interaction to callback.
	 */
	private class WebChromeHandler extends WebChromeClient {

		/**
		 * Confirming at once and returning true suppresses the dialog: the page's alert() returns
		 * as if OK had been pressed.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			//此处屏蔽javascript的alert弹窗
			result.confirm();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Progress, from 0 to 100, is forwarded after the base class has handled it.
			callback.onProgress(view, newProgress);

		}
	}

	/**
	 * Extends a default web view client to listen web event and pass the page interaction to callback.
	 */

	private class PageClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			super.onPageStarted(view, url, favicon);
			callback.onPageStarted(view, url, favicon);

		}

		/**
		 * The callback decides: true when it took the URL, false to let the WebView load it.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return callback.shouldOverrideUrl(view, url);
		}



		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
			super.onReceivedError(view, errorCode, description, failingUrl);
			callback.onError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
			//ssl certificate error, block the load
			handler.cancel();
			// The listener is told only after the handler is cancelled, so by then this load has
			// already been refused.
			callback.onSslError(view, handler, error);
		}

		@Override
		public void onPageFinished(WebView view, String url){
			super.onPageFinished(view, url);
			callback.onPageFinished(view,url);

		}

		@Override
		public void onLoadResource(WebView view, String url){
			// Delegates to the base class only; resource loads are not forwarded to the listener.
			super.onLoadResource(view, url);

		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event){
			return super.shouldOverrideKeyEvent(view, event);

		}

	}

	private class DownloadHandler implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
	    	// The download URL is opened with a view intent for whichever app handles it; if no
	    	// app does, startActivity throws ActivityNotFoundException.
	    	android.net.Uri uri = android.net.Uri.parse(url);
	    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		//for activity content
	        // NEW_TASK is needed because appContext may not be an Activity, and starting an
	        // activity from a non-Activity context without it throws AndroidRuntimeException.
	        appContext.startActivity(intent);
		}
		
	}

}
