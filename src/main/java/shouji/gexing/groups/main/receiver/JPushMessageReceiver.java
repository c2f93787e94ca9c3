/*
 * Handles JPush broadcasts and turns custom push messages into notifications, screen launches or
 * app broadcasts. A custom message's JSON extras are parsed first. The message is dropped when it
 * needs a logged-in user and none is present, or when its gn_range, gn_contain and gn_notcontain
 * lists do not accept the fixed number 32. It is then dispatched on gn_type, and most types either
 * post a notification wrapping a PendingIntent (gn_isshow true) or start the target at once.
 * Received JPush notifications are only logged, and opened ones launch MainActivity.
 */
package shouji.gexing.groups.main.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.jpush.android.api.JPushInterface;

import shouji.gexing.groups.main.frontend.ui.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.frontend.ui.MainActivity;
import shouji.gexing.groups.main.frontend.ui.setting.NotificationWebViewActivity;

public class JPushMessageReceiver extends BroadcastReceiver {
	
	/**
	 * Values of the pushed gn_type field. GN_TYPE_RECEIVE_MESSAGE and any value not listed here
	 * are accepted but do nothing.
	 */
	public static final int GN_TYPE_SHOW_NOTIFICATION=0;//显示通知
	public static final int GN_TYPE_START_INNER_ACTIVITY=1;//启动本地的某个activity
	public static final int GN_TYPE_START_OUTTER_ACTIVITY=2;//启动特定的activity
	public static final int GN_TYPE_RECEIVE_MESSAGE=3;//无提示文本的消息，只由消息或者intent传达
	public static final int GN_TYPE_RECEIVE_DATA=4;//静默状态下接收数据
	public static final int GN_TYPE_START_WEBVIEW=5;//启动本地webview
	public static final int GN_TYPE_START_BROWSER=6;//通过打开浏览器
	public static final int GN_TYPE_START_UPDATE=7;//启动更新

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {//message
			
			debug("jpush received message");
			JSONObject json_data=null;
			try {
				// If the extras do not parse as a JSON object, json_data stays null and the
				// message is ignored.
				json_data=new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
				debug("jpush extra:\n"+intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			} catch (JSONException e3) {
				e3.printStackTrace();
				debug("jpush no extras data received");
			}
			
			if(json_data!=null){
				try {
					// A message without a needLogin key throws here, the exception is caught, and
					// the message is handled as if it does not need login.
					if(json_data.getBoolean("needLogin")&&!isLogin()){
						return;
					}
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				
				// -1 marks a missing gn_type. Such a message is dropped at the filter below.
				int msg_type=-1;
				String gn_data=null;
				ArrayList<Integer> code_range=new ArrayList<Integer>();
				ArrayList<Integer> code_contain=new ArrayList<Integer>();
				ArrayList<Integer> code_notcontain=new ArrayList<Integer>();
				boolean isShow=false;
				
				try {
					// Each of the three lists is optional, and a missing array leaves its list
					// empty. Elements are cast to Integer, so the arrays are expected to hold
					// whole numbers.
					JSONArray range=json_data.getJSONArray("gn_range");
					for(int i=0;i<range.length();i++){
						code_range.add((Integer)range.get(i));
					}
				} catch (JSONException e) {
				}
				
				try {
					JSONArray range=json_data.getJSONArray("gn_contain");
					for(int i=0;i<range.length();i++){
						code_contain.add((Integer)range.get(i));
					}
				} catch (JSONException e) {
				}
				
				try {
					JSONArray range=json_data.getJSONArray("gn_notcontain");
					for(int i=0;i<range.length();i++){
						code_notcontain.add((Integer)range.get(i));
					}
				} catch (JSONException e) {
				}
				
				// These three reads share one try, so a missing gn_data also skips gn_isshow. For
				// example, {"gn_type":0} yields msg_type 0, gn_data null and isShow false.
				try {
					msg_type=json_data.getInt("gn_type");
					gn_data=json_data.getJSONObject("gn_data").toString();
					isShow=json_data.getBoolean("gn_isshow");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				if(msg_type==-1||!isRightVersion(code_range, code_contain, code_notcontain)){//matching whether is need to be deal with the data pushed
					return;
				}
				
				switch(msg_type){
				case GN_TYPE_START_BROWSER:
					if(gn_data==null){
						break;
					}
					// The url comes from gn_data. With isShow the browser intent is wrapped in a
					// notification, otherwise the browser is started at once.
					// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's
					// context.
					Intent start_browser_intent=new Intent(Intent.ACTION_VIEW);										
					if(isShow){
						try {
							start_browser_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							JSONObject data=new JSONObject(gn_data);
							start_browser_intent.setData(Uri.parse(data.getString("url")));
							PendingIntent pIntent_start_browser = PendingIntent.getActivity(context, 0, start_browser_intent, PendingIntent.FLAG_UPDATE_CURRENT);
							
							String title=json_data.getString("gn_title");
							String message=json_data.getString("gn_message");
							// Title, message and notification id are all required. A missing one
							// aborts this case with no notification and no browser.
							int gn_notification_id=json_data.getInt("gn_notification_id");
							Notification notification=getNotification();
							notification.setLatestEventInfo(context, title, message, pIntent_start_browser);						
							sendNotification(context,notification, gn_notification_id);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						try {
							start_browser_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							start_browser_intent.setData(Uri.parse(new JSONObject(gn_data).getString("url")));
							context.startActivity(start_browser_intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
					
				case GN_TYPE_SHOW_NOTIFICATION:
					try {
						String title=json_data.getString("gn_title");
						String message=json_data.getString("gn_message");
						int gn_notification_id=json_data.getInt("gn_notification_id");
						
						// The pending intent wraps an empty Intent with no target. The
						// notification id chosen by the sender decides whether this notification
						// replaces an earlier one.
						PendingIntent pIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);// 执行动作
						Notification notification=getNotification();
						notification.setLatestEventInfo(context, title, message, pIntent);						
						sendNotification(context, notification, gn_notification_id);
					} catch (JSONException e) {
						e.printStackTrace();
					}					
					break;
					
				case GN_TYPE_START_UPDATE:
					int update_version=-1;
					try {
						update_version=json_data.getInt("gn_update_version");
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					
					// Acts only when gn_update_version is greater than 32. A missing key leaves
					// -1, so nothing happens.
					if(32<update_version){
						Intent intent_update=new Intent();
						intent_update.putExtra("isfn", true);
						// The settings action is passed twice to MainActivity, inside a JSON
						// "data" string and as its own "action" extra, alongside the "isfn" marker
						// also used by the other launch cases.
						intent_update.putExtra("data", "{\"action\":\"setting\"}");
						intent_update.putExtra("action", "setting");
						intent_update.setClass(context, MainActivity.class);
						intent_update.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
						
						PendingIntent pIntent_configuration = PendingIntent.getActivity(context, 0, intent_update, PendingIntent.FLAG_UPDATE_CURRENT);
						
						if(isShow){
							try {
								String title=json_data.getString("gn_title");
								String message=json_data.getString("gn_message");
								int gn_notification_id=json_data.getInt("gn_notification_id");
								Notification notification=getNotification();
								notification.setLatestEventInfo(context, title, message, pIntent_configuration);						
								sendNotification(context,notification, gn_notification_id);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							context.startActivity(intent_update);
						}
					}
					break;
					
				case GN_TYPE_RECEIVE_DATA:
					if(gn_data==null){
						break;
					}
					
					try {
						// gn_action becomes the broadcast action, and gn_data is delivered as the
						// "data" string extra. A missing gn_action stops the broadcast.
						String action=json_data.getString("gn_action");
						Intent notice_action_intent=new Intent(action);
						notice_action_intent.putExtra("data", gn_data);
						context.sendBroadcast(notice_action_intent);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
					
				case GN_TYPE_START_WEBVIEW:
					if(gn_data==null){
						break;
					}
					
					Intent start_webview_intent=new Intent();
					start_webview_intent.putExtra("isfn", true);
					start_webview_intent.putExtra("data", gn_data);
					start_webview_intent.setClass(context, NotificationWebViewActivity.class);
					start_webview_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
					
					// Every PendingIntent here uses request code 0 with FLAG_UPDATE_CURRENT. A
					// later push targeting the same activity therefore reuses the earlier pending
					// intent and overwrites its extras, even in a notification that is still
					// shown.
					PendingIntent pIntent_webview = PendingIntent.getActivity(context, 0, start_webview_intent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					if(isShow){
						try {
							String title=json_data.getString("gn_title");
							String message=json_data.getString("gn_message");
							int gn_notification_id=json_data.getInt("gn_notification_id");
							Notification notification=getNotification();
							notification.setLatestEventInfo(context, title, message, pIntent_webview);						
							sendNotification(context,notification, gn_notification_id);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						context.startActivity(start_webview_intent);
					}
					break;
					
				case GN_TYPE_START_OUTTER_ACTIVITY:
					if(gn_data==null){
						break;
					}
					
					try {
						String package_name=json_data.getString("gn_package");
						String activity_name=json_data.getString("gn_activity");
						// The notification id is read before the isShow check, so a missing id
						// also cancels the direct-start path.
						int gn_notification_id=json_data.getInt("gn_notification_id");
						
						Intent start_outter_intent=new Intent();
						start_outter_intent.putExtra("isfn", true);
						start_outter_intent.putExtra("data", gn_data);
						// The target is whatever package and activity names the message supplies.
						start_outter_intent.setComponent(new ComponentName(package_name, activity_name));
						start_outter_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						start_outter_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						PendingIntent pIntent_outter = PendingIntent.getActivity(context, 0, start_outter_intent, PendingIntent.FLAG_UPDATE_CURRENT);
						
						if(isShow){
							String title=json_data.getString("gn_title");
							String message=json_data.getString("gn_message");
							Notification notification=getNotification();
							notification.setLatestEventInfo(context, title, message, pIntent_outter);						
							sendNotification(context,notification, gn_notification_id);
						}else{
							context.startActivity(start_outter_intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}				
					break;
					
				case GN_TYPE_START_INNER_ACTIVITY:
					if(gn_data==null){
						break;
					}
					
					try {
						String activity_name=json_data.getString("gn_activity");
						int gn_notification_id=json_data.getInt("gn_notification_id");
						
						debug("activity_name:"+activity_name);
						
						Intent start_inside_intent=new Intent();
						start_inside_intent.putExtra("isfn", true);
						start_inside_intent.putExtra("data", gn_data);
						// The activity is looked up by the pushed class name. An unknown name
						// throws ClassNotFoundException, which is caught below, and nothing is
						// started.
						start_inside_intent.setClass(context, Class.forName(activity_name));
						start_inside_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						start_inside_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						PendingIntent pIntent_inside = PendingIntent.getActivity(context, 0, start_inside_intent, PendingIntent.FLAG_UPDATE_CURRENT);
						
						if(isShow){
							String title=json_data.getString("gn_title");
							String message=json_data.getString("gn_message");
							Notification notification=getNotification();
							notification.setLatestEventInfo(context, title, message, pIntent_inside);						
							sendNotification(context,notification, gn_notification_id);
						}else{
							context.startActivity(start_inside_intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					break;
					
				case GN_TYPE_RECEIVE_MESSAGE:					
					
					break;
					
				default:
					break;
				}
			}
		} else if (intent.getAction().equals(
				JPushInterface.ACTION_NOTIFICATION_RECEIVED)) {
			debug("received notification");
		} else if (intent.getAction().equals(JPushInterface.ACTION_NOTIFICATION_OPENED)) {
			// Tapping a notification posted by JPush itself always opens MainActivity, marked with
			// "fromjpush".
			Intent i = new Intent(context, MainActivity.class);
			i.putExtra("fromjpush", true);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	private void debug(String log) {
		DebugUtils.debug(log);
	}
	
	private void debug(String tag,String log) {
		DebugUtils.debug(tag, log);
	}
	
	/**
	 * Builds a complete notification from the standard JPush title and message extras. Null values
	 * become "" so setLatestEventInfo always gets text.
	 */
	private void sendNotification(Context context,Intent intent,PendingIntent pIntent,int id){		
		Notification n = new Notification();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
		String title = intent.getStringExtra(JPushInterface.EXTRA_TITLE);

		n.tickerText = "收到一条消息";
		n.when = System.currentTimeMillis();	
		n.icon = R.drawable.ic_launcher;
		n.defaults = Notification.DEFAULT_ALL;
		n.flags = Notification.FLAG_AUTO_CANCEL;// 点击一次
					
		if(message==null){
			message="";
		}
		if(title==null){
			title="";
		}
		n.setLatestEventInfo(context, title, message, pIntent);
		
		nm.notify(id, n);
	}
	
	private void sendNotification(Context context,Notification notification,int id){
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, notification);
	}
	
	/**
	 * Gives a base notification that cancels itself on tap and uses the default sound, vibration
	 * and lights, stamped with the current time. Callers add title, text and pending intent with
	 * setLatestEventInfo before posting.
	 */
	private Notification getNotification(){
		Notification notification = new Notification();
	    notification.flags = Notification.FLAG_AUTO_CANCEL;
	    notification.icon = shouji.gexing.groups.main.frontend.ui.R.drawable.icon;
	    notification.when = System.currentTimeMillis();
	    notification.defaults = Notification.DEFAULT_ALL;
	    
	    return notification;
	}
	
	/**
	 * Expects exactly [low, high], where a high of 0 means no upper bound and a low above a
	 * nonzero high is rejected. For example, [10,40] → true, [10,0] → true, [40,10] → false,
	 * [0,20] → false. [0,0] → true, through the open-bound check.
	 */
	private boolean isInRange(ArrayList<Integer> list){
		if(list.size()!=2){
			return false;
		}else if(list.get(0)!=0&&list.get(1)!=0&&list.get(0)>list.get(1)){
			return false;
		}else if(32>=list.get(0)&&32<=list.get(1)){
			return true;
		}else if(32>=list.get(0)&&list.get(1)==0){
			return true;
		}
		return false;
	}
	
	/**
	 * True when the list holds 32. An empty list is false.
	 */
	private boolean isContains(ArrayList<Integer> list){
		if(list.size()<=0){
			return false;
		}
		for(int i=0;i<list.size();i++){
			if(32==list.get(i)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same test as isContains. Its result is used as an exclusion in isRightVersion.
	 */
	private boolean isNotContains(ArrayList<Integer> list){
		if(list.size()<=0){
			return false;
		}
		for(int i=0;i<list.size();i++){
			if(32==list.get(i)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * An explicit match in gn_contain accepts the message on its own. Otherwise 32 must be inside
	 * gn_range and absent from gn_notcontain. For example, range [20,40] with notcontain [32]
	 * gives false.
	 */
	private boolean isRightVersion(ArrayList<Integer> code_range,ArrayList<Integer> code_contain,ArrayList<Integer> code_notcontain){
		boolean isContain=isContains(code_contain);
		boolean isNotContain=isNotContains(code_notcontain);
		boolean isInChangeForNew=isInRange(code_range);
		if(isContain||(!isNotContain&&isInChangeForNew)){
			return true;
		}		
		return false;
	}
	
	/**
	 * Returns "" both when no user is signed in and when the user has no id. isLogin treats either
	 * case as logged out.
	 */
	public String getUID() {
		if (GeXingSSOManager.getInstance().getCurrentUserObj() == null) {
			return "";
		} else if (GeXingSSOManager.getInstance().getCurrentUserObj().getUserID() == null) {
			return "";
		} else {
			return GeXingSSOManager.getInstance().getCurrentUserObj().getUserID();
		}
	}
	
	public boolean isLogin(){
		return !getUID().equals("");
	}
}
