/*
 * Plays a muted, looping feed video ad. If playback fails, it swaps the video for an end card
 * built from cached image files and text. loadVideo fills a VideoAdData, which reports its result
 * through setAdStatus, then builds a VideoAdController from getBundle. load copies the loaded
 * values into fields and adds a full-size VideoView whose prepare, info, error and touch listeners
 * start playback, send track events, show the end card and forward clicks. pauseVideo and
 * resumeVideo share seekPosition, and onClose sends the close status and deletes the video file
 * after an error. loadVideo must run before load, because load reads videoInfo.
 */
package com.weltaria.api.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.weltaria.api.base.BaseView;
import com.weltaria.api.utils.AdCallback;
import com.weltaria.api.utils.AdRequestHelper;
import com.weltaria.api.utils.FileUtils;
import com.weltaria.api.utils.Logger;
import com.weltaria.api.video.VideoAdController;
import com.weltaria.api.video.VideoAdData;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ct.CtUrlHelper;

import java.io.File;

public class FeedVideoView extends BaseView {
    private static final String logTag = "feeds";
    /**
     * Created by loadVideoData; getBundle and copyVideoInfo both dereference it, so neither may
     * run before loadVideo.
     */
    private VideoAdData videoInfo;
    private VideoAdController videoController;

    /**
     * These fields are snapshots taken by copyVideoInfo during load; showEndCard and onClose read
     * them instead of videoInfo.
     */
    private String videoPath;
    private String cadEnd;
    private String iconFile;
    private String title;
    private String subTitle;
    private int urlAttr;
    private VideoView videoView;
    /**
     * Set only by errorListener; when true, onClose deletes the file at videoPath.
     */
    private boolean errorOccurred;
    /**
     * Zero means the video was never paused. pauseVideo stores the playback position in
     * milliseconds, resumeVideo does nothing while it is 0, and the info listener clears the black
     * background only while it is 0.
     */
    private int seekPosition = 0;
    /**
     * Captured only once the first video frame renders, so it stays null until then.
     */
    private MediaPlayer mediaPlayer;
    public FeedVideoView(Context context, int apiId, String positionId, String positionType, AdCallback callback) {
        super(context, logTag, apiId, positionId, positionType, callback);
    }

    @Override
    public void loadVideo() {
        Logger.log(positionType, "loadVideo");
        // Data is loaded first because initVideoController calls getBundle, which reads videoInfo.
        loadVideoData();
        initVideoController();
    }

    private void loadVideoData() {
        videoInfo = new VideoAdData(context);
        videoInfo.setAdInfo(adInfo);
        videoInfo.setLoadCallback(new VideoAdData.LoadCallback() {
            @Override
            public void onLoaded(Boolean isSuccess) {
                Logger.log(positionType, "LoadSuccess : " + isSuccess);
                // isSuccess is a boxed Boolean, so a null value would throw on unboxing in this
                // conditional.
                setAdStatus(isSuccess ? AdStatus.RequestSuccess : AdStatus.RequestFail);
            }
        });
        videoInfo.load();
    }

    private void initVideoController() {
        videoController = new VideoAdController(context);
        videoController.setData(getBundle());
    }

    /**
     * Reads every value from videoInfo at call time, so the bundle reflects only what videoInfo
     * holds when loadVideo calls it.
     */
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("videoPath", videoInfo.getVideoPath());
        bundle.putInt("videoDura", videoInfo.getVideoDuration());
        bundle.putSerializable("videoPgtMap", videoInfo.getProgressTrackMap());
        bundle.putSerializable("videoEvtMap", videoInfo.getEventTrackMap());

        bundle.putString("cadStart", videoInfo.getCadStart());
        bundle.putString("cadEnd", videoInfo.getCadEnd());

        bundle.putString("dpUrl", videoInfo.getDeepLinkUrl());
        bundle.putSerializable("dpUrlList", videoInfo.getDeepLinkUrlList());
        bundle.putInt("urlAtt", videoInfo.getUrlAtt());
        bundle.putString("urlAtu", videoInfo.getUrlAtu());

        bundle.putInt("clickPosType", videoInfo.getClickPosType());
        bundle.putSerializable("trackMap", videoInfo.getTrackMap());

        bundle.putString("positionType", positionType);
        bundle.putInt("apiId",apiId);
        bundle.putString("dlpkg",videoInfo.getDownloadPackage());

        bundle.putInt("keep", videoInfo.getKeep());

        bundle.putString("icon", videoInfo.getIcon());
        bundle.putString("title", videoInfo.getTitle());
        bundle.putString("subtitle", videoInfo.getSubtitle());
        bundle.putString("text", videoInfo.getText());

        return bundle;
    }
    @Override
    public void load() {
        // copyVideoInfo must run first because setupVideoView passes videoPath to the VideoView;
        // super.load runs after the view has been added.
        copyVideoInfo();
        setupVideoView();
        super.load();
    }

    private void copyVideoInfo() {
    	videoPath = videoInfo.getVideoPath();
    	cadEnd = videoInfo.getCadEnd();

        urlAttr = videoInfo.getUrlAtt();

        iconFile = videoInfo.getIcon();
        title = videoInfo.getTitle();
        subTitle = videoInfo.getSubtitle();
    }

    private void setupVideoView() {
        videoView = new VideoView(context);
        videoView.setBackgroundColor(Color.BLACK);
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnTouchListener(touchListener);
        // Places the video surface above the window's own content so the video is not drawn behind
        // it.
        videoView.setZOrderOnTop(true);
        videoView.setZOrderMediaOverlay(true);
        // Fills the parent and centres the video in it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(videoView, params);
    }

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            Logger.log(logTag, "showView onPrepared");
            // Registered inside onPrepared so it attaches to the player that has just been
            // prepared.
            MediaPlayer.OnInfoListener listener = new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    Logger.log(logTag, "showView what : " + what);
                    // On the first rendered frame, playback is set to loop with both channels
                    // muted. The background stays black until this point, which covers the empty
                    // surface before the first frame.
                    if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
                        mediaPlayer = mp;
                        mediaPlayer.setLooping(true);
                        mediaPlayer.setVolume(0,0);
                        Logger.log(logTag, "showView mSeekPosition : " + seekPosition);
                        if(seekPosition == 0)
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // Returning true marks every info event as handled.
                    return true;
                }
            };
            player.setOnInfoListener(listener);
            // Playback starts and "pbtk" is sent each time onPrepared fires.
            videoView.start();
            videoController.trackEvent("pbtk");
        }
    };


    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        // Falls back to the end card when the video cannot be played
        @Override
        public boolean onError(MediaPlayer player, int what, int extra) {
            Logger.log(logTag, "showView onError");
            errorOccurred = true;
            showEndCard();
            // Returning true tells MediaPlayer the error was handled, so no completion callback
            // follows it.
            return true;
        }
    };


    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Logger.log(logTag, "onTouch 2222 "+event.getAction());
            // Only a finger lift counts as a click; returning false leaves the event unconsumed so
            // VideoView still handles it.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                handleClick();
            }
            return false;
        }
    };

    public void handleClick() {
        // Passes null as the second argument, then reports the click status after the controller
        // has handled it.
        videoController.click(context, null);
        setAdStatus(AdStatus.ClickAPI);
    }

    private void showEndCard() {
        Logger.log(logTag, "showCadView mSubTitle ： " + subTitle + " mTitle ： " + title + " mUrlAtt ： "+ urlAttr + " mIconFile ： " + iconFile);
        // The end card draws onto rootView, which turns white, instead of onto this view.
        rootView.setBackgroundColor(Color.WHITE);
        int screenWidth = BaseActivityHelper.getScreenWidth(context);


        RelativeLayout adView = new RelativeLayout(context);
        // The fixed ids 1000 and 1002 to 1004 let the RelativeLayout rules below position views
        // relative to one another.
        adView.setId(1000);
        adView.setBackgroundColor(Color.GRAY);
        // The grey square is 90% of the screen width and centred. For a 1080 px screen it is 972
        // px wide, which leaves 54 px on each side, equal to the 5% leftMargin below, so the texts
        // and icon line up with its left edge.
        int adWidth = (int) (screenWidth * 0.9);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(adWidth,
        		adWidth);
        adParams.addRule(RelativeLayout.CENTER_IN_PARENT,
                RelativeLayout.TRUE);
        rootView.addView(adView, adParams);

        ImageView imageView = new ImageView(context);
        // The image is scaled to the full screen width; if the file is missing the bitmap is null
        // and only the grey square shows.
        imageView.setImageBitmap(loadBitmap(cadEnd, screenWidth));
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        adView.addView(imageView, imageParams);
        
        TextView subTitleTextView = new TextView(context);
        subTitleTextView.setId(1002);
        subTitleTextView.setText(subTitle);
        subTitleTextView.setTextSize(16);
        subTitleTextView.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams subTitleLayoutParams = new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subTitleLayoutParams.addRule(RelativeLayout.ABOVE, adView.getId());
        int leftMargin = (int) (screenWidth * 0.05);
        // The subtitle sits directly above the square with a 10 dp gap.
        subTitleLayoutParams.setMargins(leftMargin, 0, 0, AdRequestHelper.dpToPx(context, 10));
        rootView.addView(subTitleTextView, subTitleLayoutParams);
        
        ImageView iconView = new ImageView(context);
        iconView.setId(1003);
        // The icon is scaled to 100 dp wide and sits 80 dp above the square, which is above the
        // subtitle.
        iconView.setImageBitmap(loadBitmap(iconFile, AdRequestHelper.dpToPx(context, 100)));
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconLayoutParams.addRule(RelativeLayout.ABOVE, adView.getId());
        iconLayoutParams.setMargins(leftMargin, 0, 0, AdRequestHelper.dpToPx(context, 80));
    	rootView.addView(iconView, iconLayoutParams);

        TextView titleTextView = new TextView(context);
        titleTextView.setId(1004);
        titleTextView.setText(title);
        titleTextView.setTextSize(24);
        titleTextView.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.ABOVE, adView.getId());
        // With no icon file name, the title is centred at the same 80 dp height. Otherwise it sits
        // right of the icon, top-aligned with it, 10 dp away.
        if (TextUtils.isEmpty(iconFile)) {
        	titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        	titleLayoutParams.setMargins(0, 0, 0, AdRequestHelper.dpToPx(context, 80));
		} else {
			titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
			titleLayoutParams.addRule(RelativeLayout.ALIGN_TOP, iconView.getId());
			titleLayoutParams.setMargins(AdRequestHelper.dpToPx(context, 10), 0, 0, AdRequestHelper.dpToPx(context, 80));
		}
        rootView.addView(titleTextView, titleLayoutParams);
        
        int resId = CtUrlHelper.getIdByName("drawable", "btn_action");
        // An urlAttr of 2 selects the install button drawable; any other value keeps the default
        // action drawable.
        if (urlAttr == 2) {
			resId = CtUrlHelper.getIdByName("drawable", "install_bn_normal_bg_img");
		}
        
        ImageView actionButton = new ImageView(context);
        actionButton.setBackgroundDrawable(getResources().getDrawable(resId));
        RelativeLayout.LayoutParams actionButtonParams = new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        actionButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        actionButtonParams.addRule(RelativeLayout.BELOW, adView.getId());
        // The button is centred 80 dp below the square.
        actionButtonParams.setMargins(0, AdRequestHelper.dpToPx(context, 80), 0, 0);
        rootView.addView(actionButton, actionButtonParams);
    }

    private Bitmap loadBitmap(String imageFile, int scaleWidth) {
        // The name is resolved inside FileUtils' directory. A null name becomes the literal text
        // "null" in the path, and the method returns null when no such file exists.
        File file = new File(FileUtils.getDirPath() + File.separator + imageFile);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            return scaleBitmap(bitmap, scaleWidth);
        }else
            return null;
    }
    private Bitmap scaleBitmap(Bitmap bitmap,int  scaleWidth) {
        if(bitmap == null)
            return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Logger.log(logTag,"resizeSubImage scaleWidth : " + scaleWidth);
        Logger.log(logTag,"resizeSubImage width : " + width +" height : " + height);
        // The same factor is applied to both axes, so the aspect ratio is kept. For example, a 500
        // px wide image with scaleWidth 1080 gets a factor of 2.16.
        float scale = scaleWidth / (float) width;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
                height, matrix, true);
        Logger.log(logTag,"resizeSubImage getWidth : " + resizedBitmap.getWidth()+" getHeight : " + resizedBitmap.getHeight());
        return resizedBitmap;
    }

    @Override
    public void onClose() {
        setAdStatus(AdStatus.CloseAPI);
        // "stk" is sent on every close, whether or not the video played.
        videoController.trackEvent("stk");
        // A video that failed to play is removed from disk
        if (errorOccurred) {
            // Only a video that failed to play is removed from disk.
            if (videoPath != null)
                VideoAdData.deleteFile(new File(videoPath));
        }
    }

    public void resumeVideo() {
        Logger.log(positionType, "onResume");
        // Restarts only after a pause recorded a non-zero position and while the video is not
        // already playing.
        if (videoView != null && seekPosition != 0 && !videoView.isPlaying()) {
            videoView.seekTo(seekPosition);
            videoView.start();
        }
    }

    public void pauseVideo() {
        Logger.log(positionType, "onPause");
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            // The position is read after pausing. If it is 0, resumeVideo will not restart the
            // video.
            seekPosition = videoView.getCurrentPosition();
        }
    }

    @Override
    public void onDestroy() {
        Logger.log(positionType, "销毁广告:onDestroy");
        // Destroying the view reuses onClose, so the close status and "stk" are sent here as well.
        onClose();
    }
}
