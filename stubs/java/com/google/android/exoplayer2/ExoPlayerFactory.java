package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.lang.reflect.Field;

/**
 * Stand-in for ExoPlayer's old ExoPlayerFactory, which the served ExoPlayer 2.14.2 no longer has: only the
 * call the app makes, building the player with SimpleExoPlayer.Builder. The app passes no Context, so the
 * one the DefaultRenderersFactory was made with is taken.
 */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory, TrackSelector trackSelector) {
        try {
            Field field = DefaultRenderersFactory.class.getDeclaredField("context");
            field.setAccessible(true);
            Context context = (Context) field.get(renderersFactory);
            return new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).build();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
