/*
 * Shows the URL from the intent's url extra in a screen built entirely in code. The screen has a
 * white top bar with a back icon, the page title and a close text, then a thin green strip whose
 * width follows load progress, and an ApiWebView filling the rest. onCreate makes the root layout
 * before setupViews adds the children, and the two client fields drive the strip and the title
 * from the WebView's callbacks. The back icon and the back key both go through handleBack, while
 * the close text finishes at once. finish clears the WebView's history and cache, and onDestroy
 * detaches the WebView and destroys it.
 */
package com.tallara.api.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.api.utils.Logger;
import com.weltaria.api.utils.ImageUtils;
import com.weltaria.api.utils.AdRequestHelper;
import com.weltaria.api.utils.ApiWebView;

/**
 * 在应用内, 使用WebView 展示URL的Activity
 */
public class InAppWebViewAct extends Activity {

	private ApiWebView webView;

	/**
	 * Vertical root that receives, in order, the top bar, the progress strip and the WebView.
	 */
	private LinearLayout rootLayout;
	
	private TextView titleView;
	
	private LinearLayout progressLayer;
	
	AdRequestHelper helper;
	
	/**
	 * Read once in setupViews; both the title width and the progress strip width are computed from
	 * it.
	 */
	private int screenWidth;
	
	private int screenHeight;
	
	/**
	 * Height of the progress strip in pixels, since LayoutParams take raw pixel sizes.
	 */
	private final int progressHeight = 4;

	/**
	 * Consumes the back key down so the base class does not start its own back handling; the press
	 * is acted on in onKeyUp instead.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		helper = new AdRequestHelper();
		helper.init(this);
		rootLayout = new LinearLayout(this);
		rootLayout.setBackgroundColor(Color.argb(255, 30, 30, 30));
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		this.setContentView(rootLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		setupViews(url);
	}

	private void setupViews(String url) {
		screenWidth = AdRequestHelper.getScreenWidth(this);
		screenHeight = AdRequestHelper.getScreenHeight(this);
		
		// FILL_PARENT has the same value as MATCH_PARENT, so the top bar spans the full width.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		RelativeLayout menuLayer = new RelativeLayout(this);
		menuLayer.setPadding(15, 15, 15, 15);
		menuLayer.setBackgroundColor(Color.WHITE);

		rootLayout.addView(menuLayer, layoutParams);

		RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		backButtonParams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);

		ImageView backButton = new ImageView(this);
		backButton.setBackgroundResource(ImageUtils.getResId(this, "drawable", "back"));
		
		menuLayer.addView(backButton, backButtonParams);
		backButton.setOnClickListener(backClickListener);
		
		RelativeLayout.LayoutParams titleLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		// The title is fixed at 60% of the screen width, for example 648 px on a 1080 px screen,
		// and long titles end in an ellipsis.
		titleLayoutParam.width = (int)(screenWidth * 0.6);
		titleView = new TextView(this);
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setGravity(Gravity.CENTER);
		titleView.setText("");
		titleView.setTextColor(Color.parseColor("#333333"));
		
		menuLayer.addView(titleView, titleLayoutParam);
		
		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		
		TextView closeButton = new TextView(this);
		closeButton.setText("关闭");
		closeButton.setTextColor(Color.parseColor("#333333"));
		
		menuLayer.addView(closeButton, closeButtonParams);
		closeButton.setOnClickListener(closeClickListener);
		
		progressLayer = new LinearLayout(this);
		progressLayer.setBackgroundColor(Color.argb(255, 0, 225, 0));
		// The strip starts zero pixels wide, and the chrome client widens it as the page loads.
		rootLayout.addView(progressLayer, new LinearLayout.LayoutParams(0, progressHeight));
		
		// The screen itself is the context, so the page's script dialogs have a window.
		webView = new ApiWebView(this);

		webView.loadUrl(url);
		webView.setWebViewClient(pageClient);
		webView.setWebChromeClient(chromeClient);

		rootLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Builds a flat green fill wrapped in a horizontal ClipDrawable with gravity value 2, inside a
	 * one-layer LayerDrawable. The clip drawable shows only the part of the fill set by its level,
	 * from 0 to 10000, so a progress bar using it draws the fill up to its current progress.
	 */
	public static LayerDrawable getProgressBarLayerDrawable() {

		GradientDrawable colorDrawable = new GradientDrawable();

		colorDrawable.setCornerRadius(0.0F);
		colorDrawable.setColor(Color.rgb(83, 189, 76));

		ClipDrawable clipDrawable = new ClipDrawable(
                colorDrawable, 
                2, 
                ClipDrawable.HORIZONTAL);
		
		ClipDrawable[] clipDrawables = new ClipDrawable[]{clipDrawable};
		
		return new LayerDrawable(clipDrawables);
	}

	private WebViewClient pageClient = new WebViewClient() {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
				if (ImageUtils.getJumpType(InAppWebViewAct.this, url) == 1) {
					return true;
				} else if (ImageUtils.getJumpType(InAppWebViewAct.this, url) == 2) {
					String[] schemeParts = url.split("://");
					if (schemeParts.length > 1) {
						String newLocation = url.replace(schemeParts[0], "http");
						view.loadUrl(newLocation);
						return true;
					}
				}
				return true;
			} else {
				
				if (TextUtils.isEmpty(url)) {
					Logger.log("API","点击广告URL为空");
					return true;
				}
			}
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// Each new page resets the strip to zero width before progress callbacks grow it
			// again.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,progressHeight);
			
			progressLayer.setLayoutParams(params);
			
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		// Defers to the base client, which cancels the load on a certificate error.
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

	};

	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The width is the progress fraction of the screen width, so at 45 on a 1080 px screen
			// the strip is (int)(1080 * 0.45) = 486 px. It stays at full width after loading
			// reaches 100, until the next page start resets it.
			float percent = newProgress / 100.0f;
			
			LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
					(int) (screenWidth * percent), progressHeight);
			
			progressLayer.setLayoutParams(progressParams);
			
			super.onProgressChanged(view, newProgress);
		}

		// Alerts and confirms use the WebView's default dialogs.
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			return super.onJsAlert(view, url, message, result);
		};

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		// The top bar shows the page's document title as soon as the WebView reports it.
		@Override
		public void onReceivedTitle(WebView view, String title) {
			titleView.setText(title);

			super.onReceivedTitle(view, title);
		}

	};

	View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			handleBack();
		}
	};

	View.OnClickListener closeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			InAppWebViewAct.this.finish();
		}
	};

	/**
	 * Every back key up is consumed and routed to handleBack, matching onKeyDown consuming the key
	 * down.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyUp(keyCode, event);
		}
		handleBack();
		return true;
	}

	/**
	 * A page still below 100 percent loaded is stopped rather than left. Otherwise back walks the
	 * page history and closes the screen only when none remains.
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

	/**
	 * The WebView is removed from the layout before destroy is called on it, and both happen
	 * before the base onDestroy.
	 */
	@Override
	protected void onDestroy() {
		rootLayout.removeView(webView);
		webView.destroy();
		super.onDestroy();
	}

	/**
	 * handleBack and the close text both end the screen through here, so every close runs the
	 * cleanup. clearCache(true) also deletes the cached files on disk.
	 */
	@Override
	public void finish() {
		/** 关闭当前Act前清理历史记录和缓存 */
		webView.clearHistory();
		webView.clearCache(true);
		super.finish();
	}
}
