/*
 * Reads videoPath, cadEnd, keep, apiId and positionType from its extras and gives all extras to
 * VideoAdController, which receives the tracking events and the clicks. Playback starts once the
 * video is prepared, and a one-second loop reports the position. Completion or a playback error
 * hides the video and shows the end-card image from FileUtils' directory. The close button appears
 * after "keep" seconds; closing goes through onBackPressed, which stops the pending callbacks,
 * tracks the close and returns the result.
 */
package com.weltaria.api.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.weltaria.api.utils.AdJsonKeys;
import com.weltaria.api.utils.FileUtils;
import com.weltaria.api.utils.TouchPoint;
import com.weltaria.api.video.VideoAdController;

import java.io.File;

/**
 * Plays a video ad full screen: a tap clicks through, the end card follows the video, and the
 * close button (after the "keep" seconds) ends it. The result holds api_id and position_type (from
 * the apiId and positionType it was given), video_click and video_complete.
 */
public class VideoAct extends Activity {

    /**
     * A single Handler runs both the progress loop and the delayed close button, so onBackPressed
     * can clear both at once.
     */
    private final Handler handler = new Handler();
    private VideoAdController controller;
    private VideoView videoView;
    private RelativeLayout root;
    /**
     * Set by the first tap and never cleared; returned as video_click.
     */
    private boolean clicked;
    /**
     * Set only by normal completion, not by a playback error; returned as video_complete.
     */
    private boolean complete;
    /**
     * Replaced on each ACTION_DOWN, so every click sends a fresh point.
     */
    private TouchPoint touch = new TouchPoint();

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // The position goes in whole seconds, so 2500 ms is reported as 2; the loop reposts
            // itself every second until completion or back removes it.
            controller.trackProgress(videoView.getCurrentPosition() / 1000);
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        controller = new VideoAdController(this);
        controller.setData(extras);
        root = new RelativeLayout(this);
        root.setBackgroundColor(Color.BLACK);
        setContentView(root);

        videoView = new VideoView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(videoView, params);
        videoView.setOnTouchListener(adTouch);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                videoView.start();
                controller.trackEvent(AdJsonKeys.keyPbtk);
                // The loop starts only after prepare, so getCurrentPosition is read from a playing
                // video.
                handler.post(progress);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                complete = true;
                // Progress stops before the end event is tracked, so no progress report follows
                // completion.
                handler.removeCallbacks(progress);
                controller.trackEvent(AdJsonKeys.keyPetk);
                showEndCard(extras.getString("cadEnd"));
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                // An error shows the end card without setting complete; returning true marks the
                // error handled, so MediaPlayer does not go on to call the completion listener.
                showEndCard(extras.getString("cadEnd"));
                return true;
            }
        });
        videoView.setVideoPath(extras.getString("videoPath"));

        final TextView close = new TextView(this);
        close.setText("×");
        close.setTextSize(24);
        close.setTextColor(Color.WHITE);
        // A semi-transparent black background behind the white mark.
        close.setBackgroundColor(0x99000000);
        close.setGravity(Gravity.CENTER);
        close.setVisibility(View.INVISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 120 by 120 raw pixels, so the button's size varies with screen density.
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(120, 120);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        root.addView(close, closeParams);
        // A missing or negative "keep" (getInt gives 0 when absent) shows the button at once; keep
        // 5 gives a 5000 ms delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                close.setVisibility(View.VISIBLE);
            }
        }, Math.max(0, extras.getInt("keep")) * 1000L);
    }

    private final View.OnTouchListener adTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The video and the end card share this listener, so taps on either count as clicks;
            // every up counts, with no movement check.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touch = new TouchPoint();
                touch.downX = event.getX();
                touch.downY = event.getY();
                touch.rDownX = (int) event.getRawX();
                touch.rDownY = (int) event.getRawY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                touch.upX = event.getX();
                touch.upY = event.getY();
                touch.rUpX = (int) event.getRawX();
                touch.rUpY = (int) event.getRawY();
                clicked = true;
                controller.click(VideoAct.this, touch);
            }
            // Every event is consumed so the view keeps receiving the gesture through to its
            // ACTION_UP.
            return true;
        }
    };

    private void showEndCard(String cadEnd) {
        // The video is hidden rather than removed; with no cadEnd only the black background and
        // the close button remain.
        videoView.setVisibility(View.GONE);
        if (cadEnd == null) {
            return;
        }
        ImageView card = new ImageView(this);
        card.setImageBitmap(BitmapFactory.decodeFile(new File(FileUtils.getDirPath(), cadEnd).getPath()));
        card.setOnTouchListener(adTouch);
        // Index 0 puts the card beneath the close button, so the button stays on top and tappable.
        root.addView(card, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onBackPressed() {
        // The null token removes every pending runnable, including a close-button reveal that has
        // not fired yet.
        handler.removeCallbacksAndMessages(null);
        controller.trackEvent(AdJsonKeys.keyStk);
        Bundle extras = getIntent().getExtras();
        // A missing apiId is returned as 0 and a missing positionType as null.
        setResult(RESULT_OK, new Intent().putExtra("api_id", extras.getInt("apiId"))
                .putExtra("position_type", extras.getString("positionType"))
                .putExtra("video_click", clicked)
                .putExtra("video_complete", complete));
        finish();
    }
}
