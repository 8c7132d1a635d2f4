/*
 * Fetches mailbox data from the main service and returns it as strings. Each method builds a
 * Retrofit client on ServiceInfo.MainServiceBase, creates a MailService proxy and runs the call
 * synchronously on the calling thread. List results are joined into one JSON array by
 * StringHelper, while the detail call returns only the first reply string. Any exception becomes
 * HybridHelper's error-code string, so callers get a string either way.
 */
package jsInterface.mailManage.PageLogic;

import java.util.List;

import jsInterface.mailManage.Services.MailService;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import runtime.ServiceInfo;

import utilities.HybridHelper;
import utilities.RetroHelper;
import utilities.StringHelper;

/**
 * 信息门户中信息调出的功能
 */

public class infoPortal {
    /**
     * 获取收件箱列表
     */
    public String getInboxMailList() {
        // A fresh client and proxy are built on every call, and nothing is cached between methods.
        Retrofit client = RetroHelper.InitRetro(ServiceInfo.MainServiceBase);
        MailService service = client.create(MailService.class);
        Call<List<String>> call = service.GetInboxMailList();
        try {
            Response<List<String>> response = call.execute();
            return StringHelper.jsonListToJsonArray(response.body());
        } catch (Exception e) {
            return HybridHelper.getErrorCode(e).toString();
        }
    }

    /**
     * 获取发件箱列表
     */
    public String getOutboxMailList() {
        Retrofit client = RetroHelper.InitRetro(ServiceInfo.MainServiceBase);
        MailService service = client.create(MailService.class);
        Call<List<String>> call = service.GetOutboxMailList();
        try {
            Response<List<String>> response = call.execute();
            return StringHelper.jsonListToJsonArray(response.body());
        } catch (Exception e) {
            return HybridHelper.getErrorCode(e).toString();
        }
    }

    /**
     * 邮件详情列表
     * @param mailId 邮件ID
     */
    public String getMailInfo(String mailId) {
        Retrofit client = RetroHelper.InitRetro(ServiceInfo.MainServiceBase);
        MailService service = client.create(MailService.class);
        try {
            // Parsing sits inside the try. A non-numeric mailId such as "abc" throws
            // NumberFormatException before any request is sent and is returned as the error
            // string.
            Call<List<String>> call = service.GetMailInfo(Integer.parseInt(mailId));
            Response<List<String>> response = call.execute();
            List<String> list = response.body();
            // Only the first element is returned. An empty list throws IndexOutOfBoundsException
            // and a null body throws NullPointerException, and both end in the catch below.
            return list.get(0);
        } catch (Exception e) {
            return HybridHelper.getErrorCode(e).toString();
        }
    }
}
