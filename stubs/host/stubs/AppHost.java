/*
 * The host's part (Robolectric plays the device): starts the office's server stand-in, points the
 * app at it, builds MainActivity and plays the page against it, one line at a time: the bridge
 * calls the page's JavaScript makes and the device's events. After each line it lets the app's
 * background work and main looper finish and tells what the screen then shows.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.Tag;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.quavavo.govquery.MainActivity;
import com.quavavo.govquery.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import nfcManager.NfcIoHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import runtime.AppRuntime;
import runtime.ServiceInfo;

import updateManager.Logics.DownloadService;

import utilities.ScriptDispatcher;

public class AppHost {
    private static final Path SDCARD = Path.of("target", "sdcard").toAbsolutePath();

    public final OfficeServer server;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public WebView webView;
    public ScriptDispatcher app;
    /** The activities the app has started, in order. */
    public final List<Intent> started = new ArrayList<>();

    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final AtomicInteger pending = new AtomicInteger();
    private final Executor background = task -> {
        pending.incrementAndGet();
        pool.execute(() -> {
            try {
                task.run();
            } finally {
                pending.decrementAndGet();
            }
        });
    };
    private String lastLoaded;
    private String shownPage;
    private Dialog shownDialog;
    private boolean dialogShowing;
    private int toasts;
    private Tag tag;

    /** Starts the server stand-in and points a freshly started app process at it. */
    public AppHost() throws Exception {
        server = new OfficeServer(Path.of("stubs/office-data.json"));
        AppRuntime.debugMode = true;
        ServiceInfo.DebugServiceBase = server.baseUrl() + "Service/";
        ServiceInfo.UpdServiceUrl = server.baseUrl() + "UpdateService/";
        ServiceInfo.UpdBase = server.baseUrl() + "UpdateService/Resource/Update/" + ServiceInfo.AppId + "/";
        AppRuntime.presetPubkey = server.publicKey();
        AppRuntime.shouldAutoLogin = true;
        AppRuntime.userInfo = null;
        AppRuntime.permissionList.clear();
        AppRuntime.menuList = "";
        // The app's RxJava io work and its AsyncTasks run on this counting pool instead of their
        // own executors, so settle can tell from pending when they have finished.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(background));
        ShadowPausedAsyncTask.overrideExecutor(background);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
    }

    /**
     * Builds MainActivity. permissions: "grant" grants what the app asks for before it starts;
     * "allow" answers its request with a grant; "refuse" and "refuseForGood" answer it with a refusal,
     * the latter with "don't ask again".
     */
    public String launch(String permissions) {
        Application application = RuntimeEnvironment.getApplication();
        if (permissions.equals("grant")) shadowOf(application).grantPermissions(AppRuntime.reqPermissions);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.activity_main_coreview);
        app = (ScriptDispatcher) shadowOf(webView).getJavascriptInterface("App");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null) shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the TTS engine has bound
        if (!permissions.equals("grant")) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            String[] asked = request.requestedPermissions;
            for (String permission : asked) {
                shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(permission, permissions.equals("refuse"));
            }
            int[] results = new int[asked.length];
            if (permissions.equals("allow")) shadowOf(application).grantPermissions(asked);
            Arrays.fill(results, permissions.equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(request.requestCode, asked, results);
        }
        return settle();
    }

    /** Plays one line of a calls file and returns what came back and what the screen shows. */
    public String play(String line) throws Exception {
        String[] p = line.split("\\|", -1);
        String answer = null;
        switch (p[0]) {
            case "Sim": // Sim|IMSI, before Launch: a SIM with this subscriber id, READ_PHONE_STATE granted in the settings
                shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSubscriberId(p[1]);
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
                break;
            case "Launch": // Launch[|grant|allow|refuse|refuseForGood]
                return launch(p.length > 1 ? p[1] : "grant");
            case "ServerVersion": // the server stand-in now offers this version
                server.data.getAsJsonObject("version").addProperty("CurrentVersion", p[1]);
                break;
            case "ServerDown":
                server.stop();
                break;
            case "Back":
                answer = String.valueOf(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
                break;
            case "Navigate":
                answer = String.valueOf(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, p[1]));
                break;
            case "Alert":
                // This JsResult's receiver does nothing when the result is confirmed or cancelled,
                // unlike the one a WebView hands its chrome client.
                shadowOf(webView).getWebChromeClient().onJsAlert(webView, webView.getUrl(), p[1], new JsResult(result -> { }));
                break;
            case "PressOK":
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                break;
            case "MountSdCard": { // one card for the whole run, as FileProvider keeps its roots; emptied of earlier downloads
                ShadowEnvironment.setExternalStorageDirectory(SDCARD);
                ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
                File[] downloads = SDCARD.resolve("com.quavavo.govquery/Download").toFile().listFiles();
                for (File file : downloads == null ? new File[0] : downloads) file.delete();
                break;
            }
            case "Card":
                tag = Card.hold(p[1], p.length > 2 ? Card.hex(p[2]) : null);
                controller.newIntent(Card.discovered(tag));
                break;
            case "WriteBlock": // WriteBlock|sector|block|key|data, on the card held last
                answer = String.valueOf(NfcIoHelper.writeBlock(tag, Integer.parseInt(p[1]), Integer.parseInt(p[2]), Card.hex(p[3]), Card.hex(p[4])));
                break;
            case "EncryptBlock": // EncryptBlock|sector|block|key|new key
                answer = String.valueOf(NfcIoHelper.encryptBlock(tag, Integer.parseInt(p[1]), Integer.parseInt(p[2]), Card.hex(p[3]), Card.hex(p[4])));
                break;
            case "ReadBlock": // ReadBlock|sector|block|key
                answer = NfcIoHelper.readBlock(tag, Integer.parseInt(p[1]), Integer.parseInt(p[2]), Card.hex(p[3]));
                break;
            case "Fingerprint":
                ShadowFingerprintManager fingerprints = Shadow.extract(activity.getSystemService(Context.FINGERPRINT_SERVICE));
                fingerprints.setIsHardwareDetected(true);
                fingerprints.setDefaultFingerprints(1);
                break;
            case "InstallApp": {
                ComponentName launcher = new ComponentName(p[1], p[1] + ".MainActivity");
                IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_LAUNCHER);
                shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
                shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
                break;
            }
            case "HybridCall":
                answer = app.HybridCall(p[1], p[2], Arrays.copyOfRange(p, 3, p.length));
                break;
            case "HybridCallAsync":
                app.HybridCallAsync(p[1], p[2], Arrays.copyOfRange(p, 4, p.length), p[3]);
                break;
            default:
                for (Method method : ScriptDispatcher.class.getMethods()) {
                    if (method.getName().equals(p[0]) && method.getParameterCount() == p.length - 1) {
                        Object result = method.invoke(app, (Object[]) Arrays.copyOfRange(p, 1, p.length));
                        answer = result == null ? null : result.toString();
                    }
                }
        }
        String shown = settle();
        return answer == null ? shown : "answer: " + answer + (shown.isEmpty() ? "" : "\n" + shown);
    }

    /** Lets the background work and the main looper finish, then tells what changed on the screen. */
    public String settle() {
        if (activity == null) return "";
        for (int i = 0; i < 1000 && (pending.get() > 0 || downloading() || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        String loaded = shadowOf(webView).getLastLoadedUrl();
        if (loaded != null && !loaded.equals(lastLoaded)) { // the WebView keeps each page it loads in its history
            lastLoaded = loaded;
            if (loaded.startsWith("javascript:")) shown.add("script: " + loaded);
            else shadowOf(webView).pushEntryToHistory(loaded);
        }
        String page = webView.getUrl();
        if (page != null && !page.startsWith("javascript:") && !page.equals(shownPage)) shown.add("page: " + (shownPage = page));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && (dialog != shownDialog || dialog.isShowing() != dialogShowing)) {
            shownDialog = dialog;
            dialogShowing = dialog.isShowing();
            CharSequence title = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() : shadowOf(dialog).getTitle();
            CharSequence message = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : "";
            shown.add("dialog" + (dialogShowing ? "" : " (closed)") + ": " + title + " | " + message);
        }
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            shown.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Intent started; (started = shadowOf((Application) activity.getApplicationContext()).getNextStartedActivity()) != null; ) {
            this.started.add(started);
            shown.add("started: " + started + (started.getExtras() == null ? "" : " " + started.getExtras()));
        }
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null && shadowOf(tts).getLastSpokenText() != null) {
            shown.add("spoken: " + shadowOf(tts).getLastSpokenText());
            shadowOf(tts).clearLastSpokenText();
        }
        if (activity.isFinishing()) shown.add("app finished");
        return String.join("\n", shown);
    }

    /**
     * settle also waits while any live thread is a DownloadService.DownloadThread, since pending
     * counts only the tasks handed to the background executor.
     */
    private static boolean downloading() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof DownloadService.DownloadThread && t.isAlive());
    }

    public void stop() {
        server.stop();
        pool.shutdownNow();
    }
}
