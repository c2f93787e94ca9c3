/*
 * Shows a user's profile card and, when the loaded id matches the logged-in user, lets that user
 * edit it. onCreate takes the target id from the "uid" extra or from the JSON "data" extra, sets
 * up owner-or-visitor controls and requires login, then doGetCard fetches the card. The response
 * is parsed with Gson into pCard, and its parts (myInfo, pic_data, jzInfo) feed initContent, the
 * thumbnail grid and the family list. Click handlers start follow/unfollow requests, the avatar
 * upload-then-bind chain, or other screens. onActivityResult reloads the card when those screens
 * return, and baseDialog is the one progress dialog shared by every request.
 */
package shouji.gexing.groups.main.frontend.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.framework.utils.TimeUtils;
import shouji.gexing.groups.main.application.GeXingApplication;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseUploadActivity;
import shouji.gexing.groups.main.frontend.ui.family.FamilyHomeActivity;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilyListItem;
import shouji.gexing.groups.main.frontend.ui.newsfeed.NewsSendActivity;
import shouji.gexing.groups.main.frontend.ui.setting.AlbumListActivity;
import shouji.gexing.groups.main.frontend.ui.setting.SinglePhotoActivityNew;
import shouji.gexing.groups.plugin.treasure.ShowKeyListener;
import shouji.gexing.groups.plugin.treasure.TreasureKey;

/**
 * @fileName PersonalCardActivity.java
 * @description 这个类用于 个人名片 界面
 *
 */
public class PersonalCardActivity extends BaseUploadActivity implements OnClickListener, ShowKeyListener {
	/**
	 * Request codes that onActivityResult matches to reload the card after the background picker
	 * or the photo viewer returns with RESULT_OK.
	 */
	private static final int REQUEST_SELECT_BG = 10;
	private static final int REQUEST_PHOTO=11;
	/**
	 * Caps the thumbnail grid at two rows of four, because initImage starts a new row every fourth
	 * image.
	 */
	private static final int ALUBM_COUNT = 8;// 显示相册里图片的个数 
	/**
	 * Gap in pixels between thumbnails in a row, and also the top margin of every row after the
	 * first.
	 */
	private static final int SPACE = 2;   //间隔单位    	
	// 显示背景图片的Imageview窗口	
	private ImageView personal_bg_pic;  	
	//私聊
	private Button main_btn_edit;
	
	//头像部分
	private ImageView personal_card_avatar;  
	

	
	/*
	 * 名片 资料显示信息
	 */
	private TextView personal_card_name;
	private Button personal_card_attention;
	
	private TextView personal_card_signature;
	
	private TextView personal_card_gender_tv;
	private TextView personal_card_age_tv;
	private TextView personal_card_province_tv;
	private TextView personal_card_city_tv;
	private TextView personal_card_area_tv;
	// 最新相册\全部相册
	private LinearLayout personal_card_grid;
	private RelativeLayout personal_card_more_pho;
	private LinearLayoutForListView mListView;
	
	//返回
	private RelativeLayout main_back;

	
	/**
	 * Screen width in pixels, filled in onCreate after getMetrics; initImage uses it to size
	 * square thumbnails.
	 */
	private int width;								//窗口的宽度
	
	// 相册网格中当前的一行
	private LinearLayout ll = null; 
	// 用于保存个人名片信息的数据结构体
	private PersonalCard pCard;
	/**
	 * Families returned with the card; initListView shows a "none" message when this is null or
	 * empty.
	 */
	private List<FamilyListItem> jzInfo;
	private JzAdapterForLinearLayout mAdapter;
	private TextView all_group, no_group;
	private TextView no_photo, is_my_group;
	
	
	// 用于保存个人信息的数据结构体
	private CardInfo myInfo;
	// 用于保存用户相册信息的数据结构体
	private ArrayList<Pic> pic_data;
	private Pic pic;
	
	//treasure
	private TextView treasure_word;
	
	
	/*
	 *  个人界面两种状态,用于声明下面状态
	 */
	private static final int MY_FLAG = 1;
	private static final int OTHER_FLAG = 2;
	
	/*
	 * 图片加载器
	 */
	private DisplayImageOptions avatarOptions,imageOptions, cardOptions;
	
	private DisplayMetrics mDisplayMetrics;
	
	/**
	 * Id of the user whose card is shown; comparing it with getUID() decides owner-only behaviour
	 * throughout the class.
	 */
	private String id = ""; 
	private String jpushData; 	// 用于判断是否从push跳转过来

	private TextView main_title_text;
	private ImageView main_personal_card_more;
	private TextView main_personal_card_more_text;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_personal_card);
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		getMetrics();
		//获得手机宽度
		width = mDisplayMetrics.widthPixels;
		//处理传参接受部分
		if (getIntent() != null) {
			// A push payload, when present, replaces this value below; if its JSON cannot be
			// parsed the id is cleared so the error toast is shown.
			id = getIntent().getStringExtra("uid");
		} 
		//处理jpush传参
		jpushData = getIntent().getStringExtra("data");
		if (jpushData != null && !jpushData.equals("")) {
			try {
				id = new JSONObject(jpushData).getString("uid");
				
			} catch (Exception e) {
				id = "";
			}
		}
		
		// With no usable id nothing is loaded and the screen keeps its layout defaults.
		if (id == null || id.equals("")) {
			toast("获取数据失败，请稍后重试"); 
		} else {
			//判断用户
			resetContent();
			//初始化图片加载配置
			initOptions();
			// Loading needs a session: request code 7 comes back to onActivityResult, which
			// reloads on result 100 and finishes on cancel.
			if (!isLogin()) {
				doLoginForResult(7);
			} else {
				// The dialog is assigned before the request so that doGetCard's onFinish can
				// dismiss it.
				baseDialog = getDialog();
				doGetCard();
			}
		}
	}
	
	// 获取个人名片资料,并且下载用户相册信息
	private void doGetCard() {
	
		// doGetCard is also called from onActivityResult, so it checks the id again rather than
		// relying on onCreate's check.
		if (id == null || id.equals("")) {
			toast("获取数据失败，请稍后重试");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_get_cards");
		params.put("abaca_module", "card");
		params.put("uid", getUID());
		params.put("id", id);
		

		// Fetches the card for id, sending the viewer's uid alongside it.
		MainRestClient.get("http://api.example/t/index.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				// Runs after success or failure, and onFailure below also calls it directly, so
				// the dialog closes on every path.
				if (baseDialog != null && baseDialog.isShowing()) {
					baseDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					// Only code E0000000 carries card data; any other code just shows the server's
					// msg.
					if (json.getString("code").equals("E0000000")) {
						content = json.getString("data");
						
						// 初始化Gson用于JSON转换
						Gson gson = new Gson();
						// 将获取到的JSON数据转换为PersonalCard
						pCard = gson.fromJson(content,new TypeToken<PersonalCard>() {}.getType() );
						// 取到PersonalCard中的CardInfo部分
						myInfo = pCard.getCardInfo();	
						pic_data = pCard.getPic_data();
						jzInfo = pCard.getJzInfo();
						
						// initContent must run before the grid and list are built, because it uses
						// myInfo, which was set just above.
						initContent();
						//相册
						if (pic_data != null && pic_data.size() > 0) {
							initImage();
						} else {
							// With no photos the album entry gets the greyed icon and text and
							// stops taking clicks; onClick also checks pic_data before opening the
							// album.
							no_photo.setVisibility(View.VISIBLE);
							main_personal_card_more.setBackgroundResource(R.drawable.main_news_btn_photopass);
							main_personal_card_more_text.setTextColor(getResources().getColor(R.color.main_personal_list_content));
							personal_card_more_pho.setClickable(false);
							personal_card_more_pho.setFocusable(false);
						}
						initListView();
					} else {
						toast(json.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Parse errors, including a null pCard, go through the same failure toast, and
					// that path also dismisses the dialog.
					onFailure(e, content);
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("加载数据失败,请稍后重试");
				// The handler's own onFinish also runs when the request completes, so after a
				// network failure the dialog is dismissed twice; the isShowing check keeps the
				// second call harmless.
				onFinish();
			}
		});

	}
	
	
	/**
	 * 设置名片数据显示
	 */
	private void initContent(){
		// 显示背景图片
		ImageLoader.getInstance().displayImage(myInfo.getCardBground(), personal_bg_pic, cardOptions);	
		// 显示头像
		ImageLoader.getInstance().displayImage(myInfo.getAvatar(), personal_card_avatar, avatarOptions);	
		// 显示昵称
		personal_card_name.setText(Html.fromHtml(myInfo.getNickname()));
		// 如果是自己本人则在标题显示昵称
		if (getUID().equals(id)) {
			// The title shows the nickname only on the user's own card.
			main_title_text.setText(myInfo.getNickname());
		}
		
		// 显示签名
		personal_card_signature.setText(Html.fromHtml(myInfo.getSignature()));
		
		// 显示性别
		if (!myInfo.getGender().equals("")) {
			// Empty profile fields skip setText, so the layout's text stays. For example, an empty
			// city leaves that view unchanged instead of showing a lone "·".
			personal_card_gender_tv.setText(myInfo.getGender());
		}		
		// 显示年龄
		if (!myInfo.getAge().equals("")) {
			personal_card_age_tv.setText(myInfo.getAge() + "岁");
		}		
		// 显示省份
		if (!myInfo.getProvince().equals("")) {
			personal_card_province_tv.setText(myInfo.getProvince());
		}	
		// 显示城市
		if (!myInfo.getCity().equals("")) {
			personal_card_city_tv.setText("·" + myInfo.getCity());
		}	
		// 显示区域
		if (!myInfo.getArea().equals("")) {
			personal_card_area_tv.setText("·" + myInfo.getArea());
		}
		
		// 关注按钮状态
		if (myInfo.getFollowStatus().equals("0")) {
			personal_card_attention.setBackgroundResource(R.drawable.main_personal_add_attention);
			personal_card_attention.setText("添加关注");
		} else {
			personal_card_attention.setBackgroundResource(R.drawable.main_personal_add_attention);
			personal_card_attention.setText("取消关注");
		}
	}
	/**
	 * 根据是否为本人设置界面
	 */
	private void resetContent() {
		// Owner view hides the follow button and keeps the edit button's layout text; visitor view
		// shows follow and relabels the edit button as private chat. In both cases this activity
		// is passed as the ShowKeyListener, and showKey is called back with the result.
		if (getUID().equals(id)) {
			// 隐藏"添加关注"按钮
			personal_card_attention.setVisibility(View.GONE);
			is_my_group.setText("我的家族");
			// 显示宝箱密码
			TreasureKey.showKey(1, this);
		} else {
			// 显示关注按钮和私聊按钮
			personal_card_attention.setVisibility(View.VISIBLE);
			main_btn_edit.setText("私聊");
			main_btn_edit.setVisibility(View.VISIBLE);
			is_my_group.setText("TA的家族");
			// 显示宝箱密码
			TreasureKey.showKey(2, this);
		}
	}
	
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		
		// 背景图片
		personal_bg_pic = (ImageView) getViewById(R.id.personal_card_bg_pic);
		// 最新相册\全部相册
		personal_card_grid = (LinearLayout) getViewById(R.id.personal_card_grid);
		// 我的空间私聊按钮
		main_btn_edit = (Button) getViewById(R.id.main_btn_edit);
		// 显示头像
		personal_card_avatar = (ImageView) getViewById(R.id.personal_card_avatar);
		// 显示昵称
		personal_card_name = (TextView) getViewById(R.id.personal_card_name);
		// 添加关注
		personal_card_attention = (Button) getViewById(R.id.personal_card_attention);
		// 显示性别
		personal_card_gender_tv = (TextView) getViewById(R.id.personal_card_gender_tv);
		// 显示年龄
		personal_card_age_tv = (TextView) getViewById(R.id.personal_card_age_tv);
		// 显示省份
		personal_card_province_tv = (TextView) getViewById(R.id.personal_card_province_tv);
		// 显示城市
		personal_card_city_tv = (TextView) getViewById(R.id.personal_card_city_tv);
		// 显示区域
		personal_card_area_tv = (TextView) getViewById(R.id.personal_card_area_tv);
		// 显示签名
		personal_card_signature = (TextView) getViewById(R.id.personal_card_signature);
		//进入相册
		personal_card_more_pho = (RelativeLayout) getViewById(R.id.personal_card_more_pho);
		mListView = (LinearLayoutForListView) getViewById(R.id.personal_card_listview);
		
		// 返回按钮
		main_back = (RelativeLayout)getViewById(R.id.main_back);
		
		main_title_text = (TextView)getViewById(R.id.main_title_text);
		is_my_group = (TextView) getViewById(R.id.is_my_group);
		no_photo = (TextView) getViewById(R.id.no_photo);
		main_personal_card_more = (ImageView) getViewById(R.id.main_personal_card_more);
		main_personal_card_more_text = (TextView) getViewById(R.id.main_personal_card_more_text);
		treasure_word = (TextView) getViewById(R.id.treasure_word);
		all_group = (TextView) getViewById(R.id.all_group);
		no_group = (TextView) getViewById(R.id.no_group);
	}
	
	
	private void initListView() {
		// When jzInfo is empty the count label is left alone and only the "no family" text is
		// shown, worded for owner or visitor.
		if (jzInfo == null || jzInfo.isEmpty()) {
			no_group.setVisibility(View.VISIBLE);
			if (getUID().equals(id)) {
				no_group.setText("你还没有加入任何家族");
			}else{
				no_group.setText("TA还没有加入任何家族");
			}
		}else{
			all_group.setText("全部" + jzInfo.size() + "个家族");
		}
		
		// Clears rows from an earlier load, because the card is reloaded after other screens
		// return.
		mListView.removeAllViews();

		mAdapter = new JzAdapterForLinearLayout(this, jzInfo);
		
		mListView.setAdapter(mAdapter);
	}
	
	
	/**
	 * Must run before onCreate reads widthPixels; it fills mDisplayMetrics from the default
	 * display.
	 */
	private void getMetrics(){
		mDisplayMetrics = new DisplayMetrics();
		WindowManager mWindowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
	}
	

	/**
	 *显示图片
	 */
	private void initImage() {
		// Rebuilds the grid from scratch each time. It is called after the first load and again
		// when a new photo is put at the front of pic_data, and at most ALUBM_COUNT thumbnails are
		// shown.
		personal_card_grid.removeAllViews();
		// 计算显示个数
		int count = 0;
		// 获取照片最大显示数量计数
		if (pic_data.size() < ALUBM_COUNT) {
			count = pic_data.size(); 
		} else {
			count = ALUBM_COUNT; 
		}
		ImageView mImage;
		LinearLayout.LayoutParams params;
		
		// Lays out `count` images row by row; the row holding each image is kept in the field ll.
		for (int i = 0; i < count; i++) {
			mImage = new ImageView(this);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mImage.setScaleType(ImageView.ScaleType.FIT_XY);
			// Indexes 3 and 7 are the last in their rows, so they get no right gap.
			if (i == 3 || i == 7) {
				params.setMargins(0, 0, 0, 0);
			} else {
				params.setMargins(0, 0, SPACE, 0);
			}
			// Every fourth image starts a new horizontal row. For example, i=4 creates the second
			// row, which gets a SPACE top margin because i>3.
			if (i % 4 == 0) {
				ll = new LinearLayout(this);
				ll.setOrientation(0);
				LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if(i>3) llparams.setMargins(0, SPACE, 0, 0);
				ll.setLayoutParams(llparams);
				personal_card_grid.addView(ll);
			}
			//每行4张图片,扣除边距和3个间隔
			int height = (width - 10 - SPACE * 3) / 4;
			// Square side for four per row. For example, width 720 gives (720 - 10 - 6) / 4 = 176
			// pixels.
			params.height = height;
			params.width = height;
			mImage.setLayoutParams(params);
			if (ll != null) {
				ll.addView(mImage);
				// The index stored here is what ImageListener reads back as the position passed to
				// the viewer.
				mImage.setTag(i);
				mImage.setOnClickListener(mImageListener);
				ImageLoader.getInstance().displayImage(pic_data.get(i).getPhoto_preview(), mImage,imageOptions);
			}
		}
	}
	
	/**
	 * 设置监听器
	 */
	private void setListener() {
		// 设置添加关注按钮的监听器
		personal_card_attention.setOnClickListener(this);
		// 设置进入相册的监听器
		personal_card_more_pho.setOnClickListener(this);
		// 设置私聊、编辑资料按钮的监听器
		main_btn_edit.setOnClickListener(this);
		// 设置头像的点击事件监听器
		personal_card_avatar.setOnClickListener(this);
		// 设置返回按钮的点击监听器
		main_back.setOnClickListener(this);
		// Each family row carries its FamilyListItem as the view tag; its jid opens that family's
		// home screen.
		mListView.setOnclickLinstener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FamilyListItem jzinfo=(FamilyListItem) v.getTag();
				Intent mIntent = new Intent(PersonalCardActivity.this, FamilyHomeActivity.class);
				mIntent.putExtra("jid" , jzinfo.getJid());
				startActivityForNew(mIntent);
			}
		});
		
		// 设置背景图的点击监听器
		personal_bg_pic.setOnClickListener(this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 设置背景图片
			case R.id.personal_card_bg_pic:
				// Only the owner can change the background; the picker's RESULT_OK reloads the
				// card through REQUEST_SELECT_BG.
				if (!isLogin()) {
					doLogin();
				} else {
					if (getUID().equals(id)) {
						Intent intent = new Intent();
						intent.setClass(this, SelectCardBackgroundActivity.class);
						intent.putExtra("uid", getUID());
						startActivityForResult(intent, REQUEST_SELECT_BG);
						animationForNew();
					}
				} 
				break;
			// 添加头像
			case R.id.personal_card_avatar:
				// changeAvatar itself checks ownership, so a visitor's tap does nothing.
				changeAvatar();
				break;
			case R.id.personal_card_more_pho:
				// myInfo is non-null only after a successful load, so taps before the data arrives
				// are ignored.
				if (myInfo != null && pic_data != null && pic_data.size() > 0) {
					doGetMore();
				}
				break;
			// 添加关注
			case R.id.personal_card_attention:
				if (!isLogin()) {
					doLoginForResult(7);
				} else {
					if (myInfo != null) {
						// The current follow status picks the action; doAttention flips the status
						// after success so the next tap does the opposite.
						if (myInfo.getFollowStatus().equals("0")) {
							doAdd();
						} else {
							doCancle();
						}
					}
				}
				break;
			// 编辑\聊天按钮
			case R.id.main_btn_edit:
				if (!isLogin()) {
					doLoginForResult(7);
				} else {
					// The same button edits one's own profile or opens a message to the viewed
					// user, passing the nickname when the card has loaded.
					if (getUID().equals(id)) {
						startActivityForNew(new Intent(getApplicationContext(), PersonalDataActivity.class));
					} else {
						Intent mIntent = new Intent(getApplicationContext(), NewsSendActivity.class);
						mIntent.putExtra("tid", id);
						mIntent.putExtra("nickname", myInfo != null ? myInfo.getNickname() : "");
						startActivityForNew(mIntent);
					}
				}
				break;
			// 返回上一个界面
			case R.id.main_back:
				// Sends a synthetic back key-down so the normal back-key handling runs.
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN ,KeyEvent.KEYCODE_BACK));
				break;
		}
	}
	
	
	/**
	 * 更换头像
	 */
	private void changeAvatar(){
		// Sets the inherited picker title, then modifyPicture hands the chosen file to gpuback.
		if (getUID().equals(id)) {
			options_title = "编辑头像";
			modifyPicture(new IUploadCall() {

				@Override
				public void gpuback(final File file) {
					try {
						
						// This dialog stays open from the upload through bindAvatar; bindAvatar's
						// onFinish closes it on success, and onFailure here closes it on failure.
						baseDialog = getDialog();
						RequestParams params = new RequestParams();
						params.put("action", "upload");
						params.put("type", "avatar");
						params.put("verify", getVerify());
						params.put("upfile", file);
						// Decoded before the upload so the picked image can be shown locally once
						// the server accepts it, without downloading it again.
						final Bitmap photo = BitmapFactory.decodeFile(file.getAbsolutePath());
						MainRestClient.post("http://pic.upload.example/upload.php",params, new AsyncHttpResponseHandler() {
						
							@Override
							public void onStart() {
								// Upload start time, used on success to build an analytics event
								// name from the elapsed milliseconds via TimeUtils.getTag.
								startTime = System.currentTimeMillis();
								MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_count");
							}

							@Override
							public void onSuccess(String content) {
								try {
									JSONArray json = new JSONArray(content);
									// The response is a JSON array whose first element is itself a
									// JSON string with a "result" field; anything but "ok" goes to
									// onFailure.
									if(new JSONObject(json.getString(0)).getString("result").equals("ok")){
										MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_" + TimeUtils.getTag(System.currentTimeMillis() - startTime));
										MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_success");

										// The whole upload response is passed on as the avatar
										// value to register.
										bindAvatar(photo,content);
									}else{
										onFailure(new Throwable(), "");
									}
								} catch (Exception e) {
									onFailure(e, content);
								}
							}
							@Override
							public void onFailure(Throwable error, String content) {
								toast("上传图片失败");
								MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_failed");
								if (baseDialog != null && baseDialog.isShowing()) {
									baseDialog.dismiss();
									baseDialog = null;
								}
							}
							@Override
							public void onFinish() {
								// The picked file is deleted once the upload ends, whether it
								// succeeded or failed.
								file.delete();
							}
						});
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
		 
				}}, true);
		}
	
	}
	/**
	 * 更多照片信息 查看相册
	 */
	private void doGetMore() {
		// The album screen gets the viewed user's id, so it works for owner and visitor alike.
		Intent mIntent = new Intent(this, AlbumListActivity.class);
		mIntent.putExtra("id", id);
		startActivityForNew(mIntent);
	}
	
	/**
	 * 修改图片形式,和上传图片
	 */
	private void doUp() {
		modifyPicture(new IUploadCall() {

			@Override
			public void gpuback(File file) {
				uploadImage(file);
				}
			});
	}
	
	/**
	 * 上传图片
	 */
	private void uploadImage(final File file) { 
		// Uploads an album photo under the "Filedata" field; a missing file only shows a toast and
		// no dialog is opened.
		if (file != null && file.exists()) {
			baseDialog = getDialog();
			RequestParams params = new RequestParams();
			params.put("action", "upload");
			params.put("type", "album");
			params.put("verify", getVerify());
			try {
				params.put("Filedata", file);
				MainRestClient.post("http://pic.upload.example/upload.php",params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onFailure(Throwable error, String content) {
						toast("上传失败");
					}

					@Override
					public void onFinish() {
						if (baseDialog != null && baseDialog.isShowing()) {
							baseDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(String content) {
						file.delete();
						try {
							JSONArray json = new JSONArray(content);
							// Same response shape as the avatar upload; on "ok" the raw response
							// is handed to send for registration.
							if(new JSONObject(json.getString(0)).getString("result").equals("ok")){
								send(content);
							}else{
								toast("上传失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(e, content);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			toast("请选择上传文件");
		}
	}
	
	/**
	 * 发送图片和text
	 */
	private void send(final String images) {
		// Registers the uploaded photo with the album API, sending the whole upload response as
		// pic_data.
		if (images != null && images.length() > 0) {
				RequestParams params = new RequestParams();
				params.put("abaca_action", "api_upload_photo");
				params.put("abaca_module", "album");
				params.put("uid", getUID());
				params.put("pic_data", images);
				DebugUtils.debug(AsyncHttpClient.getUrlWithQueryString("http://api.example/t/index.php", params));
				MainRestClient.post("http://api.example/t/index.php", params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						toast("上传失败");
					}

					@Override
					public void onFinish() {
						if (baseDialog != null && baseDialog.isShowing()) {
							baseDialog.cancel();
						} 
					}

					@Override
					public void onSuccess(String content) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							String msg = jsonObject.getString("msg");
							toast(msg);
							if (jsonObject.getString("code").equals("E0000000")) {
								Gson gson = new Gson();
								content = ((JSONObject)jsonObject.get("data")).getString("pic");
								pic = gson.fromJson(content,
										new TypeToken<Pic>() {
										}.getType());
								// The new photo is put at index 0, so it becomes the first
								// thumbnail when the grid is rebuilt; ImageListener uses the same
								// order.
								pic_data.add(0, pic);
								initImage();
							}
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(e, content);
						}
					}
				});
		} else {
			if (baseDialog != null && baseDialog.isShowing()) {
				baseDialog.cancel();
			}
			toast("请输入发送内容");
		}
	}
	
	/**
	 * 显示图片
	 */

	class ImageListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is the index set in initImage, which matches the photo's place in pic_data.
			int position = (Integer)v.getTag();
			Intent mIntent = new Intent(PersonalCardActivity.this,SinglePhotoActivityNew.class);
			mIntent.putExtra("id", id);
			mIntent.putExtra("position",position);
			// The viewer gets the whole list plus the start position; RESULT_OK reloads the card
			// through REQUEST_PHOTO.
			mIntent.putParcelableArrayListExtra("photos", pic_data);
			startActivityForResult(mIntent,REQUEST_PHOTO);
		}
		

	}
	private ImageListener mImageListener = new ImageListener();
	
	
	 
	/**
	 * 取消关注好友
	 */
	private void doCancle() {
		doAttention(false);
	}
	/**
	 * 添加关注好友
	 */
	private void doAdd() {
		doAttention(true);
	}
	
	/**
	 * 是否关注好友
	 * @param add true为添加关注，false为取消关注
	 * 
	 */
	private void doAttention(final boolean add) {
		// One request serves both directions: the cancel parameter is added only when add is
		// false.
		baseDialog = getDialog();
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_attention_friend");
		params.put("abaca_module", "friend");
		params.put("uid", getUID());
		params.put("id", id);
		if(!add)
			params.put("cancel","1");
		MainRestClient.get("http://api.example/t/index.php", params,new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						try {
							JSONObject json = new JSONObject(content);
							String msg = json.getString("msg");
							toast(msg);
							// Code E0000001 stops after its msg toast; the button and follow
							// status stay unchanged.
							if(json.getString("code").equals("E0000001"))
								return;
							JSONObject obj = json.getJSONObject("data");
							// Only status 200 in data changes the UI. The follow status is kept in
							// step with the label so onClick picks the right action next time.
							if (obj.getInt("status") == 200) {
								if (add) {
									personal_card_attention.setBackgroundResource(R.drawable.main_personal_add_attention);
									personal_card_attention.setText("取消关注");
									myInfo.setFollowStatus("1");
								} else {
									personal_card_attention.setBackgroundResource(R.drawable.main_personal_add_attention);
									personal_card_attention.setText("添加关注");
									myInfo.setFollowStatus("0");
								}
							}
						} catch (Exception e) {
							onFailure(e, content);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						toast("网络超时");
					}

					@Override
					public void onFinish() {
						if (baseDialog != null && baseDialog.isShowing()) {
							baseDialog.dismiss();
							baseDialog = null;
						}
					}
				});

	}
	
	
	/**
	 * 返回数据处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Dispatches on the result code first, then on the request code.
	switch (resultCode) {
		case RESULT_OK: 
			switch (requestCode) {
			case REQUEST_SELECT_BG:
				Toast.makeText(getApplicationContext(), "设置背景成功", Toast.LENGTH_SHORT).show();
				doGetCard();
				return;
			case REQUEST_PHOTO:
				baseDialog = getDialog();
				doGetCard();
				return;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
			break;
		case RESULT_CANCELED:{
			switch (requestCode) {
			// Leaving the login screen started from onCreate or a click closes this screen.
			case 7:
				finish();
				break;
			}
			break;
		}
		// Result 100 for login request 7 triggers the first load; 100 is also the code this
		// activity sets after a successful avatar change.
		case 100:
			switch (requestCode) {
			case 7:
				baseDialog = getDialog();
				doGetCard();
				break;
			}
			break;
		default:
			break;
	}
	}
	
	/**
	 * 绑定头像
	 */
	private void bindAvatar(final Bitmap photo, final String content) {
		// Second step of the avatar change: the upload response is sent to the profile API as the
		// avatar value.
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_modify_avatar");
		params.put("abaca_module", "user");
		params.put("uid", getUID());
		params.put("avatar", content);
		MainRestClient.get("http://api.example/t/index.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					String code = json.getString("code");
					String msg = json.getString("msg");
					toast(msg);
					if (code.equals("E0000000")) {
						// On success the local bitmap replaces the avatar at once, and the
						// returned url is stored under "avatar_url", keyed by the user id.
						setResult(100);
						personal_card_avatar.setImageBitmap(photo);
						// 头像大图缓存
						SpUtils.saveToLocal(
								PersonalCardActivity.this,
								"avatar_url",
								getUID(), json
										.getString("url"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error,
					String content) {
				toast("保存头像失败");
			}

			@Override
			public void onFinish() {
				if (baseDialog != null && baseDialog.isShowing()) {
					baseDialog.dismiss();
					baseDialog = null;
				}
			}
		});
	}
	// 显示宝箱密码
	@Override
	public void showKey() {
		// Callback from TreasureKey.showKey; an empty key leaves the label as laid out.
		if (!GeXingApplication.getInstance().key.equals("")) {
			treasure_word.setText("宝箱密码: " + GeXingApplication.getInstance().key);
		}
	}
	/**
	 * Written in the upload's onStart and read in its onSuccess to time the avatar upload.
	 */
	private long startTime = 0;

	/**
	 * 初始化图片加载组件
	 */
	private void initOptions() {
		// 图片加载器配置 
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

			// One builder is shared by all three option sets: caching, in-sample scaling and the
			// getVerify() downloader extra are set once.
			builder.cacheInMemory().cacheOnDisc()
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).extraForDownloader(
							getVerify());

			// The placeholder drawables are set again before each build, so each set gets its own
			// default image for loading, empty uri and failure.
			cardOptions = builder.showStubImage(R.drawable.main_personal_card_default)
					.showImageForEmptyUri(R.drawable.main_personal_card_default).showImageOnFail(
							R.drawable.main_personal_card_default).build();
			avatarOptions = builder.showStubImage(R.drawable.main_avatar_default)
					.showImageForEmptyUri(R.drawable.main_avatar_default).showImageOnFail(
							R.drawable.main_avatar_default).build();
			imageOptions = builder.showStubImage(R.drawable.main_personal_card_pho_default)
					.showImageForEmptyUri(R.drawable.main_personal_card_pho_default).showImageOnFail(
							R.drawable.main_personal_card_pho_default)
					.cacheInMemory().cacheOnDisc()
					.build();
		}
	
}
