// Stand-in for the YouTube player service: plays nothing, keeps the loaded video id,
// the position, play/pause and the style; endVideo() plays the service's part at the end.
package com.google.android.youtube.player;

public class StandInPlayer implements YouTubePlayer {
    public String videoId;
    public boolean playing;
    public PlayerStyle style;
    private int positionMillis;
    private PlayerStateChangeListener listener;

    @Override
    public void loadVideo(String videoId) {
        this.videoId = videoId;
        positionMillis = 0;
        playing = true;
    }

    @Override
    public void play() {
        playing = true;
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public int getCurrentTimeMillis() {
        return positionMillis;
    }

    @Override
    public void seekToMillis(int millis) {
        positionMillis = millis;
    }

    @Override
    public void setPlayerStyle(PlayerStyle style) {
        this.style = style;
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Test hook; the real player reports the end itself.
     */
    public void endVideo() {
        playing = false;
        listener.onVideoEnded();
    }
}
