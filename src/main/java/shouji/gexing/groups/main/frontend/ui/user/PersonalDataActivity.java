/*
 * Shows a user's profile (avatar, nickname, gender, birth date, constellation, signature and
 * region) and lets the user edit it. initData picks the uid, either the current user's or one
 * parsed from a JSON "data" intent extra. doGetData then fetches the profile, turns it into
 * mInfomation with Gson, and fills the views through initText. Gender and birth edits go straight
 * to the server through doOk, which updates the text views only when the response status is 200.
 * Name, signature and region are edited in other activities and copied back in onActivityResult.
 * Avatar changes take two requests: the picked file is uploaded, then bindAvatar sends the upload
 * response to the profile service and shows the returned URL.
 */
package shouji.gexing.groups.main.frontend.ui.user;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.framework.utils.TimeUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseUploadActivity;

public class PersonalDataActivity extends BaseUploadActivity implements View.OnClickListener {
	private RelativeLayout main_back;
	private ImageView personal_avatar;
	private TextView personal_name, personal_gender, personal_birth,
			personal_constellation, personal_signature;
	private LinearLayout personal_signature_ll;
	private TextView personal_city, personal_province, personal_area;
	private RelativeLayout personal_name_rl, personal_gender_rl,
			personal_birth_rl, personal_area_rl,personal_avatar_rl;
	/**
	 * Profile from the last successful fetch. It stays null until doGetData succeeds, which is why
	 * changeArea checks it before reading from it.
	 */
	private PersonalInfomation mInfomation;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * NAME, SIGNATURE and AREA are the request codes passed to startActivityForResult and matched
	 * again in onActivityResult.
	 */
	public static final int NAME = 4;
	public static final int SIGNATURE = 5;
	public static final int AREA = 6;
	public static final int GENDER= 7;
	private GenderAdapter mGenderAdapter;
	private AlertDialog mAlertDialog;
	private File tempFile;
	private String jpushData;
	/**
	 * Shows the default avatar drawable while loading, for an empty URI and on failure. Images are
	 * cached in memory and on disk and drawn with corners of radius 6. Because this is a field
	 * initializer, getVerify() is called when the activity is constructed, before onCreate.
	 */
	DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.main_avatar_default)
	.showImageForEmptyUri(R.drawable.main_avatar_default)
	.showImageOnFail(R.drawable.main_avatar_default)
	.cacheInMemory().cacheOnDisc()
	.imageScaleType(ImageScaleType.EXACTLY)
	.displayer(new RoundedBitmapDisplayer(6)).cacheInMemory().extraForDownloader(getVerify()).build();
	
	/**
	 * Labels for the gender dialog, in adapter order. doOk maps them by position to the codes 1, 0
	 * and 2.
	 */
	private String[] mGender = { "男", "女", "保密" };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.main_personal_data);
		main_back = (RelativeLayout) this.getViewById(R.id.main_back);
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		initData();
		baseDialog=getDialog();
		mGenderAdapter=new GenderAdapter(this);
		mGenderAdapter.setList(mGender);
	}

	/**
	 * A missing or empty "data" extra means the signed-in user. Otherwise the extra must be JSON
	 * with a "uid" string; if parsing fails, a toast is shown and no request is made.
	 */
	private void initData() {
		jpushData = getIntent().getStringExtra("data");
		if (jpushData == null || jpushData.equals("")) {
			doGetData(getUID());
		} else {
			try {
				JSONObject obj = new JSONObject(jpushData);
				String id = obj.getString("uid");
				doGetData(id);
			} catch (Exception e) {
				toast("获取数据失败，请稍后重试");
			}
		}
	}

	private void doGetData(String id) {
		RequestParams params = new RequestParams();
		params.put("abaca_module", "user");
		params.put("abaca_action", "api_user_list");
		params.put("uid", id);
		MainRestClient.get("http://mobile.example/t/index.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						try {
							JSONObject json = new JSONObject(content);
							// When the code field equals E0000001, the handler returns without
							// touching the views or showing a toast; onFinish still closes the
							// dialog.
							if (json.getString("code").equals("E0000001")) {return;}
							// The "data" member is read back as a JSON string and deserialized as
							// a whole into PersonalInfomation.
							String string = json.getString("data");
							Gson gson = new Gson();
							mInfomation = gson.fromJson(string,
									new TypeToken<PersonalInfomation>() {
									}.getType());
							initText();
						} catch (JSONException e) {e.printStackTrace();toast("获取数据失败，请稍后重试");}
					}
					@Override
					public void onFailure(Throwable error, String content) {toast("获取数据失败，请稍后重试");}
					@Override
					public void onFinish() {
						// onFinish runs after both success and failure, so the progress dialog is
						// closed on either path.
						if (baseDialog != null&&baseDialog.isShowing()) {
							baseDialog.cancel();
						}
					}
				});
	}

	private void initText() {
		ImageLoader.getInstance().displayImage(mInfomation.getAvatar(),
				personal_avatar,avatarOptions);
		// Caches the avatar URL locally under the "avatar_url" key for getUID().
		SpUtils.saveToLocal(this, "avatar_url", getUID(), mInfomation.getAvatar());
		personal_name.setText(mInfomation.getNickname());
		personal_gender.setText(mInfomation.getGender());
		String text = mInfomation.getBirth();
		String birth = formatBirth(text);
		personal_birth.setText(birth);
		personal_constellation.setText(mInfomation.getConstellation());
		// The signature is rendered as HTML, so markup from the server is interpreted instead of
		// being shown as text.
		personal_signature.setText(Html.fromHtml(mInfomation.getSignature()));
		resetArea(mInfomation.getProvince(),
				mInfomation.getCity(), mInfomation.getArea());
	}

	/**
	 * Spreads "province-city-area" over three views and puts a dash before a part only when an
	 * earlier part is non-empty. For example ("", "X", "Y") gives city "X" and area "-Y", and
	 * ("P", "", "Y") gives province "P" and area "-Y". All three arguments must be non-null
	 * because equals is called on each.
	 */
	public void resetArea(String province, String city, String area) {
		// All three views are cleared first, so parts left from an earlier region cannot remain
		// when the new region has fewer parts.
		personal_province.setText("");
		personal_city.setText("");
		personal_area.setText("");
		if (!province.equals("")) {
			personal_province.setText(province);
		}
		if (!province.equals("") && !city.equals("")) {
			personal_city.setText("-" + city);
		}
		if (province.equals("") && !city.equals("")) {
			personal_city.setText(city);
		}
		if (!city.equals("") && !area.equals("") || !province.equals("")
				&& !area.equals("")) {
			personal_area.setText("-" + area);
		}
		if (province.equals("") && city.equals("") && !area.equals("")) {
			personal_area.setText(area);
		}
	}

	private void initView() {
		personal_avatar = (ImageView) this.getViewById(R.id.personal_avatar);
		personal_name = (TextView) this.getViewById(R.id.personal_name);
		personal_gender = (TextView) this.getViewById(R.id.personal_gender);
		personal_birth = (TextView) this.getViewById(R.id.personal_birth);
		personal_constellation = (TextView) this
				.getViewById(R.id.personal_constellation);
		personal_signature = (TextView) this
				.getViewById(R.id.personal_signature);
		personal_signature_ll = (LinearLayout) this				
				.getViewById(R.id.personal_signature_ll);
		personal_city = (TextView) this.getViewById(R.id.personal_city);
		personal_province = (TextView) this
				.getViewById(R.id.personal_province);
		personal_area = (TextView) this.getViewById(R.id.personal_area);
		personal_name_rl = (RelativeLayout) this
				.getViewById(R.id.personal_name_rl);
		personal_gender_rl = (RelativeLayout) this
				.getViewById(R.id.personal_gender_rl);
		personal_birth_rl = (RelativeLayout) this
				.getViewById(R.id.personal_birth_rl);
		personal_area_rl = (RelativeLayout) this
				.getViewById(R.id.personal_area_rl);
		personal_avatar_rl = (RelativeLayout) this
				.getViewById(R.id.personal_avatar_rl);

	}

	private void setListener() {
		personal_name_rl.setOnClickListener(this);
		personal_gender_rl.setOnClickListener(this);
		personal_birth_rl.setOnClickListener(this);
		personal_constellation.setOnClickListener(this);
		personal_signature_ll.setOnClickListener(this);
		personal_area_rl.setOnClickListener(this);
		main_back.setOnClickListener(this);
		personal_avatar_rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_back:
			// Sends a back key-down event, so the on-screen back button follows the same key
			// handling as the hardware back key.
			this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_BACK));
			break;
		case R.id.personal_avatar_rl:
			changeAvatar();
			break;
		case R.id.personal_gender_rl:
			showGenderDialog();
			break;
		case R.id.personal_birth_rl:
			changeBirth();
			break;
		case R.id.personal_area_rl:
			changeArea();
			break;
		case R.id.personal_signature_ll:
			changeSignature();
			break;
		case R.id.personal_name_rl:
			changeName();
			break;
		}
	}

	/**
	 * The picker starts at the shown birth date, parsed as yyyy-MM-dd. If that parse returns null,
	 * for example when only a year or "yyyy-MM" is shown, it starts at today.
	 */
	private void changeBirth() {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		Date date = TimeUtils.getDateByString("yyyy-MM-dd", personal_birth
				.getText().toString());
		if (date == null) {
			date = new Date();
		}
		calendar.setTime(date);
		new DatePickerDialog(PersonalDataActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker dp, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months start at zero, so one is added before zero-padding.
						// For example, year 1990, month index 2 and day 5 give "19900305", which
						// formatBirth later shows as "1990-03-05".
						monthOfYear += 1;
						String birth = year + ""
								+ (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear)
								+ ""
								+ (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
						// The progress dialog is stored in baseDialog before the request so that
						// doOk's onFinish can close it.
						PersonalDataActivity.this.baseDialog=getDialog();
						doOk("birth", birth);
					}
				}, calendar.get(Calendar.YEAR), calendar
						.get(Calendar.MONTH), calendar
						.get(Calendar.DAY_OF_MONTH)).show();
	}
	/**
	 * Sends one profile field to the server. For "gender" the label becomes a code: the first
	 * label in mGender gives 1, the second 0 and the third 2. A label outside the three adds no
	 * gender value. Any other key is sent as given.
	 */
	protected void doOk(final String key, final String text) {
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_update_data");
		params.put("abaca_module", "user");
		params.put("uid", getUID());
		if(key.equals("gender")){
			if(text.equals("女")){params.put(key,"0");}
			if(text.equals("男")){params.put(key,"1");}
			if(text.equals("保密")){params.put(key,"2");}
		}else{
			params.put(key,text);
		}
		MainRestClient.get("http://mobile.example/t/index.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {

						try {
							JSONObject json = new JSONObject(content);
							if (json.getString("code").equals("E0000001")) {
								return;
							}
							json = json.getJSONObject("data");
							// Views change only when the status is 200. A birth update also shows
							// the constellation the server returns, while other keys beyond gender
							// update no view here.
							if (json.getInt("status") == 200) {
								if (key.equals("birth")) {
									String birth = formatBirth(text);
									personal_birth.setText(birth);
									String constellation = json
											.getString("constellation");
									personal_constellation
											.setText(constellation);
								}
								if (key.equals("gender")) {
									personal_gender.setText(text);
								}
							}

						} catch (Exception e) {
							// Parse errors, including a missing data or status member, go to the
							// same failure toast as network errors.
							onFailure(e, content);
						}
					}

					@Override
					public void onFinish() {
						if (baseDialog != null && baseDialog.isShowing()) {
							baseDialog.dismiss();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						toast("更改个人信息失败,请稍后重试");
					}
				});
	}

	/**
	 * 编辑昵称
	 */
	private void changeName() {
		// PersonalEditActivity gets the action name and the current text. Its result comes back
		// under NAME and is applied in onActivityResult.
		Intent mIntent = new Intent(this, PersonalEditActivity.class);
		mIntent.putExtra("action", "name");
		mIntent.putExtra("text", personal_name.getText().toString());
		PersonalDataActivity.this.startActivityForResult(mIntent, NAME);
		animationForNew();
	}

	/**
	 * 编辑个人签名
	 */
	private void changeSignature() {
		Intent mIntent = new Intent(this, PersonalEditActivity.class);
		mIntent.putExtra("action", "signature");
		mIntent.putExtra("text", personal_signature.getText().toString());
		PersonalDataActivity.this.startActivityForResult(mIntent, SIGNATURE);
		animationForNew();
	}

	/**
	 * 选择个人性别
	 */
	private void showGenderDialog() {
		// Any gender dialog that is still open is closed before a new one is built, so only one is
		// shown and mAlertDialog always refers to it.
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
		mAlertDialog = new AlertDialog.Builder(this).setTitle("选择性别")
				.setAdapter(mGenderAdapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// The index from the dialog matches mGender because the adapter was given
						// that same array in onCreate.
						String gender = mGender[which];
						mAlertDialog.dismiss();
						PersonalDataActivity.this.baseDialog=getDialog();
						doOk("gender", gender);
					}
				}).show();
	}

	/**
	 * 更改地区
	 */
	private void changeArea() {
		Intent mIntent = new Intent(this, WheelShowActivity.class);
		// If the profile has not loaded yet, empty strings are passed so the region picker still
		// gets all three extras.
		if (mInfomation != null) {
			mIntent.putExtra("province", mInfomation.getProvince());
			mIntent.putExtra("city", mInfomation.getCity());
			mIntent.putExtra("area", mInfomation.getArea());
		} else {
			mIntent.putExtra("province", "");
			mIntent.putExtra("city", "");
			mIntent.putExtra("area", "");
		}
		this.startActivityForResult(mIntent, AREA);
	}

	/**
	 * 更换头像
	 */
	private void changeAvatar() {
		options_title = "编辑头像";
		modifyPicture(new IUploadCall(){
			@Override
			public void gpuback(final File file) {
				try {
					baseDialog = getDialog();
					RequestParams params = new RequestParams();
					params.put("action", "upload");
					params.put("type", "avatar");
					params.put("verify", getVerify());
					// Adding a File to RequestParams can throw FileNotFoundException, which the
					// outer catch handles by only logging it.
					params.put("upfile", file);
					final Bitmap photo = BitmapFactory.decodeFile(file.getAbsolutePath());
					MainRestClient.post("http://pic.upload.example/upload.php", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								try {
									JSONArray json = new JSONArray(content);
									// The upload response must be a JSON array whose first element
									// is a JSON object string with "result" equal to "ok". Any
									// other shape falls into the catch and shows the upload-failed
									// toast.
									if (new JSONObject(json
											.getString(0))
											.getString("result").equals(
													"ok")) {
										// The raw upload response text, not a parsed URL, is
										// passed on and sent as the avatar parameter.
										bindAvatar(content,file,photo);
									} else {
										// A non-ok result is sent to onFailure, which deletes the
										// temporary file and shows the upload-failed toast.
										onFailure(new Throwable(), "");
									}
								} catch (Exception e) {
									toast("上传图片失败");
									e.printStackTrace();
								}
							}
							@Override
							public void onFailure(Throwable error,String content) {
								file.delete();
								toast("上传图片失败");
							}
							@Override
							public void onFinish() {
								// The picked file is deleted after every upload outcome. The
								// dialog reference is cleared so a later request has to assign a
								// new one.
								file.delete();
								if (baseDialog != null
										&& baseDialog.isShowing()) {
									baseDialog.dismiss();
									baseDialog = null;
								}
							}
						});
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}},true);
	}

	private void bindAvatar(String content, final File file, final Bitmap bmp) {
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_modify_avatar");
		params.put("abaca_module", "user");
		params.put("uid", getUID());
		params.put("avatar", content);
		MainRestClient.get("http://mobile.example/t/index.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						try {
							JSONObject json = new JSONObject(content);
							String code = json.getString("code");
							String msg = json.getString("msg");
							// The server's msg is shown for every response code, but only E0000000
							// stores and shows the new avatar.
							toast(msg);
							if (code.equals("E0000000")) {
								// Result code 100 goes back to the calling activity along with the
								// new avatar URL stored under "avatar_url".
								setResult(100);
								JSONObject dataJson = (JSONObject) json.get("data");
								SpUtils.saveToLocal(PersonalDataActivity.this, "avatar_url", getUID(), dataJson.getString("url"));
								ImageLoader.getInstance().displayImage(dataJson.getString("url"), personal_avatar,avatarOptions);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						toast("更改个人信息失败,请稍后重试");
					}

					@Override
					public void onFinish() {
						file.delete();
						if (baseDialog != null&&baseDialog.isShowing()) {
							baseDialog.dismiss();
							baseDialog = null;
						}
					}
				});
	}
	
	/**
	 * Offers gallery or camera. The camera writes to temp.jpg in external storage with request
	 * code 0, and the gallery uses ACTION_GET_CONTENT for images with request code 2.
	 */
	public void showDialog() {
		final CharSequence[] items = { "相册", "拍照" };
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle("选择图片")
				.setItems(items,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int item) {
								if(item==1)
								{
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(Environment
													.getExternalStorageDirectory(),"temp.jpg")));
									System.out.println("============="+Environment.getExternalStorageDirectory());
									startActivityForResult(intent, 0);
								}
								else
								{
									Intent intent = new Intent(
											Intent.ACTION_GET_CONTENT, null);
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											IMAGE_UNSPECIFIED);
									startActivityForResult(intent, 2);
								}
							}
						}).create();
		dlg.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super.onActivityResult runs first for every request code, so results not handled below,
		// such as 0 and 2, are left to the base class.
		super.onActivityResult(requestCode, resultCode, data);
		// Results that come back without an Intent, such as a cancelled edit, change nothing.
		if(data!=null){
			if (requestCode == NAME) {
				personal_name.setText(data.getStringExtra("text"));
			}
			if (requestCode == SIGNATURE) {
				String text = data.getStringExtra("text");
				personal_signature.setText(text);
			}
			if (requestCode == AREA) {
				String province = data.getStringExtra("province");
				String city = data.getStringExtra("city");
				String area = data.getStringExtra("area");
				resetArea(province, city, area);
			}
		}
	}

	/**
	 * Inserts dashes into a compact digit date based on its length. Up to 4 characters are
	 * returned unchanged, 5–6 become "yyyy-MM", and 7–8 become "yyyy-MM-dd"; for example "199003"
	 * gives "1990-03". Empty text and text longer than 8 are returned as they are.
	 */
	private String formatBirth(String text) {
		if (text.length() > 0 && text.length() <= 4) {
			text = text.substring(0, text.length());
		} else if (text.length() > 4 && text.length() <= 6) {
			text = text.substring(0, 4) + "-"
					+ text.substring(4, text.length());
		} else if (text.length() > 6 && text.length() <= 8) {
			text = text.substring(0, 4) + "-" + text.substring(4, 6) + "-"
					+ text.substring(6, text.length());
		}
		return text;
	}
}
