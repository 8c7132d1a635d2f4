/*
 * Data holder for the user record that login.checkLogin parses from the login response and stores
 * in AppRuntime.userInfo.
 */
package jsInterface.login.Domain;

public class UserInfo {
    public String Id;
    public String RealName;
    public String UserName;
    public String DepartName;
    public String  ImsiHd;
    public String UserPwd;
    public String UserTel;
    public String IdentCardCode;
    public String SpellCode;
}
