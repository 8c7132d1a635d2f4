/*
 * Checks whether a package is installed and launches an installed app with extras. isApkInstalled
 * answers false when the package manager cannot find the package; openApk answers false when the
 * package has no launch intent or starting it throws, and true once the start succeeds.
 */
package utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ApkHelper {
    public static boolean isApkInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 启动指定程序，bundle作为启动参数
     */
    public static boolean openApk(Context context, String packageName, Bundle bundle) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) return false;
        intent.putExtras(bundle);
        // Android needs this flag to start an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
