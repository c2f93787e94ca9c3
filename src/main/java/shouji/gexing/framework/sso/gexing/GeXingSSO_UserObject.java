/*
 * Bean for one saved account: email, password, user id, a verify value and the last login time.
 * copy makes a separate object so changes to one do not reach the other.
 */
package shouji.gexing.framework.sso.gexing;

/**
 * 保存的帐号(FinalDb实体,表名为类名的点换成下划线,id为主键)
 */
public class GeXingSSO_UserObject
{
	private int id;
	private String userEmail;
	private String userPassWord;
	private String userID;
	private String userVerify;
	/** 最后登录时间(毫秒),数据库版本2加的列 */
	private long login_time;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getUserEmail()
	{
		return userEmail;
	}

	public void setUserEmail(String userEmail)
	{
		this.userEmail = userEmail;
	}

	public String getUserPassWord()
	{
		return userPassWord;
	}

	public void setUserPassWord(String userPassWord)
	{
		this.userPassWord = userPassWord;
	}

	public String getUserID()
	{
		return userID;
	}

	public void setUserID(String userID)
	{
		this.userID = userID;
	}

	public String getUserVerify()
	{
		return userVerify;
	}

	public void setUserVerify(String userVerify)
	{
		this.userVerify = userVerify;
	}

	public long getLogin_time()
	{
		return login_time;
	}

	public void setLogin_time(long login_time)
	{
		this.login_time = login_time;
	}

	/** 复制一份,当前登录帐号与库中对象互不影响 */
	public GeXingSSO_UserObject copy()
	{
		// Copies every field, including id, so the duplicate still refers to the same row; each
		// field is a primitive or an immutable String, so setting a field on one object never
		// shows up in the other.
		GeXingSSO_UserObject obj = new GeXingSSO_UserObject();
		obj.id = id;
		obj.userEmail = userEmail;
		obj.userPassWord = userPassWord;
		obj.userID = userID;
		obj.userVerify = userVerify;
		obj.login_time = login_time;
		return obj;
	}
}
