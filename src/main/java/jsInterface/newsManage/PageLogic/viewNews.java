/*
 * Queries the news service and returns results as strings. The five category shortcuts all go
 * through the private searchNews, which requests 50 items with showHidden 0. searchAllNews instead
 * sends category -1, 100 items and showHidden 1. Detail and status methods return the first string
 * of the reply. Every method builds its own Retrofit client, runs the call synchronously and turns
 * any exception into HybridHelper's error-code string.
 */
package jsInterface.newsManage.PageLogic;

import java.util.List;

import jsInterface.newsManage.Services.NewsService;

import retrofit2.Call;
import retrofit2.Response;

import runtime.ServiceInfo;

import utilities.HybridHelper;
import utilities.RetroHelper;
import utilities.StringHelper;

/**
 * 新闻、公告、信息栏目浏览功能
 */

public class viewNews {

    /**
     * 搜索图片新闻信息
     */
    public String searchPicNews() {
        return searchNews("", 44);
    }

    /**
     * 搜索通知公告信息
     */
    public String searchNotifyNews() {
        return searchNews("", 39);
    }

    /**
     * 搜索文件公告
     */
    public String searchDocNews() {
        return searchNews("", 11);
    }

    /**
     * 搜索质量信息
     */
    public String searchQualityInfo() {
        return searchNews("", 53);
    }

    /**
     * 搜索检修计划
     */
    public String searchRepairPlan() {
        // This shares category 39 with searchNotifyNews and differs only in passing a title
        // keyword.
        return searchNews("检修计划", 39);
    }

    /**
     * 按标题关键字及分类搜索新闻
     */
    private String searchNews(String title, Integer category) {
        // Client and proxy are built before the try, so only the call and the response handling
        // are guarded.
        NewsService service = RetroHelper.InitRetro(ServiceInfo.MainServiceBase).create(NewsService.class);
        try
        {
            // Arguments follow SearchRecentNews order: title, category, count 50, showHidden 0.
            Call<List<String>> call = service.SearchRecentNews(title, category, 50, 0);
            Response<List<String>> response = call.execute();
            return StringHelper.jsonListToJsonArray(response.body());
        } catch (Exception ex) {
            // Network, conversion and null-body failures all return as a string. Callers must tell
            // success from error by content, not by exception.
            return HybridHelper.getErrorCode(ex).toString();
        }
    }

    /**
     * 按标题关键字搜索所有新闻信息
     * @param title 标题关键字
     */
    public String searchAllNews(String title) {
        NewsService service = RetroHelper.InitRetro(ServiceInfo.MainServiceBase).create(NewsService.class);
        try
        {
            // Compared with searchNews, this widens the count from 50 to 100, sends category -1
            // and sets showHidden to 1.
            Call<List<String>> call = service.SearchRecentNews(title, -1, 100, 1);
            Response<List<String>> response = call.execute();
            return StringHelper.jsonListToJsonArray(response.body());
        } catch (Exception ex) {
            return HybridHelper.getErrorCode(ex).toString();
        }
    }

    /**
     * 设置新闻信息状态
     * @param newsId 新闻Id
     * @param status 状态
     */
    public String setNewsStatus(String newsId, String status) {
        NewsService service = RetroHelper.InitRetro(ServiceInfo.MainServiceBase).create(NewsService.class);
        try {
            // Both values are parsed inside the try. For example, newsId "12" with status "x"
            // throws NumberFormatException before any request, and the error string is returned.
            Call<List<String>> call = service.SetNewsStatus(Integer.parseInt(newsId), Integer.parseInt(status));
            Response<List<String>> response = call.execute();
            List<String> ret = response.body();
            // Only the first reply string is returned. An empty or null body throws, and the catch
            // below turns that into the error string.
            return ret.get(0);
        } catch (Exception e) {
            return HybridHelper.getErrorCode(e).toString();
        }
    }

    /**
     * 获取新闻明细信息
     * @param newsId 新闻ID
     */
    public String getNews(String newsId) {
        NewsService service = RetroHelper.InitRetro(ServiceInfo.MainServiceBase).create(NewsService.class);
        try {
            // The same parse-then-first-element pattern as setNewsStatus applies, so a non-numeric
            // newsId or empty reply yields the error string.
            Call<List<String>> call = service.GetNewsInfo(Integer.parseInt(newsId));
            Response<List<String>> response = call.execute();
            List<String> ret = response.body();
            return ret.get(0);
        } catch (Exception e) {
            return HybridHelper.getErrorCode(e).toString();
        }
    }

    /**
     * 搜索返回最近50条公告通知
     */
    public String searchAnnouncement() {
        NewsService service = RetroHelper.InitRetro(ServiceInfo.MainServiceBase).create(NewsService.class);
        try {
            // The count is fixed at 50, and announcements take no title or category filter.
            Call<List<String>> call = service.SearchRecentAnnouncement(50);
            Response<List<String>> response = call.execute();
            return StringHelper.jsonListToJsonArray(response.body());
        } catch (Exception e) {
            return HybridHelper.getErrorCode(e).toString();
        }
    }

    /**
     * 获取公告明细信息
     * @param infoId 公告Id
     */
    public String getAnnouncement(String infoId) {
        NewsService service = RetroHelper.InitRetro(ServiceInfo.MainServiceBase).create(NewsService.class);
        try {
            // A non-numeric infoId or an empty reply ends in the catch, as in getNews.
            Call<List<String>> call = service.GetAnnouncementInfo(Integer.parseInt(infoId));
            Response<List<String>> response = call.execute();
            List<String> ret = response.body();
            return ret.get(0);
        } catch (Exception e) {
            return HybridHelper.getErrorCode(e).toString();
        }
    }
}
