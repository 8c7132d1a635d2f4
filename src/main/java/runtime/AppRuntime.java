/*
 * Holds process-wide static state shared across the app: the main activity and context, a user
 * object, permission and menu data, an auto-login flag, requested permissions, preset strings and
 * base addresses. setFavMenuList rebuilds the favourite menu list from the JSON in menuList, so
 * menuList must be set before it is called. getFavMenuList returns that same list instance, not a
 * copy.
 */
package runtime;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.nestia.biometriclib.BiometricPromptManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import jsInterface.login.Domain.PageMenus;
import jsInterface.login.Domain.UserInfo;

public class AppRuntime {

    public static Activity mainActivity;
    public static Context mainContext;
    public static Boolean debugMode=false;
    public static UserInfo userInfo=null;

    public static Hashtable permissionList=new Hashtable();
    public static String menuList="";
    public static Boolean shouldAutoLogin=true;
    public static String isdCode="";
    public static String imsiCode="";
    public static String [] reqPermissions={
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
    };

    public static BiometricPromptManager fingerprintManager;

    //preset public key
    public static String presetPubkey ="MIIBITANBgkqhkiG9w0BAQEFAAOCAQ4AMIIBCQKCAQEAyPXK7U9L+H84bn/cvvQtEgAlCGmbyufccXqDHQww7BC3D/tVppVI47mXu3ktY0kM1z1cGwcsUXV9dQ65/T7kgr0o6FNdDHspzeEPOyzaNZIoV6TNdsmwMqVHSMIfvZkXM2apGzKtBu/6ZHER/htQbLieXgQYAjfCFMfxeuV0XGtW/Sw+5WV0UNWh7jn5apDTMsijwnvCGv1TUawcjfVZY19A43zOhU797ip8gAWXmsHHHQovcWPI7yml7U+75UJk7zeakWQ0gF0H5WvmVzZrjbChwSl14QZtJ9Kg2A8b1QU1A7M1Uq0DLvWM1VwVYcdEiSpFYBzvgbTOce6qhfFDAQICJxE=";

    //attach relBase
    public static String attachRelBase="http://123./MailBlog/MailBlogWeb/";


    private static List<PageMenus> favMenuList=new ArrayList<PageMenus>();

    /**
     * ids is a comma-separated list of menu Ids; unknown and empty entries are skipped and order
     * follows ids. Example: ids "3,,9,3" with menus 3 and 9 gives [3, 9, 3], since duplicates are
     * kept.
     */
    public static void setFavMenuList(String ids){
        // Cleared first, so null or empty ids leaves an empty list.
        favMenuList.clear();

        if(ids==null ||ids.length()<=0) return;
        Hashtable<String,PageMenus> hs=new Hashtable<String,PageMenus>();
        List<PageMenus> menus= JSONArray.parseArray(AppRuntime.menuList,PageMenus.class);
        for(int i=0;i<menus.size();i++){
            // A later menu with the same Id replaces an earlier one in the lookup.
            hs.put(menus.get(i).Id,menus.get(i));
        }

        String [] idList=ids.split(",");
        for(int t=0;t<idList.length;t++){
            if(idList[t]==null || idList[t].length()==0) continue;
            if(hs.containsKey(idList[t])){
                favMenuList.add(hs.get(idList[t]));
            }
        }
    }

    public static List<PageMenus> getFavMenuList(){
        return favMenuList;
    }
}
