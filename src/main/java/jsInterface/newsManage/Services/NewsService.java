/*
 * Declares the news web service calls, each a POST answered as a list of strings. Methods that
 * send fields are form-encoded, and GetIndexInfo sends none.
 */
package jsInterface.newsManage.Services;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface NewsService {
    /**
     * showHidden is an Integer that viewNews sets to 0 or 1. reqCate receives -1 from
     * searchAllNews and fixed category numbers otherwise.
     */
    @FormUrlEncoded
    @POST("NewsService.asmx/SearchRecentNews")
    Call<List<String>> SearchRecentNews(@Field("newsTitle") String newsTitle,
                                        @Field("reqCate") Integer category,
                                        @Field("reqCount") Integer counts,
                                        @Field("showHidden") Integer showHidden);

    @POST("NewsService.asmx/GetIndexInfo")
    Call<List<String>> GetIndexInfo();

    /**
     * status goes as an integer, and viewNews parses it from a string before calling.
     */
    @FormUrlEncoded
    @POST("NewsService.asmx/SetNewsStatus")
    Call<List<String>> SetNewsStatus(@Field("newsId") Integer newsId,
                                     @Field("status") Integer status);

    @FormUrlEncoded
    @POST("NewsService.asmx/GetNewsInfo")
    Call<List<String>> GetNewsInfo(@Field("newsId") Integer newsId);

    @FormUrlEncoded
    @POST("NewsService.asmx/SearchRecentAnnouncement")
    Call<List<String>> SearchRecentAnnouncement(@Field("reqCount") Integer reqCount);

    @FormUrlEncoded
    @POST("NewsService.asmx/GetAnnouncementInfo")
    Call<List<String>> GetAnnouncementInfo(@Field("infoId") Integer infoId);
}
