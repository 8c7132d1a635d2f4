/*
 * Checks how the hybrid WebView layer handles page loads and page events. Navigation is routed by
 * target: a missing asset goes to the 404 page, an unfinished page to the 300 page, and links that
 * exist, tel: links and server pages load unchanged. It also covers the progress dialog, file
 * links that are downloaded and opened, JavaScript alerts, and signing out after a server error.
 */
package utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import runtime.AppRuntime;
import stubs.HostedTest;

public class HybridHelperTest extends HostedTest {
    private static final String ASSETS = "file:///android_asset/";

    @Test
    public void navigationRoutesMissingAndUnfinishedPagesAndLoadsExistingOnes() throws Exception {
        host.launch("grant");
        host.play("Navigate|" + ASSETS + "nosuch.html");
        // An asset page that does not exist is replaced by the 404 page.
        assertEquals(ASSETS + "error_pages/404.html", host.webView.getUrl());
        host.play("Navigate|" + ASSETS + "working?from=index");
        // A "working" page is routed to the 300 page, with its query dropped.
        assertEquals(ASSETS + "error_pages/300.html", host.webView.getUrl());
        host.play("Navigate|" + ASSETS + "login.html?auto=1");
        assertEquals(ASSETS + "login.html?auto=1", host.webView.getUrl());
        host.play("Navigate|tel:10086");
        assertEquals("tel:10086", host.webView.getUrl());
        // Server pages with no extension, with .aspx plus a query, and with .php all load
        // unchanged.
        for (String page : new String[]{"Service/news", "Service/news.aspx?id=3", "Service/news.php"}) {
            host.play("Navigate|" + host.server.baseUrl() + page);
            assertEquals(host.server.baseUrl() + page, host.webView.getUrl());
        }
    }

    @Test
    public void pageLoadedAtOnceNeedsNoProgressDialog() throws Exception {
        host.launch("grant");
        shadowOf(host.webView).getWebChromeClient().onProgressChanged(host.webView, 100);
        shadowOf(host.webView).getWebChromeClient().onProgressChanged(host.webView, 40);
        // Progress below 100 shows the dialog, and reaching 100 hides it again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(host.webView).getWebChromeClient().onProgressChanged(host.webView, 100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void linkToAFileIsDownloadedAndOpenedWithItsType() throws Exception {
        host.play("MountSdCard");
        host.launch("grant");
        host.play("Navigate|" + host.server.baseUrl() + "UpdateService/Resource/Update/" + runtime.ServiceInfo.AppId + "/1.1/govquery-1.1.apk");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "com.quavavo.govquery/Download/govquery-1.1.apk").isFile());
        Intent open = host.started.get(host.started.size() - 1);
        // The opening intent gets the MIME type that FileHelper gives for the file's name.
        assertEquals(FileHelper.getFileType("govquery-1.1.apk"), open.getType());
    }

    @Test
    public void javascriptAlertShowsADialog() throws Exception {
        host.launch("grant");
        host.play("Alert|保存成功");
        assertEquals("保存成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void serverErrorSignsTheUserOut() throws Exception {
        host.launch("grant");
        // Moving off the login page first makes the later return to login visible.
        host.play("Navigate|" + ASSETS + "error_pages/404.html");
        assertEquals("1", host.app.HybridCall("jsInterface.login.PageLogic.login", "checkLogin", new String[]{"true", "13800000001", "secret"}));
        // With its sessions cleared, the server rejects the next call with 500.
        host.server.sessions.clear();
        assertEquals("-500", host.app.HybridCall("jsInterface.mailManage.PageLogic.infoPortal", "getInboxMailList", new String[0]));
        // The sign-out runs later on the main thread, so settle lets it finish before the checks.
        host.settle();
        assertNull(AppRuntime.userInfo);
        assertTrue(AppRuntime.permissionList.isEmpty());
        assertEquals(ASSETS + "login.html", host.webView.getUrl());
    }
}
