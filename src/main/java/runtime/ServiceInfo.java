/*
 * Fixed service addresses and identifiers for the update calls. UpdBase repeats the AppId value in
 * its path, so changing AppId alone leaves the download base on the old id.
 */
package runtime;

public class ServiceInfo {

    public static String DebugServiceBase ="";
    public static String MainServiceBase ="http://203.0.113.10:9000/Service/";

    public static String UpdServiceUrl = "http://203.0.113.10:9000/UpdateService/";
    public static final String AppId="APP_ID_PLACEHOLDER";
    public static String UpdBase="http://203.0.113.10:9000/UpdateService/Resource/Update/APP_ID_PLACEHOLDER/";

    public static final String UpdateUserId="UPDATE_USER_ID_PLACEHOLDER";
}
