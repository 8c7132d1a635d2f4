/*
 * Public-field holder for one user account, in which every field, including Id, is a String.
 */
package jsInterface.userManage.Domain;

public class UserInfo {
    public String Id;
    public String UserName;
    public String SpellCode;
    public String UserPwd;
    public String RealName;
    public String Department;
    public String UserTel;
    public String ImsiHd;
}
