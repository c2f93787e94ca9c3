/*
 * Shows a one-to-one chat thread with the user identified by tid. The current user can send text,
 * emoji and images to that user, and can delete single messages. onCreate reads nickname and tid
 * from intent extras, letting a JSON "data" extra override them, and closes the screen if tid or
 * uid is empty; otherwise it builds the views and calls loadData. loadData fetches a page of
 * messages and hands its list JSON to initData, which builds or extends the data list behind
 * NewsChatAdapter. send posts a message and reloads on success, while uploadImage uploads a
 * picture first and passes the server's reply to send as images; the unsent draft is kept per tid
 * in shared preferences.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.TimeUtils;
import shouji.gexing.groups.main.application.GeXingApplication;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseUploadActivity;
import shouji.gexing.groups.main.frontend.ui.newsfeed.adapter.NewsChatAdapter;
import shouji.gexing.groups.main.frontend.ui.newsfeed.model.ChatItemBean;
import shouji.gexing.groups.main.frontend.ui.newsfeed.ui.FaceView;
import shouji.gexing.groups.main.frontend.ui.user.PersonalCardActivity;

/**
 * 描述：（说点什么）
 */
public class NewsSendActivity extends BaseUploadActivity implements View.OnClickListener {
	private Context context;
	private TextView tvtitle;
	private Button btnEdit;
	private PullToRefreshListView listview;
	private NewsChatAdapter listAdapter;
	/**
	 * Messages backing the adapter, in display order. It stays null until the first non-empty page
	 * arrives; initData then creates it and extends it, and del removes rows from it by index.
	 */
	private ArrayList<ChatItemBean> data;
	private Timer timer = new Timer();
	private boolean isOpening = false;

	/* 发送的话 */
	private EditText etMsg;
	/* “发送”按钮 */
	private Button btnSend;
	private Button btnFace;
	private Button btnPic;
	private LinearLayout layoutFaceList;

	/**
	 * 这个是输入法对象
	 */
	private InputMethodManager mInputMethodManager;
	private SharedPreferences sp;
	private String nickname;
	private String uid;
	private String tid;
	/**
	 * Id of the message that paging is anchored on. It is "0" until data holds at least one
	 * message; after that loadData overwrites it on every call.
	 */
	private String pid = "0";
	/**
	 * Dialog id sent with publish and delete requests. It stays "0" unless the "dialogid" extra is
	 * non-empty.
	 */
	private String dialogid = "0";
	/**
	 * Avatar value from the most recent loaded page. It reaches the adapter only when the adapter
	 * is first created in initData.
	 */
	private String avatar = "";
	private Dialog alertDialog;
	/**
	 * Page number the server reported as curpage. A refresh in any mode other than PULL_FROM_END
	 * asks for page p + 1.
	 */
	private int p = 0;
	/**
	 * Keeps loadData requests from overlapping. It is set before the request and cleared in
	 * onFinish, so a call made while a request is pending is dropped.
	 */
	private boolean isLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_news_chat_send);

		context = this;

		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		sp = PreferenceManager.getDefaultSharedPreferences(context);

		// onCreate does not return after doLogin; the tid/uid check further down is what ends the
		// screen when no user id is available.
		if (!isLogin()) {
			doLogin();
		}
		nickname = getIntent().getStringExtra("nickname");
		uid = getUID();
		tid = getIntent().getStringExtra("tid");

		// A non-empty "data" extra holding JSON replaces the plain extras. If parsing fails
		// partway, fields read before the error keep their new values: a nickname present but tid
		// missing changes only the nickname.
		String jsonData = getIntent().getStringExtra("data");
		if (jsonData != null && !"".equals(jsonData)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				nickname = jsonObject.getString("nickname");
				tid = jsonObject.getString("tid");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// With no chat partner id, or an empty uid, there is nothing to load, so the activity
		// closes before any views are wired.
		if (tid == null || "".equals(tid) || "".equals(uid)) {
			finish();
			return;
		}

		String did = getIntent().getStringExtra("dialogid");
		if (did != null && !"".equals(did)) {
			dialogid = did;
		}

		tvtitle = (TextView) getViewById(R.id.main_title_text);
		// Concatenating with an empty string makes a missing nickname show as the text "null".
		tvtitle.setText(nickname + "");
		initView();

		// The first load is not a refresh, so loadData shows the blocking dialog.
		loadData(false);
	}

	private void initView() {
		btnEdit = (Button) getViewById(R.id.main_btn_edit);
		btnEdit.setVisibility(View.GONE);

		listview = (PullToRefreshListView) getViewById(R.id.main_fragment_news_chat_listview);

		btnFace = (Button) getViewById(R.id.main_news_chat_btn_addface);
		btnPic = (Button) getViewById(R.id.main_news_chat_btn_addpic);
		findViewById(R.id.layout_face).setOnClickListener(this);
		findViewById(R.id.layout_addpic).setOnClickListener(this);
		etMsg = (EditText) getViewById(R.id.main_news_chat_etMsg);
		btnSend = (Button) getViewById(R.id.main_news_chat_btn_send);
		layoutFaceList = (LinearLayout) getViewById(R.id.main_news_chat_ll_face); // 表情列表

		// FaceView is handed etMsg as its target and placed inside layoutFaceList, which onResume
		// hides.
		FaceView faceView = new FaceView(context, etMsg);
		layoutFaceList.addView(faceView); // 把表情选择加入main_news_chat_ll_face中

		// Only pulling from the bottom triggers a load; in this mode loadData anchors the request
		// on the last message's id.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull made while a request is pending starts nothing new; the pull animation
				// ends when the pending request's onFinish calls onRefreshComplete.
				if (!isLoading) {
					loadData(true);
				}
			}
		});
		listview.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The position counts the ListView's header rows, so these are subtracted to get
				// an index into data. With one header, a long press at position 3 deletes data[2],
				// and a header row gives -1, which del rejects.
				final int p = position - listview.getRefreshableView().getHeaderViewsCount();
				// Option 0 deletes the message; option 1 only closes the dialog.
				new AlertDialog.Builder(context).setTitle("删除消息").setItems(new String[] { "删除", "取消" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							del(p);
							break;
						case 1:
							break;
						default:
							break;
						}
					}
				}).show();

				return true;
			}
		});
		findViewById(R.id.main_back).setOnClickListener(this);
		etMsg.setOnClickListener(this);
		btnFace.setOnClickListener(this);
		btnPic.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		// Restores the draft that onDestroy saved for this tid, or an empty string if none was
		// saved.
		etMsg.setText(sp.getString("chatmessage_" + tid, ""));
	}

	@Override
	public void onResume() {
		super.onResume();
		layoutFaceList.setVisibility(View.GONE);
		isOpening = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isOpening = false;
	}

	/**
	 * Requests api_chat_user_detail for partner tid, anchored on pid and pageid. The response's
	 * "data" object supplies avatar, curpage (stored in p) and the "list" array for initData.
	 * initData is always called with false here, so new messages are appended to the end even
	 * after a refresh.
	 */
	private void loadData(final boolean isRefresh) {
		if (!isLoading) {
			isLoading = true;

			RequestParams params = new RequestParams();

			params.put("abaca_action", "api_chat_user_detail");
			params.put("abaca_module", "chat");
			params.put("fid", tid);

			// Every request asks for page 1 unless a non-PULL_FROM_END refresh changes it below.
			int pageid = 1;

			// Once messages exist, pid becomes the last message's id for every call. For data ids
			// [5, 6, 9], pid is "9".
			if (data != null && data.size() > 0) {
				pid = data.get(data.size() - 1).getId();
			}
			// In PULL_FROM_END mode this repeats the choice above. In any other mode it asks for
			// the page after p, anchored on the first message: with p = 2 and a first id of 5, it
			// sends pageid 3 and pid 5.
			if (isRefresh && data != null && data.size() > 0) {
				if (listview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					pid = data.get(data.size() - 1).getId();
				} else {
					pageid = p + 1;
					pid = data.get(0).getId();
				}
			}

			params.put("pid", pid);
			params.put("pageid", pageid + "");

			DebugUtils.syso(AsyncHttpClient.getUrlWithQueryString("http://app.example/t/index.php", params));

			// Only non-refresh loads show a dialog. A new one is created only when none is already
			// showing, so a dialog opened by the send button is reused here and dismissed in
			// onFinish.
			if (!isRefresh) {
				if (alertDialog == null || !alertDialog.isShowing()) {
					alertDialog = getDialog();
				}
			}

			MainRestClient.get("http://app.example/t/index.php", params, new AsyncHttpResponseHandler() {

				@Override
				public void onFinish() {
					super.onFinish();
					// Runs after both success and failure: it ends the pull animation and clears
					// isLoading so the next load can start.
					listview.onRefreshComplete();
					isLoading = false;
					if (!isRefresh) {
						// The dialog is not dismissed once the activity is finishing.
						if (!isFinishing() && alertDialog != null && alertDialog.isShowing()) {
							alertDialog.dismiss();
						}
					}
				}

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);

					try {
						// The top-level "data" value is parsed again as an object holding avatar,
						// curpage and list. A missing key throws, and data is left unchanged,
						// although avatar or p may already have been updated.
						String message = new JSONObject(content).getString("data");

						JSONObject jsonObject = new JSONObject(message);
						avatar = jsonObject.getString("avatar");
						p = jsonObject.getInt("curpage");

						String data = jsonObject.getString("list");

						initData(data, false);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
				}

			});
		}
	}

	@SuppressWarnings("unused")
	private void scheduleLoad() {
		if (isOpening) {
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					loadData(false);
				}
			}, 1000);
		}
	}

	/**
	 * Parses message as a JSON array of ChatItemBean. The first non-empty batch creates data and
	 * the adapter; later batches are added to data and the adapter is notified. Empty, null or
	 * unparseable input leaves the list untouched.
	 */
	private void initData(String message, boolean isrefresh) {

		if (isrefresh) {
			// Dropping the adapter makes the next non-empty batch rebuild data from scratch
			// instead of appending to it.
			listAdapter = null;
		}
		ArrayList<ChatItemBean> newsdata = null;
		Gson gson = new Gson();
		try {
			newsdata = gson.fromJson(message, new TypeToken<ArrayList<ChatItemBean>>() {
			}.getType());
		} catch (JsonParseException e) {
			e.printStackTrace();
		}

		// newsdata is null when Gson fails to parse or the JSON is literally null.
		if (newsdata != null && newsdata.size() > 0) {
			if (listAdapter == null) {
				// uid and the current avatar are fixed into the adapter when it is created here.
				data = new ArrayList<ChatItemBean>();
				data.addAll(newsdata);

				listAdapter = new NewsChatAdapter(context, data, uid, avatar);
				listview.setAdapter(listAdapter);
			} else {
				if (isrefresh) { // 刷新时
					if (listview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
						data.addAll(0, newsdata);
					} else {
						data.addAll(newsdata);
					}
				} else {
					data.addAll(newsdata);
				}

				listAdapter.setData(data);
				listAdapter.notifyDataSetChanged();
			}
			// After a PULL_FROM_START refresh, the list is positioned near the last of the newly
			// added rows. Otherwise it stacks from the bottom and jumps to the newest message:
			// with 25 messages the selection is index 24.
			if (isrefresh && listview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				listview.getRefreshableView().setStackFromBottom(false);
				listview.getRefreshableView().setSelectionFromTop(newsdata.size() -1, 10);
			} else {
				listview.getRefreshableView().setStackFromBottom(true);
				listview.getRefreshableView().setSelection(data.size() -1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_back:
			// The back arrow dispatches a synthetic back key-down event, which reaches onKeyDown,
			// so an open emoji panel is closed before the screen is left.
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			break;
		case R.id.main_btn_edit:
			Intent intent = new Intent();
			intent.putExtra("uid", tid);
			intent.setClass(context, PersonalCardActivity.class);
			startActivity(intent);
			animationForNew();

			break;
		case R.id.layout_face:
		case R.id.main_news_chat_btn_addface:
			// 根据表情显示按钮的可见性切换输入法和表情
			if (layoutFaceList.getVisibility() == View.GONE) {
				layoutFaceList.setVisibility(View.VISIBLE);
				btnFace.setBackgroundResource(R.drawable.board_face);
				mInputMethodManager.hideSoftInputFromWindow(etMsg.getWindowToken(), 0);
			} else {
				btnFace.setBackgroundResource(R.drawable.main_news_btn_face);
				layoutFaceList.setVisibility(View.GONE);
				mInputMethodManager.showSoftInput(etMsg, 0);
			}
			break;
		case R.id.layout_addpic:
		case R.id.main_news_chat_btn_addpic:
			// modifyPicture from the base class hands a File to gpuback, and only a file that
			// exists is uploaded.
			modifyPicture(new IUploadCall() {

				@Override
				public void gpuback(File file) {
					if (file.exists()) {
						uploadImage(file);
					}
				}
			}, false);

			break;
		case R.id.main_news_chat_etMsg:
			// Tapping the text box while the emoji panel is open closes the panel and brings the
			// keyboard back.
			if (layoutFaceList.getVisibility() == View.VISIBLE) {
				layoutFaceList.setVisibility(View.GONE);
				btnFace.setBackgroundResource(R.drawable.main_news_btn_face);
				mInputMethodManager.showSoftInput(etMsg, 0);
			}
			break;
		case R.id.main_news_chat_btn_send:

			// Empty text sends nothing and opens no dialog. On success, send calls
			// loadData(false), which reuses this still-showing dialog and dismisses it in its
			// onFinish.
			if (etMsg.getText() != null && !"".equals(etMsg.getText().toString())) {
				alertDialog = getDialog();
				send(etMsg.getText().toString(), "");
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// etMsg is null when onCreate ended early, so no draft is written in that case. Otherwise
		// the text, even if empty, replaces the draft stored under "chatmessage_" plus tid.
		timer.cancel();
		if (etMsg != null) {
			sp.edit().putString("chatmessage_" + tid, etMsg.getText().toString()).commit();
		}
	}

	/**
	 * 点击返回键时先隐藏表情
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && layoutFaceList.getVisibility() == View.VISIBLE) {
			layoutFaceList.setVisibility(View.GONE);
			// Returning true consumes the back press, so the activity stays open.
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Time in milliseconds when the current upload started. onSuccess turns the elapsed time into
	 * an analytics event name through TimeUtils.getTag.
	 */
	long starttime = 0;

	/**
	 * Posts the file as "upfile" with action uploadFile, type mood and the verify token. On
	 * success, the response's "data" value X becomes "[X]" and is sent as images with empty text.
	 * A failure records an upload-failure event and dismisses the dialog.
	 */
	private void uploadImage(File file) {
		if (file != null && file.exists()) {
			starttime = System.currentTimeMillis();
			MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_count");
			alertDialog = getDialog();

			RequestParams params = new RequestParams();
			params.put("action", "uploadFile");
			params.put("type", "mood");
			params.put("verify", getVerify());

			try {
				params.put("upfile", file);

				DebugUtils.syso(AsyncHttpClient.getUrlWithQueryString("http://upload.example/index.dfs.php", params));

				MainRestClient.post("http://upload.example/index.dfs.php", params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_failed");
						if (!NewsSendActivity.this.isFinishing() && alertDialog != null && alertDialog.isShowing()) {
							alertDialog.dismiss();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							String message = new JSONObject(content).getString("data");

							message = "[" + message + "]";

							MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_" + TimeUtils.getTag(System.currentTimeMillis() - starttime));
							MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_success");

							send("", message);
						} catch (JSONException e) {
							e.printStackTrace();
							if (alertDialog != null && alertDialog.isShowing()) {
								alertDialog.dismiss();
							}
							// A success response without a usable "data" value is passed to
							// onFailure, so it is counted as a failed upload.
							onFailure(e, e.getMessage());
						}
					}
				});

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			toast("请选择上传文件");
		}
	}

	/**
	 * At least one of content or images must be non-empty. The request posts api_publish_chat with
	 * dialogid and tid; on success it reloads through loadData(false), and on failure it cancels
	 * the dialog.
	 */
	private void send(final String content, final String images) {
		if ((content != null && content.length() > 0) || (images != null && images.length() > 0)) {
			RequestParams params = new RequestParams();
			params.put("abaca_action", "api_publish_chat");
			params.put("abaca_module", "chat");
			params.put("dialogue_id", dialogid);
			params.put("to_uid", tid);
			params.put("images", images);
			params.put("content", content);

			DebugUtils.syso(AsyncHttpClient.getUrlWithQueryString("http://app.example/t/index.php", params));

			MainRestClient.post("http://app.example/t/index.php", params, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					DebugUtils.syso(error + "###" + content);
					if (alertDialog != null && alertDialog.isShowing()) {
						alertDialog.cancel();
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);

					loadData(false);
					// The text box is cleared only after a text send, so text typed during an
					// image upload survives.
					if (images == null || "".equals(images)) {
						etMsg.setText("");
					}

				}

			});
		} else {
			// Any dialog opened for this send is closed before the empty-input toast.
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.cancel();
			}
			toast("请输入发送内容");
		}
	}

	/**
	 * 删除
	 * 
	 * @param p
	 */
	public void del(final int p) {
		// Indexes outside data do nothing, including the -1 produced by a long press on a header
		// row.
		if (data != null && data.size() > p && p >= 0) {
			RequestParams params = new RequestParams();
			params.put("abaca_action", "api_delete_chat");
			params.put("abaca_module", "chat");
			params.put("dialog_id", dialogid);
			params.put("chat_id", data.get(p).getId());
			params.put("fid", tid);

			DebugUtils.syso(AsyncHttpClient.getUrlWithQueryString("http://app.example/t/index.php", params));

			// The dialog is cancelled in onFinish, after both success and failure.
			alertDialog = getDialog();
			MainRestClient.get("http://app.example/t/index.php", params, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					DebugUtils.syso(error + "###" + content);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					if (alertDialog != null && alertDialog.isShowing()) {
						alertDialog.cancel();
					}
				}

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					// The row is removed locally by the index captured at long-press time; the
					// thread is not re-fetched.
					data.remove(p);
					listAdapter.setData(data);
					listAdapter.notifyDataSetChanged();
				}

			});
		}
	}

	/**
	 * Starts the camera crop action for uri as a 1:1 crop scaled to 200×200, with the result
	 * returned as data under request code 2. onActivityResult here only forwards results to the
	 * superclass.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例，这里设置正方形
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}
}
