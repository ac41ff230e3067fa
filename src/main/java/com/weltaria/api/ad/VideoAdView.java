/*
 * Wraps a video ad. loadVideo builds a VideoAdData from adInfo and reports RequestSuccess or
 * RequestFail through its load callback. launchVideoActivity copies the loaded data into a Bundle
 * and starts VideoAct for a result. handleActivityResult reads the returned extras to report a
 * click, completion and close. loadVideo must run before launchVideoActivity, because the
 * controller is null until then. The black full-screen container takes every touch.
 */
package com.weltaria.api.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.weltaria.api.act.VideoAct;
import com.weltaria.api.base.BaseView;
import com.weltaria.api.utils.AdCallback;
import com.weltaria.api.utils.Logger;
import com.weltaria.api.video.VideoAdData;
import com.weltaria.common.UserApp;

public class VideoAdView extends BaseView {
	private static final String VIDEO_TYPE = "video";
    
	/**
	 * Stays null until loadVideo creates it; launchVideoActivity reads from it.
	 */
	private VideoAdData videoController = null;
	public VideoAdView(Context context, int apiId, String appId, String advId, AdCallback callback) {
		super(context, VIDEO_TYPE, apiId, appId, advId, callback);
	}
	
	@Override
	protected void addRootView(RelativeLayout bottomRoot) {
        Logger.debug(VIDEO_TYPE, "addRootView");
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        		ViewGroup.LayoutParams.MATCH_PARENT);
        adContainer.setBackgroundColor(0xFF000000);
		// Returning true takes every touch on the full-screen container, so touches do not reach
		// views behind it.
		adContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
        addView(adContainer, lParams);	
	}
	
	@Override
	protected RelativeLayout.LayoutParams getHtmlLayoutParams() {
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lParams.setMargins(0, 0, 0, 0);

		return lParams;
	}
	
	public void onVideoPause() {
	}

	public void onVideoResume() {
	}

	@Override
	public void loadVideo() {
		videoController = new VideoAdData(context);
		videoController.setAdInfo(adInfo);
		
		videoController.setLoadCallback(new VideoAdData.LoadCallback() {
			@Override
			public void onLoaded(Boolean success) {
				// The callback's Boolean maps to success or failure for the base view's status.
				AdStatus status = success ? AdStatus.RequestSuccess : AdStatus.RequestFail;
				setAdStatus(status);
			}
		});
		
		videoController.load();
	}

	@Override
	public void launchVideoActivity() {

    	// Every value comes from videoController, so this must follow a completed loadVideo.
    	Bundle bundle = new Bundle();

    	bundle.putString("videoPath", videoController.getVideoPath());

    	bundle.putInt("videoDura", videoController.getVideoDuration());

    	bundle.putSerializable("videoPgtMap", 
    			videoController.getProgressTrackMap());

    	bundle.putSerializable("videoEvtMap", 
    			videoController.getEventTrackMap());
    	bundle.putString("cadStart", videoController.getCadStart());

    	bundle.putString("cadEnd",videoController.getCadEnd());

    	bundle.putString("dpUrl" ,videoController.getDeepLinkUrl());
    	bundle.putSerializable("dpUrlList" ,videoController.getDeepLinkUrlList());
    	bundle.putInt("urlAtt" ,videoController.getUrlAtt());
    	bundle.putString("urlAtu" ,videoController.getUrlAtu());
    	bundle.putInt("clickPosType" ,videoController.getClickPosType());
    	bundle.putSerializable("trackMap" , videoController.getTrackMap());
    	
    	// apiId and positionType identify this view; handleActivityResult accepts only a result
    	// whose api_id equals this.apiId and whose position_type is "video".
    	bundle.putString("positionType", positionType);
    	bundle.putInt("apiId", apiId);
    	bundle.putString("dlpkg",videoController.getDownloadPackage());
    	bundle.putInt("keep",videoController.getKeep());

    	bundle.putString("icon",videoController.getIcon());

    	bundle.putString("title",videoController.getTitle());

    	bundle.putString("subtitle",videoController.getSubtitle());

    	bundle.putString("text",videoController.getText());
        // Started for a result, which handleActivityResult later reads; the base launch runs after
        // the activity has been started.
        UserApp.startActivityForResult(context, VideoAct.class, false, bundle);
        super.launchVideoActivity();
	}

	@Override
	public void removeVideo() {
		Logger.debug(VIDEO_TYPE, "removeVideo");
		super.removeVideo();
	}

	/**
	 * Only an OK result counts, and only when its api_id matches this view and position_type is
	 * "video". Any other result, a missing Intent too, is ignored, and notifyAdClosed is not
	 * called for it.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(VIDEO_TYPE, "onActivityResult  requestCode : " + requestCode + "  resultCode : " + resultCode + "  data : " + data);
		
		// With no Intent, the defaults -1 and null make the check below fail because of the null
		// type, so data is never dereferenced when it is null.
		int apiId = data == null ? -1 : data.getIntExtra("api_id", -1);
		String typeId = data == null ? null : data.getStringExtra("position_type");
    	if (resultCode == Activity.RESULT_OK && this.apiId == apiId
    			&& TextUtils.equals(typeId, "video")) {
    		// For an accepted result the click is reported first, then completion, and
    		// notifyAdClosed always comes last.
    		Boolean clickState = data.getBooleanExtra("video_click", false);
    		if (clickState) {
    			notifyAdStatus(AdStatus.ClickAPI, "");
    		}

    		Boolean completeState = data.getBooleanExtra("video_complete", false);
    		if (completeState) {
    			setAdStatus(AdStatus.Complete);
    		}
    		notifyAdClosed();
    	}	
	}

}
