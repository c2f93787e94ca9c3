/*
 * Wraps PackageManager lookups and launch intents for the running app or another installed
 * package. Private helpers fetch the manager, package info and application info for the context's
 * own package. The public getters catch NameNotFoundException and return 0, an empty string or
 * null instead. startApp and loadApp start an activity only when an intent or a non-empty URI is
 * available.
 */
package shouji.gexing.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class ContextUtils {
		
	/**
	 * 通过包名得到Context
	 * @param packageName
	 * @return 如果没有这个包返回null
	 */
	public static Context getContext(Context context, String packageName) {
		
		Context context2=null;
		
		try {
			// CONTEXT_IGNORE_SECURITY lets the context be created regardless of security
			// restrictions; a package that is not installed returns null.
			context2 = context.createPackageContext(packageName,
					Context.CONTEXT_IGNORE_SECURITY );
		} catch (PackageManager.NameNotFoundException e) {
		} 
			
		return context2;
		
	}
	
	/**
	 * 得到应用程序的版本号
	 * @param context 
	 * @return 应用程序的版本号
	 */
	public static int getVersion(Context context){
		int version = 0;
		
		if (context != null){
			try {
				// Gives 0 when the context is null or the lookup fails.
				version = getPi(context).versionCode; 
			} catch (PackageManager.NameNotFoundException e) { 
			}
		}
		return version;
	}
	
	private static PackageManager getPm(Context context) { 
		return context.getPackageManager();
	}

	private static PackageInfo getPi(Context context) throws PackageManager.NameNotFoundException { 
		if (context == null) {
			return null;
		} else {
			PackageManager pm = getPm(context);
			return pm.getPackageInfo(context.getPackageName(), 0);
		}
	 }
	 
	private static ApplicationInfo getAppInfo(Context context) throws PackageManager.NameNotFoundException { 
		return (getPm(context)).getApplicationInfo(context.getPackageName(), 0);
	}
	
	public static String getVersionStr(Context context) {
		
		// A null context gives an empty string rather than "0"; versionCode 12 becomes "12".
		return (null == context) ? "" : (getVersion(context) + "");
		
	}
	
	 /**
	  * 打开其他程序
	  * 
	  * @param context
	  * @param packageName
	  */
	 public static void startApp(Context context, String packageName) {
	        
		 // No launch intent exists for a package that is not installed or has no launcher
		 // activity, and then nothing starts.
		 Intent intent=getPm(context).getLaunchIntentForPackage(packageName); 
		 if (intent != null) {
			 context.startActivity(intent);
		 }
		 
	 }
	 
	 /**
	  * 调用浏览器或商店下载应用程序
	  * 
	  * @param context
	  * @param uri
	  */
	 public static void loadApp(Context context, String uri){
		 if ((uri != null) && !uri.equals("")){
			 Uri uri2 = Uri.parse(uri);
			 // ACTION_VIEW lets the system pick the handler, e.g. a browser for an http URI.
			 Intent it = new Intent(Intent.ACTION_VIEW,uri2);
			 context.startActivity(it);
		 }
	 }
	
	/**
	 * 得到应用程序的名称
	 * 
	 * @return 获取app的名称
	 */
	public static String getAppLabel(Context context) {
		String appLabel = "";
		try {
			// An empty label is returned when the lookup fails.
			appLabel = getAppInfo(context).loadLabel(getPm(context)).toString();
		} catch (PackageManager.NameNotFoundException e) {
		}
		return appLabel;
	}
	
	/**
	 * 获得app的图标
	 * 
	 * @param context
	 * @return 
	 */
	public static Drawable getAppIcon(Context context) {
		Drawable appIcon = null;
		try {
			appIcon = getAppInfo(context).loadIcon(getPm(context));
		} catch (PackageManager.NameNotFoundException e) {
		}
		return appIcon;
	}
}
