/*
 * Base activity for the app's screens. On creation it records the current network state, locks the
 * screen to portrait, adds itself to a shared activity stack and, for a logged-in user with no key
 * yet, requests one. Layout, drawable and color lookups try MainService.layoutContext first and
 * fall back to the application context. It builds a shared options menu whose second item switches
 * between the personal card and login depending on getUID, and it wraps activity launches in a
 * slide transition that the back key reverses. onDestroy removes the activity from the stack that
 * exitApp clears.
 */
package shouji.gexing.groups.main.frontend.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

import java.util.Date;

import shouji.gexing.framework.sso.gexing.GeXingLoginActivity;
import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.utils.ActivityManager;
import shouji.gexing.groups.main.application.GeXingApplication;
import shouji.gexing.groups.main.frontend.ui.MainActivity;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.universal.Action;
import shouji.gexing.groups.main.frontend.ui.universal.WebViewActivity;
import shouji.gexing.groups.main.frontend.ui.user.PersonalCardActivity;
import shouji.gexing.groups.main.service.MainService;
import shouji.gexing.groups.plugin.treasure.TreasureKey;

public class BaseFragmentActicity extends FragmentActivity{

    
    /**
     * When true, the back key sets RESULT_OK before finishing, so a caller that started this
     * screen for a result receives success.
     */
    public boolean is_to_login=false;

    LayoutInflater mInflater;
    
    /**
     * Snapshots taken once in onCreate and never refreshed; each stays false when the matching
     * network info is null.
     */
    public boolean wifi;
    public boolean internet;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
        // getNetworkInfo can return null for a network type the device lacks, so each type is
        // checked before it is read.
        ConnectivityManager con=(ConnectivityManager)getSystemService(Activity.CONNECTIVITY_SERVICE);  
        if(con.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!=null)
            wifi=con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();  
        if(con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!=null)
            internet=con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting(); 
        
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Pushed here and popped in onDestroy, so exitApp's popAllActivity can reach every live
		// screen built on this class.
		ActivityManager.getScreenManager().pushActivity(this);
		
		// The key is fetched only for a logged-in user whose application key is null or empty;
		// exitApp resets it to empty, so the next logged-in screen fetches it again.
		if(isLogin())
			if(GeXingApplication.getInstance().key==null||GeXingApplication.getInstance().key.equals(""))
				TreasureKey.getKey();
    }
    
    @Override
	protected void onStart() {
		super.onStart();
	}
    
    @Override
    public void onResume() {
        super.onResume();
		// Analytics session tracking is paired across lifecycle calls: onResume here and onPause
		// below.
		MobclickAgent.onResume(this);
    }
    
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected String getTime() {
		Date date = new Date(System.currentTimeMillis());
		// Date.getYear counts from 1900 and getMonth from 0, and the parts are concatenated
		// without padding; for example, 5 March 2014 gives "114" + "2" + "5" = "11425".
		return "" + date.getYear() + date.getMonth() + date.getDate();
	}

	protected void setContentViewByID(int layoutResID){
		// Calls the superclass directly, so the layout is inflated from this activity's own
		// resources instead of going through inflate.
		super.setContentView(layoutResID);
	}
	@Override
	public void setContentView(int layoutResID) {
		// Every plain layout id passed to setContentView is routed through inflate, so layouts
		// come from MainService.layoutContext when it can supply them.
		super.setContentView(inflate(layoutResID));
	}

	protected View inflate(int layoutResID){
		View view = null;
		try {
			view = LayoutInflater
					.from(MainService.layoutContext)
					.inflate(layoutResID, null);
		} catch (Exception e) {
			view = LayoutInflater
					.from(getApplicationContext())
					.inflate(layoutResID, null);
		}
		return view;
	}
	
	@SuppressWarnings("deprecation")
	protected Drawable getDrawableByID(int drawableID) {
		Drawable drawable=null;
		try {
			drawable = MainService.layoutContext
					.getResources()
					.getDrawable(drawableID);
		} catch (Exception e) {
			drawable = getApplicationContext()
					.getResources()
					.getDrawable(drawableID);
		}
		return drawable;
	}
	
	protected int getColorByID(int id) {
		int color=0;
		try {
			color = MainService.layoutContext.getResources().getColor(id);
		} catch (Exception e) {
			color = getApplicationContext().getResources().getColor(id);
		}
		return color;
	}

	public void startActivityForNew(Intent intent){
		startActivity(intent);
		animationForNew();
	}

    protected void toast(String msg){
    	// Skips the toast once the activity is finishing.
    	if(!isFinishing())
		 Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
		// onOptionsItemSelected matches on the item ids Menu.FIRST+1 through Menu.FIRST+6, so ids
		// and cases must change together.
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, "回首页").setIcon(R.drawable.main_menu_icon_main);
        if(isLogin())
            menu.add(Menu.NONE, Menu.FIRST + 2, 2, "我的名片").setIcon(R.drawable.main_menu_icon_home);
        else
            menu.add(Menu.NONE, Menu.FIRST + 2, 2, "登录/注册").setIcon(R.drawable.main_menu_icon_home);
        menu.add(Menu.NONE, Menu.FIRST + 3, 3, "意见反馈").setIcon(R.drawable.main_menu_icon_feedback);
        menu.add(Menu.NONE, Menu.FIRST + 4, 4, "常见问题").setIcon(R.drawable.main_menu_icon_faq);
        menu.add(Menu.NONE, Menu.FIRST + 5, 5, "分享应用").setIcon(R.drawable.main_menu_icon_share);
        menu.add(Menu.NONE, Menu.FIRST + 6, 6, "退出").setIcon(R.drawable.main_menu_icon_exit);
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Retitles the second item every time the menu opens, because login state may have changed
        // since onCreateOptionsMenu ran.
        if(isLogin())
            menu.findItem(Menu.FIRST + 2).setTitle("我的名片");
        else
            menu.findItem(Menu.FIRST + 2).setTitle("登陆/注册");
        return true;
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case Menu.FIRST+1:
            // Each navigation case skips the launch when the current class already is the target;
            // CLEAR_TOP brings an existing instance forward and drops the screens above it.
            if(!getClass().equals(MainActivity.class)){
			Intent mainIntent = new Intent();
			mainIntent.setClass(this, MainActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainIntent);
            }
            break;
        case Menu.FIRST+2:
            if(isLogin()){
                if(!getClass().equals(PersonalCardActivity.class)){
                    Intent myCardIntent = new Intent();
                    myCardIntent.setClass(this,PersonalCardActivity.class);
                    // The card screen receives the current user's id under "uid".
                    myCardIntent.putExtra("uid", getUID());
                    myCardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myCardIntent);
                }
            }else{
                if(!getClass().equals(GeXingLoginActivity.class)){
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(this, GeXingLoginActivity.class);
                    startActivity(loginIntent);
                }
            }
            break;
        case Menu.FIRST+3:
        	UMFeedbackService.openUmengFeedbackSDK(this);
            break;
        case Menu.FIRST+4:
            Intent webIntent = new Intent();
            webIntent.setClass(this, WebViewActivity.class);
            webIntent.putExtra("mode", Action.gexing_faq);
            startActivity(webIntent);
            animationForNew();
            break;
        case Menu.FIRST+5:
            // Plain-text share sent through a system chooser, so the user picks the receiving app.
            Intent actionsendIntent = new Intent(Intent.ACTION_SEND);  
            actionsendIntent.setType("text/plain");  
            actionsendIntent.putExtra(Intent.EXTRA_TEXT,  
                    "我安装了个性家族安卓客户端挺不错的!邀请你一起来玩吧！http://app.example/android.jiazu.php"); 
            startActivity(Intent.createChooser(actionsendIntent, "选择分享方式"));  
            break;
        case Menu.FIRST+6:
            exitApp();
            break;
        default:
            break;
        }
        // Returns false for every item, including the ones handled above.
        return false;
    }

    public boolean isLogin(){
        // getUID maps both a missing user and a missing user id to "", so either case counts as
        // logged out.
        return !getUID().equals("");
    }
    @Override
    public void onOptionsMenuClosed(Menu menu) {
    }
    
	public void animationForNew(){
		overridePendingTransition(R.anim.main_translatex100to0,
                R.anim.main_translatex0tof100);
	}
	public void animationForOld(){
		overridePendingTransition(R.anim.main_translatexf100to0,
                R.anim.main_translatex0to100);
	}
	

	
	/**
	 * 获取进度条
	 * @return
	 */
	protected AlertDialog getAlertDialog(){
		// The dialog is shown first and its window content is then replaced with the progress
		// layout, sized to wrap its content.
		AlertDialog myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		myDialog.getWindow().setContentView(inflate(R.layout.main_progress), lp);
		return myDialog;
	}
	
	//个性自己的Dialog
	public Dialog baseDialog;
	protected Dialog getDialog(){
		// Delegates to the DialogUtil singleton; the returned dialog is not stored in this
		// activity's baseDialog field.
		return DialogUtil.getInstance().getDialog(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back finishes with the reverse slide and consumes the event; every other key goes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		   if(is_to_login)setResult(Activity.RESULT_OK);
		    finish();
			animationForOld();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	protected void backToHome(){
		
	}
	
	@SuppressWarnings("unchecked")
	protected <T> T getViewById(int resId) {
		return (T) findViewById(resId);
	}
	@SuppressWarnings("unchecked")
	protected <T> T getViewById(View v, int resId) {
		return (T) v.findViewById(resId);
	}
	protected void setShow(View v,boolean show){
		v.setVisibility(show?View.VISIBLE:View.GONE);
	}
	
	protected void startActivityForResult(Class<?> cls, int requestCode,boolean flag) {
		// The shorter overloads default bundle to null and flag to true and all end in the
		// four-argument version, where flag controls the slide-in animation.
		startActivityForResult(cls,requestCode,null,flag);
	}
	protected void startActivityForResult(Class<?> cls,int requestCode){
		startActivityForResult(cls,requestCode,true);
	}
	protected void startActivityForResult(Class<?> cls, int requestCode,Bundle bundle){
		startActivityForResult(cls,requestCode,bundle,true);
	}

	/**
	 * Bundle extras are copied onto the intent only when the bundle is non-null.
	 */
	protected void startActivityForResult(Class<?> cls, int requestCode,Bundle bundle,boolean flag) {
		Intent intent = new Intent(this, cls);
		if(bundle!=null)
			intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
		if (flag)
		    animationForNew();
	}
	
	protected void startActivity(Class<?> cls,boolean flag) {
		startActivity(cls,null,flag);
	}
	
	/**
	 * Same defaults as the result-returning overloads: the launch animates unless flag is false.
	 */
	protected void startActivity(Class<?> cls, Bundle bundle){
		startActivity(cls,bundle,true);
	}
	protected void startActivity(Class<?> cls){
		startActivity(cls,true);
	}
	
	protected void startActivity(Class<?> cls, Bundle bundle,boolean flag) {
		Intent intent = new Intent(this, cls);
		if(bundle!=null)
			intent.putExtras(bundle);
		startActivity(intent);
		if (flag)
			animationForNew();
	}

	public String getUID() {
		// A null user object and a null user id both give "", so callers can compare the result
		// without a null check.
		return GeXingSSOManager.getInstance().getCurrentUserObj() == null ? "" 
		: (GeXingSSOManager.getInstance().getCurrentUserObj().getUserID() ==null? "": GeXingSSOManager.getInstance().getCurrentUserObj().getUserID());
	}
	public String getVerify() {
		return GeXingSSOManager.getInstance().getCurrentUserObj() == null ? "" 
		: (GeXingSSOManager.getInstance().getCurrentUserObj().getUserVerify() ==null? "": GeXingSSOManager.getInstance().getCurrentUserObj().getUserVerify());
	}

	public void doLogin(){
		Intent mIntent = new Intent(getApplicationContext(), GeXingLoginActivity.class);
		startActivity(mIntent);
		// The login screen slides up from the bottom, and the current screen gets no exit
		// animation.
		overridePendingTransition(R.anim.main_translatey100to0, 0);

	}
	
	public void doLogin(String extra){
		Intent mIntent = new Intent(getApplicationContext(), GeXingLoginActivity.class);
		mIntent.putExtra("action", extra);
		// Launched for a result with request code 0, so the outcome returns to onActivityResult.
		startActivityForResult(mIntent, 0);
		overridePendingTransition(R.anim.main_translatey100to0, 0);

	}
	
	@Override
	public void finish() {
		super.finish();
		// The dialog is dismissed and cleared only while it is showing; a hidden one keeps its
		// reference.
		if(baseDialog!=null){
			if(baseDialog.isShowing()){
				baseDialog.dismiss();
				baseDialog=null;
			}
		}
	}
	public void getLoginDialog(Context context,String title,String msg){
		// The dialog is built on the context argument; the positive button opens the login screen
		// through doLogin, and both buttons close the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
		
	    builder.setPositiveButton("登录", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                doLogin();
                                dialog.cancel();
                            }
                        }
                    )
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
	}
	public void exitApp(){
		// Clears the whole activity stack and resets the key, so a later logged-in onCreate
		// fetches a new one.
		ActivityManager.getScreenManager().popAllActivity();
		GeXingApplication.getInstance().key="";
	}
    @Override
    protected void onDestroy() {
        // Removed before the superclass teardown, keeping the shared stack in step with live
        // activities.
        ActivityManager.getScreenManager().popActivity(this);
        super.onDestroy();
    }
}
