/*
 * Robolectric tests for newWindowActivity, the portal window. They cover how it opens from the
 * launcher, which links its WebView keeps, the mac check, per-vod episode storage, how playvideo
 * picks a player, and playNext. Each test opens the window through openPortal, the same path the
 * app takes at launch. The other test classes reuse openPortal as their entry point.
 */
package com.zalranor.tv.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebViewClient;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {
    // the portal window as the launcher opens it
    static newWindowActivity openPortal() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent portal = shadowOf(launcher).getNextStartedActivity();
        assertTrue(launcher.isFinishing());
        return Robolectric.buildActivity(newWindowActivity.class, portal).setup().get();
    }

    @Test
    public void launcherOpensThePortalWindowOnThePortalUrl() {
        newWindowActivity portal = openPortal();
        String url = shadowOf(portal.webView).getLastLoadedUrl();
        System.out.println("Started: " + portal.getClass().getSimpleName() + " loads " + url);
        assertEquals(portal.getString(R.string.portal_url), url);
        // The window itself is registered as the page's "app" JavaScript interface.
        assertSame(portal, shadowOf(portal.webView).getJavascriptInterface("app"));
    }

    @Test
    public void theBridgeStaysWithThePortalsOwnPages() {
        newWindowActivity portal = openPortal();
        WebViewClient client = shadowOf(portal.webView).getWebViewClient();
        // A foreign host is claimed and not loaded, so the last loaded URL stays the portal URL.
        assertTrue(client.shouldOverrideUrlLoading(portal.webView, "http://www.example.com/"));
        assertEquals(portal.getString(R.string.portal_url), shadowOf(portal.webView).getLastLoadedUrl());
        // The local host is not claimed, and the window loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(portal.webView, "http://127.0.0.1:8080/vod/list.html"));
        assertEquals("http://127.0.0.1:8080/vod/list.html", shadowOf(portal.webView).getLastLoadedUrl());
    }

    @Test
    public void checkClosesTheWindowForAnotherMac() {
        newWindowActivity portal = openPortal();
        portal.check(Function.getMacAddr());
        assertFalse(portal.isFinishing());
        // Any MAC other than this device's closes the window.
        portal.check("00:00:5E:00:53:01");
        assertTrue(portal.isFinishing());
    }

    @Test
    public void saveIndexKeepsTheLastEpisodePerVodAndDropsTheOldestAtTheLimit() {
        newWindowActivity portal = openPortal();
        portal.saveIndex(7, 2);
        portal.saveIndex(7, 5);
        assertEquals(5, portal.getIndex("7"));
        // A vod never saved reads as episode 0.
        assertEquals(0, portal.getIndex("8"));
        // With vod 7 plus vods 100 to 197, 99 vods are stored. Saving 100 again adds none, and
        // adding 500 is expected to drop vod 7, the oldest, while 100 keeps its new value.
        for (int vod = 100; vod < 198; vod++) {
            portal.saveIndex(vod, 1);
        }
        portal.saveIndex(100, 3);
        portal.saveIndex(500, 4);
        assertEquals(0, portal.getIndex("7"));
        assertEquals(3, portal.getIndex("100"));
        assertEquals(4, portal.getIndex("500"));
    }

    @Test
    public void playvideoOpensTheYoutubePlayerOrTheM3u8Player() {
        newWindowActivity portal = openPortal();
        ShadowActivity shadow = shadowOf(portal);
        // Both the youtu.be form and the watch?v= form pass on only the video id; the trailing
        // "&t=10" is cut off.
        portal.playvideo(1, "EP1$https://youtu.be/abc123");
        Intent youtube = shadow.getNextStartedActivity();
        assertEquals(youtubePlayerActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("abc123", youtube.getStringExtra("mychannels"));
        portal.playvideo(1, "EP1$https://www.youtube.com/watch?v=xyz789&t=10");
        assertEquals("xyz789", shadow.getNextStartedActivity().getStringExtra("mychannels"));

        SharedPreferences prefs = portal.getSharedPreferences("vodcms", Context.MODE_PRIVATE);
        prefs.edit().putInt("iNowPlayIndex", 2).apply();
        // Sources are separated by "$$$", and each is "name$url". The test expects the mp4 entry
        // to be dropped and '$' to become ',' in the rest. Because only two entries remain, the
        // stored index 2 is expected to reset to 0, while index 1 is kept.
        String sources = "HD$http://127.0.0.1/a.m3u8$$$MP4$http://127.0.0.1/a.mp4$$$SD$http://127.0.0.1/b.m3u8";
        portal.playvideo(9, sources);
        Intent m3u8 = shadow.getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), m3u8.getComponent().getClassName());
        assertEquals(1, m3u8.getIntExtra("ptype", 0));
        assertEquals(Arrays.asList("HD,http://127.0.0.1/a.m3u8", "SD,http://127.0.0.1/b.m3u8"),
                m3u8.getStringArrayListExtra("mychannels"));
        assertEquals(0, prefs.getInt("iNowPlayIndex", -1));
        prefs.edit().putInt("iNowPlayIndex", 1).apply();
        portal.playvideo(9, sources);
        assertEquals(1, prefs.getInt("iNowPlayIndex", -1));
    }

    @Test
    public void playNextAsksThePageForTheNextEpisode() {
        newWindowActivity portal = openPortal();
        // Episode 4 is stored for vod 3, so playNext loads playbyep(5).
        portal.saveIndex(3, 4);
        portal.playNext();
        assertEquals("javascript:playbyep(5);", shadowOf(portal.webView).getLastLoadedUrl());
    }
}
