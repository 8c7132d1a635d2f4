/*
 * Retrofit endpoint that posts targetDate as a form field to the salary method and expects a list
 * of strings back.
 */
package jsInterface.infoBasic.Services;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface infoService {
    @POST("InfoService.asmx/GetSalaryInfo")
    @FormUrlEncoded
    Call<List<String>> GetSalaryInfo(@Field("targetDate") String targetDate);

}
