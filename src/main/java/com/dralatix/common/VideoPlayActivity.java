/*
 * Plays one video full screen in a black frame built in code. onCreate resolves the uri, wires the
 * media controller and the prepared, completion and error listeners, and only then sets the uri,
 * which starts preparation; playback begins in onPrepared. The result is preset to RESULT_CANCELED
 * before that, so leaving early or failing reports a cancel, and only completion replaces it with
 * RESULT_OK. The play position is kept across recreation through the instance state and across
 * pauses in mStartPosition, and onPrepared seeks to it.
 */
package com.dralatix.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dralatix.core.tools.log.QL;

/**
 * Plays a video full screen: the intent's data uri or else the QMBundleKeys.VIDEOS_URI extra (a
 * url, or a number naming a raw resource of the app). Finishes with RESULT_OK when the video
 * has played to its end, else with RESULT_CANCELED.
 */
public class VideoPlayActivity extends Activity {

    /**
     * Instance state key of the play position, in milliseconds as VideoView reports it.
     */
    static final String KEY_PLAY_POSITION = "VideoPlayActivity.position";
    static final String RESOURCE_URI_PREFIX = "android.resource://";

    protected VideoView mVideoView;
    private int mStartPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, which Android otherwise
        // rejects.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(this);
        layout.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(layout);

        // After recreation, such as a rotation, playback resumes from the saved position instead
        // of the start.
        if (savedInstanceState != null) {
            mStartPosition = savedInstanceState.getInt(KEY_PLAY_POSITION, 0);
        }

        Uri videoUri = getVideoUri(getIntent());
        // With nothing to play the screen ends at once with RESULT_CANCELED and no listeners
        // attached.
        if (videoUri == null) {
            QL.with(null, this).w("No video to play");
            setResult(Activity.RESULT_CANCELED, getIntent());
            finish();
            return;
        }

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A position of 0 means play from the start, so no seek is needed.
                if (mStartPosition > 0) {
                    mVideoView.seekTo(mStartPosition);
                }
                mVideoView.start();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error handled, so VideoView shows no error dialog of
                // its own and the completion listener does not run and turn the result into
                // RESULT_OK.
                QL.with(null, VideoPlayActivity.this).w("Video playback failed: " + what + "/" + extra);
                setResult(Activity.RESULT_CANCELED, getIntent());
                finish();
                return true;
            }
        });
        setResult(Activity.RESULT_CANCELED, getIntent());
        mVideoView.setVideoURI(videoUri);
    }

    /**
     * The uri to play, or null.
     */
    protected Uri getVideoUri(Intent intent) {
        if (intent == null) {
            return null;
        }
        // A data uri on the intent wins over the VIDEOS_URI extra.
        if (intent.getData() != null) {
            return intent.getData();
        }
        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey(QMBundleKeys.VIDEOS_URI)) {
            return null;
        }
        // Reading the extra as an Object accepts a number as well as a string; either is turned
        // into text.
        Object value = extras.get(QMBundleKeys.VIDEOS_URI);
        String text = value == null ? null : value.toString().trim();
        if (TextUtils.isEmpty(text) || text.equals("0")) {
            return null;
        }
        if (TextUtils.isDigitsOnly(text)) {
            return Uri.parse(RESOURCE_URI_PREFIX + getPackageName() + "/" + text);
        }
        if (!text.contains("://")) {
            text = "http://" + text;
        }
        return Uri.parse(text);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mVideoView != null) {
            outState.putInt(KEY_PLAY_POSITION, mVideoView.getCurrentPosition());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is kept only while a video is playing, so onPrepared can seek back to it if
        // the video is prepared again.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mStartPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }
}
