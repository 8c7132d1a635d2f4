/*
 * Drives a single hybrid WebView through static state set by InitWebView, which must run before
 * any other method because every method reads the stored activity and view. Link clicks pass
 * through getRespStatus, which sorts URLs into web pages, other documents (sent to the download
 * service), bundled assets, missing assets and a routing placeholder. The back key walks the
 * WebView history by URL depth and trailing '#' so one press lands on a visibly different page,
 * and it offers to quit when that page is the login page. Page scripts reach native code through
 * the "App" interface and processHybridCall, and a loading dialog follows page progress.
 */
package utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import runtime.AppRuntime;

import updateManager.Logics.DownloadService;

public class HybridHelper
{
    /**
     * Set only by InitWebView; dialogs, preferences, download intents and ExitApp all use it.
     */
    private static Activity context;

    private static WebView coreView;
    /**
     * Last URL routed through shouldOverrideUrlLoading or the back-key logic; processKeyDown
     * compares history entries against it.
     */
    private static String currentUrl = "";
    private static ProgressDialog wvProgress;
    private static int ProgressStatus;//0-进度条处于隐藏 1-进度条处于显示

    /**
     * Gives any download the WebView starts to whichever app handles ACTION_VIEW for that URI,
     * instead of saving it inside this view.
     */
    private static class HybridDownLoadListener implements DownloadListener
    {
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
        {
            Uri uri = Uri.parse(url);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            HybridHelper.context.startActivity(browserIntent);
        }
    }

    /*
    返回键处理函数
     */
    public static Boolean processKeyDown(int keyCode, KeyEvent event)
    {
        //拦截返回事件
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Returns false when there is no history, so the caller can apply its own default back
            // behaviour.
            if (coreView.canGoBack())
            {
                //TODO:针对url为空的情形应该进行处理
                if( !currentUrl.endsWith("login.html"))
                {
                    // Uses a copy of the history, so the entries and indexes below stay stable
                    // while the search runs.
                    WebBackForwardList history = coreView.copyBackForwardList(); //获取历史记录
                    int index = history.getCurrentIndex(); //获取当前页
                    String backUrl = history.getItemAtIndex(index).getUrl(); //当前页Url
                    currentUrl = backUrl;
                    index--; //分析历史记录
                    if (index >= 0)
                    {
                        //层级页面只退到一级，其它情况找到不同地址，以保证有不同的界面反馈
                        if (getUrlLevel(currentUrl) == 1)
                        {
                            // From a first-level page, skip back over earlier first-level pages
                            // until a deeper page or the login page. With history [login, A, B]
                            // and B current, index 1 (A) is skipped and the search stops at 0
                            // (login).
                            for (; index >= 0; index--)
                            {
                                backUrl = history.getItemAtIndex(index).getUrl();
                                if (getUrlLevel(backUrl) != 1 || backUrl.endsWith("login.html"))
                                {
                                    break;
                                }
                            }
                        } else if (currentUrl.endsWith("#"))
                        {
                            // Strips every trailing '#', so "p.html##" and "p.html" count as the
                            // same page, and then goes back to the first entry whose stripped URL
                            // differs.
                            while (currentUrl.endsWith("#"))
                            {
                                currentUrl = currentUrl.substring(0, currentUrl.length() - 1);
                            }
                            for (; index >= 0; index--)
                            {
                                backUrl = history.getItemAtIndex(index).getUrl();
                                while (backUrl.endsWith("#"))
                                {
                                    backUrl = backUrl.substring(0, backUrl.length() - 1);
                                }
                                if (!backUrl.equals(currentUrl))
                                {
                                    break;
                                }
                            }
                        }
                    }
                    // An index of -1 means every earlier entry matched, so the target becomes the
                    // first page. In the other cases (neither first-level nor ending in '#') the
                    // index stays one below current, a single step back.
                    if (index < 0) index = 0; //之前均为同级页面时退到第一页
                    // Steps to go back, e.g. current 2 and target 0 give 2, passed to
                    // goBackOrForward as -2.
                    int back = history.getCurrentIndex() - index; //回退次数
                    backUrl = history.getItemAtIndex(index).getUrl(); //获取指定位数的地址

                    // Landing on the login page from anywhere except the register or lost-password
                    // pages asks whether to quit instead of navigating.
                    if (backUrl.endsWith("login.html") && !(currentUrl.endsWith("register.html") || currentUrl.endsWith("lost_password.html")))
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AppRuntime.mainContext);
                        builder.setTitle("提示");
                        builder.setMessage("确定要退出程序吗");
                        builder.setCancelable(true);
                        builder.setNegativeButton("取消", null);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                AppRuntime.mainActivity.finish();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else
                    {
                        currentUrl = backUrl;
                        coreView.goBackOrForward(-back); //跳转历史记录页面
                    }
                    // Returns true whenever the key was handled, even when only the quit dialog
                    // was shown.
                    return true;
                }
            }
        }
        return false;
    }

    private static int getUrlLevel(String url)
    {
        int j = 0;
        int i = url.indexOf('/', 10);
        while (i > 0)
        {
            j++;
            i = url.indexOf('/', i + 1);
        }
        return j;
    }

    /**
     * Clears the login state, then on the UI thread moves back by the current history index, which
     * always lands on the first entry; current index 3 gives goBackOrForward(-3).
     */
    public static void LogOut()
    {
        AppRuntime.permissionList.clear();
        AppRuntime.userInfo = null;
        //TODO:如果获取到了多个TOKEN如何处理
        //TODO:退出后登陆页面右侧无导航栏信息会异常
        context.runOnUiThread(new Runnable()
        {
            public void run()
            {
                WebBackForwardList history = coreView.copyBackForwardList(); //获取历史记录
                int index = history.getCurrentIndex(); //获取当前页
                coreView.goBackOrForward(-index);
            }
        });
    }

    public static void ExitApp()
    {
        context.finish();
    }

    public static void showLoading()
    {
        // Replaces the same shared dialog that the progress handler uses, so dismissLoading closes
        // whichever dialog was created last.
        wvProgress = ProgressDialog.show(HybridHelper.context, "", "加载中", true, true);
    }

    public static void dismissLoading()
    {
        wvProgress.dismiss();
    }

    public static void loadUrl(String url)
    {
        coreView.loadUrl(url);
    }

    /**
     * Calls a public method by class and method name on a new instance built with the no-argument
     * constructor. With args {"a","b"} it looks up methodName(String, String); null args mean a
     * method with no parameters. The result is cast to String, and any failure (class or method
     * not found, the constructor or method throws, or a wrong return type) is printed, and "" is
     * returned.
     */
    public static String processHybridCall(String className, String methodName, String args[])
    {
        try
        {
            Class<?> cls = Class.forName(className); //获取类
            Object obj = cls.newInstance();
            if (args == null)
            {
                Method method = cls.getMethod(methodName);
                return (String) method.invoke(obj);
            }
            int length = args.length;
            Class argsTypes[] = new Class[length];
            for (int i = 0; i < length; i++)
            {
                argsTypes[i] = String.class;
            }
            Method method = cls.getMethod(methodName, argsTypes); //获取类中的方法
            return (String) method.invoke(obj, (Object[]) args); //激活类中的方法
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    //根据返回码进行相应的处理
    private static int getRespStatus(String url)
    {
        // Codes: -1 for schemes other than http and the asset root, 100 for an http document that
        // is not a page, 101 for an http web page, 300 for the "working" asset route, 200 for an
        // existing asset and 404 for a missing one.
        int status = -1;
        InputStream stream = null;
        try
        {
            if (url.startsWith("http"))
            {
                String upper = String.valueOf(Uri.parse(url).getLastPathSegment()).toUpperCase(); //去掉参数与锚点
                String ending = upper.contains(".") ? upper.substring(upper.lastIndexOf('.') + 1) : "HTML"; //无扩展名按网页处理
                if (!ending.equals("HTM") && !ending.equals("HTML") && !ending.equals("ASPX") && !ending.equals("ASP") && !ending.equals("PHP") && !ending.equals("JSP"))
                {
                    status = 100;//非网页文档
                } else
                {
                    status = 101;//网页文档
                }
            } else if (url.startsWith("file:///android_asset/"))
            {
                AssetManager assetDir = context.getResources().getAssets();
                String path = url.substring(22);
                int params = path.indexOf('?');
                if (params > 0)
                {
                    path = path.substring(0, params);
                }
                if (path.equals("working"))
                {
                    status = 300; //施工页面中转路由
                } else
                {
                    try
                    {
                        // Opening the asset only checks that it exists; the stream is closed in
                        // the finally block.
                        stream = assetDir.open(path);
                        status = 200;//文档存在
                    } catch (IOException e)
                    {
                        status = 404;//文档不存在
                        e.printStackTrace();
                    }
                }
            }
        } finally
        {
            try
            {
                if (stream != null)
                {
                    stream.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * Stores the activity and view for every other method, then installs the progress, alert,
     * navigation and download handlers and exposes scriptDispatcher to page scripts under the name
     * "App".
     */
    public static void InitWebView(Activity context, WebView coreView, ScriptDispatcher scriptDispatcher)
    {
        HybridHelper.context = context;
        HybridHelper.coreView = coreView;

        coreView.getSettings().setBuiltInZoomControls(false); //隐藏缩放控件
        coreView.setWebChromeClient(new WebChromeClient()
        {
            //进度指示
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
                // At 100% images are allowed again and the dialog is closed; the next progress
                // below 100 opens a new dialog.
                if (newProgress == 100)
                {
                    coreView.getSettings().setBlockNetworkImage(false);
                    ProgressStatus = 0;
                    if (wvProgress != null) wvProgress.dismiss(); //首次回调即为100时尚未创建进度窗
                } else
                {
                    // ProgressStatus makes only the first partial update of a load open a dialog;
                    // later updates just set its progress.
                    if (ProgressStatus == 0)
                    {
                        ProgressStatus = 1;
                        coreView.getSettings().setBlockNetworkImage(true);//在弹出状态窗时禁止图片下载，防止延迟
                        wvProgress = ProgressDialog.show(context, "", "加载中", true, true);
                        wvProgress.setCanceledOnTouchOutside(true);
                        wvProgress.setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                            }
                        });
                    } else
                    {
                        wvProgress.setProgress(newProgress);
                    }
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("提示").setMessage(message).setPositiveButton("确定", null);
                builder.setCancelable(false);
                builder.create().show();
                // Confirming at once lets the page script continue without waiting for the native
                // dialog to close.
                result.confirm();
                return true;
            }
        });

        coreView.setWebViewClient(new WebViewClient()
        {
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                //重写此方法表明跳转页面仍在此应用中显示，否则跳转的Url将启动系统浏览器显示
                //TODO: 不同错误类型采用不同的处理方式
                int status = getRespStatus(url);
                // The endsWith checks skip the redirect when the request already targets the
                // matching error page.
                if (!url.endsWith("404.html") && status == 404)
                {
                    view.stopLoading();
                    view.loadUrl("file:///android_asset/error_pages/404.html");
                } else if (!url.endsWith("300.html") && status == 300)
                {
                    view.stopLoading();
                    view.loadUrl("file:///android_asset/error_pages/300.html");
                } else if (status == 100)
                {
                    // Non-page documents are downloaded into the directory from getLocalPath
                    // instead of being shown; the WebView keeps its current page.
                    FileHelper.PathInfo pathInfo = FileHelper.getLocalPath(url);
                    DownloadService downloadService = new DownloadService();
                    downloadService.DownloadFile(url, pathInfo.FilePath, pathInfo.FileName, 1);
                } else
                {
                    currentUrl = url;
                    view.loadUrl(url);
                }
                // Always returns true, so the WebView never loads the URL by itself; each branch
                // above either redirects, downloads or calls loadUrl explicitly.
                return true;
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                //TODO:处理JAVASCRIPT跳转时页面无法显示的问题
                if (failingUrl.contains("#"))
                {
                    // For URLs with a fragment, loads the page without the fragment, pauses the
                    // callback thread 400 ms, then loads the full URL again.
                    String[] splited = failingUrl.split("#");
                    coreView.loadUrl(splited[0]);
                    try
                    {
                        Thread.sleep(400);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    coreView.loadUrl(failingUrl);
                }
            }
        });
        coreView.setDownloadListener(new HybridDownLoadListener());
        coreView.getSettings().setJavaScriptEnabled(true);
        coreView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        coreView.addJavascriptInterface(scriptDispatcher, "App");
        coreView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // From API 16 the setting is called directly; older versions look the method up by
        // reflection, and a failed lookup is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            coreView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        } else
        {
            try
            {
                Method setAllowUniversalAccessFromFileURLs = coreView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (setAllowUniversalAccessFromFileURLs != null)
                {
                    setAllowUniversalAccessFromFileURLs.invoke(coreView.getSettings(), false);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void saveConfigValue(String key, String value)
    {
        // Values go to the private "HybridConfig" preferences; commit writes them synchronously
        // before returning.
        SharedPreferences settings = context.getSharedPreferences("HybridConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" both for a missing key and when reading fails, for example before InitWebView has
     * set the context.
     */
    public static String getConfigValue(String key)
    {
        SharedPreferences settings = null;
        try
        {
            settings = context.getSharedPreferences("HybridConfig", Context.MODE_PRIVATE);
            return settings.getString(key, "");
        } catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Only API exceptions carry a code; -500 also logs the user out before the code is returned,
     * and every other exception gives -1.
     */
    public static Integer getErrorCode(Exception ex)
    {
        if (ex instanceof RetroHelper.ApiException)
        {
            Integer errCode = ((RetroHelper.ApiException) ex).getErrorCode();
            if (errCode == -500)
            {
                LogOut();
            }
            return errCode;
        } else
        {
            return -1;
        }
    }
}
