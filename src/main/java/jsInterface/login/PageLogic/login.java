/*
 * Handles sign-in, SMS verification, self-registration, password recovery and password change.
 * Each is a blocking Retrofit call to the main service whose first list item is returned as the
 * result. checkLogin encrypts the credentials, then fills shared AppRuntime state that other pages
 * read: userInfo, permissionList, menuList and the favourite menu list. Any exception becomes the
 * text of HybridHelper.getErrorCode.
 */
package jsInterface.login.PageLogic;

import com.alibaba.fastjson.JSON;

import java.util.List;

import jsInterface.login.Domain.UserInfo;
import jsInterface.login.Services.AuthService;
import jsInterface.login.Services.UserService;

import retrofit2.Call;
import retrofit2.Retrofit;

import runtime.AppRuntime;
import runtime.ServiceInfo;

import utilities.HybridHelper;
import utilities.RetroHelper;
import utilities.RsaHelper;

public class login {
        private int authStatus;

    public String getUserSig(){
            // Returns the IMSI read in MainActivity.InitApp.
            return AppRuntime.imsiCode;
        }
    public String getSavedAuthInfo(){
            authStatus = -1;
            // Returns the saved user name, which is empty after a login without remember-me,
            // followed by a fixed trailing character.
            return HybridHelper.getConfigValue("UserName")+"¿";
        }
    public String sendSms(String userTel, String userName, String smsType){
            Retrofit retrofit = RetroHelper.InitRetro(ServiceInfo.MainServiceBase);
            AuthService client = retrofit.create(AuthService.class);
            // Integer.valueOf runs before the try, so a non-numeric smsType throws to the caller
            // instead of returning an error code.
            Call<List<String>> call = client.SendAuthSms(userTel,userName, Integer.valueOf(smsType));
            try {
                List<String> data = call.execute().body();
                // A null body or an empty list fails inside the try and is reported through
                // getErrorCode.
                return data.get(0);
            } catch (Exception e) {
                return HybridHelper.getErrorCode(e).toString();
            }
        }

    public String requestSmsAuth(String userName, String userTel){
            Retrofit retrofit = RetroHelper.InitRetro(ServiceInfo.MainServiceBase);
            AuthService client = retrofit.create(AuthService.class);
            // The service receives the phone number before the user name, the reverse of this
            // method's parameter order.
            Call<List<String>> call = client.RequestSmsAuth(userTel,userName, AppRuntime.imsiCode);
            try {
                List<String> data = call.execute().body();
                return data.get(0);
            } catch (Exception e) {
                return HybridHelper.getErrorCode(e).toString();
            }
        }

    public String selfRegister(String userName,String userPwd,String userAdd,String realName,String userTel,String smsCode) {
            Retrofit retrofit = RetroHelper.InitRetro(ServiceInfo.MainServiceBase);
            UserService client = retrofit.create(UserService.class);
            // Arguments are reordered for the service: real name first, then password, address,
            // user name, phone, SMS code and IMSI.
            Call<List<String>> call = client.SelfRegister(realName,userPwd,userAdd,userName,userTel,smsCode,AppRuntime.imsiCode);
            try {
                List<String> data = call.execute().body();
                return data.get(0);
            } catch (Exception e) {
                return HybridHelper.getErrorCode(e).toString();
            }

        }

    public String selfRecover(String userTel,String identCardCode, String userName, String smsCode, String newUserPwd){
            Retrofit retrofit = RetroHelper.InitRetro(ServiceInfo.MainServiceBase);
            UserService client = retrofit.create(UserService.class);
            // SelfRecover takes the new password first, then identity card code, user name, phone,
            // SMS code and IMSI.
            Call<List<String>> call = client.SelfRecover(newUserPwd,identCardCode,userName,userTel,smsCode,AppRuntime.imsiCode);
            try {
            List<String> data = call.execute().body();
            return data.get(0);
            } catch (Exception e) {
            return HybridHelper.getErrorCode(e).toString();
            }
        }

    public String changePassword(String newUserPwd){
            Retrofit retrofit = RetroHelper.InitRetro(ServiceInfo.MainServiceBase);
            UserService client = retrofit.create(UserService.class);
            Call<List<String>> call = client.ChangePassword(newUserPwd);
            try {
            List<String> data = call.execute().body();
            return data.get(0);
            } catch (Exception e) {
            return HybridHelper.getErrorCode(e).toString();
            }
        }

    public String checkLogin(String rememberMe,String userTel, String userPwd)
        {
            // Regular login uses type 0, so the remember-me setting is applied.
            return checkLogin(rememberMe,userTel,userPwd,0);
        }
    public String specialLogin(String rememberMe,String userTel,String userPwd){
            // Type 10 skips remember-me handling, because checkLogin saves the user name only when
            // loginType is below 10.
            return checkLogin(rememberMe, userTel, userPwd,10);
        }

    //用户名与密码均经RSA公钥加密后提交
    public String checkLogin(String rememberMe,String userTel, String userPwd,Integer loginType)
        {
            Retrofit retrofit = RetroHelper.InitRetro(ServiceInfo.MainServiceBase);
            AuthService client = retrofit.create(AuthService.class);
            try {
                String encodedUid = RsaHelper.encodeBase64(RsaHelper.encryptByPublicKey(userTel,AppRuntime.presetPubkey,2048));
                String encodedUpw = RsaHelper.encodeBase64(RsaHelper.encryptByPublicKey(userPwd,AppRuntime.presetPubkey,2048));
                Call<List<String>> call = client.UserLogin(encodedUid,encodedUpw, AppRuntime.imsiCode,loginType);
                List<String> data = call.execute().body();
                // The response is positional: item 0 is the user JSON, item 1 the comma-separated
                // permission codes, item 2 the favourite menu data, and items 3 onward one menu
                // entry each. Fewer than three items throws and ends in an error code.
                AppRuntime.userInfo = JSON.parseObject(data.get(0), UserInfo.class);
                // Cleared before refilling so that codes from an earlier login do not remain.
                AppRuntime.permissionList.clear();
                String[] permissions = data.get(1).split(",");

                // Splitting an empty string yields one empty element, so this length check keeps
                // an empty key out; for example, A,B stores A and B, each mapped to 1.
                if(data.get(1).length()>0){
                    for (int i = 0; i < permissions.length; i++) {
                        AppRuntime.permissionList.put(permissions[i],1);
                    }
                }

                if(data.size()>3){
                    AppRuntime.menuList = "[";
                    for(int i=3; i<data.size(); i++){
                        AppRuntime.menuList += data.get(i)+",";
                    }
                    // With five items, entries 3 and 4 give [x,y, and the trailing comma is cut to
                    // leave [x,y]; exactly three items yield [].
                    AppRuntime.menuList = AppRuntime.menuList.substring(0,AppRuntime.menuList.length()-1)+"]";
                }
                else {
                    AppRuntime.menuList = "[]";
                }
                AppRuntime.setFavMenuList(data.get(2));

                if(loginType<10){
                    //处理常规登录情况
                    if(rememberMe.equals("true"))
                    {
                        // Only the exact string true saves the phone number as UserName; any other
                        // value stores an empty string.
                        HybridHelper.saveConfigValue("UserName",userTel);
                    }
                    else {
                        HybridHelper.saveConfigValue("UserName","");
                    }
                }

                // 1 signals success; failures return getErrorCode text instead.
                return "1";
            } catch (Exception e) {
                return HybridHelper.getErrorCode(e).toString();
            }
        }
}
