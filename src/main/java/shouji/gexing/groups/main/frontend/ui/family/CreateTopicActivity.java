/*
 * Screen where a user writes and publishes a new topic, with a title, body, optional picture and
 * optional location, to the group given by the jid. onCreate reads the jid and wires the views,
 * and onResume sizes the layout and prepares a location task that only runs when the address row
 * is tapped. Picking a picture uploads it at once through uploadImage, which stores the returned
 * image path in imagestr. The send button validates the text and calls sendTopicData, which posts
 * every field and closes the screen with RESULT_OK when the server accepts it. The fields
 * imagestr, address, Latitude, Longitude and dialog are shared between these steps.
 */
package shouji.gexing.groups.main.frontend.ui.family;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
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
import shouji.gexing.framework.utils.UiUtils;
import shouji.gexing.groups.main.application.GeXingApplication;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseUploadActivity;
import shouji.gexing.groups.main.frontend.ui.newsfeed.ui.FaceView;

/**
 * 发起话题页面
 */
public class CreateTopicActivity extends BaseUploadActivity implements View.OnClickListener{
	
	/**
	 * Filled from getUID() in onCreate and sent with each publish request.
	 */
	private String uid = "";
	private ImageView pic_iv,pic_iv_top,address_iv;//图片展示按钮、图片展示按钮（上部）、地址图标按钮（蓝灰两种）
	private Button face_bt;//表情按钮
	private TextView address_tv;//地址区域
	private LinearLayout address_ll,face_ll,main_activity_family_topic_ll_content;//地址区域布局，表情区域布局
	private EditText title_et,content_et;//标题，内容输入框
	/**
	 * Group id sent with the topic; a "data" JSON extra overrides the plain "jid" extra.
	 */
	private String jid;
	/**
	 * imagestr stays empty until an upload succeeds; it then holds the "src" path the server
	 * returned, and it is reset to empty by the delete menu item.
	 */
	private String titlestr = "",contentstr = "",imagestr = "";
	/**
	 * Empty unless the last location fix carried an address string.
	 */
	private String address ="";
	private FaceView faceview;
	/**
	 * Coordinates stay 0 until a fix arrives, so a topic sent without a fix carries "0.0" for
	 * both.
	 */
	private double Longitude = 0;
	private double Latitude= 0;
	private UiUtils utils;
	private int height;
	private RelativeLayout bt_rl,rl;
	private InputMethodManager mInputMethodManager;
	private GPSTask task;
	int minLine = 1;
	/**
	 * Progress dialog shared by the upload and publish requests; the latest request replaces the
	 * reference.
	 */
	private Dialog dialog;
	/**
	 * Time at which the last image upload began, used to bucket its duration for analytics.
	 */
	long starttime = 0l;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_family_create_topic);
		jid = getIntent().getStringExtra("jid");
		String data = getIntent().getStringExtra("data");
		// When "data" is present but is not valid JSON or has no "jid", the exception is only
		// printed and the plain extra value stays.
		if(getIntent().getStringExtra("data") != null){
			try{
				jid = new JSONObject(data).getString("jid");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		pic_iv = (ImageView) findViewById(R.id.main_activity_family_create_topic_iv_pic);
		pic_iv_top = (ImageView) findViewById(R.id.main_activity_family_create_topic_iv_pic_top);
		face_bt = (Button) findViewById(R.id.main_activity_family_create_topic_bt_face);
		address_tv = (TextView) findViewById(R.id.main_activity_family_create_topic_tv_address);
		address_iv = (ImageView) findViewById(R.id.main_activity_family_create_topic_iv_address);
		address_ll = (LinearLayout) findViewById(R.id.main_activity_family_create_topic_ll_address);
		face_ll = (LinearLayout) findViewById(R.id.main_activity_family_create_topic_ll_face);
		title_et = (EditText) findViewById(R.id.main_activity_family_create_topic_et_title);
		content_et = (EditText) findViewById(R.id.main_activity_family_create_topic_et_content);
		bt_rl = (RelativeLayout) findViewById(R.id.main_activity_family_create_topic_rl_bt);
		rl = (RelativeLayout) getViewById(R.id.rl);
		findViewById(R.id.main_activity_family_create_topic_iv_back).setOnClickListener(this);
		main_activity_family_topic_ll_content = (LinearLayout) this.getViewById(R.id.main_activity_family_topic_ll_content);
		findViewById(R.id.main_activity_family_create_topic_rl_send).setOnClickListener(this);
		findViewById(R.id.main_activity_family_create_topic_bt_send).setOnClickListener(this);
		address_ll.setOnClickListener(this);
		pic_iv.setOnClickListener(this);
		face_bt.setOnClickListener(this);
		// The face panel is bound to content_et, so picked faces go into the body and not the
		// title.
		faceview = new FaceView(this,content_et);
		face_ll.addView(faceview);
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		uid = getUID();
		// Focusing the title hides both the face panel and the bottom button bar, because faces
		// apply only to the body.
		title_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					face_ll.setVisibility(View.GONE);
					bt_rl.setVisibility(View.GONE);
					mInputMethodManager.showSoftInput(CreateTopicActivity.this.face_bt, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
		// Focusing the body brings the button bar back and closes the face panel so the keyboard
		// can take its place.
		content_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					bt_rl.setVisibility(View.VISIBLE);
					face_ll.setVisibility(View.GONE);
					mInputMethodManager.showSoftInput(CreateTopicActivity.this.face_bt, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
		content_et.setOnClickListener(this);
		utils = UiUtils.getInstance(this.getApplicationContext());
	}



	@Override
	public void onResume(){
		super.onResume();
		// The delay gives the window time to lay out so the content view reports a real height.
		// For example, with a height of 1200 px and 40 dp converting to 80 px, rl becomes 1120 px
		// high.
		face_bt.postDelayed(new Runnable() {
			public void run() {
				mInputMethodManager.showSoftInput(CreateTopicActivity.this.face_bt, InputMethodManager.SHOW_IMPLICIT);
				Window window = CreateTopicActivity.this.getWindow();
				View v = window.findViewById(Window.ID_ANDROID_CONTENT);
				height = v.getHeight();
				rl.getLayoutParams().height = height - utils.DipToPixels(40.0f);
				main_activity_family_topic_ll_content.setMinimumHeight(height - utils.DipToPixels(104.0f));
			}
		}, 500);
		// A new task is created on every resume, but it only locates when the address row calls
		// startGPS.
		task = new GPSTask(this,false);
		task.setIsAutoStop(true);
		task.addLocationLister(new IGpsCallBack() {
			@Override
			public void receivePoi(BDLocation poiLocation) {}
			@Override
			public void notifyLocation(BDLocation mlocation, float distance) {}
			@Override
			public void getLocation(BDLocation location) {
				// A fix without an address string is treated as a failure: the address is cleared
				// and the row offers a retry, while Latitude and Longitude keep their earlier
				// values.
				if(location != null && location.getAddrStr()!=null){
					address = location.getAddrStr();
					Longitude = location.getLongitude();
					Latitude = location.getLatitude();
					address_tv.setText(address);
					address_iv.setBackgroundResource(R.drawable.main_address_blue_tag);
				}else{
					address = "";
					address_tv.setText("重新定位?");
					address_iv.setBackgroundResource(R.drawable.main_address_gray_tag);
				}
			}
			@Override
			public void positionFail() {}
		});
		
	}
	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog from outliving its window when the screen closes during a
		// request.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_activity_family_create_topic_iv_back:
			// The back arrow sends a synthetic back key, so it goes through onKeyDown and closes
			// an open face panel before leaving the screen.
			KeyEvent even = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			dispatchKeyEvent(even);
			break;
		case R.id.main_activity_family_create_topic_rl_send:
		case R.id.main_activity_family_create_topic_bt_send:
			titlestr = title_et.getText().toString();
			contentstr = content_et.getText().toString();
			// Only the trimmed text must be non-empty, so whitespace-only input is refused, but
			// the untrimmed text is what gets sent.
			if(titlestr.trim().equals("")){
				Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if(contentstr.trim().equals("")){
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			sendTopicData(jid, uid);
			break;
		case R.id.main_activity_family_create_topic_et_content:
			bt_rl.setVisibility(View.VISIBLE);
			face_ll.setVisibility(View.GONE);
			mInputMethodManager.showSoftInput(CreateTopicActivity.this.face_bt, InputMethodManager.SHOW_IMPLICIT);
			break;
		case R.id.main_activity_family_create_topic_ll_address:
			// Both flags are inherited from the base class; if either is set, a fix is requested
			// and the result arrives later in getLocation.
			if(wifi|internet){
				task.startGPS();
				address_tv.setText("正在定位...");
			}else{
				address_tv.setText("重新定位?");
				address = "";
				address_iv.setBackgroundResource(R.drawable.main_address_gray_tag);
			}
			break;
		case R.id.main_activity_family_create_topic_bt_face:
			if (face_ll.getVisibility() == View.VISIBLE) {
				face_ll.setVisibility(View.GONE);
				face_bt.setBackgroundResource(R.drawable.main_news_btn_face);
				content_et.requestFocus();
				mInputMethodManager.showSoftInput(content_et,
						InputMethodManager.SHOW_IMPLICIT);
			}else{
				// The keyboard is hidden first and the panel appears 30 ms later, so the two are
				// not shown together.
				mInputMethodManager.hideSoftInputFromWindow(
						face_bt.getWindowToken(), 0);
				content_et.postDelayed(new Runnable() {
					@Override
					public void run() {
						face_ll.setVisibility(View.VISIBLE);
						face_bt.setBackgroundResource(R.drawable.board_face);
					}
				}, 30);
			}
			break;
		case R.id.main_activity_family_create_topic_iv_pic:
			mInputMethodManager.hideSoftInputFromWindow(
					content_et.getWindowToken(), 0);
			// With no uploaded image yet, the picker opens directly and no menu is shown.
			if (imagestr.trim().equals("")) {
				modifyPicture(new  IUploadCall(){

					@Override
					public void gpuback(File file) {
						if(file.exists()){
							uploadImage(file);
						}
					}
					
				},false,true);
			} else {
				// With filters available, "live filter" is item 0 and every later item moves down
				// by one, so delete is index 3 here and index 2 in the other menu; keep the switch
				// cases in step with the arrays.
				if(canUseFilter){
				modifyPicture(options_title, new String[] {  "实时滤镜", "从相册选择", "拍照",
						 "删除", "取消" }, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							goToCameraFilter();
							break;
						case 1:
							getPicFromContent();
							break;
						case 2:
							getPicFromCapture();
							break;
						case 3:
							// Deleting only clears the local path and preview; the next publish
							// sends an empty image.
							imagestr = "";
							pic_iv.setImageBitmap(null);
							pic_iv.setBackgroundResource(R.drawable.main_news_btn_photo_bg);
							pic_iv_top.setVisibility(View.GONE);
							break;
						}
					}
				},new IUploadCall(){

					@Override
					public void gpuback(File file) {
						if(file.exists()){
							uploadImage(file);
						}
					}
					
				},false,true);
			}else{
				modifyPicture(options_title, new String[] {  "从相册选择", "拍照",
						 "删除", "取消" }, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							getPicFromContent();
							break;
						case 1:
							getPicFromCapture();
							break;
						case 2:
							imagestr = "";
							pic_iv.setImageBitmap(null);
							pic_iv.setBackgroundResource(R.drawable.main_news_btn_photo_bg);
							pic_iv_top.setVisibility(View.GONE);
							break;
						}
					}
				},new IUploadCall(){

					@Override
					public void gpuback(File file) {
						if(file.exists()){
							uploadImage(file);
						}
					}
					
				},false,true);
			}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 发起话题业务
	 */
	private void sendTopicData(String jid,String uid){
		// The image field carries the path from an earlier upload, not the file itself, so a topic
		// can only include a picture that has already been uploaded.
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_publish_post");
		params.put("abaca_module", "bbs");
		params.put("jid", jid);
		params.put("uid", uid);
		params.put("title", titlestr);
		params.put("content", contentstr);
		params.put("image", imagestr);
		params.put("address", address);
		params.put("latitude", Latitude+"");
		params.put("longitude", Longitude+"");
		dialog = getDialog();
		MainRestClient.get("http://app.example/t/index.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {}
			@Override
			public void onSuccess(String content) {
				DebugUtils.error("shouji.gexing.main", content);
				try {
					// Only the code "E0000000" counts as success; any other code shows a failure
					// toast, and a reply that is not JSON is only printed.
					String code = new JSONObject(content).getString("code");
					if(code.equals("E0000000")){
						Toast.makeText(CreateTopicActivity.this, "发布话题成功", Toast.LENGTH_SHORT).show();
						CreateTopicActivity.this.setResult(RESULT_OK);
						finish();
						animationForOld();
					}else{
						Toast.makeText(CreateTopicActivity.this, "发布话题失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {e.printStackTrace();}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(CreateTopicActivity.this, "发布话题失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFinish() {
				// After a successful finish this check fails, so onDestroy dismisses the dialog
				// instead.
				if (dialog != null && dialog.isShowing()
						&& !isFinishing()) {
					dialog.dismiss();
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Delegates unchanged to the base class, which delivers picked files to the IUploadCall
		// callbacks.
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	/**
	 * 上传话题图片
	 * 
	 * @param file 图片文件
	 */
	private void uploadImage(final File file) {
		// A null or missing file sends nothing and shows a prompt to choose a file.
		if(file!=null&&file.exists()){
			dialog = getDialog();
			starttime = System.currentTimeMillis();
			MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_count");
			RequestParams params = new RequestParams();
			params.put("action", "uploadFile");
			params.put("type", "jz_post");
			params.put("verify", getVerify());
			try {
				params.put("upfile", file);
				// The bitmap is decoded before the request so the preview can be shown as soon as
				// the reply arrives.
				final Bitmap photo = BitmapFactory.decodeFile(file.getAbsolutePath());
				MainRestClient.post("http://pic.app.example/index.dfs.php", params, new AsyncHttpResponseHandler(){
		
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try{
							// The preview is set and the local file deleted before the reply is
							// parsed, so both happen even when parsing then fails.
							pic_iv.setImageBitmap(photo);
							pic_iv_top.setVisibility(View.VISIBLE);
							file.delete();
							JSONObject jsonObject = (JSONObject) new JSONObject(
									content).get("data");
							imagestr = jsonObject.getString("src");
							DebugUtils.error("image_src", imagestr+"---------");
							// The elapsed upload time is turned by TimeUtils.getTag into a suffix
							// of the event name, so each duration bucket is counted separately.
							MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_"+TimeUtils.getTag(System.currentTimeMillis()-starttime));
							MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_success");
						}catch(Exception e){
							// Parse errors are routed into onFailure, so they are counted as
							// failed uploads.
							onFailure(e, e.getMessage());
						}
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_failed");
					}
		
					@Override
					public void onFinish() {
						super.onFinish();
						if (dialog != null && dialog.isShowing()
								&& !isFinishing()) {
							dialog.dismiss();
						}
					}
				});
			} catch (FileNotFoundException e) {e.printStackTrace();}
		}else{
			toast("请选择上传文件");
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closing an open face panel consumes the key, so the screen and its draft stay.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& face_ll.getVisibility() == View.VISIBLE) {
			face_ll.setVisibility(View.GONE);
			face_bt.setBackgroundResource(R.drawable.main_news_btn_face);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
