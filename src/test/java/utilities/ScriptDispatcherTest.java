/*
 * Calls the methods that the web pages reach on ScriptDispatcher, after a launch with permissions
 * granted. Calls are made directly or through scripted events, and the tests check their answers
 * and side effects: version, speech, fingerprint, service base, config, log-out, auto-login, exit,
 * the loading dialog, and HybridCall's reach and async escaping.
 */
package utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import stubs.HostedTest;

public class ScriptDispatcherTest extends HostedTest {
    private ScriptDispatcher app;

    @Before
    public void launch() {
        host.launch("grant");
        app = host.app;
    }

    @Test
    public void appVersionIsTheManifestsVersionName() {
        // The manifest's versionName is 1.0.
        assertEquals("1.0", app.GetAppVer());
    }

    @Test
    public void speechSpeaksTheTextAndSettingsOpen() throws Exception {
        host.play("InvokeTTS|请到三号窗口办理");
        assertEquals("请到三号窗口办理", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().get(0));
        host.play("OpenTTSConfig");
        // The last started intent opens the system's text-to-speech settings.
        assertEquals("com.android.settings.TTS_SETTINGS", host.started.get(host.started.size() - 1).getAction());
    }

    @Test
    public void fingerprintIsAvailableOnlyOnceTheDeviceCanAuthenticate() throws Exception {
        // The fingerprint check answers "0" until the device can authenticate.
        assertEquals("0", app.IsFingerprintAvailable());
        host.play("Fingerprint");
        assertEquals("1", app.IsFingerprintAvailable());
    }

    @Test
    public void serviceBaseIsTheOneInUse() {
        // The service base is the test server's base URL with "Service/" added.
        assertEquals(host.server.baseUrl() + "Service/", app.GetServiceBase());
    }

    @Test
    public void savedConfigIsReadBack() {
        // A key that was never saved reads as "".
        assertEquals("", app.GetConfig("Theme"));
        app.SaveConfig("Theme", "dark");
        assertEquals("dark", app.GetConfig("Theme"));
    }

    @Test
    public void logOutForgetsTheSignInAndReturnsToTheFirstPage() throws Exception {
        app.HybridCall("jsInterface.login.PageLogic.login", "checkLogin", new String[]{"true", "13800000001", "secret"});
        host.play("Navigate|file:///android_asset/error_pages/404.html");
        app.SaveConfig("Password", "secret");
        // Log-out clears both the saved name and the saved password and goes back to the login
        // page.
        host.play("LogOut");
        assertEquals("", app.GetConfig("UserName"));
        assertEquals("", app.GetConfig("Password"));
        assertEquals("file:///android_asset/login.html", host.webView.getUrl());
    }

    @Test
    public void autoLoginIsOfferedOnce() {
        assertEquals("1", app.ShouldAutoLogin());
        // Only the first call offers auto-login; later calls answer "0".
        assertEquals("0", app.ShouldAutoLogin());
    }

    @Test
    public void exitFinishesTheApp() {
        app.ExitApp();
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void loadingDialogShowsAndGoes() {
        app.ShowLoading();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        app.DismissLoading();
        assertFalse(loading.isShowing());
    }

    @Test
    public void hybridCallReachesOnlyPageLogic() {
        app.SaveConfig("UserName", "13800000001");
        // A class outside the jsInterface page logic gives "", and so does an unknown method.
        assertEquals("", app.HybridCall("utilities.HybridHelper", "getConfigValue", new String[]{"UserName"}));
        assertEquals("", app.HybridCall("jsInterface.login.PageLogic.login", "noSuchMethod", new String[0]));
        assertEquals("13800000001¿", app.HybridCall("jsInterface.login.PageLogic.login", "getSavedAuthInfo", new String[0]));
    }

    @Test
    public void asyncCallAnswersThePagesCallbackWithQuotesEscaped() {
        app.SaveConfig("UserName", "O'Brien\\1");
        app.HybridCallAsync("jsInterface.login.PageLogic.login", "getSavedAuthInfo", new String[0], "onSaved");
        host.settle();
        // The result is passed to the named callback inside single quotes, with the quote and the
        // backslash escaped: O'Brien\1 becomes O\'Brien\\1.
        assertEquals("javascript:onSaved('O\\'Brien\\\\1¿');", shadowOf(host.webView).getLastLoadedUrl());
    }
}
