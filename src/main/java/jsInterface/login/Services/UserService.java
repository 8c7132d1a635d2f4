/*
 * Declares password change, self-recovery and self-registration calls on the user web service.
 * Each is a form-encoded POST answered as a list of strings, and executing the returned Call is
 * left to the caller.
 */
package jsInterface.login.Services;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserService {

    /**
     * Only the new password is sent, and no user identifier is among the form fields.
     */
    @FormUrlEncoded
    @POST("UserService.asmx/ChangePassword")
    Call<List<String>> ChangePassword(@Field("password") String password);

    /**
     * Recovery and registration send the same six fields from password through deviceId.
     * Registration adds a leading realName field.
     */
    @FormUrlEncoded
    @POST("UserService.asmx/SelfRecover")
    Call<List<String>> SelfRecover(@Field("password") String password,
                                                  @Field("identCode") String identCode,
                                                  @Field("validateCode") String validateCode,
                                                  @Field("telCode") String telCode,
                                                  @Field("smsCode") String smsCode,
                                                  @Field("deviceId") String deviceId);

    /**
     * Both telCode and smsCode are sent, together with identCode and validateCode, so all four
     * must be supplied by the caller.
     */
    @FormUrlEncoded
    @POST("UserService.asmx/SelfRegister")
    Call<List<String>> SelfRegister(@Field("realName") String realName,
                                                  @Field("password") String password,
                                                  @Field("identCode") String identCode,
                                                  @Field("validateCode") String validateCode,
                                                  @Field("telCode") String telCode,
                                                  @Field("smsCode") String smsCode,
                                                  @Field("deviceId") String deviceId);
}
