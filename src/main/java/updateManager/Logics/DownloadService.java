/*
 * Downloads a file to external storage and opens it with a viewer app when done. Type 0 hands the
 * URL to the system DownloadManager and waits for its completion broadcast; any other type streams
 * it on a DownloadThread while a progress dialog is fed through a main-thread Handler. Both paths
 * record the target in curDlPath, which the completion code reads, so one instance tracks one
 * download at a time.
 */
package updateManager.Logics;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import runtime.AppRuntime;

import utilities.FileHelper;

public class DownloadService {

    /**
     * Id returned by enqueue; the receiver ignores completion broadcasts for any other download.
     */
    private long curDlId=0;
    /**
     * Full local path of the current download, opened once it completes.
     */
    private String curDlPath="";

/****************************
* dlType:
* 0:android download manager,file is opened on completion broadcast
* otherwise:thread download with progress dialog,file is opened when done
****************************/

    private ProgressDialog mDownloadDialog;
    /**
     * Percentage written by the download thread and read by the Handler on message 1.
     */
    private int mProgress=0;
    /**
     * Does nothing unless external storage is mounted. With type 0, localPath names a public
     * directory under external storage; otherwise it is a prefix joined directly to localFileName,
     * so it needs its trailing separator.
     */
    public void DownloadFile(String dlUrl,String localPath,String localFileName,Integer dlType){
       if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
          return;
       }
        try{
            curDlPath=localPath+localFileName;
            if(dlType==0){
                final DownloadManager manager = (DownloadManager) AppRuntime.mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                if(manager==null)return;
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(dlUrl));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.setVisibleInDownloadsUi(true);
                request.setDestinationInExternalPublicDir(localPath, localFileName);
                // Replaces the earlier concatenation with the public-directory location the
                // DownloadManager writes to.
                curDlPath=new File(Environment.getExternalStoragePublicDirectory(localPath),localFileName).getPath();
                curDlId = manager.enqueue(request);

                // Registered per download; the receiver unregisters itself only when the matching
                // id completes.
                AppRuntime.mainActivity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
            else{
                //create prompt window
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }

                mDownloadDialog = new ProgressDialog(AppRuntime.mainActivity);
                mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mDownloadDialog.setCancelable(true);
                mDownloadDialog.setCanceledOnTouchOutside(false);
                mDownloadDialog.setTitle("提示");
                mDownloadDialog.setMax(100);
                mDownloadDialog.show();

                //thread  download
                DownloadThread dltd = new DownloadThread();
                dltd.dlUrl = dlUrl;
                dltd.localPath = localPath + localFileName;
                dltd.start();
            }
        }
        catch (Throwable ex){
            // Any failure while setting up either path is reported with a short toast.
            Toast.makeText(AppRuntime.mainContext,"下载失败",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On Android N and later, the file is shared through a FileProvider content URI with read
     * permission, since plain file URIs cannot be passed to other apps there. Older versions pass
     * a file URI. The MIME type comes from FileHelper.getFileType on the file name.
     */
    private static void openFile(File file){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uriForFile = FileProvider.getUriForFile(AppRuntime.mainActivity,"com.quavavo.govquery.fileProvider",file);
            intent.setDataAndType(uriForFile,FileHelper.getFileType(file.getName()));
        }
        else{
            intent.setDataAndType(Uri.fromFile(file),FileHelper.getFileType(file.getName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            AppRuntime.mainActivity.startActivity(intent);
        }
        catch (Exception ex){
            // Reached when no installed app can handle the intent or starting it fails.
            Toast.makeText(AppRuntime.mainContext,"打开文件失败,请确认已安装支持该文件格式的相关软件",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bound to the Looper of the thread that creates the service; messages 1, 2 and 3 mean
     * progress, done and failed.
     */
    private Handler mUpdateProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // progress update
                case 1:
                    mDownloadDialog.setProgress(mProgress);
                    break;
                case 2:
                    // download complete, cancel dialog
                    mDownloadDialog.dismiss();
                    // Opens the path recorded by DownloadFile, which equals the thread's localPath
                    // on this path.
                    DownloadService.openFile(new File(curDlPath));
                    break;
                case 3:
                    // download failed, cancel dialog
                    mDownloadDialog.dismiss();
                    Toast.makeText(AppRuntime.mainContext,"下载失败",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    public class DownloadThread extends Thread {
        public String dlUrl="";
        public String localPath="";
        @Override
        public void run() {
            super.run();
            try {
                URL url = new URL(dlUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 1.5 seconds, so a stalled server ends in
                // message 3.
                conn.setConnectTimeout(1500);
                conn.setReadTimeout(1500);
                conn.connect();
                conn.getResponseCode();
                InputStream is = conn.getInputStream();
                int length = conn.getContentLength();
                File file = new File(localPath);
                FileOutputStream os = new FileOutputStream(file);
                byte[] bytes = new byte[1024];
                int count = 0;
                int tot = 0;
                // read stream
                while (true) {

                    count = is.read(bytes);
                    tot += count;
                    // Progress as a percentage of the declared length: 51200 of 102400 bytes gives
                    // 50.
                    mProgress = (int) (((float) tot / length) * 100);
                    mUpdateProgressHandler.sendEmptyMessage(1);

                    // read returns -1 at end of stream, which sends message 2 before the loop
                    // exits.
                    if (count < 0) {
                        // cancel dialog
                        mUpdateProgressHandler.sendEmptyMessage(2);
                        break;
                    }
                    os.write(bytes, 0, count);
                }
                os.close();
                is.close();

            } catch (Exception e) {
                e.printStackTrace();
                // Any I/O error, including a timeout, reports failure through message 3.
                mUpdateProgressHandler.sendEmptyMessage(3);
            }
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (curDlId == id) {
                AppRuntime.mainActivity.unregisterReceiver(this);
                DownloadService.openFile(new File(curDlPath));
            }
        }
    };
}
