/*
 * Declares a Retrofit interface for two form-encoded POST calls that send appId and userId; each
 * returns an Observable that emits the response body converted to a list of strings.
 */
package updateManager.Services;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UpdateService {
    @FormUrlEncoded //设置为表单数据
    @POST("UpdateService.asmx/GetAppVersionInfo")
    Observable<List<String>> GetAppVersionInfo(@Field("appId") String appId, @Field("userId") String userId);

    @FormUrlEncoded //设置为表单数据
    @POST("UpdateService.asmx/GetAppFileList")
    Observable<List<String>> GetAppFileList(@Field("appId") String appId, @Field("userId") String userId);
}
