// Stand-in for the YouTube player service's library, which no registry here serves:
// the player and its nested types, as far as the app uses them.
package com.google.android.youtube.player;

/**
 * Only these methods; the real interface has many more.
 */
public interface YouTubePlayer {
    void loadVideo(String videoId);

    void play();

    void pause();

    int getCurrentTimeMillis();

    void seekToMillis(int millis);

    void setPlayerStyle(PlayerStyle style);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    enum PlayerStyle { DEFAULT, CHROMELESS }

    enum ErrorReason { NETWORK_ERROR, NOT_PLAYABLE, UNKNOWN }

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }
}
