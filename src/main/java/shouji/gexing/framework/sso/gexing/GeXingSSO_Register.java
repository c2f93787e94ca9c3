/*
 * Runs one email registration. register posts the form and starts a thread that waits 30 seconds.
 * finishRequest lets only the first of reply, failure or timeout move START out of REQUEST and
 * reach the Callback. An ok reply is parsed in jsonResolve, saved with its password through
 * GeXingSSO_UserDB and then copied into the manager as the current user. Unlike GeXingSSO_Login,
 * no device bind follows.
 */
package shouji.gexing.framework.sso.gexing;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.application.MainRestClient;

/*********************************************************************
 * sso注册
 * 
 * 
 * 用于保存及保存用户数据
 * 
 * 解析Json
 * 
 * 
 *********************************************************************/
public class GeXingSSO_Register{
	
/****************** Fields ******************/
	
	/**
	 * Tag,用于debug的标签
	 */
	public final String TAG = "GEXING_REGISTER" ;
	
	/**
	 * 用户的帐号(邮箱地址)
	 */
	private String UserEmail = null ;
	
	/**
	 * 用户密码
	 */
	private String PassWord = null ;
	
	/**
	 * 用户名称
	 */
	private String UserName = null ;
	
	/**
	 * 返回结果的回调类
	 */
	private GeXingSSOManager.Callback CallBack = null ;
	
	/**
	 * sso账户数据库对象
	 */
	private GeXingSSO_UserDB UserDB = null ;
	
	/**
	 * 线程延时的时间,超过将被抛弃
	 */
	private final int TIMEOUT_NUM = 30*1000;
	
	
	/**
	 * 状态标志,默认为空闲
	 */
	private int START = 0 ;
	
	/**
	 * 状态标志,数据已发送
	 */
	private final int REQUEST = 0x2 ;
		
	/**
	 * 状态标志,数据接收成功
	 */
	private final int SUCCESS = 0x4 ;
	
	/**
	 * 状态标志,数据接收失败
	 */
	private final int ERROR = 0x8 ;
	
	/**
	 * 状态标志,请求超时
	 */
	private final int TIMEOUT = 0x10 ;
	
	
/******************* Constructors *********************/
	/**
	 *	此类用于sso注册,将注册账户保存在数据库内,并回调该账户的uid(返回用户的uid号)
	 *	
	 * @param useremail
	 *            用户的帐号邮箱
	 * @param password
	 *            用户密码
	 * @param username
	 *            用户名称
	 */
	public GeXingSSO_Register(final String useremail, final String password, final String username, final GeXingSSOManager.Callback call) 
	{
		// A null call becomes a no-op Callback, so the Request* helpers never need a null check.
		super() ;
		
		this.UserEmail = useremail ;
		this.PassWord = password ;
		this.UserName = username ;
		
		//设置回调
		this.CallBack = call ;
		//实例化数据库类
		this.UserDB = new GeXingSSO_UserDB() ;
		
		//设置控制回调
		if(this.CallBack == null)
			this.CallBack = new GeXingSSOManager.Callback() {
				
				@Override
				public void RequestTimedOut() throws Exception 
				{
					
				}
				
				@Override
				public void RequestSuccessful(String success, GeXingSSO_UserObject userObj) throws Exception 
				{
					
				}
				
				@Override
				public void RequestError(String error) throws Exception 
				{
					
				}				
			} ;
	}//GeXingSSO_Register
	
//fun
	
	/*************** Functions ***************/
	/**
	 * 注册开关 ,向外界提供注册接口
	 * 
	 * @return 返回是否启动sso服务注册
	 */
	public boolean register()
	{
		// true means the post was queued and the timeout thread started; false only if that setup
		// threw.
		try
		{
			//请求已发送
			this.START = REQUEST ;
			
			//请求注册参数
			RequestParams params = new RequestParams() ;
			// regForMobile form; the constructor's username is sent in the nickname field.
			params.put("action", "regForMobile");
			params.put("email", this.UserEmail) ;
			params.put("password", this.PassWord) ;
			params.put("nickname", this.UserName) ;
			
			//实例化http请求
			AsyncHttpClient client = MainRestClient.getInstance() ;
			
			//发送http请求
			String url = "http://sso.portal.example" ;
			// The return value is not used.
			AsyncHttpClient.getUrlWithQueryString(url, params) ;
			// Only the first of onSuccess, onFailure and the timeout thread to pass finishRequest
			// gets to report.
			client.post(url, params, new AsyncHttpResponseHandler() {			
			
				public void onSuccess(String response) 
				{
					if(finishRequest(SUCCESS))
					{
						jsonResolve(response);
					}
				}//onSuccess
								
				public void onFailure(Throwable e, String response) 
				{
					//注册出错
					if(finishRequest(ERROR))
						RequestError("注册错误");
				}//onFailure
				
			});//client
			// Applied to the shared client from MainRestClient.getInstance, so later requests on
			// it use the same timeout.
			client.setTimeout(TIMEOUT_NUM);
			
			/******************
			 * 监测超时线程 
			 ******************/
			Thread threadTime = new Thread(new Runnable() 
			{			
				@Override
				public void run() 
				{
					try
					{
						// Sleeps the full 30000 ms even when the reply came sooner; finishRequest
						// then returns false and nothing is reported.
						Thread.sleep(TIMEOUT_NUM);
						if(finishRequest(TIMEOUT))
						{
							RequestTimedOut();
						}//if
					}//try
					catch(Exception e)
					{
						e.printStackTrace();
					}//catch
				}//run
			});//Runnable
			threadTime.setName("检测登陆延时");
			threadTime.start() ;
						
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false ;
		}
		
		return true ;
	}//register
	
	/**
	 * 请求结束时切换状态,只有仍处于已发送状态时才生效
	 */
	private synchronized boolean finishRequest(int state)
	{
		// Synchronized check-and-set: e.g. a failure at 5 s sets ERROR, so the timeout thread's
		// TIMEOUT attempt at 30 s is refused.
		if(START != REQUEST)
			return false ;
		START = state ;
		return true ;
	}
	
	
	//json
	/**
	 *处理http的响应结果 
	 * 
	 * @param jsonStr gexing返回的json数据
	 * 
	 * @return 返回处理结果,是否成功
	 */
	private boolean jsonResolve(String jsonStr)
	{
		//数据为空
		if(jsonStr==null || jsonStr.equals(""))
			try
			{
				// A null or empty body is reported as the generic registration error.
				this.RequestError("注册错误");
				return false;
			} 
			catch (Exception e) 
			{
				e.printStackTrace() ;
				return false ;
			}
		
		GeXingSSO_UserObject userObj = null;
		
		DebugUtils.debug(this.TAG, "gexingSSO = " + jsonStr) ;
		//json 处理代码
		//帐号已存在,请登录
		//{"result":"error","message":"\u5e10\u53f7\u5df2\u5b58\u5728\uff0c\u8bf7\u767b\u5f55"}
		try
		{
			JSONObject jsonObject = new JSONObject(jsonStr)  ;
			String resultStr = jsonObject.getString("result") ;
			
			//注册成功
			if(resultStr.equals("ok"))
			{
				String uidStr = jsonObject.getString("uid") ;
				String verifyStr = jsonObject.getString("verify") ;
				//保存登陆帐号
				userObj = this.UserDB.SaveUser(UserEmail, PassWord, uidStr, verifyStr);
				if(userObj == null)
				{
					this.RequestError("注册错误");
					return false;
				}
				
				// The callback runs before the manager's user is set, so during it
				// getCurrentUserObj still returns whatever was current before.
				this.RequestSuccessful(jsonStr,userObj);
				//测试
				this.UserDB.printf() ;
				return true ;
			}//if
			
			//注册失败
			else if(resultStr.equals("error"))
			{
				// getString throws when message is absent, which the catch reports as a parse
				// error.
				String messageStr = jsonObject.getString("message") ;
				this.RequestError(messageStr);
				
				return false;
			}//else
		}//try
		catch(Exception e)
		{
			e.printStackTrace();
			this.RequestError("解析错误");
			return false;
		}//catch
		
		// A result other than ok or error falls through to a parse error.
		this.RequestError("解析错误");
		return false;
	}
	
	
//callback
	/**
	 * 请求成功,回调该方法
	 * @param success json串
	 * 
	 * @param userObj 返回的用户信息
	 */
	public void RequestSuccessful(String success,GeXingSSO_UserObject userObj) 
	{
		try
		{
			// If the callback throws, the catch prints it and the setCurrentUserObj step below is
			// skipped.
			this.CallBack.RequestSuccessful(success,userObj);
			
			GeXingSSOManager.getInstance().setCurrentUserObj(userObj.copy()) ;
		}//try
		catch(Exception e)
		{
			e.printStackTrace();
		}//if
	}

	/**
	 * 请求超时,回调该方法
	 */
	public void RequestTimedOut() 
	{
		try
		{
			// Called only from the timeout thread, after finishRequest(TIMEOUT) succeeded.
			this.CallBack.RequestTimedOut();
		}//try
		catch(Exception e)
		{
			e.printStackTrace();
		}//if
	}
	
	/**
	 * GeXing sso 返回错误的信息
	 * 
	 * @param error 错误描述
	 */
	public void RequestError(String error) 
	{
		try
		{
			this.CallBack.RequestError(error);
		}//try
		catch(Exception e)
		{
			e.printStackTrace();
		}//if
	}//RequestError
	
}//GeXingSSO_Register
