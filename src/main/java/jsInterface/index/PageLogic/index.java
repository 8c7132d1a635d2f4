/*
 * Index-screen logic that returns every result as a string. It launches two external apps, passing
 * the logged-in user's name and password. It also returns the menu JSON and a masked user profile,
 * both built from AppRuntime state that login.checkLogin fills. Finally it fetches index data
 * synchronously from the main service and reports whether a fixed permission code was granted.
 */
package jsInterface.index.PageLogic;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import jsInterface.login.Domain.UserInfo;
import jsInterface.newsManage.Services.NewsService;

import retrofit2.Retrofit;

import runtime.AppRuntime;
import runtime.ServiceInfo;

import utilities.ApkHelper;
import utilities.HybridHelper;
import utilities.RetroHelper;
import utilities.StringHelper;

public class index {
    private final String PermCodeIndexCustomizable;
    public index()
    {
        // Looked up as a key in AppRuntime.permissionList by IsIndexCustomizable.
        PermCodeIndexCustomizable = "BAF879C9-FBD2-4147-91C4-2E5C6C027197";
    }
    public String openOA()
    {
        // Returns 0 when the package is missing, -1 when launching it fails and 1 when it starts;
        // the bundle reads AppRuntime.userInfo, so a login must have set it first.
        boolean result = ApkHelper.isApkInstalled(AppRuntime.mainContext,"lyjwdOa.px.lyjwd");
        if(!result)
        {
            return "0";
        }
        Bundle bundle = new Bundle();
        bundle.putString("UserName",AppRuntime.userInfo.UserName);
        bundle.putString("Password",AppRuntime.userInfo.UserPwd);
        result = ApkHelper.openApk(AppRuntime.mainContext,"lyjwdOa.px.lyjwd",bundle);
        if(!result)
        {
            return "-1";
        }
        else return "1";
    }
    public String openDeviceMgr()
    {
        // Same 0, -1, 1 convention as openOA, applied to a different package.
        boolean result = ApkHelper.isApkInstalled(AppRuntime.mainContext,"com.contact.huadao.lyjw_app");
        if(!result)
        {
            return "0";
        }
        Bundle bundle = new Bundle();
        bundle.putString("UserName",AppRuntime.userInfo.UserName);
        bundle.putString("Password",AppRuntime.userInfo.UserPwd);
        result = ApkHelper.openApk(AppRuntime.mainContext,"com.contact.huadao.lyjw_app",bundle);
        if(!result)
        {
            return "-1";
        }
        else return "1";
    }
    public String getMenu()
    {
        // JSON array text assembled by login.checkLogin from the login response.
        return AppRuntime.menuList;
    }
    public String getUserInfo(){
        UserInfo userInfo = new UserInfo();
        userInfo.RealName = AppRuntime.userInfo.RealName.trim();
        userInfo.UserName = AppRuntime.userInfo.UserName.trim();
        String idCode = AppRuntime.userInfo.IdentCardCode.trim();
        // Keeps the first three and last four characters, so ABCDEFGHIJ becomes ABC***GHIJ; a
        // trimmed value shorter than four characters throws StringIndexOutOfBoundsException, which
        // is not caught here.
        userInfo.IdentCardCode = idCode.substring(0,3)+"***"+idCode.substring(idCode.length()-4);
        userInfo.DepartName = AppRuntime.userInfo.DepartName;
        return JSONObject.toJSONString(userInfo);
    }

    public String getIndexInfo()
    {
        // A new Retrofit client is built on every call from the current MainServiceBase, and
        // execute() blocks until the response arrives; any exception returns HybridHelper's error
        // code as text.
        Retrofit retrofit = RetroHelper.InitRetro(ServiceInfo.MainServiceBase);
        NewsService client = retrofit.create(NewsService.class);
        try {
            List<String> data = client.GetIndexInfo().execute().body();
            return StringHelper.jsonListToJsonArray(data);
        } catch (Exception e) {
            return HybridHelper.getErrorCode(e).toString();
        }
    }
    public String IsIndexCustomizable(){
        // Returns 1 only if the permission list from the last login held the fixed code.
        if( AppRuntime.permissionList.containsKey(PermCodeIndexCustomizable))
        {
            return "1";
        }
        else {
            return "0";
        }
    }

}
