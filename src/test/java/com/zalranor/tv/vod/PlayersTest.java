/*
 * Robolectric tests for both players. Each test opens the portal window, calls playvideo, and
 * builds the player from the intent it started, as the app does. The YouTube player gets a
 * StandInPlayer from YouTubePlayerView, whose fields let the test read the loaded id, position,
 * play state and style and fire the end of a video. The m3u8 test drives PlayerActivity's error
 * and completion listeners by hand. The bitrate test raises TrafficStats' received bytes and reads
 * NetTrafficBar after one second.
 */
package com.zalranor.tv.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.android.youtube.player.StandInPlayer;
import com.google.android.youtube.player.YouTubePlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    /**
     * Only key-down events are sent; each DPAD press is expected to seek 30 s.
     */
    private static void press(youtubePlayerActivity player, int keyCode) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void youtubePlayerPlaysSeeksAndAtTheEndMovesThePortalOn() {
        newWindowActivity portal = PortalTest.openPortal();
        // Episode index 0 is stored for vod 1, so the end of the video asks the page for episode
        // 0+1.
        portal.saveIndex(1, 0);
        portal.playvideo(1, "EP1$https://youtu.be/abc123");
        Intent intent = shadowOf(portal).getNextStartedActivity();
        ActivityController<youtubePlayerActivity> controller =
                Robolectric.buildActivity(youtubePlayerActivity.class, intent).setup();
        youtubePlayerActivity player = controller.get();
        StandInPlayer youtube = (StandInPlayer) player.myPlayer;
        assertEquals("abc123", youtube.videoId);

        press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Two right presses from position 0 give 2 × 30000 = 60000 ms.
        assertEquals(60000, youtube.getCurrentTimeMillis());
        assertTrue(youtube.playing);
        assertEquals(YouTubePlayer.PlayerStyle.DEFAULT, youtube.style);
        // A key press shows the DEFAULT controls; after 5 s without keys they switch to
        // CHROMELESS.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(YouTubePlayer.PlayerStyle.CHROMELESS, youtube.style);
        press(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(30000, youtube.getCurrentTimeMillis());
        youtube.seekToMillis(10000);
        // From 10000 ms a left press lands on 0 rather than -20000: the seek stops at the start.
        press(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, youtube.getCurrentTimeMillis());

        youtube.endVideo();
        assertEquals("javascript:playbyep(1);", shadowOf(portal.webView).getLastLoadedUrl());
        assertTrue(player.isFinishing());
        controller.destroy();
        // After destroy, no pending switch to CHROMELESS is applied, so the style stays DEFAULT
        // from the last press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(YouTubePlayer.PlayerStyle.DEFAULT, youtube.style);

        youtubePlayerActivity failed = Robolectric.buildActivity(youtubePlayerActivity.class, intent).setup().get();
        failed.myPlayer = null; // as when the player service could not be initialized
        // With no player, key presses must not throw.
        press(failed, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(failed, KeyEvent.KEYCODE_DPAD_LEFT);
    }

    @Test
    public void m3u8PlayerPlaysTheStoredSourceMovesOnWhenItFailsAndAtTheEnd() {
        newWindowActivity portal = PortalTest.openPortal();
        // Episode 2 is stored for vod 4, so completion loads playbyep(3).
        portal.saveIndex(4, 2);
        portal.playvideo(4, "A$http://127.0.0.1/a.m3u8$$$B$http://127.0.0.1/b.m3u8$$$C$http://127.0.0.1/c.m3u8");
        SharedPreferences prefs = portal.getSharedPreferences("vodcms", Context.MODE_PRIVATE);
        // Set after playvideo, so the player starts at entry 1, the "B" URL.
        prefs.edit().putInt("iNowPlayIndex", 1).apply();
        Intent intent = shadowOf(portal).getNextStartedActivity();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf(player.mVideoView);
        assertEquals("http://127.0.0.1/b.m3u8", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // An error moves on to entry 2 and stores 2.
        video.getOnErrorListener().onError(null, 1, 0);
        assertEquals("http://127.0.0.1/c.m3u8", video.getVideoURIString());
        assertEquals(2, prefs.getInt("iNowPlayIndex", -1));

        video.getOnCompletionListener().onCompletion(null);
        assertEquals("javascript:playbyep(3);", shadowOf(portal.webView).getLastLoadedUrl());
        assertTrue(player.isFinishing());

        // A second player from the same intent resumes at stored entry 2, the last one. Its error
        // moves to 3, which is past the end of the three entries, so it finishes.
        PlayerActivity last = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        assertFalse(last.isFinishing());
        shadowOf(last.mVideoView).getOnErrorListener().onError(null, 1, 0);
        assertTrue(last.isFinishing());
    }

    @Test
    public void bitrateBarShowsTheDownloadRateEachSecond() {
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra("mychannels", new java.util.ArrayList<String>())).setup().get();
        NetTrafficBar bar = (NetTrafficBar) player.findViewById(R.id.bitrate);
        // 3 × 1024 more received bytes within one second shows as 3.0 KB/s.
        ShadowTrafficStats.setTotalRxBytes((int) TrafficStats.getTotalRxBytes() + 3 * 1024);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Bitrate: 3.0 KB/s", bar.getText().toString());
    }
}
