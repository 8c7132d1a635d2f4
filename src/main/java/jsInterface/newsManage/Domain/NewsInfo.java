/*
 * Public-field holder for one news article. CreateTime is a java.util.Date and the rest are boxed
 * Integer or String, so any field may be null.
 */
package jsInterface.newsManage.Domain;

import java.util.Date;

public class NewsInfo {
    public Integer Id;           // 新闻文章Id
    public String Title;         // 新闻标题
    public String NewsContent;   // 新闻内容
    public String Author;        // 作者信息
    public Date CreateTime;      // 创建时间
    public Integer Status;       // 状态
}
