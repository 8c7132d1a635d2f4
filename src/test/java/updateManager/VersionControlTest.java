/*
 * Checks the update flow that runs when the app starts. The test server's version decides the
 * outcome: a newer version shows a prompt with its notes, and OK downloads the package to external
 * storage and opens it through the FileProvider; the same version shows nothing; an unreachable
 * server gives a network toast.
 */
package updateManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.HostedTest;

public class VersionControlTest extends HostedTest {
    @Test
    public void newerVersionIsDownloadedAndOpenedThroughTheFileProvider() throws Exception {
        // The card is mounted before launch because the package is saved on external storage.
        host.play("MountSdCard");
        host.launch("grant");
        // The prompt ends with the release notes, one per line.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("更新内容:\n修复登录问题\n新增收藏夹"));
        host.play("PressOK");
        File file = new File(Environment.getExternalStorageDirectory(), "com.quavavo.govquery/Download/govquery-1.1.apk");
        assertEquals("GovQuery 1.1 package", Files.readString(file.toPath()));
        Intent open = host.started.get(host.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://com.quavavo.govquery.fileProvider/download/govquery-1.1.apk", open.getData().toString());
        assertEquals("application/vnd.android.package-archive", open.getType());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        host.play("ServerVersion|1.0");
        host.launch("grant");
        // No dialog is left showing and no toast appears when the versions match.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void unreachableServerGivesTheNetworkToast() throws Exception {
        host.play("ServerDown");
        host.launch("grant");
        // A server that cannot be reached gives this toast: "failed to get information, check the
        // network".
        assertEquals("获取信息失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
