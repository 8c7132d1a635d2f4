/*
 * Declares user search, usage counting and favourite-menu saving on the user web service. Each is
 * a form-encoded POST answered as a list of strings.
 */
package jsInterface.userManage.Services;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserService {
    @FormUrlEncoded
    @POST("UserService.asmx/SearchUserFuzzy")
    Call<List<String>> SearchUserFuzzy(@Field("userName") String userName,
                                                        @Field("spellCode") String spellCode);

    @FormUrlEncoded
    @POST("UserService.asmx/AddUsageCount")
    Call<List<String>> AddUsageCount(@Field("moduleName") String moduleName);

    /**
     * menuData carries the whole favourite menu as one string, passed unchanged from userManage.
     */
    @FormUrlEncoded
    @POST("UserService.asmx/SetFavouriteMenu")
    Call<List<String>> SetFavouriteMenu(@Field("menuData") String menuData);
}
