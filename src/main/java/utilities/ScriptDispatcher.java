/*
 * Exposes methods to JavaScript in a WebView for text-to-speech, stored config, login state,
 * loading indicators and exit, mostly by delegating to HybridHelper, SpeechHelper, AppRuntime or
 * ServiceInfo. Generic calls go through HybridCall or HybridCallAsync, which first require the
 * requested class name to start with the limitField prefix given at construction. The async path
 * runs the call in an AsyncTask and, when it finishes, passes the escaped result to a named
 * JavaScript callback by loading a javascript: URL.
 */
package utilities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.webkit.JavascriptInterface;

import runtime.AppRuntime;
import runtime.ServiceInfo;

/**
 * @ClassName: ScriptDispatcher
 * @Description: JSBridge的后端类，提供WebView内JS进行混合调用的方法。
 */

public class ScriptDispatcher {
    private Context context;
    /**
     * Prefix that a requested class name must start with before HybridCall or HybridCallAsync will
     * forward it.
     */
    private String limitField;

    public ScriptDispatcher(Context context, String limitField) {
        this.context = context;
        this.limitField = limitField;
    }

    @JavascriptInterface
    public String GetAppVer() {
        // Any failure during the package lookup yields an empty string rather than an exception in
        // JavaScript.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    @JavascriptInterface
    public void InvokeTTS(String stringToSpeak) {
        SpeechHelper.Speak(stringToSpeak);
    }

    @JavascriptInterface
    public void OpenTTSConfig() {
        Intent intent = new Intent();
        intent.setAction("com.android.settings.TTS_SETTINGS");
        context.startActivity(intent);
    }

    @JavascriptInterface
    public String IsFingerprintAvailable() {
        // Returns "1" only when a fingerprint manager exists and reports biometric prompt enabled,
        // else "0"; the bridge passes flags as strings.
        String result = "0";
        if (AppRuntime.fingerprintManager != null && AppRuntime.fingerprintManager.isBiometricPromptEnable())
            result = "1";
        return result;
    }

    @JavascriptInterface
    public String GetServiceBase() {
        return ServiceInfo.MainServiceBase;
    }

    @JavascriptInterface
    public void SaveConfig(String key, String value) {
        HybridHelper.saveConfigValue(key, value);
    }

    @JavascriptInterface
    public String GetConfig(String key) {
        return HybridHelper.getConfigValue(key);
    }

    @JavascriptInterface
    public void LogOut() {
        try {
            // Stored credentials are blanked before the logout call, so they stay cleared even if
            // HybridHelper.LogOut throws.
            HybridHelper.saveConfigValue("UserName", "");
            HybridHelper.saveConfigValue("Password", "");
            HybridHelper.LogOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String ShouldAutoLogin() {
        String result = "0";
        try {
            // Read-and-clear: the flag is reset here, so only the first call after it is set
            // returns "1" and later calls get "0".
            boolean shouldAutoLogin = AppRuntime.shouldAutoLogin;
            AppRuntime.shouldAutoLogin = false;
            if (shouldAutoLogin) result = "1";
        } catch (Exception ex) {
        }
        return result;
    }

    @JavascriptInterface
    public void ExitApp() {
        try {
            HybridHelper.ExitApp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void ShowLoading() {
        HybridHelper.showLoading();
    }

    @JavascriptInterface
    public void DismissLoading() {
        HybridHelper.dismissLoading();
    }

    /**
     * True when className begins with limitField; for example, prefix "biz." accepts "biz.Orders"
     * and rejects "app.Orders".
     */
    private boolean checkField(String className) {
        if (!className.startsWith(limitField)) {
            return false;
        } else return true;
    }

    @JavascriptInterface
    public String HybridCall(final String mReqClass, final String mReqMethod, final String[] mParams) {
        try {
            // A rejected class and any exception, including one from a null class name, both come
            // back as an empty string.
            if (!checkField(mReqClass)) return "";
            return HybridHelper.processHybridCall(mReqClass, mReqMethod, mParams);
        } catch (Exception ex) {
            return "";
        }
    }

    @JavascriptInterface
    public void HybridCallAsync(final String mReqClass, final String mReqMethod, final String[] mParams, final String mJsCallbackCode) {
        // Rejected classes return silently, so the JavaScript callback is never invoked.
        if (!checkField(mReqClass)) return;
        // The task reads its inputs from these fields; doInBackground ignores the strings passed
        // to execute.
        AsyncCallTask at = new AsyncCallTask();
        at.mJsCallbackCode = mJsCallbackCode;
        at.mReqClass = mReqClass;
        at.mReqMethod = mReqMethod;
        at.mParams = mParams;
        at.execute(mJsCallbackCode, mReqClass, mReqMethod);

    }

    public class AsyncCallTask extends AsyncTask<String, Void, String> {
        /**
         * 回调Javascript代码
         */
        public String mJsCallbackCode;
        public String mReqClass;
        public String mReqMethod;
        private String[] mParams;

        @Override
        protected void onPreExecute() {
            //第一个执行方法
            //执行doInBackground前调用
        }

        @Override
        protected String doInBackground(String... params) {//主要工作
            return HybridHelper.processHybridCall(this.mReqClass, this.mReqMethod, this.mParams);
        }

        @Override
        protected void onPostExecute(String s) {
            // Escaping lets the result sit inside a single-quoted JavaScript literal: a'b becomes
            // a\'b and a newline becomes backslash-n.
            s = formatQuote(s);
            // With no callback name the result is dropped; otherwise the page runs, for example,
            // javascript:cb('a\'b');.
            if (this.mJsCallbackCode != null && this.mJsCallbackCode.length() != 0) {
                HybridHelper.loadUrl("javascript:" + this.mJsCallbackCode + "('" + s + "');");
            }
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }

        private String formatQuote(String org) {
            // Backslashes are doubled first; doing it later would also double the backslashes
            // added for quotes and line breaks.
            return org.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
        }

    }
}
