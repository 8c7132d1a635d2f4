/*
 * Reads Android system properties and the SIM's IMSI, turning every failure into a fallback value
 * rather than an exception.
 */
package utilities;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SystemHelper {
    /**
     * 读取系统属性
     */
    public static String getProperty(String key, String defaultValue) {
        try {
            // SystemProperties is a hidden class reached by reflection; if it or its get method
            // cannot be found, the default is returned.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            return (String) cls.getMethod("get", String.class, String.class).invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 读取SIM卡IMSI，无法读取时返回空串
     */
    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE this throws SecurityException, which the catch turns into
            // "".
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }
}
