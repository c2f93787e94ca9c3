/*
 * Keeps records of signed-in users in a local SQLite table through FinalDb, and separately
 * remembers the email of the latest login through SpUtils. The constructor opens the database at
 * version 2 with an upgrade hook that adds a login_time column to an existing table. SaveUser
 * finds any stored row for the email through findEmail, which scans findAllUser, then inserts or
 * updates the row and records that email as the last login. findLastLoginUser reads that email
 * back and resolves it through findEmail. Failures are caught and come back as null or false
 * results.
 */
package shouji.gexing.framework.sso.gexing;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalDb;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.framework.utils.TimeUtils;
import shouji.gexing.groups.main.application.GeXingApplication;

/**
 * 用户库
 */
public class GeXingSSO_UserDB
{
	// 定义引擎
	public FinalDb db = null;

	/**
	 * The version number and the listener below decide when the login_time column is added to the
	 * stored table.
	 */
	public GeXingSSO_UserDB()
	{
		// 新建内嵌数据库
		FinalDb.DaoConfig config = new FinalDb.DaoConfig();
		// 数据库版本
		config.setDbVersion(2);
		// 上下文
		config.setContext(GeXingApplication.getInstance());
		// 更新监听
		config.setDbUpdateListener(new FinalDb.DbUpdateListener()
		{
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
				// 更新SQL，增加列
				String sql = "alter table " + ""+GeXingSSO_UserObject.class.getName().toString().replace(".", "_") +" add column login_time varchar;";
				
				/**表存在且升级到版本2时才加列**/
				if(tabbleIsExist(GeXingSSO_UserObject.class.getName().toString().replace(".", "_"),db)&&newVersion==2){
					db.execSQL(sql);
				}
			}
		});
		// The db field stays null until the config is complete and FinalDb has built the database.
		db = FinalDb.create(config);

	}
	
	/**
	 * 判断表是否存在
	 * @param tabName
	 * @param db
	 * @return
	 */
	 public boolean tabbleIsExist(String tabName,SQLiteDatabase db){
	        // Counts sqlite_master rows of type table whose name matches the trimmed name; a count
	        // above zero gives true, while a null or empty name or any query error gives false.
	        boolean result = false;
	        if(tabName == null || tabName.equals("")){
	            return false;
	        }
	        try{
	            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";
	            Cursor cursor = db.rawQuery(sql, new String[]{tabName.trim()});
	            if(cursor.moveToNext()){
	                int count = cursor.getInt(0);
	                if(count>0){
	                    result = true;
	                }
	            }
	            cursor.close();
	        }catch(Exception e){

	        }
	        return result;
	    }

	/**
	 * 保存用户
	 * 
	 * @param mEmail
	 * @param mPassWord
	 * @param mUserID
	 * @param mUserVerify
	 */
	public GeXingSSO_UserObject SaveUser(String mEmail, String mPassWord,String mUserID, String mUserVerify)
	{
		// 存储对象
		GeXingSSO_UserObject mObject = null;
		// 合法性判断
		if (mEmail != null && !mEmail.equals("") && mUserID!=null && !mUserID.equals("") && mUserVerify!=null && !mUserVerify.equals(""))
		{
			// Email, user ID and verify must all be non-empty; the password may be null or empty.
			// Otherwise null is returned and the database is not touched.
			try
			{
				// 先查询有无该用户，如果有读取id
				GeXingSSO_UserObject mUserObject = findEmail(mEmail);
				// 新建用户对象
				mObject = new GeXingSSO_UserObject();
				// 赋初始值
				mObject.setUserEmail(mEmail);
				mObject.setUserPassWord(mPassWord);
				mObject.setUserID(mUserID);
				mObject.setUserVerify(mUserVerify);
				// Every save stamps the current time, and the next login compares against it to
				// decide whether to count a new daily login.
				mObject.setLogin_time(System.currentTimeMillis()); //当前登录时间
				// An email with no stored row is inserted and always counts once toward the daily
				// login event.
				if (mUserObject == null)
				{
					// 保存到数据库
					db.save(mObject);
					/**统计******************/
					MobclickAgent.onEvent(GeXingApplication.getInstance(), "everyday_login_user_num");
				} else
				{
					/**统计******************/
					//如果记录更新时间不是当天，则算一个新的登录用户
					if(!TimeUtils.isSameDay(System.currentTimeMillis(), mUserObject.getLogin_time())){
						MobclickAgent.onEvent(GeXingApplication.getInstance(), "everyday_login_user_num");
						DebugUtils.error("everyday_login_user_num", "+1-------------------");
					}
					// Copying the stored id makes update overwrite that row rather than add a
					// second one for the same email.
					mObject.setId(mUserObject.getId());
					db.update(mObject);
				}
				
					//更新最后登录
					SaveLastLoginUser(mEmail);
					
				
			} catch (Exception e)
			{
				// Any failure in the lookup, the write or the last-login step returns null to the
				// caller.
				e.printStackTrace();
				mObject = null;
			}
		}
		return mObject;
	}
	/**根据对象保存用户*/
	public GeXingSSO_UserObject SaveUser(GeXingSSO_UserObject mObject){
		// mObject must not be null; its fields go through the same checks as the four-argument
		// form.
		return SaveUser(mObject.getUserEmail(), mObject.getUserPassWord(),mObject.getUserID(), mObject.getUserVerify());
	}

	/**
	 * 查询所有自己的用户
	 * 
	 * @return
	 */
	public List<GeXingSSO_UserObject> findAllUser()
	{
		List<GeXingSSO_UserObject> mUserList;
		try
		{
			// Returns null on any failure, and callers index this list without a separate null
			// check.
			mUserList = db.findAll(GeXingSSO_UserObject.class);
		} catch (Exception e)
		{
			e.printStackTrace();
			mUserList = null;
		}
		return mUserList;
	}

	/**
	 * 根据邮箱查询用户
	 * 
	 * @param email
	 * @return
	 */
	public GeXingSSO_UserObject findEmail(String email)
	{
		GeXingSSO_UserObject mUserObject = null;
		if (email != null && !email.equals(""))
		{
			try
			{
				// Linear scan that returns the first row whose email equals the argument exactly
				// and is case-sensitive; a null list or a null stored email throws, is caught and
				// yields null.
				List<GeXingSSO_UserObject> mUserList = findAllUser();
				for (int i = 0; i < mUserList.size(); i++)
				{
					mUserObject = mUserList.get(i);
					if (mUserObject.getUserEmail().equals(email))
					{
						return mUserObject;
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			mUserObject = null;
		}
		return mUserObject;
	}

	/**
	 * 删除一个用户
	 * 
	 * @param mUserObject
	 * @return
	 */
	public boolean deleteUserObject(GeXingSSO_UserObject mUserObject)
	{
		boolean boo = false;
		try
		{
			// True only when delete finished without throwing.
			db.delete(mUserObject);
			boo = true;
		} catch (Exception e)
		{
			e.printStackTrace();
			boo = false;
		}
		return boo;
	}

	/**
	 * 清除所有用户
	 * 
	 * @return
	 */
	public boolean deleteAll()
	{
		boolean boo;
		try
		{
			List<GeXingSSO_UserObject> mUserList = findAllUser();
			// The results of the single deletes are ignored, so true means the list was read and
			// walked; a null list throws on size() and gives false.
			for (int i = 0; i < mUserList.size(); i++)
			{
				// 获得对象
				GeXingSSO_UserObject mUserObject = mUserList.get(i);
				// 删除
				deleteUserObject(mUserObject);
			}
			boo = true;
		} catch (Exception e)
		{
			e.printStackTrace();
			boo = false;
		}
		return boo;
	}

	/**
	 * 打印所有用户信息
	 */
	public void printf()
	{
		GeXingSSO_UserObject user;
		List<GeXingSSO_UserObject> userList = findAllUser();
		DebugUtils.error(GeXingSSO_UserObject.class.getSimpleName(), "userList size = " + userList.size());
		for (int i = 0; i < userList.size(); i++)
		{
			user = userList.get(i);
			DebugUtils.error(GeXingSSO_UserObject.class.getSimpleName(), "userId = " + user.getId());
			DebugUtils.error(GeXingSSO_UserObject.class.getSimpleName(), "userEmail = " + user.getUserEmail());
			// The password field is masked and never printed.
			DebugUtils.error(GeXingSSO_UserObject.class.getSimpleName(), "userPassWord = ******");
			DebugUtils.error(GeXingSSO_UserObject.class.getSimpleName(), "userUID = " + user.getUserID());
			DebugUtils.error(GeXingSSO_UserObject.class.getSimpleName(), "userVerify = " + user.getUserVerify());
		}
	}
	
	/**
	 * 存储最后登录用户
	 * 
	 * @return
	 */
	public boolean SaveLastLoginUser(String mEmail)
	{
		boolean mEnable = false;
		if (mEmail != null && !mEmail.equals(""))
		{
			// Only one last-login email is kept, and each call overwrites the previous one.
			SpUtils.saveToLocal(GeXingApplication.getInstance(), "UserDB", "UserEmail", mEmail);
			mEnable = true;
		} else
		{
			mEnable = false;
		}
		return mEnable;
	}

	/**
	 * 获得最后的登录用户
	 * 
	 * @return
	 */
	public GeXingSSO_UserObject findLastLoginUser()
	{
		// Null is the default when nothing was saved, and findEmail returns null for a null email.
		String mEmail = SpUtils.getFromLocal(GeXingApplication.getInstance(), "UserDB", "UserEmail", null);
		return findEmail(mEmail);
	}

}
