/*
 * Checks PermissionHelper's checks and requests after a start on which permissions were granted.
 * Storage is granted but phone state is not, and a request covers only the permissions still
 * missing.
 */
package utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import runtime.AppRuntime;
import stubs.HostedTest;

public class PermissionHelperTest extends HostedTest {
    @Test
    public void checksAnswerWhatTheDeviceGrantedAndOnlyMissingOnesAreAsked() {
        host.launch("grant");
        assertTrue(PermissionHelper.hasPermission(PermissionHelper.EXTERNAL_STORAGE_PERMISSION));
        assertFalse(PermissionHelper.hasPermission(PermissionHelper.PHONE_STATE_PERMISSION));
        PermissionHelper.requestDangerousPermissions(host.activity, AppRuntime.reqPermissions, 7);
        // Every permission in AppRuntime.reqPermissions was granted at launch, so nothing is
        // requested.
        assertNull(shadowOf(host.activity).getLastRequestedPermission());
        PermissionHelper.requestDangerousPermissions(host.activity, new String[]{PermissionHelper.PHONE_STATE_PERMISSION}, 8);
        // Phone state is still missing, so this request is made, with code 8.
        assertEquals(8, shadowOf(host.activity).getLastRequestedPermission().requestCode);
    }
}
