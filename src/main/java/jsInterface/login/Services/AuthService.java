/*
 * Declares three form-encoded POST calls to the authentication web service, each answered as a
 * list of strings. Each method only builds a Retrofit Call. The caller must execute or enqueue it,
 * and the base URL comes from the Retrofit instance that creates the proxy.
 */
package jsInterface.login.Services;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AuthService {

    /**
     * The Java parameter names differ from the form field names: the server receives telCode and
     * validateCode, not smsUser and smsPwd.
     */
    @FormUrlEncoded
    @POST("AuthService.asmx/RequestSmsAuth")
    Call<List<String>> RequestSmsAuth(@Field("telCode") String smsUser,
                                      @Field("validateCode") String smsPwd,
                                      @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("AuthService.asmx/UserLogin")
    Call<List<String>> UserLogin(@Field("encUserName") String username,
                                                @Field("encUserPwd") String userpwd,
                                                @Field("imsi") String imsi,
                                                @Field("loginMode") Integer loginMode);

    /**
     * Unlike UserLogin, this sends no imsi field, only the user name, password and login mode.
     */
    @FormUrlEncoded
    @POST("AuthService.asmx/SendAuthSms")
    Call<List<String>> SendAuthSms(@Field("encUserName") String username,
                                   @Field("encUserPwd") String userpwd,
                                   @Field("loginMode") Integer loginMode);
}
