/*
 * Calls page-logic methods the way the web pages do, through HybridCall, against the test server,
 * then checks the string each one answers together with the state left in AppRuntime and the saved
 * config. Answers are strings: "1" for success, "0" for a refusal, and a negative HTTP status such
 * as "-401" when the server rejects the call, matching RetroHelper's negated code. Each test signs
 * in first where the server needs a session.
 */
package jsInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import runtime.AppRuntime;
import stubs.HostedTest;

public class PageLogicTest extends HostedTest {
    /**
     * Prefixes "jsInterface.", so "login.PageLogic.login" names the class
     * jsInterface.login.PageLogic.login.
     */
    private String call(String page, String method, String... args) {
        return host.app.HybridCall("jsInterface." + page, method, args);
    }

    /**
     * Launches with permissions granted and checks the login with "true" as the first argument;
     * the answer is returned for the caller to assert.
     */
    private String signIn(String tel, String password) {
        host.launch("grant");
        return call("login.PageLogic.login", "checkLogin", "true", tel, password);
    }

    @Test
    public void checkLoginKeepsUserPermissionsFavouritesAndMenus() {
        assertEquals("1", signIn("13800000001", "secret"));
        assertEquals("zhangwei", AppRuntime.userInfo.UserName);
        assertTrue(AppRuntime.permissionList.containsKey("NEWS-EDIT"));
        assertEquals(2, AppRuntime.getFavMenuList().size());
        // After this sign-in the phone number used for it is kept as the saved UserName.
        assertEquals("13800000001", host.app.GetConfig("UserName"));
        assertTrue(call("index.PageLogic.index", "getMenu").startsWith("[{\"Id\":\"M01\""));
    }

    @Test
    public void wrongPasswordIsRefusedAndSignsNobodyIn() {
        // The server's 401 arrives as "-401", and no user is set.
        assertEquals("-401", signIn("13800000001", "guess"));
        assertNull(AppRuntime.userInfo);
    }

    @Test
    public void specialLoginLeavesTheSavedNameAlone() {
        host.launch("grant");
        host.app.SaveConfig("UserName", "13800000001");
        assertEquals("1", call("login.PageLogic.login", "specialLogin", "false", "13800000002", "lina2026"));
        assertEquals("13800000001", host.app.GetConfig("UserName"));
        // The answer is the saved name followed by ¿.
        assertEquals("13800000001¿", call("login.PageLogic.login", "getSavedAuthInfo"));
    }

    @Test
    public void userSignatureIsTheSimsImsi() {
        // Reading the IMSI needs READ_PHONE_STATE; without the grant, SystemHelper.getImsi would
        // give "" and the assertion would fail.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId("460001234567890");
        host.launch("grant");
        assertEquals("460001234567890", call("login.PageLogic.login", "getUserSig"));
    }

    @Test
    public void registeredUserCanSignInWithTheSmsCodeUsedOnce() {
        host.launch("grant");
        assertEquals("1", call("login.PageLogic.login", "sendSms", "13900000009", "newbie", "1"));
        // The server records each SMS code by phone number, so the test can read back the code it
        // sent.
        String code = host.server.smsSent.get("13900000009");
        String[] register = {"newbie", "pw-9", "510101199902023333", "赵新", "13900000009", code};
        assertEquals("1", call("login.PageLogic.login", "selfRegister", register));
        // The same registration with the same code a second time is refused.
        assertEquals("0", call("login.PageLogic.login", "selfRegister", register));
        assertEquals("1", call("login.PageLogic.login", "checkLogin", "false", "13900000009", "pw-9"));
        assertEquals("赵新", AppRuntime.userInfo.RealName);
        assertEquals("newbie", AppRuntime.userInfo.UserName);
    }

    @Test
    public void recoveredPasswordSignsInAndNeedsTheRightPerson() {
        host.launch("grant");
        // lina with a phone number that is not hers gets "0"; her own number gets an SMS code.
        assertEquals("0", call("login.PageLogic.login", "requestSmsAuth", "lina", "13800000001"));
        assertEquals("1", call("login.PageLogic.login", "requestSmsAuth", "lina", "13800000002"));
        String code = host.server.smsSent.get("13800000002");
        // A wrong ID number is refused even with the right code; only the matching one resets the
        // password.
        assertEquals("0", call("login.PageLogic.login", "selfRecover", "13800000002", "320102198505050000", "lina", code, "new-pw"));
        assertEquals("1", call("login.PageLogic.login", "selfRecover", "13800000002", "320102198505052345", "lina", code, "new-pw"));
        assertEquals("1", call("login.PageLogic.login", "checkLogin", "false", "13800000002", "new-pw"));
    }

    @Test
    public void changedPasswordIsTheOneThatSignsIn() {
        host.launch("grant");
        // Changing the password before anyone signs in fails with the server's 500.
        assertEquals("-500", call("login.PageLogic.login", "changePassword", "early"));
        call("login.PageLogic.login", "checkLogin", "false", "13800000003", "wq-pass");
        assertEquals("1", call("login.PageLogic.login", "changePassword", "wq-2027"));
        // Once changed, the old password is rejected with "-401".
        assertEquals("-401", call("login.PageLogic.login", "checkLogin", "false", "13800000003", "wq-pass"));
        assertEquals("1", call("login.PageLogic.login", "checkLogin", "false", "13800000003", "wq-2027"));
    }

    @Test
    public void indexShowsTheMaskedUserAndVisiblePictureNews() {
        signIn("13800000001", "secret");
        // The ID number is masked to its first three and last four digits.
        assertEquals("{\"DepartName\":\"办公室\",\"IdentCardCode\":\"110***1234\",\"RealName\":\"张伟\",\"UserName\":\"zhangwei\"}",
                call("index.PageLogic.index", "getUserInfo"));
        String index = call("index.PageLogic.index", "getIndexInfo");
        // Picture news lists item 2 first, includes item 1 and leaves out item 7.
        assertTrue(index.startsWith("[{\"Id\":2,") && index.contains("\"Id\":1,") && !index.contains("\"Id\":7,"));
        assertEquals("1", call("index.PageLogic.index", "IsIndexCustomizable"));
        call("login.PageLogic.login", "checkLogin", "false", "13800000002", "lina2026");
        // Signing in as another user switches the answer, so customisation follows the signed-in
        // user.
        assertEquals("0", call("index.PageLogic.index", "IsIndexCustomizable"));
    }

    @Test
    public void oaOpensOnlyWhenInstalledWithTheUsersSignIn() throws Exception {
        signIn("13800000001", "secret");
        // The OA app's package is not installed yet, so openOA answers "0" and launches nothing.
        assertEquals("0", call("index.PageLogic.index", "openOA"));
        host.play("InstallApp|lyjwdOa.px.lyjwd");
        assertEquals("1", call("index.PageLogic.index", "openOA"));
        // settle lets the launch finish before the last started intent is read.
        host.settle();
        // The launch passes the password used at sign-in as the "Password" extra.
        assertEquals("secret", host.started.get(host.started.size() - 1).getStringExtra("Password"));
        assertEquals("0", call("index.PageLogic.index", "openDeviceMgr"));
    }

    @Test
    public void salaryIsTheSignedInUsersMonth() {
        signIn("13800000001", "secret");
        assertEquals("[{\"Month\":\"2026-11\",\"Item\":\"基本工资\",\"Amount\":\"6200.00\"},{\"Month\":\"2026-11\",\"Item\":\"绩效\",\"Amount\":\"1800.00\"}]",
                call("infoBasic.PageLogic.infoPortal", "getSalaryInfo", "2026-11-15"));
        assertEquals("[]", call("infoBasic.PageLogic.infoPortal", "getSalaryInfo", "2025-01-01"));
    }

    @Test
    public void mailGoesToItsSenderAndReceiversOnly() {
        signIn("13800000001", "secret");
        // The inbox holds only mail 2 and the outbox only mail 1.
        assertTrue(call("mailManage.PageLogic.infoPortal", "getInboxMailList").matches("\\[\\{\"Id\":2,[^\\]]*\\}\\]"));
        assertTrue(call("mailManage.PageLogic.infoPortal", "getOutboxMailList").matches("\\[\\{\"Id\":1,[^\\]]*\\}\\]"));
        assertTrue(call("mailManage.PageLogic.infoPortal", "getMailInfo", "2").contains("\"ReadCount\":\"1\""));
        // Mail 3 neither comes from this user nor goes to them, so the server answers 403.
        assertEquals("-403", call("mailManage.PageLogic.infoPortal", "getMailInfo", "3"));
    }

    @Test
    public void newsSearchesKeepCategoryTitleAndHiddenRules() {
        signIn("13800000001", "secret");
        String news = "newsManage.PageLogic.viewNews";
        // Item 7 is hidden from picture news until setNewsStatus 7 1 below shows it; searchAllNews
        // with "" still lists it first.
        assertFalse(call(news, "searchPicNews").contains("\"Id\":7,"));
        assertTrue(call(news, "searchAllNews", "").startsWith("[{\"Id\":7,"));
        assertTrue(call(news, "searchRepairPlan").matches("\\[\\{\"Id\":4,[^\\]]*\\}\\]"));
        assertTrue(call(news, "searchNotifyNews").startsWith("[{\"Id\":3,"));
        assertTrue(call(news, "searchDocNews").matches("\\[\\{\"Id\":5,[^\\]]*\\}\\]"));
        assertTrue(call(news, "searchQualityInfo").matches("\\[\\{\"Id\":6,[^\\]]*\\}\\]"));
        assertEquals("1", call(news, "setNewsStatus", "7", "1"));
        assertTrue(call(news, "searchPicNews").startsWith("[{\"Id\":7,"));
        assertTrue(call(news, "getNews", "3").startsWith("{\"Id\":3,\"Title\":\"元旦放假通知\""));
        assertTrue(call(news, "searchAnnouncement").startsWith("[{\"Id\":1,"));
        assertTrue(call(news, "getAnnouncement", "2").startsWith("{\"Id\":2,\"Title\":\"年度体检安排\""));
        // A non-numeric id gives "-1".
        assertEquals("-1", call(news, "getNews", "abc"));
    }

    @Test
    public void usersUsageAndFavourites() {
        signIn("13800000001", "secret");
        String users = "userManage.PageLogic.userManage";
        // Searching "li" finds only user 2 of 财务科.
        assertTrue(call(users, "getUserList", "li").matches("\\[\\{\"Id\":\"2\",[^\\]]*\"Department\":\"财务科\"\\}\\]"));
        assertEquals("1", call(users, "saveUsageInfo", "news"));
        // Each saveUsageInfo for the same item answers the new count: 1, then 2.
        assertEquals("2", call(users, "saveUsageInfo", "news"));
        assertEquals("1", call(users, "setFavouriteMenu", "M01"));
        assertTrue(call(users, "getFavouriteMenu").matches("\\[\\{\"Id\":\"M01\"[^\\]]*\\}\\]"));
        call("login.PageLogic.login", "checkLogin", "false", "13800000001", "secret");
        // Signing in again reloads favourites from the server, now with one entry.
        assertEquals(1, AppRuntime.getFavMenuList().size());
    }
}
