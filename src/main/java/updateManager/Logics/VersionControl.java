/*
 * Checks the update service for a newer app version and, when the user accepts, downloads the new
 * package. CheckUpdate fetches version info, and its subscriber stores it in ServerVersion and
 * offers a dialog when the installed versionName differs. Accepting calls StartDownload, whose
 * subscriber builds the file URL from ServerVersion and hands it to DownloadService with the
 * threaded type. A completed CheckUpdate must therefore set ServerVersion before StartDownload can
 * use it. Each request shows a progress dialog from subscription until completion or error.
 */
package updateManager.Logics;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.URLEncoder;
import java.util.List;

import runtime.AppRuntime;
import runtime.ServiceInfo;

import updateManager.Domain.UpdateFileInfo;
import updateManager.Domain.VersionInfo;
import updateManager.Services.UpdateService;

import utilities.FileHelper;
import utilities.RetroHelper;

public class VersionControl {

    /**
     * Shared between the two subscribers; AppFileSubscriber reads it to build the download path.
     */
    private static VersionInfo ServerVersion;
    public static void CheckUpdate(){
       Observable<List<String>> obs= RetroHelper.InitRetro(ServiceInfo.UpdServiceUrl).create(UpdateService.class).GetAppVersionInfo(ServiceInfo.AppId,ServiceInfo.UpdateUserId);
       RetroHelper.Execute(obs,new VersionResultSubscriber());
    }

    //start download
    public static void StartDownload(){
        Observable<List<String>> obs= RetroHelper.InitRetro(ServiceInfo.UpdServiceUrl).create(UpdateService.class).GetAppFileList(ServiceInfo.AppId,ServiceInfo.UpdateUserId);
        RetroHelper.Execute(obs,new AppFileSubscriber());
    }

    /**
     * Keeps the last list from onNext and parses its first element when the stream completes.
     */
    private static class VersionResultSubscriber implements Observer<List<String>> {
        List<String> result;
        ProgressDialog pd=null;
        @Override
        public void onComplete() {
            if(pd!=null && pd.isShowing()) pd.dismiss();
            try{
                PackageManager mg=AppRuntime.mainActivity.getPackageManager();
                String packName=AppRuntime.mainActivity.getPackageName();
                PackageInfo info = mg.getPackageInfo(packName, 0);
                Gson gb=RetroHelper.GetGsonInstance();
                ServerVersion=gb.fromJson(result.get(0),VersionInfo.class);
                // A missing version means no prompt. Any differing version string prompts, an
                // older one included, since the test is inequality, not ordering.
                if(ServerVersion.CurrentVersion==null) return;
                if(info.versionName.equals(ServerVersion.CurrentVersion)==false){
                    if(ServerVersion.ChangeLog==null)ServerVersion.ChangeLog="";
                    // Turns literal backslash-n sequences in the change log into real line breaks
                    // for the dialog.
                    ServerVersion.ChangeLog=ServerVersion.ChangeLog.replace("\\n","\n");
                    new AlertDialog.Builder(AppRuntime.mainActivity)
                            .setTitle("提示")
                            .setMessage(String.format("发现新版(%s),是否立即更新？\n",ServerVersion.CurrentVersion)+"\n更新内容:\n"+ServerVersion.ChangeLog)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    StartDownload();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
            catch(Exception ex){
                // Parsing errors or a missing package are only logged, and no prompt is shown.
                ex.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            if(pd!=null && pd.isShowing()) pd.dismiss();
            Toast.makeText(AppRuntime.mainActivity,"获取信息失败，请检查网络",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSubscribe(Disposable d) {
            pd=new ProgressDialog(AppRuntime.mainActivity);
            pd.show();
        }

        @Override
        public void onNext(List<String> o) {
            result=o;
        }
    }

    /**
     * Takes only the first string from the response and parses it as UpdateFileInfo.
     */
    private static class AppFileSubscriber implements Observer<List<String>> {
        String result;
        ProgressDialog pd=null;
        @Override
        public void onComplete() {
            if(pd!=null && pd.isShowing()) pd.dismiss();
            try{
                Gson gb=new Gson();
                UpdateFileInfo fInfo=gb.fromJson(result,UpdateFileInfo.class);
                // Example: version 2.1 and FilePath app.apk give UpdBase followed by
                // "2.1/app.apk".
                String fileUrl= ServiceInfo.UpdBase+ServerVersion.CurrentVersion+"/"+fInfo.FilePath;
                FileHelper.PathInfo info=FileHelper.getLocalPath(fileUrl);
                // Percent-encodes one fixed substring as UTF-8 and replaces spaces with %20; other
                // non-ASCII text is left as is.
                String dlUrl=fileUrl.replace("正同",URLEncoder.encode("正同","utf-8")).replace(" ","%20");
                DownloadService dlService= new DownloadService();
                // Type 1 uses the background thread with a progress dialog, and the file is opened
                // when done.
                dlService.DownloadFile(dlUrl,info.FilePath,info.FileName,1);
            }
            catch(Exception ex){
                Toast.makeText(AppRuntime.mainActivity,"下载失败",Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            if(pd!=null && pd.isShowing()) pd.dismiss();
            Toast.makeText(AppRuntime.mainActivity,"获取信息失败，请检查网络",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onNext(List<String> o) {
            result=o.get(0);
        }

        @Override
        public void onSubscribe(Disposable d) {
            pd=new ProgressDialog(AppRuntime.mainActivity);
            pd.show();
        }
    }
}
