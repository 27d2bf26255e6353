/*
 * Robolectric tests for Function's static and instance helpers. They cover the update check and
 * its download and install, the serial number and channel data kept in its database, the mac-use
 * flags, device identity and opening a link. The update check runs against a local HttpServer
 * whose /version reply is whatever versionAnswer holds at the time. The test resets the private
 * static bCheckedVersion by reflection whenever it wants a call to check again.
 */
package com.zalranor.tv.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FunctionTest {
    /**
     * Static so that the server's handler lambda, which runs on the server's own thread, reads the
     * answer the current checkVersion call set.
     */
    private static String versionAnswer;

    /**
     * Sets the reply, starts the check, then idles the main looper so anything the check posts,
     * such as the dialog, exists before the caller asserts.
     */
    private static void checkVersion(Activity activity, String answer, String versionUrl, String apkUrl) {
        versionAnswer = answer;
        Function.checkVersion(activity, versionUrl, apkUrl);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateCheckOffersANewerApkOnceAndOpensTheInstallerWhenItIsDownloaded() throws Exception {
        // Runs AsyncTask work at once on the calling thread, so the HTTP round trip ends inside
        // Function.checkVersion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system pick a free port; the chosen port is read back to build the base
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/version", exchange -> {
            byte[] body = versionAnswer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Field checked = Function.class.getDeclaredField("bCheckedVersion");
            checked.setAccessible(true);
            // Cleared before the portal opens so that the assertion below shows the portal window
            // itself ran a check.
            checked.set(null, false);
            newWindowActivity portal = PortalTest.openPortal();
            assertTrue("the portal window checks when it opens", (Boolean) checked.get(null));

            // Neither "1" nor the non-numeric "v2" is expected to produce a dialog. The flag is
            // cleared before each so both answers are really compared.
            for (String notNewer : new String[] {"1", "v2"}) {
                checked.set(null, false);
                checkVersion(portal, notNewer, base + "/version", base + "/vod.apk");
                assertNull(ShadowDialog.getLatestDialog());
            }
            checked.set(null, false);
            checkVersion(portal, "2", base + "/version", base + "/vod.apk");
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The flag is not cleared after the "2" check, so the "3" answer raises no second
            // dialog: the update is offered once.
            checkVersion(portal, "3", base + "/version", base + "/vod.apk");
            assertSame(dialog, ShadowDialog.getLatestDialog());

            // Accepting the offer is expected to queue exactly one DownloadManager request for
            // apkUrl with Function.mDownloadApk as its local path.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DownloadManager manager = (DownloadManager) portal.getSystemService(Context.DOWNLOAD_SERVICE);
            assertEquals(1, shadowOf(manager).getRequestCount());
            DownloadManager.Request request = shadowOf(manager).getRequest(0);
            assertEquals(base + "/vod.apk", shadowOf(request).getUri().toString());
            assertEquals(Function.mDownloadApk, shadowOf(request).getDestination().getPath());

            // The completion broadcast is expected to start the package installer on the
            // downloaded file.
            portal.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            shadowOf(Looper.getMainLooper()).idle();
            Intent install = shadowOf(portal).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(Uri.fromFile(new File(Function.mDownloadApk)), install.getData());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void serialNumberIsMadeOnceAndReplacedWhenEmpty() {
        Function function = new Function();
        String sn = function.getSN();
        // The first getSN call creates the database file at dbpath. The serial is 10 lowercase hex
        // digits, and a second call returns the same value.
        assertTrue(new File(function.dbpath).isFile());
        assertTrue(sn, sn.matches("[0-9a-f]{10}"));
        assertEquals(sn, function.getSN());
        // A stored "null" or "0" in row 2's channeltype counts as no serial. getSN then makes a
        // new one, and that new one is returned again afterwards.
        for (String empty : new String[] {"null", "0"}) {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(function.dbpath, null);
            db.execSQL("Update tempdata set channeltype=? where _id=2", new Object[] {empty});
            db.close();
            String newSn = function.getSN();
            assertTrue(newSn, newSn.matches("[0-9a-f]{10}"));
            assertEquals(newSn, function.getSN());
        }
    }

    @Test
    public void channelTypeAndChannelListsAreStoredPerType() {
        Function function = new Function();
        // -1 is expected before any channel type has been set.
        assertEquals(-1, function.getChannelType());
        function.setChannelType(3);
        assertEquals(3, function.getChannelType());
        function.setChannelType(5);
        assertEquals(5, function.getChannelType());

        function.setChannels(1, "news,sports");
        function.setChannels(2, "movies");
        assertEquals("news,sports", function.getChannels(1));
        assertEquals("movies", function.getChannels(2));
        // Type 30 is expected to read back as empty until checkSQLcount has run; after that, the
        // same write is kept.
        function.setChannels(30, "kids");
        assertEquals("", function.getChannels(30));
        function.checkSQLcount();
        function.setChannels(30, "kids");
        assertEquals("kids", function.getChannels(30));
    }

    @Test
    public void useMacIsSetOnlyOnAFreshInstall() {
        // Within one test, the first Function sees a fresh install and sets bUseMac. The second
        // sees the database the first left behind, so it gets bNeedRebootCheckMac instead.
        Function fresh = new Function();
        fresh.getUseMac();
        assertTrue(fresh.bUseMac);
        assertFalse(fresh.bNeedRebootCheckMac);
        Function existing = new Function();
        existing.getUseMac();
        assertFalse(existing.bUseMac);
        assertTrue(existing.bNeedRebootCheckMac);
    }

    @Test
    public void deviceIdentityComesFromTheTelephonyAndTheNetwork() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without READ_PHONE_STATE the ANDROID_ID setting is returned. Once the permission is
        // granted, the telephony device id is returned.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", Function.getDeviceIMEI(activity));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", Function.getDeviceIMEI(activity));
        // The MAC is expected as six uppercase hex pairs joined by colons.
        assertTrue(Function.getMacAddr().matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
    }

    @Test
    public void openUrlOpensTheLinkInTheBrowser() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the portal-window intent the launcher started, so the next intent read is the
        // browser's.
        shadowOf(activity).getNextStartedActivity();
        Function.openUrl(activity, "http://127.0.0.1/help");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/help", browser.getDataString());
    }
}
