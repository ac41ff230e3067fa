/*
 * Shows a full-screen splash ad over a translucent black backdrop and supports image ads only.
 * fillImageAd either stretches a single bitmap across the container with a label, close button and
 * touch listener, or lays out a composite ad. In a composite ad the main image fills the screen
 * and an optional sub-image is centred, scaled to 90% of the tighter screen fit. The image-text
 * and text-only paths report RequestFail at once. HTML layouts and layouts built from image bytes
 * both fill the parent.
 */
package com.weltaria.api.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltaria.api.base.BaseView;
import com.weltaria.api.utils.AdCallback;
import com.weltaria.api.utils.Logger;
import com.weltaria.common.BaseActivityHelper;

public class SplashAdView extends BaseView {
	private static final String SPLASH_TYPE = "splash";
	
	public SplashAdView(Context context, int apiId, String appId, String advId, AdCallback callback) {
		super(context, SPLASH_TYPE, apiId, appId, advId, callback);
	}

	@Override
	protected void addRootView(RelativeLayout bottomRoot) {
        RelativeLayout.LayoutParams lParams =
        		new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        				ViewGroup.LayoutParams.MATCH_PARENT);
		// The value is ARGB: alpha 0xB0 (176 of 255, about 69%) over black.
		adContainer.setBackgroundColor(0xB0000000);
        addView(adContainer, lParams);
	}

	@Override
	protected RelativeLayout.LayoutParams getHtmlLayoutParams() {
        RelativeLayout.LayoutParams lParams =
        		new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        				ViewGroup.LayoutParams.MATCH_PARENT);
		lParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lParams.setMargins(0, 0, 0, 0);

		return lParams;
	}
	
    @Override
    protected void fillImageAd(Bitmap bitmap) {
    	Logger.debug(SPLASH_TYPE, "图片广告获取成功,开始填充图片广告");
    	
        // Composite ads skip the ad label; addImageWithSubImage adds the close button itself.
        if(adInfo.isCompositeImage()){
        	addImageWithSubImage(bitmap);
        	super.fillImageAd(null);
        	return;
        }
        
        RelativeLayout.LayoutParams lParams =
        		new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        				ViewGroup.LayoutParams.MATCH_PARENT);
		lParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lParams.setMargins(0, 0, 0, 0);
        
        ImageView adView = new ImageView(context);
        adView.setImageBitmap(bitmap);
        // FIT_XY stretches the bitmap to the full container and ignores its aspect ratio.
        adView.setScaleType(ImageView.ScaleType.FIT_XY);
        adView.setId(100);
        adView.setPadding(0, 0, 0, 0);
        adContainer.addView(adView, lParams);
        addAdLabel(adView);
        
        addCloseButton();
        registerAdView(adView);
        adView.setOnTouchListener(touchListener);
        super.fillImageAd(null);
	}
	
	private void addImageWithSubImage(Bitmap bitmap) {   
		addMainImage(bitmap);
		// The sub-image comes from adInfo; when it is null, only the main image and the close
		// button are shown.
		Bitmap subBitmap = adInfo.getSubImage();
		if (subBitmap != null) {
			addSubImage(subBitmap);
		}

		addCloseButton();
	}

	private void addMainImage(Bitmap bitmap) {
		Logger.debug(SPLASH_TYPE, " addDbtImages");
		ImageView adImg = new ImageView(context);
		adImg.setImageBitmap(bitmap);
		adImg.setScaleType(ImageView.ScaleType.FIT_XY);
		adImg.setId(100);
		adImg.setPadding(0, 0, 0, 0);
		adImg.setOnTouchListener(touchListener);

		RelativeLayout.LayoutParams lParams =
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
		// The main image is added first, so the sub-image added after it draws on top.
		adContainer.addView(adImg, lParams);
		registerAdView(adImg);
	}
	
	private void addSubImage(Bitmap bitmap) {
        Logger.debug(SPLASH_TYPE, " addDbtSubImg");
		RelativeLayout.LayoutParams lParams =
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		lParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		ImageView subImg = new ImageView(context);
		subImg.setImageBitmap(resizeSubImage(bitmap));
		subImg.setScaleType(ImageView.ScaleType.FIT_XY);
		subImg.setPadding(0, 0, 0, 0);
		// The sub-image gets the same touch listener as the main image, so both respond to
		// touches.
		subImg.setOnTouchListener(touchListener);
		adContainer.addView(subImg, lParams);
	}
	
	// 开屏广告不支持采用txt_img的图文拼装广告形式
    @Override
	protected void loadImage(Bitmap bitmap) {
		// Fails at once instead of downloading; the bitmap argument is not used.
		notifyAdStatus(AdStatus.RequestFail, "开屏暂不支持使用图文拼装广告");
	}

    @Override
	protected void loadTextAd() {
		// Text-only ads are likewise reported as a failure instead of being built.
		notifyAdStatus(AdStatus.RequestFail, "开屏暂不支持使用文本拼装广告");
	}

	private Bitmap resizeSubImage(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Logger.debug(SPLASH_TYPE, "resizeSubImage width : " + width + " height : " + height);
		int sw = BaseActivityHelper.getScreenWidth(context);
		int sh = BaseActivityHelper.getScreenHeight(context);
		float ws = ((float) sw) / width;
		float hs = ((float) sh) / height;
		// One scale is applied to both axes, so the aspect ratio is kept. Example: a 1080x1920
		// screen and a 600x400 bitmap give ws=1.8 and hs=4.8. The smaller, 1.8, times 0.9 gives
		// 1.62, so the result is 972x648.
		float scale = (ws < hs) ? (float) (ws * 0.9) : (float) (hs * 0.9);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// The filter flag true smooths the image while it is being scaled.
		Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		Logger.debug(SPLASH_TYPE, "resizeSubImage getWidth : " + scaledBitmap.getWidth() + " getHeight : " + scaledBitmap.getHeight());
		return scaledBitmap;
	}

	@Override
	protected RelativeLayout.LayoutParams layoutFromImageBytes(byte[] rawImageData) {
        RelativeLayout.LayoutParams lParams =
        		new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        				ViewGroup.LayoutParams.MATCH_PARENT);
		lParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lParams.setMargins(0, 0, 0, 0);

		return lParams;
	}

}
