/*
 * Lets the user write a reply to a family topic, optionally with one uploaded image and a located
 * address, and posts it to the server. onCreate reads the family id, post id and membership flag
 * from separate intent extras or from a JSON "data" extra, then wires the views. onResume builds a
 * location task whose callback fills address, Longitude and Latitude. Picking a picture goes
 * through the inherited modifyPicture dialog, whose callback hands the chosen file to uploadImage,
 * which stores the returned server path in imagestr. Sending calls replyData, which sends the
 * text, imagestr and the location fields together, so a reply carries whatever image and address
 * were set before send was tapped. The face panel and soft keyboard are toggled against each
 * other, and Back closes an open panel before leaving.
 */
package shouji.gexing.groups.main.frontend.ui.family;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.gps.GPSTask;
import shouji.gexing.framework.gps.IGpsCallBack;
import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.TimeUtils;
import shouji.gexing.groups.main.application.GeXingApplication;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseUploadActivity;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilyLevelBean;
import shouji.gexing.groups.main.frontend.ui.newsfeed.ui.FaceView;

/**
 * 圈子回复
 * 
 */
public class TopicReplyActivity extends BaseUploadActivity implements View.OnClickListener {
	/**
	 * Holds the emoji FaceView; its visibility decides what the text field tap, the face button
	 * and the Back key do.
	 */
	private LinearLayout face_ll;
	private RelativeLayout sure_bt;
	private EditText reply_et;
	private TextView address_tv;
	private InputMethodManager mInputMethodManager;
	
	private ImageView pic_iv,pic_iv_top,address_iv;
	private Button face_bt;

	private Dialog dialog;
	/**
	 * contentstr is refreshed from the text field on each send; imagestr is the server path from
	 * the last successful upload, empty when no image is attached; address is empty when location
	 * failed or was reset.
	 */
	private String jid,pid,contentstr="",imagestr="",address="" ;
	/**
	 * Comes from the intent and is set to "1" after a successful join in addfamily.
	 */
	private String jz_userdis;
	private String uid="";
	
	private GPSTask task;

	/**
	 * Written only when a location with an address arrives; a later failed lookup clears address
	 * but leaves these values as they were.
	 */
	private double Longitude=0,Latitude=0;

	/**
	 * Set when an upload starts so the success handler can report the elapsed milliseconds through
	 * TimeUtils.getTag.
	 */
	long starttime=0L;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_family_topic_reply);
		
		jid = getIntent().getStringExtra("jid");

		pid = getIntent().getStringExtra("pid");

		jz_userdis = getIntent().getStringExtra("jz_userdis");

		// When the "data" extra is present its values override the separate extras; getString
		// throws on a missing key, so values assigned before the failing key stay from the JSON
		// and the rest keep the extra values.
		if (getIntent().getStringExtra("data") != null) {
			try {
				JSONObject object=new JSONObject(getIntent().getStringExtra(
						"data"));
				jid = object.getString("jid");

				pid = object.getString("pid");

				jz_userdis = object.getString("jz_userdis");

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		findViewById(R.id.main_activity_family_topic_reply_iv_back).setOnClickListener(this);
		findViewById(R.id.main_activity_family_topic_reply_ll_address).setOnClickListener(this);
		
		pic_iv = (ImageView) findViewById(R.id.main_activity_family_topic_reply_iv_pic);
		pic_iv_top= (ImageView) findViewById(R.id.main_activity_family_topic_reply_iv_pic_top);
		face_bt = (Button) findViewById(R.id.main_activity_family_topic_reply_bt_face);
		pic_iv.setOnClickListener(this);
		face_bt.setOnClickListener(this);
		sure_bt =(RelativeLayout) findViewById(R.id.main_activity_family_topic_reply_rl_send);
		findViewById(R.id.main_activity_family_topic_reply_bt_send).setOnClickListener(this);
		reply_et = (EditText) findViewById(R.id.main_activity_family_topic_reply_et);
		address_tv =(TextView) findViewById(R.id.main_activity_family_topic_reply_tv_address);
		address_iv =(ImageView) findViewById(R.id.main_activity_family_topic_reply_iv_address);
		face_ll = (LinearLayout) findViewById(R.id.main_activity_family_topic_reply_ll_face);
		// FaceView is given reply_et so that chosen faces are written into the reply text.
		face_ll.addView(new FaceView(this, reply_et));
		sure_bt.setOnClickListener(this);
		// Read once here and reused for every send.
		uid = getUID();
		// Tapping the text field while the face panel is open hides the panel and asks for the
		// keyboard instead.
		reply_et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (face_ll.getVisibility() == View.VISIBLE) {
					face_ll.setVisibility(View.GONE);
					mInputMethodManager.showSoftInput(face_bt, 0);
				}

			}
		});
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// A new auto-stopping task is built on each resume, but location is only requested when
		// the address row is tapped; only getLocation does anything, the other callbacks are
		// empty.
		task=new GPSTask(this, false);
		task.setIsAutoStop(true);
		task.addLocationLister(new IGpsCallBack() {

			@Override
			public void receivePoi(BDLocation poiLocation) {

			}

			@Override
			public void positionFail() {

			}

			@Override
			public void notifyLocation(BDLocation mlocation, float direction) {

			}

			@Override
			public void getLocation(BDLocation location) {
				// A location counts only when it carries an address string; otherwise address is
				// cleared and the row shows the retry prompt with the gray tag.
				if (location != null && location.getAddrStr() != null) {

					address = location.getAddrStr();
					Longitude = location.getLongitude();
					Latitude = location.getLatitude();
					address_iv.setBackgroundResource(R.drawable.main_address_blue_tag);
					address_tv.setText(address);

				} else {
					address = "";
					address_tv.setText("重新定位?");
					address_iv.setBackgroundResource(R.drawable.main_address_gray_tag);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_activity_family_topic_reply_iv_back:
			// Reuses the Back key path by dispatching a key-down event, so onKeyDown closes an
			// open face panel instead of leaving the screen.
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_BACK));

			break;
		case R.id.main_activity_family_topic_reply_rl_send:
		case R.id.main_activity_family_topic_reply_bt_send:
			// Text or an uploaded image is required; only an exact empty string is rejected, so
			// text of two spaces with no image still goes to replyData.
			contentstr=reply_et.getText().toString();
			if(contentstr.equals("")&&imagestr.equals("")){
			Toast.makeText(this, "回复内容不能为空", Toast.LENGTH_SHORT).show();
			}else{
			replyData(uid, jid, pid);
			}
			break;
		case R.id.main_activity_family_topic_reply_ll_address:
			// wifi and internet are inherited flags; when both are false the row is reset to the
			// retry state and no lookup is started.
			if(!(wifi|internet))
			{
				address_tv.setText("重新定位?");
				address_iv.setBackgroundResource(R.drawable.main_address_gray_tag);
				address="";
				return;
			}
			address_tv.setText("正在定位..");
			task.startGPS();
			
			break;
		case R.id.main_activity_family_topic_reply_bt_face:
			// Shows the panel and hides the keyboard with the board icon, or the reverse with the
			// face icon.
			if (face_ll.getVisibility() == View.GONE) {
				mInputMethodManager.hideSoftInputFromWindow(
						reply_et.getWindowToken(), 0);
				face_ll.setVisibility(View.VISIBLE);
				face_bt.setBackgroundResource(R.drawable.board_face);
			} else {
				mInputMethodManager.showSoftInput(reply_et, 0);

				face_bt.setBackgroundResource(R.drawable.main_news_btn_face);
				face_ll.setVisibility(View.GONE);
			}
			break;
		case R.id.main_activity_family_topic_reply_iv_pic:
			mInputMethodManager.hideSoftInputFromWindow(
					reply_et.getWindowToken(), 0);
			// With an image already attached the menu gains a delete entry; when canUseFilter is
			// set a live filter entry comes first and shifts every later index by one, so delete
			// is case 3 in the first menu and case 2 in the second.
			if(!imagestr.trim().equals(""))
			{
				if(canUseFilter)
				{
					modifyPicture(options_title, new String [] {"实时滤镜","从相册选择","拍照","删除","取消"}, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch ( which )
							{
							case 0:
								goToCameraFilter();
								break ;
							case 1:
								getPicFromContent();
								break ;
							case 2:
								getPicFromCapture();
								break ;
							case 3: 
							{
								// Deleting only clears local state; with imagestr empty the next
								// reply sends no image.
								imagestr="";
								pic_iv.setImageBitmap(null);
								pic_iv.setBackgroundResource(R.drawable.main_news_btn_photo_bg);
								pic_iv_top.setVisibility(View.GONE);
								break ;
							}
							default:
								break ;
							}
						}
					}, new IUploadCall()
					{
						@Override
						public void gpuback(File path)
						{
							// The picked file is uploaded only if it exists on disk.
							if(path.exists())
								uploadImage(path);
						}
					}, false, true) ;
				}
				else 
				{
					modifyPicture(options_title, new String [] {"从相册选择","拍照","删除","取消"}, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch ( which )
							{
							case 0:
								getPicFromContent();
								break ;
							case 1:
								getPicFromCapture();
								break ;
							case 2: 
							{
								imagestr="";
								pic_iv.setImageBitmap(null);
								pic_iv.setBackgroundResource(R.drawable.main_news_btn_photo_bg);
								pic_iv_top.setVisibility(View.GONE);
																				
								break ;
							}
							default:
								break ;
							}
						}
					}, new IUploadCall()
					{
						@Override
						public void gpuback(File path)
						{
							if(path.exists())
								uploadImage(path);
						}
					}, false, true) ;
				}
			}
			else
			{
				// With no image attached, the shorter modifyPicture overload opens a picker
				// without a delete entry.
				modifyPicture(new IUploadCall()
				{
					@Override
					public void gpuback(File path)
					{
						if(path.exists())
							uploadImage(path);
					}
				}, false, true) ;
			}
		default:
			break;
		}
	}

	/**
	 * 添加家族
	 * 
	 * @param uid
	 * @param jid
	 */
	@SuppressWarnings("unused")
	private void addfamily(String uid, String jid) {
		// Builds a join request; code E0000001 shows the server msg, any other code marks the user
		// as a member and passes the "data" JSON to getDialogView.
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_join_family");
		params.put("abaca_module", "user");
		params.put("jid", jid);
		params.put("uid", uid);
		dialog = getDialog();

		MainRestClient.get("http://app.example/t/index.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String content) {
						DebugUtils.error("shouji.gexing.main", content);
						try {
							String msg = "";
							JSONObject jsonObject = new JSONObject(content);
							String code = jsonObject.getString("code");
							if ("E0000001".equals(code)) {
								msg = jsonObject.getString("msg");

								Toast.makeText(TopicReplyActivity.this, msg,
										Toast.LENGTH_LONG).show();
							} else {
								jz_userdis = "1";
								msg = jsonObject.getString("data");
								getDialogView(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {

					}

					@Override
					public void onFinish() {
						if (dialog != null && dialog.isShowing()
								&& !isFinishing()) {
							dialog.dismiss();
						}
					}
				});
	}

	/**
	 * 添加成功后提示dialog
	 */
	protected AlertDialog getDialogView(String msg) {
		// The dialog is shown first and its window content is then replaced with the inflated
		// layout at wrap-content size.
		final AlertDialog myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View view = LayoutInflater.from(this).inflate(
				R.layout.main_activity_family_dialog, null);
		TextView tvnum = (TextView) view.findViewById(R.id.main_family_dialog_text_num);
		TextView tvtitle = (TextView) view.findViewById(R.id.main_family_dialog_tv_title);
		TextView tvlevel = (TextView) view.findViewById(R.id.main_family_dialog_tv_level);
		// Any parse error, including a bean without a level, is swallowed and the layout texts
		// stay as inflated.
		try {
			Gson gson = new Gson();
			FamilyLevelBean bean = gson.fromJson(msg,
					new TypeToken<FamilyLevelBean>() {
					}.getType());
			if (bean != null) {
				tvnum.setText(bean.getCount() + "");
				tvtitle.setText(bean.getLevel().getTitle() + "");
				tvlevel.setText(bean.getLevel().getLevel() + "");
			}

		} catch (Exception e) {
		}

		view.findViewById(R.id.main_family_dialog_ikonw)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.cancel();
					}
				});

		myDialog.getWindow().setContentView(view, lp);
		return myDialog;
	}

	/**
	 * Sends every field as a GET parameter; the coordinates become strings by concatenation, so a
	 * reply sent before any successful lookup carries "0.0" for both.
	 */
	private void replyData(String uid, String familyId,String pid) {
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_publish_reply");
		params.put("abaca_module", "bbs");
		params.put("jid", familyId);
		params.put("pid", pid);
		params.put("uid", uid);
		params.put("content", contentstr);
		params.put("image", imagestr);
		params.put("address", address);
		params.put("latitude", Latitude+"");
		params.put("longitude", Longitude+"");
		dialog = getDialog();

		MainRestClient.get("http://app.example/t/index.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String content) {
						DebugUtils.error("shouji.gexing.main", content);
						try {
							JSONObject json=new JSONObject(content);
							String code =json.getString("code");
							// Only E0000000 is a success: RESULT_OK lets the caller react, then
							// the screen closes with the transition animation. E0000012 shows the
							// non-member message, other codes show the server msg, and an
							// unparsable body shows the failure toast.
							if (code.equals("E0000000")) {
								Toast.makeText(TopicReplyActivity.this, "回复成功..",
										Toast.LENGTH_SHORT).show();
								setResult(RESULT_OK);
								finish();
								animationForOld();

							}else if(code.equals("E0000012")){
								Toast.makeText(TopicReplyActivity.this, "非家族成员不能发帖",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(TopicReplyActivity.this, new JSONObject(content).getString("msg"),
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(TopicReplyActivity.this, "回复失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Toast.makeText(TopicReplyActivity.this, "回复失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						// After a success finish() has already run, so isFinishing is true and
						// this check skips the dismiss.
						if (dialog != null && dialog.isShowing()
								&& !isFinishing()) {
							dialog.dismiss();
						}
					}
				});
	}
	
	private void uploadImage(final File file)
	{
		// Guards against a callback that passes no file or a file removed since it was picked.
		if(file == null || !file.exists())
		{
			toast("请选择上传文件");
			return;
		}
		this.dialog = getDialog();
		
		// Starts the timer and records an upload attempt with the analytics agent.
		starttime = System.currentTimeMillis();
		MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_count");
		
		RequestParams params = new RequestParams();
		params.put("action", "uploadFile");
		params.put("type", "jz_post");
		params.put("verify", getVerify()); 

		// 需要上传的文件
		try
		{
			params.put("upfile", file);
			// Decoded before the upload so the preview can still be shown after the file is
			// deleted in onSuccess.
			final Bitmap photo = BitmapFactory.decodeFile(file.getAbsolutePath());
			MainRestClient.post("http://pic.upload.app.example/index.dfs.php", params,
					new AsyncHttpResponseHandler()
					{
						@Override
						public void onSuccess(String content)
						{
							super.onSuccess(content);
							try
							{
								// The file is deleted before the response is parsed, so it is
								// removed even when the body is not as expected.
								file.delete();

								JSONObject jsonObject = new JSONObject(content);
								// Expects a body of the form {"data":{"src":...}}; any parse error
								// is routed to onFailure, which records the failed event, and
								// imagestr keeps its previous value.
								jsonObject = (JSONObject) jsonObject.get("data");
								imagestr = jsonObject.getString("src");
								pic_iv.setImageBitmap(photo);
								pic_iv_top.setVisibility(View.VISIBLE);
								MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_" + TimeUtils.getTag((System.currentTimeMillis() - starttime)));
								MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_success");
								DebugUtils.error("image_src", imagestr + "---------");
							}
							catch (Exception e)
							{
								onFailure(e, e.getMessage());
							}
						}

						@Override
						public void onFailure(Throwable error, String content)
						{
							MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_failed");
							super.onFailure(error, content);
						}

						@Override
						public void onFinish()
						{
							super.onFinish();
							if(dialog != null && dialog.isShowing() && !isFinishing())
								dialog.dismiss();
						}

					});
		}
		catch (FileNotFoundException e1)
		{
			// params.put throws this when the file cannot be opened; the error is only printed.
			e1.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes an open face panel, restores the face icon and consumes the event; otherwise
		// the default handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(face_ll.getVisibility() == View.VISIBLE)
			{
				face_ll.setVisibility(View.GONE);
				face_bt.setBackgroundResource(R.drawable.main_news_btn_face);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
