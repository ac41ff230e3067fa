/*
 * Builds a full-screen VideoView in code and adds the system media controls. It plays the URI
 * passed in the "vedioUrl" extra and closes the screen when playback ends. Playback pauses
 * whenever the Activity pauses.
 */
package com.weltaria.common.act;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video stream of the extra "vedioUrl" full screen, with the media controls.
 */
public class PlayVedioActivity extends Activity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        FrameLayout root = new FrameLayout(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        // The MediaController gives the user play, pause and seek controls over the video view.
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Finishing when playback completes returns the user to the previous screen
                // without a back press.
                finish();
            }
        });
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("vedioUrl")));
        videoView.start();
    }

    @Override
    protected void onPause() {
        // Playback is paused before the superclass call, so sound stops as soon as the screen
        // leaves the front.
        videoView.pause();
        super.onPause();
    }
}
