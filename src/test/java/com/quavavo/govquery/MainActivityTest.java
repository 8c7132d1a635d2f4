/*
 * Drives the main activity through the hosted app. launch picks how the permission request is
 * answered, and play feeds scripted events (navigation, back key, dialog OK, an NFC card) and
 * returns a report. Between these steps the tests check the WebView's page, the latest alert
 * dialog and the last started intent: the login page and update prompt after a grant, an error
 * page after a refusal, a settings offer after a permanent refusal, back-key history handling and
 * which cards reach the page.
 */
package com.quavavo.govquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.HostedTest;

public class MainActivityTest extends HostedTest {
    private static final String LOGIN = "file:///android_asset/login.html";

    /**
     * Gives null when no alert dialog has been shown, which the refusal test relies on.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void grantedStartLoadsLoginAndChecksForUpdate() {
        host.launch("grant");
        assertEquals(LOGIN, host.webView.getUrl());
        assertFalse(host.webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertTrue(dialog().isShowing());
        // The test server reports version 1.1 while the app is 1.0, so the update prompt appears
        // on a granted start.
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("发现新版(1.1)"));
    }

    @Test
    public void refusedStartShowsErrorPageWithoutSettingsDialog() {
        host.launch("refuse");
        assertEquals("file:///android_asset/error_pages/401.html", host.webView.getUrl());
        // A plain refusal shows the 401 page and no dialog at all, unlike the permanent refusal
        // below.
        assertNull(dialog());
    }

    @Test
    public void refusedForGoodOffersTheAppSettings() throws Exception {
        host.launch("refuseForGood");
        assertEquals("权限申请已经被您拒绝", shadowOf(dialog()).getTitle());
        host.play("PressOK");
        // Pressing OK must start the system page showing this app's details.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, host.started.get(host.started.size() - 1).getAction());
    }

    @Test
    public void backKeyWalksHistoryThenAsksToQuit() throws Exception {
        host.launch("grant");
        host.play("Navigate|file:///android_asset/error_pages/404.html");
        host.play("Navigate|file:///android_asset/error_pages/300.html");
        // The first Back steps from the 300 page to the 404 page; the second, with no earlier page
        // to return to, asks whether to quit.
        host.play("Back");
        assertEquals("file:///android_asset/error_pages/404.html", host.webView.getUrl());
        host.play("Back");
        assertEquals("确定要退出程序吗", shadowOf(dialog()).getMessage());
        host.play("PressOK");
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void backKeyAmongFirstLevelPagesOnlyGoesBackToTheFirst() throws Exception {
        host.launch("grant");
        host.webView.clearHistory(); // the login page replaced itself
        host.play("Navigate|" + LOGIN + "?from=a");
        host.play("Navigate|" + LOGIN + "?from=b");
        // The report gives the back key's answer and the page reached: from ?from=b the back key
        // lands on ?from=a.
        assertEquals("answer: true\npage: " + LOGIN + "?from=a", host.play("Back"));
    }

    @Test
    public void cardBlockZeroReachesThePageOnlyWithTheReadersKey() throws Exception {
        host.launch("grant");
        // The third field gives the card key A0A1A2A3A4A5; with it, nothing is sent to the page,
        // so the last URL is still the login page.
        host.play("Card|0A1B2C3D4E5F60718293A4B5C6D7E8F9|A0A1A2A3A4A5");
        assertEquals(LOGIN, shadowOf(host.webView).getLastLoadedUrl());
        host.play("Card|0A1B2C3D4E5F60718293A4B5C6D7E8F9");
        // Without that field the block is delivered as onScanResult with type 2 and the block's
        // hex.
        assertEquals("javascript:onScanResult(2,'0A1B2C3D4E5F60718293A4B5C6D7E8F9')", shadowOf(host.webView).getLastLoadedUrl());
    }
}
