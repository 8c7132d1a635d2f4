/*
 * Handles user search, usage counting and the favourite menu. Network methods share one pattern:
 * build a Retrofit client on MainServiceBase, create a UserService proxy, execute synchronously,
 * and return the server's strings or HybridHelper's error string. The favourite menu is read from
 * AppRuntime without a request. setFavouriteMenu writes back to AppRuntime only after the server
 * answers "1", so the local list follows the last successful save.
 */
package jsInterface.userManage.PageLogic;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

import jsInterface.login.Domain.PageMenus;
import jsInterface.userManage.Services.UserService;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import runtime.AppRuntime;
import runtime.ServiceInfo;

import utilities.HybridHelper;
import utilities.RetroHelper;
import utilities.StringHelper;

/**
 * 用户信息查找
 */
public class userManage {
    /**
     * 按输入查询用户信息
     *
     * @param inputVal 查询过滤编码
     */
    public String getUserList(String inputVal) {
        Retrofit client = RetroHelper.InitRetro(ServiceInfo.MainServiceBase);
        UserService service = client.create(UserService.class);
        // The same input is sent as both userName and spellCode. Building the call sits outside
        // the try, and only execute and body handling are guarded.
        Call<List<String>> searchUserFuzzy = service.SearchUserFuzzy(inputVal, inputVal);
        try {
            Response<List<String>> response = searchUserFuzzy.execute();
            return StringHelper.jsonListToJsonArray(response.body());
        } catch (Exception e) {
            return HybridHelper.getErrorCode(e).toString();
        }
    }

    /**
     * 获取用户收藏夹内菜单信息
     */
    public String getFavouriteMenu() {
        List<PageMenus> pageLists = AppRuntime.getFavMenuList();
        // An empty list returns the empty string rather than a serialized empty JSON array.
        if (pageLists.size() == 0) return "";
        // fastjson serializes the PageMenus list into one JSON array string.
        return JSONArray.toJSONString(pageLists);
    }

    /**
     * 保存菜单栏目使用次数
     *
     * @param moduleName 模块名
     */
    public String saveUsageInfo(String moduleName) {
        Retrofit client = RetroHelper.InitRetro(ServiceInfo.MainServiceBase);
        UserService service = client.create(UserService.class);
        Call<List<String>> setUsageCount = service.AddUsageCount(moduleName);
        try {
            Response<List<String>> response = setUsageCount.execute();
            List<String> list = response.body();
            // The first reply string is returned as-is. An empty or null body throws and ends in
            // the catch.
            return list.get(0);
        } catch (Exception e) {
            return HybridHelper.getErrorCode(e).toString();
        }
    }

    /**
     * 保存收藏夹信息
     *
     * @param favMenu 收藏夹信息
     * @return 1为成功
     */
    public String setFavouriteMenu(String favMenu) {
        Retrofit client = RetroHelper.InitRetro(ServiceInfo.MainServiceBase);
        UserService service = client.create(UserService.class);
        Call<List<String>> setFavouriteMenu = service.SetFavouriteMenu(favMenu);
        try {
            Response<List<String>> response = setFavouriteMenu.execute();
            List<String> list = response.body();
            String result = list.get(0);
            // Only an exact "1" updates AppRuntime, with the same favMenu text that was sent. Any
            // other reply, such as "0", is still returned but leaves the local list unchanged.
            if (result.equals("1"))
                AppRuntime.setFavMenuList(favMenu);
            return result;
        }
        catch (Exception e) {
            return HybridHelper.getErrorCode(e).toString();
        }
    }
}
