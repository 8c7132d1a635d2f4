/*
 * Declares the mail web service calls: two POSTs with no body for the inbox and outbox lists, and
 * one form-encoded POST that fetches a mail by integer id.
 */
package jsInterface.mailManage.Services;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MailService {

    @POST("MailService.asmx/GetInboxMailList")
    Call<List<String>> GetInboxMailList();

    @POST("MailService.asmx/GetOutboxMailList")
    Call<List<String>> GetOutboxMailList();

    @FormUrlEncoded
    @POST("MailService.asmx/GetMailInfo")
    Call<List<String>> GetMailInfo(@Field("id") Integer id);
}
