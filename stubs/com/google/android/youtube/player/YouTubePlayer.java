// Stand-in for the YouTube Android Player API interface
// com.google.android.youtube.player.YouTubePlayer; not the real library: the members the app
// calls. The stand-in's player (see YouTubePlayerView) plays no picture; it runs a clock.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    int FULLSCREEN_FLAG_CONTROL_SYSTEM_UI = 2;

    /**
     * Something that can make a player: a YouTubePlayerView.
     */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    /**
     * Told whether Provider.initialize gave a player.
     */
    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }

    /**
     * Told of changes in playback.
     */
    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    /**
     * Told of the steps of a video: loading, loaded, started, ended, or an error.
     */
    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    /**
     * Told when the player enters or leaves fullscreen.
     */
    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    /**
     * The real enum also has DEFAULT.
     */
    enum PlayerStyle {
        MINIMAL,
        CHROMELESS
    }

    /**
     * The real enum has many more reasons, such as NETWORK_ERROR and NOT_PLAYABLE.
     */
    enum ErrorReason {
        INTERNAL_ERROR
    }

    void cueVideo(String videoId);

    void cueVideo(String videoId, int timeMillis);

    void play();

    void pause();

    boolean isPlaying();

    void seekToMillis(int milliSeconds);

    int getCurrentTimeMillis();

    void setPlayerStyle(PlayerStyle style);

    void setFullscreen(boolean fullscreen);

    void setFullscreenControlFlags(int controlFlags);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void release();
}
