/*
 * Plain data holder for one news item: id, title, author, main picture and creation time.
 */
package jsInterface.index.Domain;

import java.util.Date;

public class NewsInfo {
    public Integer Id;
    public String  Title;
    public String Author;
    public String MainPic;
    public Date CreateTime;
}
