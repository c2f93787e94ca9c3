/*
 * Holds the signed-in user for the whole process and hands each SSO operation to a new
 * GeXingSSO_Login or GeXingSSO_Register object. That object sends the HTTP request and later
 * reports through the Callback or UnitedLoginCallBack it was given. The returned booleans only
 * tell whether a request was started, not how it ended. The worker objects write the current user
 * back through setCurrentUserObj. Logout resets the user to an empty object and gives the shared
 * MainRestClient a new empty cookie store, and automatic login replays the last account kept in
 * GeXingSSO_UserDB.
 */
package shouji.gexing.framework.sso.gexing;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.impl.client.BasicCookieStore;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.StringUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.service.MainService;

/**
 * 该管理类支持的sso登陆的方法的重载 触发接口回调的重载
 * 
 */
public class GeXingSSOManager {
    /**
     * Single shared instance, created lazily on the first getInstance call.
     */
    private static GeXingSSOManager instance = null;
    /**
     * User of the current session; null until a login, registration, automatic login or logout
     * sets it, and an empty GeXingSSO_UserObject after logout.
     */
    private GeXingSSO_UserObject currentUserObj = null;

    public static GeXingSSOManager getInstance() {
        if (instance == null) {
            instance = new GeXingSSOManager();
        }
        return instance;
    }

    private GeXingSSOManager() {

    }

    public GeXingSSO_UserObject getCurrentUserObj() {
        return currentUserObj;
    }

    public void setCurrentUserObj(GeXingSSO_UserObject userObj) {
        this.currentUserObj = userObj;
    }

    // sso登陆(多个重载)
    public boolean sso_login(String userID, String password, Callback call, boolean save) {
        // Returns what login(save) returns: true once the request is queued, false if building or
        // sending it threw. The outcome arrives later on call; save false stores the account with
        // an empty password.
        GeXingSSO_Login ssoLogin = new GeXingSSO_Login(userID, password, call);
        return ssoLogin.login(save);
    }

    public boolean sso_login(GeXingSSO_UserObject userObject, GeXingSSOManager.Callback call) {
        // Always asks to keep the password, so aoto_sso_login can replay this account later.
        return sso_login(userObject.getUserEmail(), userObject.getUserPassWord(), call, true);
    }// sso_login

    /**
     * 获取数据,处理接口及界面
     * 
     * @param open_id
     * @param access_token
     */
    public void check_bind(String open_id, String access_token, UnitedLoginCallBack call) {
        // Uses the united-login constructor, so only the UnitedLoginCallBack is set and no email
        // or password is held; results arrive as login, register or error.
        GeXingSSO_Login sso_login = new GeXingSSO_Login(call);
        sso_login.check_bind(open_id, access_token);
    }

    public void do_regist(String email, String nickname, String password, String open_id, Callback call) {
        // 处理数据及完善个人信息、绑定
        GeXingSSO_Login sso_login = new GeXingSSO_Login(email, password, call);
        // Sends email, nickname, password and open_id to complete the profile; on an ok reply the
        // account is saved with its password and call receives RequestSuccessful.
        sso_login.regist(nickname, open_id);
    }

    public void do_bind(String email, String nickname, String open_id, Callback call) {
        // 处理数据及绑定
        GeXingSSO_Login sso_login = new GeXingSSO_Login(email, nickname, call);
        // Posts bind_login_save with remember set to 1; an ok reply is saved and reported like a
        // login that keeps the password.
        sso_login.bind(open_id);
    }

    // sso注册
    public boolean sso_register(String email, String password, String username,
            GeXingSSOManager.Callback call) {
        GeXingSSO_Register ssoRegister = new GeXingSSO_Register(email, password, username, call);
        // true only means the registration request was queued; the result arrives on call.
        return ssoRegister.register();
    }

    // 注销当前登陆的帐号,相当于注销登陆
    public boolean sso_exit_currentlogin() {
        // Replaces the user with an empty object rather than null, so callers of getCurrentUserObj
        // still get an object after logout.
        getInstance().setCurrentUserObj(new GeXingSSO_UserObject());
        // A fresh cookie store drops any session cookies the shared HTTP client held from the
        // previous login.
        MainRestClient.getInstance().setCookieStore(new BasicCookieStore());
        return true;
    }

    // 自动登陆,自动调用最后登陆帐号进行自动登陆
    public boolean aoto_sso_login(Callback call) {
        GeXingSSO_UserDB userDB = new GeXingSSO_UserDB();
        // findLastLoginUser gives null when no account has been stored; in that case no login is
        // attempted.
        GeXingSSO_UserObject userObj = userDB.findLastLoginUser();
        if (userObj == null) {
            String deviceno = MainService.deviceno;
            // With a known device number the server is asked to unbind this device; the handler
            // only logs at start and ignores the reply.
            if (StringUtils.isNotBlank(deviceno))
            {
                String url = "http://m.portal.example/t/index.php?abaca_action=api_unbind_user&abaca_module=user&device=" + deviceno;
              
                MainRestClient.getInstance().get(url, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        DebugUtils.debug("解绑设备");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                    }
                });
            }

            // false here means no login was started and call is never invoked.
            return false;
        }
        else {
            // The stored user becomes current before the login request goes out, so it is visible
            // while the reply is pending.
            getInstance().setCurrentUserObj(userObj.copy());
        }
        // Passes true, so the saved password is kept for the next automatic login.
        return sso_login(userObj.getUserEmail(), userObj.getUserPassWord(), call, true);
    }

    /************************************
     * 接口列表
     ************************************/
    public interface Callback {
        /**
         * Implementations may throw; GeXingSSO_Login and GeXingSSO_Register catch and print
         * whatever these methods throw.
         */
        public void RequestTimedOut() throws Exception;

        public void RequestSuccessful(String success, GeXingSSO_UserObject userObj) throws Exception;

        public void RequestError(String error) throws Exception;

    }

    /**
     * check_bind的回调接口
     * 
     * 
     */
    public interface UnitedLoginCallBack {
        /**
         * Called once the open_id is already bound and the returned account was saved and made
         * current.
         */
        public void login();

        /**
         * Called when reading the check_bind reply throws before uid, verify and email are all
         * non-empty, for example when the reply has no verify field.
         */
        public void register();

        /**
         * Receives a message that is never null; a fixed text replaces a missing one.
         */
        public void error(String msg);
    }

}// GeXingSSOManager
