/*
 * Plays the YouTube video whose id arrives in the "Video_code" extra, using the YouTube Android
 * Player API. onCreate starts asynchronous player initialization with API_KEY and this activity as
 * the callback. On success the video is cued without autoplay. On a user-recoverable failure an
 * error dialog is shown, and its result reaches onActivityResult, which initializes again. The two
 * nested listener classes only log playback states or do nothing.
 */
package com.bradetro.vibolive_1.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.bradetro.vibolive_1.R;

public class popupvideo_help extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    public static final String API_KEY = "YOUR_YOUTUBE_API_KEY";
    String Video_code;
    /**
     * Ties the recovery dialog's result to the retry in onActivityResult.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    private YouTubePlayerView playerView;

    /**
     * Logs pause, play and stop under the tag "Status" at error level, and ignores buffering and
     * seeking.
     */
    private final class EventListener implements YouTubePlayer.PlaybackEventListener {


        public EventListener() {

        }

        @Override
        public void onBuffering(boolean isBuffering) {

        }

        @Override
        public void onPaused() {
            Log.e("Status", "Paused");
        }

        @Override
        public void onPlaying() {
            Log.e("Status", "Playing");
        }

        @Override
        public void onSeekTo(int newPositionMillis) {

        }

        @Override
        public void onStopped() {
            Log.e("Status", "Stopped");
        }
    }

    private final class StateChangeListener implements YouTubePlayer.PlayerStateChangeListener {

        public StateChangeListener() {

        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onError(YouTubePlayer.ErrorReason reason) {

        }

        @Override
        public void onLoaded(String videoId) {

        }

        @Override
        public void onLoading() {

        }

        @Override
        public void onVideoEnded() {

        }

        @Override
        public void onVideoStarted() {

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popupvideo_help);


        Video_code = getIntent().getStringExtra("Video_code");
        playerView = findViewById(R.id.player_view);
        // Returns at once. The outcome arrives later in onInitializationSuccess or
        // onInitializationFailure.
        playerView.initialize(API_KEY, this);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Only user-recoverable errors get a dialog. For any other failure nothing is shown and
        // the view stays empty.
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps its own video and position, so the video is only cued on a fresh
        // start. cueVideo shows the video ready to play until the user presses play.
        if (!wasRestored) {
            // loadVideo() will auto play video
            // Use cueVideo() method, if you don't want to play it automatically
            player.cueVideo(Video_code);
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code from the recovery dialog triggers another initialization, which ends in
        // the same success or failure callbacks.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(API_KEY, this);
        }
    }

    private YouTubePlayer.Provider getYouTubePlayerProvider() {
        // The player view itself serves as the Provider used for the retry.
        return findViewById(R.id.player_view);
    }
}
