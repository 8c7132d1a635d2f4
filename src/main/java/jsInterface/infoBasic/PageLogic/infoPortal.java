/*
 * Fetches salary information for a target date from the main service with a blocking Retrofit
 * call. It turns the returned list into one JSON array string with StringHelper, and on any
 * exception returns HybridHelper's error code as text instead.
 */
package jsInterface.infoBasic.PageLogic;

import java.util.List;

import jsInterface.infoBasic.Services.infoService;

import retrofit2.Call;
import retrofit2.Retrofit;

import runtime.ServiceInfo;

import utilities.HybridHelper;
import utilities.RetroHelper;
import utilities.StringHelper;

public class infoPortal {
    public String getSalaryInfo(String date)
    {
        Retrofit retrofit = RetroHelper.InitRetro(ServiceInfo.MainServiceBase);
        infoService client = retrofit.create(infoService.class);
        Call<List<String>> call = client.GetSalaryInfo(date);
        try {
            List<String> data = call.execute().body();
            return StringHelper.jsonListToJsonArray(data);
        } catch (Exception e) {
            return HybridHelper.getErrorCode(e).toString();
        }
    }
}
