/*
 * Runs one SSO request per object. login, bind and regist post a form and share a state field
 * START, which finish moves out of REQUEST into SUCCESS, ERROR or TIMEOUT. Only the first of the
 * HTTP reply, the HTTP failure or the 30-second timeout thread is passed on to the Callback. An ok
 * reply is parsed in the two-argument jsonResolve, saved through GeXingSSO_UserDB, copied into the
 * manager as the current user and followed by a device bind request. check_bind instead reports
 * through UnitedLoginCallBack and does not use START or the timeout thread.
 */
package shouji.gexing.framework.sso.gexing;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.service.MainService;
import shouji.gexing.groups.plugin.mate.service.interfaceconfig.MateInterfaceEnumerate;

/*********************************************************************
 * sso登陆
 * 
 * 
 * 用于保存及保存用户数据
 * 
 * 解析Json
 * 
 * 
 *********************************************************************/
public class GeXingSSO_Login {
	/******************
	 * Fields
	 ******************/

	/**
	 * Tag,用于debug的标签
	 */
	public final String TAG = "GEXING_LOGIN";

	/**
	 * 用户的帐号(邮箱地址)
	 */
	private String UserEmail = null;

	/**
	 * 用户密码
	 */
	private String PassWord = null;

	/**
	 * 返回结果的回调类
	 */
	private GeXingSSOManager.Callback CallBack = null;
	
	/**
	 * check_bind的回调方法
	 */
	private GeXingSSOManager.UnitedLoginCallBack ulCallBack = null;

	/**
	 * sso账户数据库对象
	 */
	private GeXingSSO_UserDB UserDB = null;

	/**
	 * 线程延时的时间,超过将被抛弃
	 */
	private final int TIMEOUT_NUM = 30 * 1000;

	/**
	 * 状态标志,默认为空闲
	 */
	private int START = 0;

	/**
	 * 状态标志,数据已发送
	 */
	private final int REQUEST = 0x2;

	/**
	 * 状态标志,数据接收成功
	 */
	private final int SUCCESS = 0x4;

	/**
	 * 状态标志,数据接收失败
	 */
	private final int ERROR = 0x8;

	/**
	 * 状态标志,请求超时
	 */
	private final int TIMEOUT = 0x10;

	/******************
	 * Constructors
	 ******************/

	/**
	 * 此类用于sso登陆,将登陆账户保存在数据库内,并回调该账户的uid(返回用户的uid号)
	 * 
	 * @param useremail
	 *            用户的帐号邮箱
	 * @param password
	 *            用户密码
	 */
	public GeXingSSO_Login(String useremail, String password, GeXingSSOManager.Callback call) {
		// A null call is replaced by a no-op Callback so the Request* helpers can invoke it
		// without checks; ulCallBack stays null here, so check_bind needs the other constructor.
		super();

		this.UserEmail = useremail;
		this.PassWord = password;
		// 设置回调
		CallBack = call;
		// 实例化数据库类
		this.UserDB = new GeXingSSO_UserDB();

		// 设置控制回调
		if (this.CallBack == null)
			this.CallBack = new GeXingSSOManager.Callback() {

				@Override
				public void RequestTimedOut() throws Exception {
				}

				@Override
				public void RequestSuccessful(String success, GeXingSSO_UserObject userObj) throws Exception {
				}

				@Override
				public void RequestError(String error) throws Exception {
				}
			};
	}// GeXingSSO_Login
	
	/**
	 * 联合登陆使用的构造方法
	 * @param call
	 */
	public GeXingSSO_Login(GeXingSSOManager.UnitedLoginCallBack call)
	{
		//实例化数据库类
		this.UserDB = new GeXingSSO_UserDB();
		//设置回调
		this.ulCallBack = call ;
	}

	// fun
	/******************
	 * Functions
	 ******************/
	/**
	 * 登陆开关 ,向外界提供登陆接口(flag:false-不保存用户密码)
	 * 
	 * @return 返回是否启动sso服务登陆
	 */
	public boolean login(final boolean flag) {
		// Returns true when the post was handed to the client and the timeout thread started,
		// false only if that setup threw; the login result itself arrives later.
		try {
			// 请求已发送
			START = REQUEST;

			// 请求登陆参数
			RequestParams params = new RequestParams();
			// Form fields of the login post; email and password are the values given to the
			// constructor.
			params.put("action", "login");
			params.put("application", "android");
			params.put("dataType", "json");
			params.put("email", UserEmail);
			params.put("password", PassWord);

			// 实例化http请求
			AsyncHttpClient client = MainRestClient.getInstance();

			// 发送http请求
			String url = "http://sso.portal.example";
			DebugUtils.error(url);
			// Each handler acts only if finish wins the switch out of REQUEST, so a reply that
			// comes after the timeout fired is dropped.
			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String response) {
					if (finish(SUCCESS))
						jsonResolve(response, flag);
				}// onSuccess

				@Override
				public void onFailure(Throwable e, String response) {
					// 登陆出错
					if (finish(ERROR))
						RequestError("登录出错,请稍后重试");
				}// onFailure
			});// client
			// The timeout is set on the shared client from MainRestClient.getInstance, so it stays
			// in effect for that client's later requests too.
			client.setTimeout(TIMEOUT_NUM);

			// Started right after the post so the 30-second clock runs alongside the request.
			timeoutThread();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}// login

	/**
	 * Starts a thread that sleeps TIMEOUT_NUM (30 * 1000 = 30000 ms) and reports RequestTimedOut
	 * only if finish(TIMEOUT) still finds START at REQUEST; when a reply came earlier the thread
	 * wakes, finds the state changed and does nothing.
	 */
	private void timeoutThread() {

		/*****************
		 * 监测超时线程
		 ******************/
		Thread threadTime = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(TIMEOUT_NUM);
					if (finish(TIMEOUT)) {
						RequestTimedOut();
					}// if
				} // try
				catch (Exception e) {
					e.printStackTrace();
				}// catch
			}// run
		});// Runnable
		threadTime.setName("检测登陆延时");
		threadTime.start();
	}

	/**
	 * 仅当请求仍在进行时切换到指定状态
	 */
	private synchronized boolean finish(int state) {
		// Synchronized check-and-set, so the HTTP callback and the timeout thread can't both see
		// REQUEST; e.g. a reply at 12 s sets SUCCESS, and the timeout check at 30 s then returns
		// false.
		if (START != REQUEST)
			return false;
		START = state;
		return true;
	}

	/**
	 * 联合登陆的接口
	 * @param open_id
	 * @param access_token
	 */
	public void check_bind(String open_id, String access_token)
	{
		//请求登陆参数
		RequestParams params = new RequestParams() ;
		// Asks whether this open_id with its access_token is already linked to an account; the
		// reply goes to the one-argument jsonResolve.
		params.put("action", "check_bind") ;
		params.put("open_id", open_id) ;
		params.put("access_token", access_token) ;
				
		MainRestClient.get("http://sso.portal.example/bind_index.php", params, new AsyncHttpResponseHandler()
		{
		
		
			@Override
			public void onSuccess(String s) 
			{
				jsonResolve(s) ;
			}
			
			@Override
			public void onFailure(Throwable throwable, String s) 
			{
				// Falls back to a fixed message when the throwable or its message is null, so
				// error never receives null.
				ulCallBack.error(throwable==null ? "联合登录出现错误" : (throwable.getMessage()==null ? "联合登录出现错误" : throwable.getMessage())) ;
			}
		}) ;
	}
	
	/**
	 * 联合登陆-绑定帐号
	 * @param open_id
	 */
	public void bind(String open_id)
	{
		//请求登陆参数
		RequestParams params = new RequestParams() ;
		// Set before the post so finish accepts whichever of reply and timeout comes first.
		START = REQUEST;
		params.put("action", "bind_login_save") ;
		params.put("dataType", "json") ;
		params.put("email", this.UserEmail) ;
		params.put("open_id", open_id) ;
		params.put("password", this.PassWord) ;
		params.put("remember", "1") ;
		params.put("application", "android") ;
		params.put("successUri", "") ;
		
				
		// 实例化http请求
		AsyncHttpClient client = MainRestClient.getInstance();

		// 发送http请求
		String url = "http://sso.portal.example/bind_index.php";

		DebugUtils.error(url);
		// Handled like login with flag true, so the password is saved with the account.
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				if (finish(SUCCESS))
					jsonResolve(response, true);
			}// onSuccess

			@Override
			public void onFailure(Throwable e, String response) {
				// 登陆出错
				if (finish(ERROR))
					RequestError("绑定用户出错,请稍后重试");
			}// onFailure
		});// client
		client.setTimeout(TIMEOUT_NUM);

		timeoutThread();
	}
	
	/**
	 * 联合登陆-完善资料,绑定
	 * @param nickname
	 * @param open_id
	 */
	public void regist(String nickname, String open_id)
	{
		RequestParams p = new RequestParams();		
		// Same state rule as bind; here the action travels in the URL query instead of a form
		// field.
		START = REQUEST;
		p.put("email", this.UserEmail);// 注册邮箱
		p.put("nickname", nickname);// 昵称
		p.put("password", this.PassWord); // 密码
		p.put("open_id", open_id); // open_id
		AsyncHttpClient client = MainRestClient.getInstance();
		String url = "http://sso.portal.example/bind_index.php?action=mobile_bind_saveReg" ;
		
		DebugUtils.error(url);
		client.post(url, p, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				if (finish(SUCCESS))
					jsonResolve(response, true);
			}// onSuccess

			@Override
			public void onFailure(Throwable e, String response) {
				// 登陆出错
				if (finish(ERROR))
					RequestError("完善个人信息出错,请稍后重试");
			}// onFailure
		});// client
		client.setTimeout(TIMEOUT_NUM);

		timeoutThread();
	}
	
	
	// json
	/**
	 * 处理http的响应结果
	 * 
	 * @param jsonStr
	 *            gexing返回的json数据
	 * 
	 * @return 返回处理结果,是否成功
	 */
	private boolean jsonResolve(String jsonStr, final boolean flag) {
		// 数据为空
		if (jsonStr == null || jsonStr.equals(""))
			try {
				// A null or empty body is reported as RequestError with an empty message.
				this.RequestError("");
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		GeXingSSO_UserObject userObj = null;

		DebugUtils.debug(this.TAG, "gexingSSO = " + jsonStr);

		// json 处理代码
		// 帐号已存在,请登录
		// {"result":"error","message":"\u5e10\u53f7\u5df2\u5b58\u5728\uff0c\u8bf7\u767b\u5f55"}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// getString throws when result is missing, which lands in the catch and is reported as
			// a parse error.
			String resultStr = jsonObject.getString("result");

			// 登陆成功
			if (resultStr.equals("ok")) {
				String uidStr = jsonObject.getString("uid");
				String verifyStr = jsonObject.getString("verify");
				// 保存登陆帐号
				userObj = this.UserDB.SaveUser(UserEmail, PassWord, uidStr, verifyStr);
				// 如果不保存用户
				if (!flag) {
					// With flag false the record is saved again with an empty password, then the
					// in-memory object gets the password back so the callback and the current user
					// still carry it.
					userObj.setUserPassWord("");
					this.UserDB.SaveUser(userObj);
				}// if
				userObj.setUserPassWord(this.PassWord);

				// RequestSuccessful makes a copy the manager's current user before calling the
				// caller's callback; only after that are the saved users printed and the device
				// bind sent.
				this.RequestSuccessful(jsonStr, userObj);
				// 测试
				this.UserDB.printf();
				// 绑定设备
				bindDivice(userObj) ;
				return true;
			}// if

			// 登陆失败
			else if (resultStr.equals("error")) {
				// 帐号已存在,请登陆
				// {"result":"error","message":"密码或帐号不对, 请再试"}
				String messageStr = jsonObject.getString("message");
				// The server's message text is passed on unchanged.
				this.RequestError(messageStr);

				return false;
			}// else
		}// try
		catch (Exception e) {
			e.printStackTrace();
			this.RequestError("解析错误");
			return false;
		}// catch

		// A result other than ok or error also ends as a parse error.
		this.RequestError("解析错误");
		return false;
	}//jsonResolve
	
	/**
	 * Reads a check_bind reply. ok with uid, verify and email saves the account without a
	 * password, makes a copy current, binds the device and calls login; any other result calls
	 * error. An exception while reading calls register if any of the three fields is still null or
	 * empty, otherwise error. Example: a reply of result ok and uid 5 alone throws at verify, so
	 * register is called.
	 */
	private boolean jsonResolve(String jsonStr) {
		// 数据为空
		if (jsonStr == null || jsonStr.equals(""))
		{
				this.ulCallBack.error("联合登录出现错误") ;
				return false;
		}//if		
		
		//json 处理代码
		
		GeXingSSO_UserObject userObj = null;
		String uidStr = null ;
		String verifyStr = null ;
		String email = null ;
		
		try 
		{
			JSONObject jsonObject = new JSONObject(jsonStr) ;
			String resultStr = jsonObject.getString("result") ;
			if(resultStr.equals("ok"))
			{
				uidStr = jsonObject.getString("uid") ;
				verifyStr = jsonObject.getString("verify") ;
				email = jsonObject.getString("email") ;
				//保存登陆帐号
				userObj = this.UserDB.SaveUser(email, "", uidStr, verifyStr);
				
				//sso登陆config
				GeXingSSOManager.getInstance().setCurrentUserObj(userObj.copy()) ;
				
				//绑定设备
				bindDivice(userObj) ;
				
				//回调
				this.ulCallBack.login() ;
				
				return true ;
			}//if
			else
			{
				this.ulCallBack.error("联合登录出现错误") ;
				return false ;
			}//else
			
		} 
		catch (Exception e) 
		{
			//到注册页面
			if((uidStr==null || uidStr.equals("")) || (verifyStr==null || verifyStr.equals("")) || (email==null || email.equals("")))
			{
				this.ulCallBack.register() ;
			}//if
			//应该是其它原因
			else
			   this.ulCallBack.error("联合登录出现错误") ;
		}
		
		return false;
	}//jsonResolve

	// device
	private void bindDivice(GeXingSSO_UserObject userObj) {
		// Registers the device number under the user's uid at the push-binding endpoint; success
		// and failure are only logged.
		String url = MateInterfaceEnumerate.GEXING_APP_BIND_JIPUSH_DEVICE.toUrlString();
		RequestParams params = new RequestParams();
		params.put("uid", userObj.getUserID());
		params.put("device", MainService.deviceno);
		// 实例化http请求
		AsyncHttpClient client = MainRestClient.getInstance();

		// 发送http请求
		DebugUtils.syso("注册Jipush：" + client.getUrlWithQueryString(url, params));
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// Writes START without finish; on both paths that reach here START has already
				// left REQUEST, so finish keeps returning false afterwards.
				START = SUCCESS;
				DebugUtils.syso("注册device成功了" + content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				START = ERROR;
				DebugUtils.syso("注册设备失败了：" + content);
			}

		});
	}

	// callback
	/**
	 * 请求成功,回调该方法
	 *  @param success json串
	 * 
	 * @param userObj
	 *            返回的用户信息
	 */
	public void RequestSuccessful(String success, GeXingSSO_UserObject userObj) {
		// The manager holds a copy of userObj before the callback runs, so the callback already
		// sees it through getCurrentUserObj; anything the callback throws is printed and
		// swallowed.
		try {
			//全局变量的用户信息的赋值
			GeXingSSOManager.getInstance().setCurrentUserObj(userObj.copy()) ;
			
			this.CallBack.RequestSuccessful(success, userObj);
		}// try
		catch (Exception e) {
			e.printStackTrace();
		}// if
	}

	/**
	 * 请求超时,回调该方法
	 */
	public void RequestTimedOut() {
		try {
			// Runs on the timeout thread, not on an HTTP callback.
			this.CallBack.RequestTimedOut();
		}// try
		catch (Exception e) {
			e.printStackTrace();
		}// if
	}

	/**
	 * GeXing sso 返回错误的信息
	 * 
	 * @param error
	 *            错误描述
	 */
	public void RequestError(String error) {
		try {
			this.CallBack.RequestError(error);
		}// try
		catch (Exception e) {
			e.printStackTrace();
		}// if
	}// RequestError

}// GeXingSSO_Login
