/*
 * Holds static file helpers for downloads. getFileType maps a file name's extension to a MIME type
 * string, and getLocalPath makes sure a fixed download directory under external storage exists and
 * takes the file name from the last segment of a URL. The two results travel together in a
 * PathInfo, which the web view's link handling passes to the download service.
 */
package utilities;

import android.os.Environment;

import java.io.File;
import java.net.URLDecoder;
import java.util.Locale;

public class FileHelper
{
    private static final String DATA_TYPE_ALL = "*/*";
    private static final String DATA_TYPE_APK = "application/vnd.android.package-archive";

    private static final String DATA_TYPE_VIDEO = "video/*";
    private static final String DATA_TYPE_AUDIO = "audio/*";
    private static final String DATA_TYPE_HTML = "text/html";
    private static final String DATA_TYPE_IMAGE = "image/*";
    private static final String DATA_TYPE_PPT = "application/vnd.ms-powerpoint";
    private static final String DATA_TYPE_EXCEL = "application/vnd.ms-excel";
    private static final String DATA_TYPE_WORD = "application/msword";
    private static final String DATA_TYPE_CHM = "application/x-chm";
    private static final String DATA_TYPE_TXT = "text/plain";
    private static final String DATA_TYPE_PDF = "application/pdf";

    /**
     * Pairs the bare file name with the directory that holds it; FilePath as built by getLocalPath
     * always ends with a slash.
     */
    public static class PathInfo
    {
        public String FileName;
        public String FilePath;

        public PathInfo(String FileName, String FilePath)
        {
            this.FileName = FileName;
            this.FilePath = FilePath;
        }
    }

    /**
     * 获得附件原始打开类型
     *
     * @param fileName 文件名称
     * @return 文件的原始打开类型
     */
    public static String getFileType(String fileName)
    {
        String end = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase(Locale.getDefault());
        String type = "";
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav"))
        {
            type = DATA_TYPE_AUDIO;
        } else if (end.equals("3gp") || end.equals("mp4"))
        {
            type = DATA_TYPE_VIDEO;
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp"))
        {
            type = DATA_TYPE_IMAGE;
        } else if (end.equals("apk"))
        {
            type = DATA_TYPE_APK;
        } else if (end.equals("ppt"))
        {
            type = DATA_TYPE_PPT;
        } else if (end.equals("xls"))
        {
            type = DATA_TYPE_EXCEL;
        } else if (end.equals("doc"))
        {
            type = DATA_TYPE_WORD;
        } else if (end.equals("pdf"))
        {
            type = DATA_TYPE_PDF;
        } else if (end.equals("chm"))
        {
            type = DATA_TYPE_CHM;
        } else if (end.equals("txt"))
        {
            type = DATA_TYPE_TXT;
        } else
        {
            type = DATA_TYPE_ALL;
        }
        return type;
    }

    /**
     * Returns null when the directory is missing and cannot be created; callers must check for
     * that before using the result.
     */
    public static PathInfo getLocalPath(String url)
    {
        String filePath = Environment.getExternalStorageDirectory() + "/com.quavavo.govquery/Download/";
        File dir = new File(filePath);
        if (!dir.exists())
        {
            try
            {
                // mkdirs also creates any missing parent directories; false means nothing could be
                // created, for example when external storage is absent or not writable.
                if (!dir.mkdirs())
                {
                    return null;//sdcard不存在或者写失败
                }
            } catch (Exception e)
            {
                return null;
            }
        }
        String[] dirs = URLDecoder.decode(url).split("/");
        String fileName = dirs[dirs.length - 1];
        return new PathInfo(fileName, filePath);
    }
}
