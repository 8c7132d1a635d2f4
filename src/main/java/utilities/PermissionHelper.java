/*
 * Checks and requests Android runtime permissions. hasPermission tests a single permission against
 * the app's main context. checkDangerousPermissions passes below API 23 and otherwise fails when
 * any permission is not granted or a rationale should be shown. requestDangerousPermissions opens
 * the system prompt only when that check fails, and the result arrives under the given request
 * code.
 */
package utilities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import runtime.AppRuntime;

public class PermissionHelper {
    public static final String EXTERNAL_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String PHONE_STATE_PERMISSION = Manifest.permission.READ_PHONE_STATE;

    /**
     * 检查是否拥有指定的权限
     */
    public static boolean hasPermission(String permission) {
        // Uses the app-wide context from AppRuntime rather than an activity, so it can be called
        // before any activity is passed in.
        return AppRuntime.mainContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean handlePermissionResult(int requestCode, boolean granted) {
        return false;
    }

    /**
     * 申请危险权限
     *
     * @param activity   上下文activity
     * @param permission 权限的字符串数组
     * @param code       回调标记
     */
    public static void requestDangerousPermissions(Activity activity, String[] permission, int code) {
        //判断权限是否授予或者权限不需要动态申请
        if (checkDangerousPermissions(activity, permission)) {
            return;
        }
        //权限没有授予
        ActivityCompat.requestPermissions(activity, permission, code);
    }

    /**
     * 分别检查 运行权限
     *
     * @param activity   上下文activity
     * @param permission 权限的字符串数组
     */
    public static boolean checkDangerousPermissions(Activity activity, String[] permission) {
        //系统版本号小于23 运行时权限处理变回正常的了
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String targetPermission : permission) {
            //权限没有被允许，或者权限被禁止就重新申请
            if (ContextCompat.checkSelfPermission(activity, targetPermission)!= PackageManager.PERMISSION_GRANTED|| ActivityCompat.shouldShowRequestPermissionRationale(activity, targetPermission)) {
                return false;
            }
        }
        return true;
    }
}
