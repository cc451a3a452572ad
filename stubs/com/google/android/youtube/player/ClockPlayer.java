// Part of the stand-in for the YouTube Android Player API (com.google.android.youtube.player);
// not the real library: the player that the stand-in YouTubePlayerView hands out. It shows no
// picture and loads nothing; playing a video runs a clock. getCurrentTimeMillis() is the
// position set by cueVideo or seekToMillis plus the SystemClock.uptimeMillis() time played
// since, and pause stops it. The stand-in knows no real video lengths, so every video is taken
// to last CLIP_LENGTH_MILLIS (an hour); reaching that end stops the clock. Events reach the
// listeners set at the time they run, on the main thread, as with the real player: cueing
// gives loading then loaded; play gives buffering (on, off), started (the first play after a
// cue) and playing; the end gives stopped then ended.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

class ClockPlayer implements YouTubePlayer {

    static final long CLIP_LENGTH_MILLIS = 60 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlaybackEventListener playbackEventListener;
    private PlayerStateChangeListener playerStateChangeListener;
    private OnFullscreenListener onFullscreenListener;

    private String videoId;
    private boolean playing;
    private boolean started;
    /** The position when the clock last stopped or was set. */
    private long positionMillis;
    /** The uptime at which the clock last started running from positionMillis. */
    private long startUptimeMillis;

    private final Runnable endOfClip = new Runnable() {
        @Override
        public void run() {
            synchronized (ClockPlayer.this) {
                if (!playing) {
                    return;
                }
                playing = false;
                positionMillis = CLIP_LENGTH_MILLIS;
            }
            if (playbackEventListener != null) {
                playbackEventListener.onStopped();
            }
            if (playerStateChangeListener != null) {
                playerStateChangeListener.onVideoEnded();
            }
        }
    };

    @Override
    public void cueVideo(String videoId) {
        cueVideo(videoId, 0);
    }

    @Override
    public synchronized void cueVideo(final String videoId, int timeMillis) {
        playing = false;
        handler.removeCallbacks(endOfClip);
        this.videoId = videoId;
        positionMillis = timeMillis;
        started = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playerStateChangeListener != null) {
                    playerStateChangeListener.onLoading();
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playerStateChangeListener != null) {
                    playerStateChangeListener.onLoaded(videoId);
                }
            }
        });
    }

    /**
     * Starts the clock at the current position. Does nothing before a video is cued or while
     * playing.
     */
    @Override
    public synchronized void play() {
        if (videoId == null || playing) {
            return;
        }
        playing = true;
        startUptimeMillis = SystemClock.uptimeMillis();
        scheduleEndOfClip();
        final boolean firstStart = !started;
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playbackEventListener != null) {
                    playbackEventListener.onBuffering(true);
                    playbackEventListener.onBuffering(false);
                }
                if (firstStart && playerStateChangeListener != null) {
                    playerStateChangeListener.onVideoStarted();
                }
                if (playbackEventListener != null) {
                    playbackEventListener.onPlaying();
                }
            }
        });
    }

    @Override
    public synchronized void pause() {
        if (!playing) {
            return;
        }
        positionMillis = currentMillis();
        playing = false;
        handler.removeCallbacks(endOfClip);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playbackEventListener != null) {
                    playbackEventListener.onPaused();
                }
            }
        });
    }

    @Override
    public synchronized boolean isPlaying() {
        return playing;
    }

    @Override
    public synchronized void seekToMillis(final int milliSeconds) {
        positionMillis = milliSeconds;
        if (playing) {
            startUptimeMillis = SystemClock.uptimeMillis();
            scheduleEndOfClip();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playbackEventListener != null) {
                    playbackEventListener.onSeekTo(milliSeconds);
                }
            }
        });
    }

    @Override
    public synchronized int getCurrentTimeMillis() {
        return (int) currentMillis();
    }

    /**
     * There are no controls to show, so the style changes nothing.
     */
    @Override
    public void setPlayerStyle(PlayerStyle style) {
    }

    @Override
    public void setFullscreen(final boolean fullscreen) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onFullscreenListener != null) {
                    onFullscreenListener.onFullscreen(fullscreen);
                }
            }
        });
    }

    /**
     * There is no screen to control, so the flags change nothing.
     */
    @Override
    public void setFullscreenControlFlags(int controlFlags) {
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
        onFullscreenListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackEventListener = listener;
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        playerStateChangeListener = listener;
    }

    /**
     * Stops the clock and drops the listeners and every event not yet delivered.
     */
    @Override
    public synchronized void release() {
        // Calls made after this still work and run the clock here, whereas a released real player
        // throws IllegalStateException on further use.
        playing = false;
        handler.removeCallbacksAndMessages(null);
        playbackEventListener = null;
        playerStateChangeListener = null;
        onFullscreenListener = null;
    }

    private long currentMillis() {
        if (!playing) {
            return positionMillis;
        }
        return positionMillis + SystemClock.uptimeMillis() - startUptimeMillis;
    }

    private void scheduleEndOfClip() {
        handler.removeCallbacks(endOfClip);
        handler.postAtTime(endOfClip, startUptimeMillis + CLIP_LENGTH_MILLIS - positionMillis);
    }
}
