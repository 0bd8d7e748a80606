/*
 * Each test starts its own ApiServer that reports a chosen latest and minimum version, and points
 * xiaoketang.server at it before building MainActivity. restoreServer then points the setting back
 * at the shared server and stops the test's own one. When the latest version is newer, main's
 * start-up check shows a dialog. A plain offer queues the APK download, while a higher minimum
 * makes a forced update that back can't dismiss and whose cancel closes the main screen.
 */
package com.cydaria.xiaoketang.activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.widget.TextView;

import com.cydaria.xiaoketang.AppTestCase;
import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.RealTabHost;
import com.cydaria.xiaoketang.controller.common.VersionController;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's version check against stand-ins started with other latest and minimum versions. */
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class VersionControllerTest extends AppTestCase {

    private ApiServer own;

    @After
    public void restoreServer() {
        // Points the next tests back at the shared server.
        System.setProperty("xiaoketang.server", server.getUrl());
        if (own != null) {
            own.stop();
        }
    }

    /** Starts the main screen against a stand-in of these versions. */
    private MainActivity main(String latest, String minimum) {
        own = ApiServer.start(0, latest, minimum);
        System.setProperty("xiaoketang.server", own.getUrl());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private MainActivity mainWithDialog(String latest, String minimum) {
        MainActivity main = main(latest, minimum);
        // The check answers asynchronously; the dialog appearing marks its arrival.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        return main;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionOffersDownload() {
        MainActivity main = mainWithDialog("1.2.0", "1.0.0");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog, R.id.widget_alert_message).contains("1.2.0"));
        dialog.findViewById(R.id.widget_alert_positive).performClick();
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(own.getUrl() + "/download/app-1.2.0.apk", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndCancelClosesMain() {
        MainActivity main = mainWithDialog("2.0.0", "1.5.0");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog, R.id.widget_alert_message).contains(main.getString(R.string.force_update_hint)));
        // Back leaves the forced-update dialog showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.widget_alert_negative).performClick();
        assertTrue(main.isFinishing());
    }

    /** A newer build number alone is no new version; the toast shows only when asked for. */
    @Test
    public void noNewVersionToastOnlyWhenAsked() {
        // This explicit check is the one that asks for the toast; the check main runs on its own
        // start stays silent.
        new VersionController(main("1.0.7", "1.0.0")).checkVersion(true, false);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
        // Exactly one toast, which shows that main's own check showed none.
        assertEquals(1, ShadowToast.shownToastCount());
        // No dialog either: 1.0.7 differs only in its last number, which does not count as a new
        // version.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
