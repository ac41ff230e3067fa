/*
 * Builds a 100dp-tall banner ad in the base view's container and picks an image, image-plus-text
 * or text-only layout. An image whose banner size is too narrow on a portrait screen is switched
 * to image-plus-text. loadImage then fetches the image URL through the Volley request queue. The
 * listeners pass the bitmap to fillImageTextAd, or fall back to loadTextAd when the bitmap is null
 * or the request fails. Both text paths end in fillTextContent, which lays out the text, adds the
 * label and close button, registers the view and reports RequestSuccess, or RequestFail when both
 * strings are empty. The casts assume the context is an Activity.
 */
package com.weltaria.api.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.weltaria.api.base.BaseView;
import com.weltaria.api.utils.AdCallback;
import com.weltaria.api.utils.ImageSize;
import com.weltaria.api.utils.ImageUtils;
import com.weltaria.api.utils.Logger;

public class BannerAdView extends BaseView {

	/**
	 * Used as the log tag and as the position type handed to the base constructor.
	 */
	private static final String BANNER_TYPE = "ban";
	/**
	 * Read by getCloseButtomType; it stays false, so the button stays hidden, until
	 * setCloseButtonVisible(true) is called.
	 */
	private boolean closeButtonVisible = false;

    /**
     * Volley delivers the decoded bitmap here, and onBitmapLoaded chooses between the image-text
     * layout and the text-only fallback.
     */
    private Response.Listener<Bitmap> imageListener = new Response.Listener<Bitmap>() {
		@Override
		public void onResponse(Bitmap response) {
			this.onBitmapLoaded(response);
		}

		public void onBitmapLoaded(Bitmap bitmap) {
			// Returns without touching views once the activity is finishing; the cast throws
			// ClassCastException if the context is not an Activity.
			if (context == null || ((Activity) context).isFinishing()) {
				return;
			}

			// A null bitmap is not treated as an error: the ad degrades to text only, using the
			// same title and subtitle.
			if (bitmap == null) {
				Logger.error(BANNER_TYPE, "图文广告bitmap为空,转为文字广告处理.");
				loadTextAd();
			} else {
				fillImageTextAd(bitmap);
			}
		}
	};

	/**
	 * A network or decode failure takes the same fallback as a null bitmap, a text-only ad.
	 */
	private Response.ErrorListener imageErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (context == null || ((Activity) context).isFinishing()) {
				return;
			}

			Logger.error(BANNER_TYPE, "图文广告bitmap为空,转为文字广告处理.请求错误:" + error.getMessage());
			loadTextAd();
		}
	};

	public BannerAdView(Context context, int apiId, String appId, String advId, AdCallback callback) {
		super(context, BANNER_TYPE, apiId, appId, advId, callback);
	}

	@Override
	protected void addRootView(RelativeLayout bottomRoot) {
		// 在addRootView之前, 先把自身从父元素中删除
		if (adContainer.getParent() != null) {
			((ViewGroup) adContainer.getParent()).removeView(adContainer);
		}

		// The container is fixed at 100dp tall and fills the parent's width.
		int h = displayUtils.dpToPx(context, 100);

        RelativeLayout.LayoutParams lParams =
			new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);

        addView(adContainer, lParams);
	}
	
	@Override
	protected RelativeLayout.LayoutParams getHtmlLayoutParams() {
		// In landscape the width is capped at 720dp. For example, a 1920x1080 screen gives a width
		// of dpToPx(720) instead of 1920, unless the screen is narrower than that.
		int w = displayUtils.getScreenWidth(context);
		// Landscape is detected only as screen width greater than screen height; a square screen
		// counts as portrait.
		if (w > displayUtils.getScreenHeight(context)) {
			w = Math.min(w, displayUtils.dpToPx(context, 720));
		}

		// The web view uses the same 100dp height as the container, so HTML banners fill it
		// vertically.
		int h = displayUtils.dpToPx(context, 100);
        RelativeLayout.LayoutParams lParams =
        		new RelativeLayout.LayoutParams(w, h);
		lParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lParams.setMargins(0, 0, 0, 0);
		Logger.debug(BANNER_TYPE, "html webview size:" + w + "-100");

		return lParams;
	}

	@Override
	protected void fillImageAd(Bitmap bitmap) {
		if (context == null || ((Activity) context).isFinishing())
			return;

		adContainer.removeAllViews();

		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		ImageSize size = ImageUtils.getBannerSize(context, bw, bh);
		// Only portrait screens take this branch. For example, on a 1080x1920 screen any banner
		// size 540px wide or narrower is judged too narrow. The ad type becomes img_txt and
		// loadImage(null) downloads the image URL again instead of reusing this bitmap.
		if (displayUtils.getScreenWidth(context) < displayUtils.getScreenHeight(context) 
				&& size.width <= displayUtils.getScreenWidth(context)/2) {
			Logger.debug(BANNER_TYPE, String.format("当前Banner图片宽高:(%d, %d), "
					+ "不适合作为Banenr, 转为图文广告处理。", bw, bh));
			adInfo.setAdType("img_txt");
			loadImage(null);
			return;
		}

		Logger.debug(BANNER_TYPE, "图片广告获取成功,开始填充图片广告");
        RelativeLayout.LayoutParams lParams =
        		new RelativeLayout.LayoutParams(size.width, size.height);
		lParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lParams.setMargins(0, 0, 0, 0);

		ImageView imgView = new ImageView(context);
		imgView.setImageBitmap(bitmap);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		imgView.setId(100);
		imgView.setPadding(0, 0, 0, 0);
		adContainer.addView(imgView, lParams);
		// Composite images get no separate ad label.
		if (!adInfo.isCompositeImage()) {
			addAdLabel(imgView);
		}
		
		addCloseButton();
		registerAdView(imgView);
		imgView.setOnTouchListener(touchListener);
		// Runs only after the image view, label, close button, registration and touch listener are
		// all in place.
		super.fillImageAd(null);
	}

	@Override
	protected void loadImage(Bitmap bitmap) {
		if (context == null || ((Activity) context).isFinishing())
			return;

		adContainer.removeAllViews();

		Logger.debug(BANNER_TYPE, "开始处理图文广告");
		if (null == bitmap) {
			String imgUrl = adInfo.getImageUrl();
			Logger.debug(BANNER_TYPE, "图文广告URL:" + imgUrl);
    		// A max width and height of 0 keep the image at its decoded size, and RGB_565 stores 2
    		// bytes per pixel. The result arrives on imageListener or imageErrorListener.
    		ImageRequest imageRequest = new ImageRequest(imgUrl, imageListener, 0, 0,
    				ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, imageErrorListener);
    		requestHelper.addToRequestQueue(imageRequest);
		} else {
			fillImageTextAd(bitmap);
		}
	}

	@Override
	protected void loadTextAd() {
		Logger.debug(BANNER_TYPE, "开始处理文本广告");
		// A null image view makes the text helpers clear the container and lay the text out
		// without a RIGHT_OF rule.
		fillTextContent(null, adInfo.getText(), adInfo.getSubText());
		// No image view exists here, so the whole container is the touch target.
		adContainer.setOnTouchListener(touchListener);
	}

	@Override
	protected void fillImageTextAd(Bitmap bitmap) {
		if (!"ban".equals(BANNER_TYPE)) {
			Logger.error(BANNER_TYPE, "图文广告只适配banner广告位。");
			adInfo.setAdType("txt");
			setAdStatus(AdStatus.RequestFail);
			return;
		}

		// The bitmap is scaled to a height of 100 before layout. The 10 left margin is in raw
		// pixels, because setMargins takes pixels.
		int borderH = 100;

		int leftMargin = 10;
		Bitmap bmp = ImageUtils.scaleToHeight(context, bitmap, borderH);

		int bw = bmp.getWidth();
		int bh = bmp.getHeight();

		Logger.debug(BANNER_TYPE, "图文广告获取成功,开始填充图文广告");
        RelativeLayout.LayoutParams lParams =
        		new RelativeLayout.LayoutParams(
        				displayUtils.dpToPx(context, bw), displayUtils.dpToPx(context, bh));
		lParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// Pins the image to the container's left edge, so the text placed RIGHT_OF it sits beside
		// it.
		lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lParams.setMargins(leftMargin, 0, 0, 0);

		ImageView imgView = new ImageView(context);
		imgView.setImageBitmap(bmp);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Id 100 is the anchor the text helpers use for RIGHT_OF.
		imgView.setId(100);
		imgView.setPadding(0, 0, 0, 0);
		adContainer.addView(imgView, lParams);

		String txt = adInfo.getText();
		String txtNav = adInfo.getSubText();
		// Passing the image view keeps the image in the container, because the helpers clear the
		// container only when they receive null.
		fillTextContent(imgView, txt, txtNav);
		adContainer.setOnTouchListener(touchListener);
	}

	@Override
	protected void fillTextContent(View imgView, String txt, String txtNav) {
		// When both strings are null or empty, nothing is added and RequestFail is reported
		// instead.
		if ((txt == null || txt.length() == 0) 
				&& (txtNav == null || txtNav.length() == 0)) {
			notifyAdStatus(AdStatus.RequestFail, "文本(图文)广告请求错误,文本内容为空");
			return;
		}

		// Exactly one non-empty string gives a single bold title of up to two lines; for example,
		// txt "" and txtNav "Go" show "Go". Two non-empty strings give a title with a subtitle
		// below it.
		if ((txt == null || txt.length() == 0) && (txtNav != null) && (txtNav.length() > 0)) {
			addTitleText(imgView, txtNav);
		} else if ((txt != null) && (txt.length() > 0) && ((txtNav == null) || (txtNav.length() == 0))) {
			addTitleText(imgView, txt);
		} else {
			addTitleAndSubtitle(imgView, txt, txtNav);
		}

		addAdLabel(null);
		addCloseButton();
		registerAdView(null);
		// The white background is set for both text-only and image-text layouts.
		adContainer.setBackgroundColor(Color.WHITE);

	    // Success is reported only after every view, the label, the close button and the
	    // registration are in place.
	    setAdStatus(AdStatus.RequestSuccess);
	}

	private void addTitleText(View imgView, String txt) {
		TextView titleText = new TextView(context);
		titleText.setText(txt);
		titleText.setTextSize(16);
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		titleText.getPaint().setFakeBoldText(true);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		// Wraps to at most two lines and cuts longer text with an ellipsis at the end.
		titleText.setMaxLines(2);
		titleText.setTextColor(Color.parseColor("#333333"));
		int imgId = -1;
		if (imgView != null) {
			imgId = imgView.getId();
		} else {
			// Only the text-only case clears the container; in the image-text case the image added
			// just before stays.
			adContainer.removeAllViews();
		}
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT
		);
		if (imgId != -1) {
			params.addRule(RelativeLayout.RIGHT_OF, imgId);
		}
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// The margins are raw pixels, not dp.
		params.setMargins(15, 2, 0, 0);
		adContainer.addView(titleText, params);
	}

	private void addTitleAndSubtitle(View imgView, String txt, String txtNav) {
		TextView titleText = new TextView(context);
		titleText.setText(txt);
		titleText.setTextSize(16);
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		titleText.getPaint().setFakeBoldText(true);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		// The title is held to one line so it and the subtitle both fit in the 100dp height.
		titleText.setSingleLine();
		titleText.setTextColor(Color.parseColor("#333333"));

		TextView textNav = new TextView(context);
		textNav.setTextSize(12);
		if (txtNav != null && txtNav.length() != 0) {
			textNav.setText(txtNav);
		} else {
			textNav.setText(txt);
		}
		textNav.setGravity(Gravity.CENTER_VERTICAL);
		textNav.setEllipsize(TextUtils.TruncateAt.END);
		textNav.setSingleLine();
		textNav.setTextColor(Color.parseColor("#333333"));

		int imgId = -1;
		if (imgView != null) {
			imgId = imgView.getId();
		} else {
			adContainer.removeAllViews();
		}
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT
		);
		if (imgId != -1) {
			params.addRule(RelativeLayout.RIGHT_OF, imgId);
		}
		// The title is pinned to the top of the container and the subtitle to the bottom, each
		// right of the image when there is one.
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.setMargins(15, 2, 0, 0);
        RelativeLayout.LayoutParams paramsNav = new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
		);
		if (imgId != -1) {
			paramsNav.addRule(RelativeLayout.RIGHT_OF, imgId);
		}
		paramsNav.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		paramsNav.setMargins(15, 0, 0, 2);

		adContainer.addView(titleText, params);
		adContainer.addView(textNav, paramsNav);
	}

	@Override
	protected CloseButtomType getCloseButtomType() {
		// Hidden unless setCloseButtonVisible(true) was called; otherwise the normal button is
		// drawn inside the ad view.
		if(!closeButtonVisible){
			return CloseButtomType.CLOSEBUTTONTYPE_HIDDEN;
		}else{
			return CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW;
		}
	}
	

	public void setCloseButtonVisible(boolean closeButtonVisible){
		this.closeButtonVisible = closeButtonVisible;
	}

	@Override
	protected RelativeLayout.LayoutParams layoutFromImageBytes(byte[] rawImageData) {
		// Returns null when the bytes do not decode to a bitmap.
		Bitmap bitmap = BitmapFactory.decodeByteArray(rawImageData, 0, rawImageData.length); 
		if (bitmap == null)
			return null;

		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();

		Logger.debug(BANNER_TYPE, "width : " + bw + " height : " + bh);
		
		// Uses the same getBannerSize sizing and centring as fillImageAd, so both paths give the
		// image the same box.
		ImageSize size = ImageUtils.getBannerSize(context, bw, bh);
        RelativeLayout.LayoutParams lParams =
        		new RelativeLayout.LayoutParams(size.width, size.height);
		lParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lParams.setMargins(0, 0, 0, 0);

		return lParams;
	}

}
