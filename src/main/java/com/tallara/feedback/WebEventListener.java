package com.tallara.feedback;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * 
 * A customized web view callback interface. 
 *
 */

public interface WebEventListener {

	/** Monitor page started progress. */
	public void onPageStarted(WebView view, String url, Bitmap favicon);
	
	/** Monitor page load finished process. */
	public void onPageFinished(WebView view, String url);
	
	/** Monitor page load progress. */
	public void onProgress(WebView view, int newProgress);

	/** Monitor page error occurred. */
	public void onError(WebView view, int errorCode, String description, String failingUrl);

	/** handle ssl error. */
	public void onSslError(WebView view, SslErrorHandler handler, SslError error);

	/** Called once before the view is first drawn. */
	public boolean shouldShowOverlay();

	/** Called when a URL is about to be loaded in the view. */
	public boolean shouldOverrideUrl(WebView view, String url);


}
