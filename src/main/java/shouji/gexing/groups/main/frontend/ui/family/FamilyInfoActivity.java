/*
 * Shows one family's profile screen. loadData fetches the details by jid, and initData fills the
 * header, the description, up to three tags and the avatar, then sets the action button from the
 * member status. A second tab pages the member list through loadMemberData and initMemberData,
 * adding ten members each time the list is pulled from its end. The action button joins, quits or
 * opens management depending on statue, and the join and quit callbacks update statue in place.
 * Every request and the shortcut image load share the dialog field and dismiss it only if it is
 * still showing and the activity is not finishing.
 */
package shouji.gexing.groups.main.frontend.ui.family;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.sso.gexing.GeXingLoginActivity;
import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.utils.CreateBitmap;
import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.application.GeXingApplication;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.family.adapter.MemberListAdapter;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilyLevelBean;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilyMemberListItem;
import shouji.gexing.groups.main.frontend.ui.family.model.TagBean;
import shouji.gexing.groups.plugin.treasure.ShowKeyListener;
import shouji.gexing.groups.plugin.treasure.TreasureKey;

/**
 * 家族信息详情界面
 */
public class FamilyInfoActivity extends BaseActivity implements View.OnClickListener,ShowKeyListener{
	/**
	 * Passed to TreasureKey.showKey together with this activity as the ShowKeyListener.
	 */
	private final static int FLAG = 0;
	private ImageView avatar_iv;
	private TextView type_tv,f_name_tv;
	private TextView family_name_tv;
	private TextView create_name_tv;
	private TextView create_time_tv;
	private TextView base_info_tv;
	private TextView member_list_tv;
	private TextView family_des_tv;
	private TextView exit_family_tv;
	private LinearLayout base_info_ll;
	private LinearLayout memeber_ll;
	private PullToRefreshListView member_listview;
	private Dialog dialog;
	private TextView label1_tv,label2_tv,label3_tv;
	/**
	 * Filled in onCreate with the three tag views; initData writes into at most this many.
	 */
	private TextView[] label_tv = new TextView[3];
	private MemberListAdapter adapter;
	private LinearLayout menu_ll;
	/**
	 * Holds the accumulated member pages; null means the next non-empty page replaces the list
	 * instead of being appended to it.
	 */
	private ArrayList<FamilyMemberListItem> arraylist = new ArrayList<FamilyMemberListItem>();
	private String jid ="";
	private String uid ="";
	String cname;
	String ctime;
	int tiezi_num;//贴子
	int memb_num;//成员数目
	String family_id;
	String family_name;
	String family_type;//家族类型
	String family_avatar;//头像
	String family_des;//家族介绍
	String level_url;//家族等级
	/**
	 * Member status from the details response: 0 shows join, 1 shows quit, and 100 or 110 show
	 * family management; any other value leaves the button text unchanged.
	 */
	int statue;
	String domain;//家族域名
	/**
	 * Parsed tags; stays null until initData reaches them, and the management branch of onClick
	 * iterates over them.
	 */
	ArrayList<TagBean> list;//标签
	/**
	 * 1-based page index sent as p. A pull increments it before the request, and a failed request
	 * decrements it back.
	 */
	private int p=1;
	private int size=10;
	/**
	 * True while a member page request is in flight, so further pulls are ignored until onFinish
	 * clears it.
	 */
	private boolean isloadDate = false;
	
	/**
	 * Comma-joined tag names built for the management screen.
	 */
	String label = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.main_activity_family_info);
		// The plain jid extra is read first. A "data" extra holding JSON with a jid key overrides
		// it, and a parse failure keeps the earlier value.
		jid = getIntent().getStringExtra("jid");
		if (getIntent().getStringExtra("data") != null) {
			try {
				jid = new JSONObject(getIntent().getStringExtra("data")).getString("jid");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		findViewById(R.id.main_activity_family_info_iv_back).setOnClickListener(this);
		findViewById(R.id.main_activity_family_info_iv_more).setOnClickListener(this);
		avatar_iv = (ImageView) findViewById(R.id.main_activity_family_info_iv_avatar);
		type_tv = (TextView) findViewById(R.id.main_activity_family_info_tv_type);
		f_name_tv = (TextView) findViewById(R.id.main_activity_family_info_tv_f_name);
		family_name_tv = (TextView) findViewById(R.id.main_activity_family_info_tv_fname);
		create_name_tv = (TextView) findViewById(R.id.main_activity_family_info_tv_create_name);
		create_time_tv = (TextView) findViewById(R.id.main_activity_family_info_tv_create_time);
		base_info_tv = (TextView) findViewById(R.id.main_activity_family_info_tv_base_info);
		member_list_tv = (TextView) findViewById(R.id.main_activity_family_info_tv_member);
		family_des_tv = (TextView) findViewById(R.id.main_activity_family_info_tv_fdes);
		base_info_ll = (LinearLayout) findViewById(R.id.mian_activity_family_info_ll_intro);
		member_listview = (PullToRefreshListView) findViewById(R.id.main_activity_family_info_listview_member);
		memeber_ll = (LinearLayout) findViewById(R.id.main_activity_family_info_ll_member);
		label1_tv = (TextView) findViewById(R.id.main_activity_family_info_tv_label1);
		label2_tv = (TextView) findViewById(R.id.main_activity_family_info_tv_label2);
		label3_tv = (TextView) findViewById(R.id.main_activity_family_info_tv_label3);
		label_tv[0] = label1_tv;
		label_tv[1] = label2_tv;
		label_tv[2] = label3_tv;
		base_info_tv.setOnClickListener(this);
		member_list_tv.setOnClickListener(this);
		exit_family_tv = (TextView) findViewById(R.id.main_activity_family_info_tv_exitfamily);
		menu_ll = (LinearLayout) findViewById(R.id.main_activity_family_info_ll_menu);
		exit_family_tv.setOnClickListener(this);
		findViewById(R.id.main_activity_family_info_tv_invite).setOnClickListener(this);
		findViewById(R.id.main_activity_family_info_tv_addScreen).setOnClickListener(this);
		// Only pulling from the bottom triggers a refresh, so the listener below always means
		// loading the next page.
		member_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		member_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: while page 2 is in flight, a second pull does nothing; once that
				// request finishes, the next pull asks for page 3.
				if (!isloadDate) {
					p+=1;
					loadMemberData(uid, jid);
				}
			}
		});
		member_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
			}
		});
		adapter = new MemberListAdapter(FamilyInfoActivity.this);
		member_listview.setAdapter(adapter);
		// getUID comes from the base class and may be empty before login; the details request is
		// sent with whatever it returns.
		uid = getUID();
		loadData(uid,jid);
	}
	/**
	 * Requests the family details. On success initData parses them inside the response callback,
	 * and onFinish dismisses the shared dialog whatever the outcome.
	 */
	private void loadData(String uid,String familyid){
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_family_details");
		params.put("abaca_module", "card");
		params.put("familyid", familyid);
		params.put("uid", uid);
		dialog = getDialog();
		MainRestClient.get("http://m.portal.example/t/index.php",params,new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(String response) {
				DebugUtils.error("shouji.gexing.main", response);
				initData(response);
			}
			@Override
			public void onFailure(Throwable e, String response) {
			}
			@Override
			public void onFinish() {
				if (dialog != null && dialog.isShowing()	&& !isFinishing()) {
					dialog.dismiss();
				}
			}

		});
	}
	/**
	 * Every field is read with getString or getInt, so a missing key throws JSONException and
	 * skips everything after it, including the tags and the avatar.
	 */
	private void initData(String response){
		try {
			JSONObject object = (JSONObject) (new JSONObject(response)).get("data");
			family_id = object.getString("jid");//家族ID
			family_name = object.getString("family");//家族名称
			family_type =  object.getString("type");//家族类型
			domain = object.getString("alias");//家族域名
			memb_num =  object.getInt("number");//成员数目
			tiezi_num =  object.getInt("chatnum");//贴子数
			level_url= object.getString("level");//家族等级
			cname = object.getString("author");
			ctime= object.getString("ctime");
			family_des= object.getString("desc");
			family_avatar= object.getString("logo");//家族头像
			statue = object.getInt("status");//加入状态
			// Sets the join, quit or manage text. Only non-members (status 0) trigger the treasure
			// key check, whose result arrives through showKey.
			switch (statue) {
			case 0:
				exit_family_tv.setText("加入");
				//探测宝箱,已加入家族不提示
				TreasureKey.showKey(FLAG, this);
				break;
			case 1:
				exit_family_tv.setText("退出");
				break;
			case 100:
			case 110:
				exit_family_tv.setText("管理家族");
				break;
			default:
				break;
			}
			f_name_tv.setText(family_name);
			family_name_tv.setText(family_name);
			create_name_tv.setText("创建者："+cname);
			create_time_tv.setText("创建时间："+ctime);
			family_des_tv.setText(Html.fromHtml(family_des));
			type_tv.setText(family_type);
			Gson gson = new Gson();
			list = gson.fromJson(object.getString("tags"),
					new TypeToken<ArrayList<TagBean>>() {}.getType());
			// Bounded by both lengths: with five tags only the first three views are shown, and
			// with one tag the other two keep their layout visibility.
			for(int i= 0;i< list.size() && i< label_tv.length;i++){
				label_tv[i].setText(list.get(i).getTags());
				label_tv[i].setVisibility(View.VISIBLE);
			}
			ImageLoader.getInstance().displayImage(family_avatar,avatar_iv);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_activity_family_info_iv_back:
			// is_to_login is set in onActivityResult after a successful login, so the calling
			// screen learns that a login happened here.
			if (is_to_login) {
				setResult(RESULT_OK);
			}
			// Routing back through a key event lets onKeyDown close an open menu instead of
			// finishing the activity.
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
			break;
		case R.id.main_activity_family_info_iv_more:
			if (menu_ll.getVisibility()==View.VISIBLE) {
				menu_ll.setVisibility(View.GONE);
			}else {
				menu_ll.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.main_activity_family_info_tv_base_info:
			base_info_ll.setVisibility(View.VISIBLE);
			memeber_ll.setVisibility(View.GONE);
			base_info_tv.setBackgroundColor(getResources().getColor(R.color.white));
			member_list_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_title));
			break;
		case R.id.main_activity_family_info_tv_member:
			base_info_ll.setVisibility(View.GONE);
			memeber_ll.setVisibility(View.VISIBLE);
			base_info_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_title));
			member_list_tv.setBackgroundColor(getResources().getColor(R.color.white));
			// Paging restarts at page 1 each time the tab is opened. arraylist is nulled after the
			// request is sent, but the response callback runs later, so the first page replaces
			// the old list rather than being appended to it.
			p = 1;
			loadMemberData(uid, jid);
			arraylist = null;
			dialog = getDialog();
			break;
		case R.id.main_activity_family_info_tv_exitfamily:
			menu_ll.setVisibility(View.GONE);
			switch (statue) {
			case 0:
				// Joining needs a logged-in user; otherwise the login screen opens, and
				// onActivityResult reloads the details after a successful login.
				if (GeXingSSOManager.getInstance().getCurrentUserObj() == null
						|| getUID() == null || "".equals(getUID())) {
					doLogin();
				}else {
					new AlertDialog.Builder(FamilyInfoActivity.this)
							.setTitle("提示")
							.setMessage("确定加入 " + family_name + " 家族?")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											addFamily(jid);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
				}
				break;
			case 1:
				new AlertDialog.Builder(FamilyInfoActivity.this)
						.setTitle("提示")
						.setMessage("退出家族后，您在本家族的贡献值和等级将会被清零，确认要退出吗?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										exitFamily(uid, jid);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).show();
				break;
			case 100:
			case 110:
				//拼装标签名字传递到管理家族界面默认显示
				label = "";
				// Example: tags a and b build "a,b,", and the flabel extra below drops the
				// trailing comma to give "a,b"; with no tags the label stays empty.
				for(int i =0;i<list.size();i++){
					label += list.get(i).getTags()+",";
				}
				Intent mamager_intent = new Intent(FamilyInfoActivity.this,ManagerFamilyActivity.class);
				mamager_intent.putExtra("jid", jid);
				mamager_intent.putExtra("avatar", family_avatar);
				mamager_intent.putExtra("fname", family_name);
				mamager_intent.putExtra("ftype", family_type);
				mamager_intent.putExtra("flabel", label.length() > 0 ? label.subSequence(0, label.length()-1) : label);
				mamager_intent.putExtra("fdomain", domain);
				mamager_intent.putExtra("fdes", family_des);
				startActivity(mamager_intent);
				break;
			default:
				break;
			}
			break;
		case R.id.main_activity_family_info_tv_invite:
			// Sharing also requires login; the shared text embeds the displayed family name and
			// domain.
			if (GeXingSSOManager.getInstance().getCurrentUserObj() == null
					|| getUID() == null || "".equals(getUID())) {
				doLogin();
			} else {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_SUBJECT, "个性家族分享");
				i.putExtra(Intent.EXTRA_TEXT,"我在玩个性家族，非常好玩推荐给你也试试！到 "+ f_name_tv.getText().toString() + " 家族来找我！ 家族地址：http://family.portal.example/"+ domain + " 个性家族主站: http://family.portal.example 客户端下载: http://m.portal.example");
				startActivity(Intent.createChooser(i, getTitle()));
			}
			
			break;
		case R.id.main_activity_family_info_tv_addScreen:
			// The menu hides right away while the shortcut icon loads in the background.
			createShortDesktop();
			menu_ll.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void doLogin() {
		Intent mIntent = new Intent(FamilyInfoActivity.this, GeXingLoginActivity.class);
		mIntent.putExtra("action", "sort");
		startActivityForResult(mIntent, 0);
		overridePendingTransition(R.anim.main_translatey100to0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login triggers a refresh; a cancelled login leaves the screen as it
		// was.
		if (resultCode == RESULT_OK){
			switch (requestCode) {
			case 0:
				uid = getUID();
				is_to_login = true;
				loadData(uid,jid);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 创建桌面快捷方式
	 */
	private void createShortDesktop() {
		// Nothing happens until the details have supplied an avatar URL. Otherwise the image is
		// loaded, and each loader outcome dismisses the dialog.
		if(family_avatar!=null && !"".equals(family_avatar)){
			dialog = getDialog();
			
			ImageLoader.getInstance().loadImage(family_avatar, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					if (dialog != null && dialog.isShowing() && !isFinishing()) {
						dialog.dismiss();
					}				
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						addShortcutToDesktop(loadedImage);
					}
					if (dialog != null && dialog.isShowing() && !isFinishing()) {
						dialog.dismiss();
					}			
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					if (dialog != null && dialog.isShowing() && !isFinishing()) {
						dialog.dismiss();
					}				
				}
			});
		}
	}
	
	/**
	 * 将图片，家族名称放入intent，发送安装广播
	 * @param bitmap 桌面图标
	 */
	private void addShortcutToDesktop(Bitmap bitmap){
		// Broadcast to the launcher. The shortcut is named after the family, uses the avatar with
		// corners rounded by 12, and starts LoadingActivity in this package with the family jid.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		String label = getPackageName();
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, family_name);// 快捷方式的标题
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, CreateBitmap.getRoundedCornerBitmap(bitmap, 12));// 快捷方式的图标	
		shortcut.putExtra("duplicate", false);// 不允许重复创建
		ComponentName comp = new ComponentName(label,"shouji.gexing.groups.main.frontend.ui.LoadingActivity");
		Intent startIntent = new Intent(Intent.ACTION_MAIN).setComponent(comp);
		startIntent.putExtra("jid", jid);
		startIntent.setAction(Intent.ACTION_MAIN);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startIntent);
		sendBroadcast(shortcut);	
	}
	/**
	 * Fetches page p with size members per page. isloadDate is set before the request and cleared
	 * in onFinish, which also ends the pull animation.
	 */
	private void loadMemberData(String uid,String familyid){
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_family_member");
		params.put("abaca_module", "card");
		params.put("jid", familyid);
		params.put("uid", uid);
		params.put("p", p+"");
		params.put("size", size+"");
		isloadDate = true;
		MainRestClient.get("http://m.portal.example/t/index.php",params,new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(String response) {
				DebugUtils.error("shouji.gexing.main", response);
				initMemberData(response);
			}
			@Override
			public void onFailure(Throwable e, String response) {
				// Undoes the increment made by the pull listener, so the next pull requests the
				// same page again.
				p -=1;
			}
			@Override
			public void onFinish() {
				member_listview.onRefreshComplete();
				if (dialog != null && dialog.isShowing() && !isFinishing()) {
					dialog.dismiss();
				}	
				isloadDate = false;
			}
		});
	}
	private void initMemberData(String response){
		try {
			JSONObject object = (JSONObject) (new JSONObject(response)).get("data");
			
			Gson gson = new Gson();
			ArrayList<FamilyMemberListItem> listdata = gson.fromJson(object.getString("members"),
					new TypeToken<ArrayList<FamilyMemberListItem>>() {}.getType());
			// An empty page only shows a toast and leaves p advanced.
			if (listdata.size() == 0) {
				Toast.makeText(this, "没有更多数据..", Toast.LENGTH_SHORT).show();
			}else {
				// arraylist is null right after the member tab is opened, so the first page
				// becomes the whole list.
				if (arraylist == null) {
					arraylist = listdata;
				}else {
					arraylist.addAll(arraylist.size(), listdata);	
				}
				// The header text carries the total memberNum from the response, not the number of
				// members loaded so far.
				adapter.setList(arraylist,"全部"+object.getInt("memberNum")+"位成员");
				adapter.notifyDataSetChanged();
				// Scrolls to the first new row: with 10 old and 10 new members the selection is
				// index 10.
				member_listview.getRefreshableView().setSelection(arraylist.size()-listdata.size());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 加入家族接口
	 * @param jid 家族ID
	 */
	private void addFamily(String jid) {
		// Posts the join request. The response carries either an error code with a message or
		// level data for the welcome dialog.
		dialog = getDialog();
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_join_family");
		params.put("abaca_module", "user");
		params.put("jid", jid);
		params.put("uid",uid);
		
		MainRestClient.post("http://m.portal.example/t/index.php",params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				DebugUtils.debug(content);
				String message;
				try {
					JSONObject jsonObject = new JSONObject(content);
					String code = jsonObject.getString("code");
					// This code means the join was refused: its msg is shown and the status stays
					// unchanged.
					if ("E0000001".equals(code)) {
						Toast.makeText(FamilyInfoActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
					} else {
						message = jsonObject.getString("data");
						// On acceptance the level dialog is shown and the status becomes 1, so the
						// button now offers to quit.
						getDialogView(message);
						menu_ll.setVisibility(View.GONE);
						statue = 1;
						exit_family_tv.setText("退出");
					}		
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(FamilyInfoActivity.this, "添加失败!",
							Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				if (dialog != null && dialog.isShowing() && !isFinishing()) {
					dialog.dismiss();
				}				
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				DebugUtils.debug(error+"##"+content);
				Toast.makeText(FamilyInfoActivity.this, error+"添加失败!", Toast.LENGTH_LONG).show();
			}
		});
	}
	private void exitFamily(String uid,String familyid){
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_member_quit");
		params.put("abaca_module", "bbs");
		params.put("jid", familyid);
		params.put("uid", uid);
		dialog = getDialog();
		MainRestClient.get("http://m.portal.example/t/index.php",params,new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.v("shouji.gexing.main","onStart is run");
			}
			@Override
			public void onSuccess(String response) {
				// The response body is only logged; any successful HTTP response resets the status
				// to 0 and the button to join.
				DebugUtils.error("shouji.gexing.main", response);
				Toast.makeText(FamilyInfoActivity.this, "退出家族成功", Toast.LENGTH_SHORT).show();
				menu_ll.setVisibility(View.GONE);
				statue = 0;
				exit_family_tv.setText("加入");
			}
			@Override
			public void onFailure(Throwable e, String response) {
				Log.v("shouji.gexing.main","onFailure is run");
			}
			@Override
			public void onFinish() {
				Log.v("shouji.gexing.main","onFinish is run");
				if (dialog != null && dialog.isShowing() && !isFinishing()) {
					dialog.dismiss();
				}				
			}
		});
	}
	protected AlertDialog getDialogView(String message) {
		// show() runs before the window's content view is replaced, so the custom layout takes the
		// place of the dialog's default content.
		final AlertDialog myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		View view = LayoutInflater.from(this).inflate(R.layout.main_activity_family_dialog,null);
		TextView tvnum = (TextView) view.findViewById(R.id.main_family_dialog_text_num);
		TextView tvtitle = (TextView) view.findViewById(R.id.main_family_dialog_tv_title);
		TextView tvlevel = (TextView) view.findViewById(R.id.main_family_dialog_tv_level);
		try {
			Gson gson = new Gson();
			// Any parse problem is swallowed, leaving the layout's default texts in place.
			FamilyLevelBean bean = gson.fromJson(message,
					new TypeToken<FamilyLevelBean>() {}.getType());
			if(bean!=null){
				tvnum.setText(bean.getCount()+"");
				tvtitle.setText(bean.getLevel().getTitle()+"");
				tvlevel.setText(bean.getLevel().getLevel()+"");
			}
		} catch (Exception e) {
		}
		view.findViewById(R.id.main_family_dialog_ikonw).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.cancel();
					}
				});
		myDialog.getWindow().setContentView(view, lp);
		return myDialog;
	}
	/**
	 * 展示宝箱
	 */
	@Override
	public void showKey() {
		// Shows the key as the member list's pull label, and only when the application holds a
		// non-empty key.
		if(!GeXingApplication.getInstance().key.equals(""))
			member_listview.getLoadingLayoutProxy().setPullLabel("宝箱密码: "+GeXingApplication.getInstance().key);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open menu and consumes the event; otherwise the default handling
        // applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && menu_ll.getVisibility()==View.VISIBLE) {  
        	menu_ll.setVisibility(View.GONE);
        	return true;
        } 
		return super.onKeyDown(keyCode, event);
	}
}
