/*
 * Plays a video from the URL passed in the launching intent under "videourl" in a full-screen
 * ExoPlayer view. onCreate reads the URL, shows a spinner and calls startPlayer, which builds the
 * player once, attaches it to the view and registers the activity as its event listener. Of the
 * listener callbacks, only onPlayerError acts: it shows a dialog whose OK button closes the
 * activity. onPause only stops playback, while onDestroy releases the player.
 */
package com.renrenor.keepdiving.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.renrenor.keepdiving.R;

public class Playlive extends AppCompatActivity implements ExoPlayer.EventListener {
    /**
     * Stays null until startPlayer builds it, and the null check there relies on that.
     */
    SimpleExoPlayer player;
    String path;
    private String mVideoUrl;
    /**
     * Resume position in milliseconds, where 0 means play from the default start position.
     */
    private long mCurrentMillis;
    PlayerView mPlayerView;
    private ProgressBar main_progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlive);

        mPlayerView = findViewById(R.id.full_screen_video);
        mVideoUrl = getIntent().getStringExtra("videourl");

        main_progress=findViewById(R.id.main_progress);
        main_progress.setVisibility(View.VISIBLE);
        Log.d("fjkldhf",mVideoUrl);
        // startPlayer needs mPlayerView and mVideoUrl, so it must come after both are read above.
        startPlayer();

    }

    private void startPlayer() {
        // Guard so that repeated calls reuse the existing player instead of creating and attaching
        // a second one.
        if ( player != null ) {
            return;
        }

          player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), new DefaultTrackSelector());
        mPlayerView.setPlayer(player);
        player.addListener(this);

        // The user agent is built from "player" plus the app's own package details, and the
        // factory handles both network and local URIs.
        DefaultDataSourceFactory dataSourceFactory =new DefaultDataSourceFactory(this, Util.getUserAgent(this,"player"));
        // ExtractorMediaSource plays progressive container files read straight from the URI.
        ExtractorMediaSource mediaSource =new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(mVideoUrl));

        // The spinner is hidden once playback is set up, not when buffering finishes.
        main_progress.setVisibility(View.GONE);
        // prepare's second argument resets the position, so with a saved position of, say, 5000 ms
        // the player is reset and the seekTo below moves to 5000. With 0, no reset or seek is
        // done.
        boolean shouldSeek = mCurrentMillis != 0;
        player.prepare(mediaSource, shouldSeek, false);
        // Playback starts as soon as enough media is buffered.
        player.setPlayWhenReady(true);
        if ( shouldSeek )
            player.seekTo(mCurrentMillis);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This only pauses and keeps the player, so the buffer and position stay available to
        // resume later.
        if ( player != null ) {
             player.setPlayWhenReady(false);
        }
    }


    /**
     * Empty bodies satisfy the EventListener interface, which has no default implementations here.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Any playback failure, such as a network, source or decoder error, goes through this one
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Could not able to stream video");
        builder.setMessage("It seems that something is going wrong.\nPlease try again.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Closing the activity ends playback, because onDestroy then releases the player.
                finish();
            }
        });
        builder.create().show();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the decoders and network resources held by the player.
        player.release();
    }
}
