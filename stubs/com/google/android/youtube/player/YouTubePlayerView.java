// Stand-in for the YouTube Android Player API class
// com.google.android.youtube.player.YouTubePlayerView; not the real library: an empty frame
// that asks no YouTube service. initialize() always succeeds and hands the listener a new
// ClockPlayer on the main thread, as the real view calls back asynchronously.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        // Any Context is accepted here, whereas the real view throws unless its activity extends
        // YouTubeBaseActivity.
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new ClockPlayer(), false);
            }
        });
    }
}
