/*
 * Shows one family's topic list, fetched page by page from the remote API, and lets the user join
 * the family, post, open topics or family info, and delete topics. onCreate reads the family id
 * from the intent, wires the views and sends the first loadData. initData parses the reply, fills
 * the header, switches between the join and write controls, and fills the list; it also stores the
 * member status in jz_userdis, which later clicks and long-clicks check. The pull-to-refresh mode
 * decides whether a page replaces or extends Arraylist, p holds the page number, and isLoadDate
 * keeps refreshes from overlapping. A RESULT_OK return from a child screen, or a successful
 * delete, resets p to 1 and reloads behind the progress dialog held in adialog.
 */
package shouji.gexing.groups.main.frontend.ui.family;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.sso.gexing.GeXingLoginActivity;
import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.MainActivity;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.family.adapter.TopicListAdapter;
import shouji.gexing.groups.main.frontend.ui.family.itemfinal.TopicActivity;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilyLevelBean;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilyTopicListItem;

public class FamilyHomeActivity extends BaseActivity implements
		OnClickListener {
	
	private RelativeLayout family_rl;
	private TextView name_tv;
	private PullToRefreshListView listview;
	/**
	 * Topics shown so far; a list row's position minus 2 indexes into it. A pull-from-start page
	 * replaces it and a pull-from-end page is appended to it.
	 */
	private ArrayList<FamilyTopicListItem> Arraylist = new ArrayList<FamilyTopicListItem>();
	private TopicListAdapter adapter;
	private Button right_bt_add,right_bt_write,null_bt;
	private ImageView f_avatar;
	/**
	 * Family id. onCreate takes it from the "jid" extra, but the "jid" key of a JSON "data" extra
	 * overrides it when present.
	 */
	private String jid = "";
	private String uid = "";
	private String jz_name = "";
	/**
	 * Member status from jz.userdisplay in the last topic reply, or "1" after a successful join;
	 * empty until a reply arrives. "0" shows the join control, "-1" blocks posting, and "100" or
	 * "110" enable the delete menu.
	 */
	private String jz_userdis = "";
	
	/**
	 * Progress dialog from getDialog(). Each new request reassigns it, and that request's onFinish
	 * dismisses it.
	 */
	private Dialog adialog;
	
	/**
	 * Page size, sent as "size". p below is the 1-based page number, sent as "p".
	 */
	private int size = 30;
	private int p = 1;
	/**
	 * True while a topic request is in flight. onRefresh ignores pulls until onFinish clears it.
	 */
	private boolean isLoadDate = false;
	/**
	 * Becomes false once any page returns topics. It decides whether an empty page shows the empty
	 * layout or only a toast.
	 */
	private boolean firstInto = true;
	/**
	 * Taken from the "fromShort" extra. When set, the back button opens MainActivity with action
	 * "toGroup" instead of doing a plain back.
	 */
	private boolean fromshort = false;
	private int width;
	private int height;
	private LinearLayout err_ll,null_ll;
	private RelativeLayout rl_write,rl_add;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_family_home);
		jid = getIntent().getStringExtra("jid");
		fromshort = getIntent().getBooleanExtra("fromShort", false);
		// If the JSON cannot be parsed, jid keeps the value from the plain extra.
		if(getIntent().getStringExtra("data")!=null){
			try {
				jid = new JSONObject(getIntent().getStringExtra("data")).getString("jid");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The display width is later passed to TopicListAdapter.
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();

		findViewById(R.id.main_activity_family_home_iv_back).setOnClickListener(this);
		right_bt_add = (Button) findViewById(R.id.main_activity_family_home_bt_add);
		right_bt_write = (Button) findViewById(R.id.main_activity_family_home_bt_write);
		f_avatar = (ImageView) findViewById(R.id.main_activity_family_home_iv_avatar);
		family_rl = (RelativeLayout) findViewById(R.id.main_activity_family_home_rl_family);
		family_rl.setBackgroundResource(R.color.main_family_des);
		name_tv = (TextView) findViewById(R.id.main_activity_family_home_tv_f_name);
		family_rl.setOnClickListener(this);
		findViewById(R.id.main_activity_family_home_rl_add).setOnClickListener(this);
		null_bt = (Button) findViewById(R.id.main_activity_family_home_bt_null_send);
		null_bt.setOnClickListener(this);
		null_ll = (LinearLayout) findViewById(R.id.main_activity_family_home_ll_null);
		err_ll = (LinearLayout) findViewById(R.id.main_activity_family_home_ll_err);
		right_bt_add.setOnClickListener(this);
		right_bt_write.setOnClickListener(this);
		rl_write = (RelativeLayout) findViewById(R.id.main_activity_family_home_rl_write);
		rl_add = (RelativeLayout) findViewById(R.id.main_activity_family_home_rl_add);
		rl_write.setOnClickListener(this);
		rl_add.setOnClickListener(this);
		// Read only once. Every loadData and addfamily call in this class passes this cached
		// value.
		uid = getUID();
		listview = (PullToRefreshListView) findViewById(R.id.main_activity_family_home_lv_topic);
		// BOTH allows pulling from the top, which reloads page 1, and from the bottom, which
		// requests the next page.
		listview.setMode(Mode.BOTH);
		listview.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isLoadDate) {
					// getCurrentMode tells which end was pulled. With p = 3, a bottom pull
					// requests page 4 and a top pull resets to page 1.
					if (listview.getCurrentMode() == Mode.PULL_FROM_START) {
						p = 1;
						loadData(uid, jid, "" + p, size);
					} else if (listview.getCurrentMode() == Mode.PULL_FROM_END) {
						p = p + 1;
						loadData(uid, jid, "" + p, size);
					}
				}
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and 1 carry no topic, so the row at position 2 opens Arraylist[0].
				// Request code 1 reloads on RESULT_OK.
				if(position - 2 > -1) {
					Intent intent = new Intent(FamilyHomeActivity.this,
							TopicActivity.class);
					intent.putExtra("pid", Arraylist.get(position - 2).getPid());
					intent.putExtra("jid", jid);
					intent.putExtra("jz_userdis", jz_userdis);
					startActivityForResult(intent, 1);
				}
			}
		});
		
		listview.getRefreshableView().setOnItemLongClickListener(
				new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						final String[] menu = { "删除话题", "返回" };
						// header rows have no topic behind them
						if (position - 2 < 0) {
							return false;
						}
						final String pid = Arraylist.get(position-2).getPid();
						// Only statuses "100" and "110" get the menu; for any other status a long
						// press shows nothing. Both paths return false.
						if(jz_userdis.equals("100")||jz_userdis.equals("110")){
							new AlertDialog.Builder(FamilyHomeActivity.this)
							.setItems(menu,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {

											switch (which) {
											case 0:
												// The progress dialog is created after the delete
												// request is sent, and deleteItem's callbacks
												// dismiss it.
												deleteItem(jid, pid);
												adialog = getDialog();
												break;
											case 1:
												break;
											}
										}
									}).show();
						}
						return false;
					}
				});
		// initData calls adapter.setList. The reply is delivered later on the main thread, so it
		// is handled only after onCreate has finished and set adapter below.
		loadData(uid, jid, "" + p, size);
		adialog = getDialog();

		adapter = new TopicListAdapter(this, width);
		listview.setAdapter(adapter);
	}

	/**
	 * 加载家族话题
	 */
	private void loadData(String uid, String familyId, String pid, int size) {
		// Sends one page request for topics plus family info. The pid argument is the page number
		// as text and goes out as "p". isLoadDate stays true until onFinish.
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_get_bbs_list");
		params.put("abaca_module", "bbs");
		params.put("jid", familyId);
		params.put("uid", uid);
		params.put("p", pid);
		params.put("size", "" + size);
		params.put("music", "1");
		isLoadDate = true;
		MainRestClient
				.get("http://api.example/t/index.php", params, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String response) {
						DebugUtils.error("shouji.gexing.main", response);
						try {
							// A success code passes the whole reply to initData. One specific
							// message swaps the list for the error layout. Any other code only
							// ends the refresh in onFinish.
							if (new JSONObject(response).getString("code").equals(
									"E0000000")) {
								initData(response);
							} else if(new JSONObject(response).getString("msg").equals("该家族不存在或正在审核中！")){
								listview.setVisibility(View.GONE);
								err_ll.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							toast("数据获取异常，请稍后重试");
						}
					};

					@Override
					public void onFailure(Throwable e, String response) {
						// Rolls p back so the next bottom pull asks for the same page again; for
						// example, 4 falls back to 3.
						if (listview.getCurrentMode() == Mode.PULL_FROM_START) {
							p = 1;
						} else if (listview.getCurrentMode() == Mode.PULL_FROM_END) {
							p = p - 1;
						}
					};

					@Override
					public void onFinish() {
						// onFinish runs after both success and failure, so the spinner stops, the
						// dialog closes and pulls are accepted again.
						listview.onRefreshComplete();
						if (adialog != null && adialog.isShowing()
								&& !FamilyHomeActivity.this.isFinishing()) {
							adialog.dismiss();
						}
						isLoadDate = false;
					}
				});

	}

	/**
	 * 初始化截取数据
	 */
	private void initData(String response) {
		try {
			
			// Reads data.jz for the header and status, then data.bbs as a topic array through
			// Gson. A JSONException skips the rest and leaves the list unchanged.
			JSONObject object = (JSONObject) new JSONObject(response).get("data");
			Gson gson = new Gson();
			JSONObject object_jz = (JSONObject) object.get("jz");
			jz_name = object_jz.getString("name");
			jz_userdis = object_jz.getString("userdisplay");
			name_tv.setText(jz_name);
			ImageLoader.getInstance().displayImage(object_jz.getString("logo_url"), f_avatar);
			// Any status other than "0" shows the write control; "0" shows the join control.
			if (!jz_userdis.equals("0")) {
				rl_write.setVisibility(View.VISIBLE);
				rl_add.setVisibility(View.GONE);
			}else{
				rl_add.setVisibility(View.VISIBLE);
				rl_write.setVisibility(View.GONE);
			}
			ArrayList<FamilyTopicListItem> dataList = gson.fromJson(
					object.getString("bbs"),
					new TypeToken<ArrayList<FamilyTopicListItem>>() {
					}
							.getType());
			
			if (dataList.size() == 0) {
				// An empty page before any topics have loaded shows the empty layout, whose send
				// button appears only for non-"0" statuses. Later empty pages only show a toast.
				if (firstInto) {
					listview.setVisibility(View.GONE);
					null_ll.setVisibility(View.VISIBLE);
					if (!jz_userdis.equals("0")) {
						null_bt.setVisibility(View.VISIBLE);
					}else{
						null_bt.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(FamilyHomeActivity.this, "没有更多数据..",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				firstInto = false;
				listview.setVisibility(View.VISIBLE);
				null_ll.setVisibility(View.GONE);
				// A top pull replaces the list with the new page, and a bottom pull appends it.
				if (listview.getCurrentMode() == Mode.PULL_FROM_START) {
					Arraylist = dataList;
				} else if (listview.getCurrentMode() == Mode.PULL_FROM_END) {
					Arraylist.addAll(Arraylist.size(), dataList);
				}
				adapter.setList(Arraylist);
				// Scrolls to the first row of the new page. With 30 old and 30 new rows the
				// selection is 60 - 30 = 30; after a replace it is 0.
				listview.getRefreshableView().setSelection(Arraylist.size()-dataList.size());
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除话题
	 */
	private void deleteItem(String familyId, String pid) {
		// Asks the server to delete one topic. On the success code it shows a toast, dismisses the
		// dialog and reloads page 1 behind a fresh dialog; otherwise it shows the server's msg in
		// a toast.
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_delete_post");
		params.put("abaca_module", "bbs");
		params.put("jid", familyId);
		params.put("pid", pid);

		MainRestClient
				.get("http://api.example/t/index.php", params, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String response) {
						DebugUtils.error("shouji.gexing.main", response);
						try {
							if (new JSONObject(response).getString("code").equals(
									"E0000000")) {
								Toast.makeText(FamilyHomeActivity.this,
										"删除成功", Toast.LENGTH_SHORT).show();
								if (adialog != null && adialog.isShowing()
										&& !FamilyHomeActivity.this.isFinishing()) {
									adialog.dismiss();
								}
								p = 1;
								adialog = getDialog();
								// Setting PULL_FROM_START and then BOTH leaves getCurrentMode at
								// PULL_FROM_START, so initData replaces the list instead of
								// appending. The same pair is used in onActivityResult.
								listview.setMode(Mode.PULL_FROM_START); listview.setMode(Mode.BOTH);
								loadData(uid, jid, "" + p, size);
							}else{
								Toast.makeText(FamilyHomeActivity.this,
										new JSONObject(response).getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};

					@Override
					public void onFailure(Throwable e, String response) {
					};

					@Override
					public void onFinish() {
						if (adialog != null && adialog.isShowing()
								&& !FamilyHomeActivity.this.isFinishing()) {
							adialog.dismiss();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog that is still showing so it is not left on a window being destroyed.
		if (adialog != null && adialog.isShowing()) {
			adialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_activity_family_home_iv_back:
			// is_to_login is set by a RESULT_OK return from login, so this screen's caller then
			// receives RESULT_OK.
			if (is_to_login) {
				setResult(RESULT_OK);
			}
			if(fromshort){
				Intent mIntent = new Intent(FamilyHomeActivity.this,
						MainActivity.class);
				mIntent.putExtra("action", "toGroup");
				startActivity(mIntent);
				animationForNew();
				finish();
			}else{
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
			break;
		case R.id.main_activity_family_home_rl_write:
		case R.id.main_activity_family_home_bt_write:
			// With no SSO user or an empty uid, this opens login. Otherwise the status decides:
			// "-1" shows a ban notice, "0" joins the family first, and any other value opens
			// CreateTopicActivity with request code 0.
			if (GeXingSSOManager.getInstance().getCurrentUserObj() == null
					|| getUID() == null || "".equals(getUID())) {
				doLogin();
			} else {
				if (jz_userdis.equals("-1")) {
					new AlertDialog.Builder(FamilyHomeActivity.this)
							.setTitle("提示")
							.setMessage("你已被族长封禁，暂不能发帖")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();

				} else if (jz_userdis.equals("0")) {
					adialog = getDialog();
					addfamily(uid, jid);
				} else {
					Intent create_intent = new Intent(this,
							CreateTopicActivity.class);
					create_intent.putExtra("jid", jid);
					startActivityForResult(create_intent, 0);
				}
			}
			break;
		case R.id.main_activity_family_home_rl_add:
		case R.id.main_activity_family_home_bt_add:
			if (GeXingSSOManager.getInstance().getCurrentUserObj() == null
					|| getUID() == null || "".equals(getUID())) {
				doLogin();
			} else {
				adialog = getDialog();
				addfamily(uid, jid);
			}
			break;
		case R.id.main_activity_family_home_rl_family:
			Intent intent1 = new Intent(FamilyHomeActivity.this,
					FamilyInfoActivity.class);
			intent1.putExtra("jid", jid);
			startActivityForResult(intent1, 1);
			break;
		case R.id.main_activity_family_home_bt_null_send:
			// The empty layout's send button skips the login and status checks; initData shows it
			// only for non-"0" statuses.
			Intent create_intent = new Intent(FamilyHomeActivity.this,
					CreateTopicActivity.class);
			create_intent.putExtra("jid", jid);
			startActivityForResult(create_intent, 0);
			break;
		}

	}

	@Override
	public void doLogin() {
		Intent mIntent = new Intent(FamilyHomeActivity.this,
				GeXingLoginActivity.class);
		mIntent.putExtra("action", "sort");
		// Request code 2; its RESULT_OK sets is_to_login and reloads page 1.
		startActivityForResult(mIntent, 2);
		overridePendingTransition(R.anim.main_translatey100to0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK reloads. Request 1 comes back from a topic or the family info page, and
		// like 0 and 2 it restarts at page 1.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			// 从发布话题界面返回后调用
			case 0:
				p = 1;
				adialog = getDialog();
				listview.setMode(Mode.PULL_FROM_START); listview.setMode(Mode.BOTH);
				loadData(uid, jid, "" + p, size);
				break;
			case 1:
				p = 1;
				adialog = getDialog();
				listview.setMode(Mode.PULL_FROM_START); listview.setMode(Mode.BOTH);
				loadData(uid, jid, "" + p, size);
				break;
			case 2:
				p = 1;
				// is_to_login later makes the back button return RESULT_OK.
				is_to_login = true;
				adialog = getDialog();
				listview.setMode(Mode.PULL_FROM_START); listview.setMode(Mode.BOTH);
				loadData(uid, jid, "" + p, size);
				break;
			}
	}
	
	/**
	 * Sends the join request. Code E0000001 shows the server msg in a toast. Any other code is
	 * treated as joined: the status becomes "1", the write control replaces join, and the "data"
	 * string is shown in the level dialog.
	 */
	private void addfamily(String uid,String jid) {
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_join_family");
		params.put("abaca_module", "user");
		params.put("jid", jid);
		params.put("uid", uid);
		MainRestClient
				.get("http://api.example/t/index.php", params, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String response) {
						DebugUtils.error("shouji.gexing.main", response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							String code = jsonObject.getString("code");
							if ("E0000001".equals(code)) {
								Toast.makeText(FamilyHomeActivity.this,
										jsonObject.getString("msg"),
										Toast.LENGTH_LONG).show();
							} else {
								String message = jsonObject.getString("data");
								jz_userdis = "1";
								rl_write.setVisibility(View.VISIBLE);
								rl_add.setVisibility(View.GONE);
								getDialogView(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};

					@Override
					public void onFailure(Throwable e, String response) {
					};

					@Override
					public void onFinish() {
						if (adialog != null && adialog.isShowing()
								&& !FamilyHomeActivity.this.isFinishing()) {
							adialog.dismiss();
						}
					}
				});
	}
	
	protected AlertDialog getDialogView(String message) {
        // show() runs before getWindow().setContentView, because the custom view replaces the
        // dialog's content only once show has built the window.
        final AlertDialog myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();
        final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(this).inflate(R.layout.main_activity_family_dialog, null);
        TextView tvnum = (TextView) view.findViewById(R.id.main_family_dialog_text_num);
        TextView tvtitle = (TextView) view.findViewById(R.id.main_family_dialog_tv_title);
        TextView tvlevel = (TextView) view.findViewById(R.id.main_family_dialog_tv_level);
		// Any parse error or missing level is swallowed, and the three text views keep their
		// layout text.
		try {
			Gson gson = new Gson();
			FamilyLevelBean bean = gson.fromJson(message, new TypeToken<FamilyLevelBean>() {}.getType());
			if(bean != null){
				tvnum.setText(bean.getCount()+"");
				tvtitle.setText(bean.getLevel().getTitle()+"");
				tvlevel.setText(bean.getLevel().getLevel()+"");
			}
			
		} catch (Exception e) {
		}
        view.findViewById(R.id.main_family_dialog_ikonw).setOnClickListener(new OnClickListener() { 
            public void onClick(View v) { 
              myDialog.cancel(); 
            }}); 
        myDialog.getWindow().setContentView(view, lp);
        return myDialog;
  }

}
