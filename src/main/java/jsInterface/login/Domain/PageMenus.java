/*
 * Data holder for one menu entry: tree parent and level, type, code, name, description, URL,
 * order, icon, and integer visibility and protection flags.
 */
package jsInterface.login.Domain;

public class PageMenus {
    public String Id;
    public String TreeParent;
    public int TreeLevel;
    public int MenuType;
    public String MenuCode;
    public String MenuName;
    public String MenuDesp;
    public String MenuUrl;
    public int MenuOrder;
    public String MenuIcon;
    public int IsVisible;
    public int IsProtected;
}
