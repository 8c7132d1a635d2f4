/*
 * Hosts the app's web-based interface in a full-screen WebView and connects device features to it.
 * onCreate picks the service address, relaxes the thread policy and publishes itself through
 * AppRuntime. It then sets up the WebView with a script dispatcher, along with the NFC, speech and
 * biometric helpers. Next it either asks for the permissions in AppRuntime.reqPermissions or runs
 * InitApp directly, and InitApp reads device identifiers, checks for updates and opens the local
 * login page. NFC tags arriving through onNewIntent reach the page through the static scan
 * callback, which calls the page's onScanResult function.
 */
package com.quavavo.govquery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import cameraManager.CameraCallback;

import com.nestia.biometriclib.BiometricPromptManager;

import java.util.Arrays;
import java.util.List;

import nfcManager.NfcControl;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import runtime.AppRuntime;
import runtime.ServiceInfo;

import updateManager.Logics.VersionControl;

import utilities.HybridHelper;
import utilities.ScriptDispatcher;
import utilities.SpeechHelper;
import utilities.SystemHelper;

/**
 * 程序主界面
 */

public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    @Override
    //程序初始化{申请权限，启动初始化模块}
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);

        // 初始化服务地址
        if (AppRuntime.debugMode) {
            // Must run before any page logic builds a Retrofit client, because those classes read
            // ServiceInfo.MainServiceBase on each call.
            ServiceInfo.MainServiceBase = ServiceInfo.DebugServiceBase;
        }

        // 初始化线程策略[允许网络操作]
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // A thread policy applies only to the thread that sets it, here the main thread.
        StrictMode.setThreadPolicy(policy);

        // 引用运行时上下文
        AppRuntime.mainContext = this;
        // Set before the helpers below and before any page logic runs, since page logic reaches
        // the context and activity through these static fields.
        AppRuntime.mainActivity = this;

        //初始化界面
        baseView = findViewById(R.id.activity_main_baseview);
        coreView = findViewById(R.id.activity_main_coreview);
        HybridHelper.InitWebView(this, coreView, new ScriptDispatcher(this, "jsInterface"));
        // For type 2 and code 04A1 this loads javascript:onScanResult(2,'04A1'); the code is
        // placed between single quotes as received.
        callback = (type, code) -> HybridHelper.loadUrl("javascript:onScanResult(" + type + ",'" + code + "')");
        NfcControl.InitNfc(this);
        SpeechHelper.Init(this);
        AppRuntime.fingerprintManager = new BiometricPromptManager(this);

        //申请相关权限
        if (!EasyPermissions.hasPermissions(this, AppRuntime.reqPermissions)) {
            // Uses request code 100; the outcome arrives in onRequestPermissionsResult, which
            // calls InitApp only when every permission was granted.
            EasyPermissions.requestPermissions(this, "为保证程序正常使用，您需要授权申请的所有权限", 100, AppRuntime.reqPermissions);
        } else {
            InitApp();
        }
    }

    //程序启动初始化
    private void InitApp() {
        // Both identifiers are kept in AppRuntime; imsiCode is later sent with the login, SMS,
        // registration and recovery requests in login.
        AppRuntime.isdCode = SystemHelper.getProperty("ro.customno", "");
        AppRuntime.imsiCode = SystemHelper.getImsi(this);

        //检查更新
        VersionControl.CheckUpdate();
        //加载页面
        coreView.loadUrl("file:///android_asset/login.html");
    }

    private WebView coreView;
    /**
     * Set in onCreate and read in onNewIntent; while it is null, NFC results are dropped.
     */
    @SuppressLint("StaticFieldLeak")
    private static CameraCallback callback;

    private View baseView;

    //按键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // HybridHelper gets the key first, and returning true consumes it so the activity's
        // default handling does not run.
        if (HybridHelper.processKeyDown(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // NfcControl.processForeground runs on every resume, not only the first.
        NfcControl.processForeground(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (NfcControl.isNfcIntent(intent)) {
            // Intents that are not NFC are ignored. A null tag code or a missing callback drops
            // the result, exceptions thrown by the callback are swallowed, and type 2 marks the
            // result as coming from NFC.
            String nfcCode = NfcControl.processIntent(intent);
            if (nfcCode != null) {
                if (callback != null) {
                    try {
                        callback.onScanResult(2, nfcCode);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    //权限申请回调处理
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any result other than PERMISSION_GRANTED clears the flag; an empty grantResults array
        // leaves it true.
        boolean allGranted = true;
        for (int val : grantResults) {
            if (val != PackageManager.PERMISSION_GRANTED)
                allGranted = false;
        }
        if (!allGranted) {
            // The settings dialog appears only when some permission is permanently denied;
            // otherwise the user sees just the error page.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, Arrays.asList(permissions))) {
                new AppSettingsDialog.Builder(this)
                        .setTitle("权限申请已经被您拒绝")
                        .setRationale("点击确定将前往设置界面，请在自行打开所需权限后，重启本程序")
                        .build()
                        .show();
            }
        }

        if (!allGranted) {
            // Denial returns here, so the super call and the EasyPermissions forwarding below run
            // only when everything was granted.
            coreView.loadUrl("file:///android_asset/error_pages/401.html");
            return;
        } else {
            coreView.loadUrl("file:///android_asset/login.html");
            // InitApp loads login.html again after reading identifiers and checking for updates.
            InitApp();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * Left empty; the grant path is handled directly in onRequestPermissionsResult.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

}
