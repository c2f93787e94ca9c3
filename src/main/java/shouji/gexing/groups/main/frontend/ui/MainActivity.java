/*
 * Hosts the four-tab home screen: a RadioGroup swaps the message, family, treasures or settings
 * fragment into one container and retitles the bar to match. onCreate runs the tips check and the
 * profile fetch, then either shows the expired-version dialog or asks Umeng for updates. It picks
 * the starting tab from an "action" string, read from the intent or from JSON in its "data" extra
 * when "isfn" is set; onNewIntent repeats this by clicking the matching tab. The fetched profile
 * is kept in mInfomation and pushed to a visible SettingFragment, and getGold shows a popup for
 * any reward.
 */
package shouji.gexing.groups.main.frontend.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.utils.ContextUtils;
import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.base.BaseFragmentActicity;
import shouji.gexing.groups.main.frontend.ui.family.FamilyFragment;
import shouji.gexing.groups.main.frontend.ui.newsfeed.NewsFragment;
import shouji.gexing.groups.main.frontend.ui.plugins.TreasuresFragment;
import shouji.gexing.groups.main.frontend.ui.setting.SettingFragment;
import shouji.gexing.groups.main.frontend.ui.setting.TipsActivity;
import shouji.gexing.groups.main.frontend.ui.user.PersonalInfomation;
import shouji.gexing.groups.plugin.treasure.TreasureKey;

public class MainActivity extends BaseFragmentActicity implements View.OnClickListener {

	private TextView tv_title;
	private RadioGroup rg_tabs;
	/**
	 * True for 3 seconds after a first back press; a second back press inside that window exits.
	 */
	private boolean isBackPressed = false;
	/**
	 * Profile parsed by doGetData; it stays null until a response whose code differs from
	 * "E0000001" has been parsed.
	 */
	public PersonalInfomation mInfomation;
	/**
	 * Tab id recorded by the last onClick. A tap on the already-checked tab only rebuilds its
	 * fragment when this id matches, which means the tap was a repeat.
	 */
	private int checkedButtonId;
	/**
	 * Handed to every NewsFragment that is created, both here and in onClick.
	 */
	private TextView main_fragement_news_item_tv_num;
	private boolean isShowTips = false;
	/**
	 * Created once and reused on every visit to the treasures tab, while the other tabs get a new
	 * fragment each time.
	 */
	private Fragment tFragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Runs before anything else, so the tips screen may be started on top of this activity
		// during onCreate.
		checkTips(); 		// 是否显示新版本提示
		doGetData();		// 获取个人资料
		TreasureKey.random();
		// When this version is flagged, only dialog 1 is shown and the Umeng update check is
		// skipped.
		if(checkCode()){
			showDialog(1);
		}else {
			
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);
		}
		
		main_fragement_news_item_tv_num = ((TextView) findViewById(R.id.main_fragement_news_item_tv_num));
		tv_title = ((TextView) findViewById(R.id.gp_update_tv_title));
		rg_tabs = ((RadioGroup) findViewById(R.id.gp_update_rg_tabs));
		
		// Registered before the tab is checked at the end of onCreate, so that first check loads a
		// fragment.
		rg_tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Fragment fragment = null;
				FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
				// The default branch loads news but leaves the title unchanged.
				switch (checkedId) {
					case R.id.gp_update_rb_message:
						fragment = new NewsFragment(main_fragement_news_item_tv_num);
						tv_title.setText("消息");
						break;
						
					case R.id.gp_update_rb_family:
						fragment = new FamilyFragment();
						tv_title.setText("家族");
						break;
					case R.id.gp_update_rb_treasures:
						if(tFragment == null)
							tFragment = new TreasuresFragment();
						fragment = tFragment;
						tv_title.setText("宝库");
						break;
						
					case R.id.gp_update_rb_setting:
						fragment = new SettingFragment();
						tv_title.setText("设置");
						break;
						
					default:
						fragment = new NewsFragment(main_fragement_news_item_tv_num);
						break;
				}
				if(fragment != null){
					tr.replace(R.id.container, fragment);
					// Allows the swap even after state has been saved, for example when
					// onNewIntent clicks a tab.
					tr.commitAllowingStateLoss();
				}
			}
		});
		// These click listeners run in addition to the change listener and handle taps on a tab
		// that is already checked, which do not change the RadioGroup.
		findViewById(R.id.gp_update_rb_message).setOnClickListener(this);
		findViewById(R.id.gp_update_rb_family).setOnClickListener(this);
		findViewById(R.id.gp_update_rb_treasures).setOnClickListener(this);
		findViewById(R.id.gp_update_rb_setting).setOnClickListener(this);
		
		String action ="";
		// 判断跳转到几
		boolean isfn = getIntent().getBooleanExtra("isfn", false);
		// If the "data" JSON fails to parse, action stays "" and the message tab is chosen below.
		if(isfn) {
			try {
				action = new JSONObject(getIntent().getStringExtra("data")).getString("action");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else
			action = getIntent().getStringExtra("action");
		// "toGroup" selects family, "toMsg" and "news" select message, "setting" and "treasures"
		// select their own tabs, and anything else, including null or "", selects message.
		// Checking a button fires the change listener, which loads the fragment.
		if (action != null && action.equals("toGroup"))  
			((RadioButton) rg_tabs.findViewById(R.id.gp_update_rb_family))
					.setChecked(true);
		else if (action != null && action.equals("toMsg")) 
			((RadioButton) rg_tabs.findViewById(R.id.gp_update_rb_message))
					.setChecked(true);
		else if(action!=null && action.equals("news"))
			((RadioButton) rg_tabs.findViewById(R.id.gp_update_rb_message))
			.setChecked(true);
		else if(action!=null && action.equals("setting"))
			((RadioButton) rg_tabs.findViewById(R.id.gp_update_rb_setting))
					.setChecked(true);
		else  if(action!=null && action.equals("treasures"))
			((RadioButton) rg_tabs.findViewById(R.id.gp_update_rb_treasures))
			.setChecked(true);
		else {
			((RadioButton) rg_tabs.findViewById(R.id.gp_update_rb_message))
					.setChecked(true);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Reads the Umeng online parameter named "APPVersionCode_" plus the version string. For
	 * example, version "2.1" reads "APPVersionCode_2.1", and only the value "1" returns true.
	 */
	public boolean checkCode() {
		String CloseVersionCode = MobclickAgent.getConfigParams(this, "APPVersionCode_"
				+ getVersionCode());
		DebugUtils.syso("删除："+CloseVersionCode);
		if (CloseVersionCode != null && "1".equals(CloseVersionCode)) {
			return true;
		} else {
			return false;
		}
	}
	
	public String getVersionCode() {
		
		return ContextUtils.getVersionStr(this);
	}
	
	
	
	/**
	 * Dialog 1 leaves no way to continue: upgrade opens a view intent and exits, while cancel and
	 * back both exit. Outside touches are disabled so the dialog cannot simply be dismissed.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
			case 1:
				dialog = new AlertDialog.Builder(this).setTitle("版本已过期")
						.setIcon(R.drawable.icon).setMessage("请安装最新版本")
						.setPositiveButton("升级", new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(); 
								intent.setAction("android.intent.action.VIEW"); 
								Uri content_url = Uri.parse("http://apphome.example");
								intent.setData(content_url); 
								startActivity(intent);
								dialog.dismiss();
								exitApp();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								exitApp();
							}
						}).create();
				dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// The repeat-count check makes a held back key act once. Returning false
						// still lets the dialog handle the key itself.
						if (keyCode == KeyEvent.KEYCODE_BACK // 监听按键
								&& event.getRepeatCount() == 0) {
	
							dialog.cancel();
							exitApp();
						}
						return false; // 默认返回 false
					}
				});	
			 dialog.setCanceledOnTouchOutside(false);
			 break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here. removeDialog(1) drops any cached expired-version dialog
		// before the double-press check runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			removeDialog(1);
			if (isBackPressed) {
				finish();
				exitApp();
			} else {
				isBackPressed = true;
				Toast.makeText(getApplicationContext(), "再按一次退出个性家族", Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						isBackPressed = false;
					}
				}, 3000L);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Unlike onCreate, this uses performClick, so onClick runs too. An unknown or null action
	 * leaves the current tab as it is.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		
		String action ="";
		boolean isfn = intent.getBooleanExtra("isfn", false);
		if(isfn) {
			try {
				action = new JSONObject(intent.getStringExtra("data")).getString("action");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else
			action = intent.getStringExtra("action");
		if (action != null && action.equals("toGroup"))  
			rg_tabs.findViewById(R.id.gp_update_rb_family).performClick(); 
		if (action != null && action.equals("toMsg")) 
			rg_tabs.findViewById(R.id.gp_update_rb_message).performClick();
		
		if(action!=null && action.equals("news"))
			rg_tabs.findViewById(R.id.gp_update_rb_message).performClick();
		
		if(action!=null && action.equals("setting"))
			rg_tabs.findViewById(R.id.gp_update_rb_setting).performClick();
		
		if(action!=null && action.equals("treasures"))
			rg_tabs.findViewById(R.id.gp_update_rb_treasures).performClick();
		super.onNewIntent(intent);
		
	}

	@Override
	public String getUID() {
		// Returns "" when there is no current user or the user has no id, so the request below
		// still gets a uid parameter.
		return GeXingSSOManager.getInstance().getCurrentUserObj() == null ? "":
			GeXingSSOManager.getInstance().getCurrentUserObj().getUserID() == null ? "":
				GeXingSSOManager.getInstance().getCurrentUserObj().getUserID();
	}

	
	/**
	 * Fetches the profile list for getUID(). It is called from onCreate and again after results
	 * for request codes 0 and 1. Any exception while parsing shows a failure toast, and network
	 * failures are ignored.
	 */
	private void doGetData() {
		
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		
		params.put("abaca_module", "user");
		params.put("abaca_action", "api_user_list");
		params.put("uid", getUID());
		
		MainRestClient.get("http://apphome.example/t/index.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					// 得到服务器返回的错误码
					if (!json.getString("code").equals("E0000001")) {
						String string = json.getString("data");
						Gson gson = new Gson();
						mInfomation = gson.fromJson(string, new TypeToken<PersonalInfomation>(){}.getType());
						// A SettingFragment that is already showing gets the avatar right away,
						// because it may have been created before this response arrived.
						Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.container);
						if(mFragment instanceof SettingFragment){
							((SettingFragment)mFragment).loadAvatar(mInfomation);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					toast("加载数据失败!");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 0 and 1 refetch the profile whatever resultCode is.
		switch (requestCode) {
		case 0:
			doGetData();
			break;
		case 1:
			doGetData();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
		Fragment fragment = null;
		switch (v.getId()) {
		case R.id.gp_update_rb_message:
			if( v.getId() == rg_tabs.getCheckedRadioButtonId()){
				// 代表消息点击的，点击消息两次。
				if( v.getId() == checkedButtonId){
					fragment = new NewsFragment(main_fragement_news_item_tv_num);
					tv_title.setText("消息");
					tr.replace(R.id.container, fragment);
					tr.commitAllowingStateLoss();
				}
			}
			
			checkedButtonId = R.id.gp_update_rb_message;
			break;
		case R.id.gp_update_rb_family:
			
			if( v.getId() ==  rg_tabs.getCheckedRadioButtonId()){
				// 代表家族点击的，点击家族两次。
				if( v.getId() == checkedButtonId){
					fragment = new FamilyFragment();
					tv_title.setText("家族");
					tr.replace(R.id.container, fragment);
					tr.commitAllowingStateLoss();
				}
			}
			
			
			checkedButtonId = R.id.gp_update_rb_family;
			break;
		case R.id.gp_update_rb_treasures:
			checkedButtonId = R.id.gp_update_rb_treasures;
			break;
		case R.id.gp_update_rb_setting:
			if( v.getId() ==  rg_tabs.getCheckedRadioButtonId()){
				// 代表设置点击的，点击设置两次。
				if( v.getId() == checkedButtonId){
					fragment = new SettingFragment();
					tv_title.setText("设置");
					tr.replace(R.id.container, fragment);
					tr.commitAllowingStateLoss();
				}
			}
			
			checkedButtonId = R.id.gp_update_rb_setting;
			break;
		}
	}
	
	/**
	 * Shows TipsActivity when "is_first" is true or the stored version code differs from the
	 * installed one. For example, a stored -1 against an installed 12 shows tips. The installed
	 * code is saved each time. If the package lookup fails, isShowTips stays false.
	 */
	private void checkTips(){
		boolean isFirst = SpUtils.getFromLocal(this, null, "is_first",true);		
		int versionCode = SpUtils.getFromLocal(this, null, "version_code",-1);
		try {
			PackageInfo mInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			isShowTips = isFirst || (mInfo.versionCode!=versionCode);
			SpUtils.saveToLocal(this, null, "version_code", mInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(isShowTips){
			startActivity(new Intent(this,TipsActivity.class));
		}
	}
	
	
	/**
	 * Shows a popup the size of the content view at the bottom with the gold amount, and dismisses
	 * it after 3 seconds if it is still showing.
	 */
	public void showPopWindow(int gold){
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		View contentView = getLayoutInflater().inflate(R.layout.get_gold, null);
		TextView text = (TextView) contentView .findViewById(R.id.gold_text);
		text.setText(Html.fromHtml("<font color=\"#FFD306\">金币</font> +"+gold));
		final PopupWindow mPopupWindow = new PopupWindow(contentView,findViewById(android.R.id.content).getWidth(),findViewById(android.R.id.content).getHeight());
		contentView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(mPopupWindow!=null && mPopupWindow.isShowing()){
					mPopupWindow.dismiss();
				}
			}
		}, 3000);
		mPopupWindow.setAnimationStyle(R.style.AnimationZoom);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		// A background drawable is set so that outside-touch and back dismissal take effect on a
		// PopupWindow.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Requests the reward. A popup appears only when the code is "E0000000" and data.coin is above
	 * 0; JSON errors are only printed.
	 */
	public void getGold(){
		
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		
		params.put("abaca_module", "user");
		params.put("abaca_action", "api_receive_gift");
		params.put("type", "set");
		params.put("app", "jz");
		params.put("client", "mobile");
		DebugUtils.debug("get_gold:\n"+ AsyncHttpClient.getUrlWithQueryString("http://rewards.example/index.php", params));
		MainRestClient.getInstance().get("http://rewards.example/index.php", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				DebugUtils.debug("get_gold:\n"+content);
				try {
					JSONObject json = new JSONObject(content);
					if(json.getString("code").equals("E0000000")){
						int gold = json.getJSONObject("data").getInt("coin");
						if(gold>0)
							showPopWindow(gold);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
}
