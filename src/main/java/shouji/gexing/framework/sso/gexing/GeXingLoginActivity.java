/*
 * Runs the account login screen. It pre-fills the email and password of the last saved user, loads
 * all saved users on a background thread and offers them in a popup list. Login goes either by
 * email and password through GeXingSSOManager.sso_login, or by Tencent QQ authorization followed
 * by GeXingSSOManager.check_bind. Both paths end in loginOver, which uses the "action" intent
 * extra read in onCreate to pick the next screen or result code. mUserObjects is shared by the
 * loader thread, the popup adapter and the list click handler. The QQ listener only fires because
 * onActivityResult hands each result to mTencent.
 */
package shouji.gexing.framework.sso.gexing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.frontend.ui.MainActivity;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.setting.LoginAdapter;
import shouji.gexing.groups.main.frontend.ui.setting.UserActivity;
import shouji.gexing.groups.plugin.mate.frontend.ui.MateActivity;

/**
 * 新版无敌登陆
 * 
 * 
 */
public class GeXingLoginActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout login_back;
	private EditText user_name_et;
	private EditText user_password_et;
	private Button user_login_rl;
	private Button user_regist_rl;
	private TextView user_qqlogin_rl;
	private RelativeLayout get_all_user;
	private RelativeLayout delete_user;
	private RelativeLayout delete_password;
	private TextView find_password;
	private CheckBox user_save_password;
	/**
	 * Navigation mode from the launching intent. loginOver acts on "toUser", "toMsg", "news",
	 * "toGroup", "sort" and "matehome", and any other value, null included, takes its default
	 * branch.
	 */
	private String action;
	private String userName;
	private Tencent mTencent;
	/**
	 * Saved users, filled by the loader thread in onCreate. The list click handler moves the
	 * picked user to index 0, and the popup adapter is given this list.
	 */
	private List<GeXingSSO_UserObject> mUserObjects;
	private LoginAdapter mAdapter;
	private InputMethodManager mInputMethodManager;
	private PopupWindow mPopupWindow;
	private LayoutInflater mInflater;
	private LinearLayout pop_ll;
	private ListView mListView;
	private View main_list_line;
	private GeXingSSO_UserDB userDB;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity_gexinglogin);
		mInflater = LayoutInflater.from(this);
		action = getIntent().getStringExtra("action");
		userName = getIntent().getStringExtra("userName");
		mTencent = Tencent.createInstance(
				"YOUR_QQ_APP_ID", getApplicationContext());

		initView();
		setListener();

		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Pre-fills both fields from the stored last-login user, if one exists; the loader's
		// posted update below may overwrite them.
		userDB = new GeXingSSO_UserDB();
		GeXingSSO_UserObject userObj = userDB.findLastLoginUser();
		if (userObj != null) {
			user_name_et.setText(userObj.getUserEmail());
			user_password_et.setText(userObj.getUserPassWord());
		}

		user_name_et.requestFocus();

		// Reads every saved user off the main thread, then posts the view changes through mHandler
		// so they run on the thread that created the handler.
		new Thread() {
			public void run() {
				mUserObjects = userDB.findAllUser();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// With two or more users the dropdown button is shown; with exactly one,
						// that user's email replaces the name. With none, the last-login prefill
						// stays.
						if (mUserObjects.size() > 1) {
							get_all_user.setVisibility(View.VISIBLE);
						} else if (mUserObjects.size() == 1) {
							user_name_et.setText(mUserObjects.get(0)
									.getUserEmail());
						}

						// For "toMsg" the name becomes the passed userName, or is cleared, and the
						// dropdown is hidden whatever the user count.
						if (action != null && action.equals("toMsg")) {
							if (userName != null) {
								user_name_et.setText(userName);
							}else{
								user_name_et.setText("");
							}

							get_all_user.setVisibility(View.GONE);
						}
						// Any non-null action clears the password, so a password pre-filled from
						// the last user never stays when the screen was opened with an action.
						if (action != null) {
							user_password_et.setText("");
						}

					}
				});
			}
		}.start();

		// 设置光标到文本末尾
		CharSequence text = user_name_et.getText();
		// Runs on the pre-filled text before the posted loader update, so it places the cursor
		// after the last-login email.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}

	}

	private void initView() {

		login_back = getViewById(R.id.login_back);
		get_all_user = getViewById(R.id.get_all_user);
		user_name_et = getViewById(R.id.user_name_et);
		user_password_et = getViewById(R.id.user_password_et);
		user_login_rl = getViewById(R.id.user_login_rl);
		user_regist_rl = getViewById(R.id.user_regist_rl);
		user_qqlogin_rl = getViewById(R.id.user_qqlogin_rl);
		main_list_line = getViewById(R.id.main_list_line);
		find_password = getViewById(R.id.find_password);

		delete_user = getViewById(R.id.delete_user);
		delete_password = getViewById(R.id.delete_password);

		user_save_password = getViewById(R.id.user_save_password);

		// The popup content is inflated once here and reused by every popup built in
		// showPopWindow.
		pop_ll = (LinearLayout) mInflater
				.inflate(R.layout.main_login_pop_list, null);
		mListView = getViewById(pop_ll, R.id.pop_lv);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Asks for the soft keyboard on the name field 100 ms after resume, not directly in
		// onResume.
		user_name_et.postDelayed(new Runnable() {

			@Override
			public void run() {
				mInputMethodManager.showSoftInput(user_name_et, 0);
			}
		}, 100);

	}

	private void setListener() {
		login_back.setOnClickListener(this);
		get_all_user.setOnClickListener(this);
		user_login_rl.setOnClickListener(this);
		user_regist_rl.setOnClickListener(this);
		user_qqlogin_rl.setOnClickListener(this);
		find_password.setOnClickListener(this);
		delete_user.setOnClickListener(this);
		delete_password.setOnClickListener(this);

		// Picking a saved user fills its email, moves it to the front of mUserObjects, stores it
		// as the last-login user, tells the adapter, and closes the popup.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GeXingSSO_UserObject mObject = (GeXingSSO_UserObject) parent
						.getAdapter().getItem(position);
				user_name_et.setText(mObject.getUserEmail());
				mUserObjects.remove(mObject);
				mUserObjects.add(0, mObject);
				userDB.SaveLastLoginUser(mObject.getUserEmail());
				mAdapter.setObject(mObject);
				mPopupWindow.dismiss();
			}
		});

		// The clear button of each field is visible only while that field has focus and is
		// non-empty.
		user_name_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && user_name_et.length() > 0)
					delete_user.setVisibility(View.VISIBLE);
				else if (!hasFocus || user_name_et.length() == 0) {
					delete_user.setVisibility(View.GONE);
				}
			}
		});
		user_password_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && user_password_et.length() > 0)
					delete_password.setVisibility(View.VISIBLE);
				else if (!hasFocus || user_password_et.length() == 0) {
					delete_password.setVisibility(View.GONE);
				}
			}
		});

		// Applies the same rule on each edit: an empty field always hides the clear button, and a
		// non-empty one shows it only while focused.
		user_name_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (user_name_et.getText().toString().length() == 0) {
					delete_user.setVisibility(View.GONE);
				} else if (user_name_et.getText().toString().length() > 0
						&& user_name_et.hasFocus()) {
					delete_user.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		user_password_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (user_password_et.getText().toString().length() == 0) {
					delete_password.setVisibility(View.GONE);
				} else if (user_password_et.getText().toString().length() > 0
						&& user_password_et.hasFocus()) {
					delete_password.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 添加键盘确定按钮事件
		user_password_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's Done key on the password field submits like the login button.
				// Other actions return false and keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					login();
					return true;
				}
				return false;
			}
		});

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// Result 0 tells the caller the user left without logging in; the animation slides the
		// screen down.
		setResult(0);
		this.overridePendingTransition(0, R.anim.main_translatey0to100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			onBackPressed();
			break;
		case R.id.delete_user:
			// Clearing the user also clears the password, so a password is never left paired with
			// a different account.
			user_password_et.setText("");
			user_name_et.setText("");

			break;
		case R.id.get_all_user:
			userDB = new GeXingSSO_UserDB();
			// The adapter and its delete listener are built on the first open only; later opens
			// hand it the current mUserObjects again.
			if (mAdapter == null) {
				mAdapter = new LoginAdapter(this, mUserObjects);
				mAdapter.setListener(new LoginAdapter.DeleteListener() {

					@Override
					public void clear(List<GeXingSSO_UserObject> list,GeXingSSO_UserObject mObject) {
						// After a saved user is deleted, an empty list closes the popup and clears
						// both fields; otherwise the first remaining user's email is shown. Once
						// one user or fewer remains, the dropdown button is hidden.
						if (list.isEmpty()) {
							delete_user.setVisibility(View.GONE);
							mPopupWindow.dismiss();
							user_name_et.setText("");
							user_password_et.setText("");
						} else {
							mPopupWindow.dismiss();
							user_name_et.setText(list.get(0).getUserEmail());
						}

						if (list.size() <= 1) {
							get_all_user.setVisibility(View.GONE);
						}

					}
				});
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.setList(mUserObjects);
			}

			// The popup is placed at the screen position of main_list_line. Because showPopWindow
			// toggles, a second tap on the button closes it.
			int[] arrayOfInt = new int[2];
			main_list_line.getLocationOnScreen(arrayOfInt);
			showPopWindow(pop_ll, main_list_line, arrayOfInt);
			break;
		case R.id.delete_password:
			user_password_et.setText("");
			break;
		case R.id.find_password:
			String url = "http://www.portal.example/index.php?action=getpassword&successUri=http://z.portal.example";
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case R.id.user_qqlogin_rl:

			// Asks Tencent for the listed scopes. On completion, openid and access_token go to
			// check_bind, which either routes to the profile-completion screen (register) or
			// finishes the login (login).
			mTencent.login(this,
					"get_user_info,get_simple_userinfo,get_user_profile,get_app_friends",
					new IUiListener() {
						@Override
						public void onCancel() {
							DebugUtils
									.error("onCancel + --------------------------");
						}

						@Override
						public void onComplete(JSONObject arg0) {
							try {
								final String openid = arg0.getString("openid");
								String access_token = arg0
										.getString("access_token");
								// The dialog shown here is dismissed through error(""). Both
								// register and login call it, and the empty string suppresses the
								// toast.
								baseDialog = getDialog();
								GeXingSSOManager.getInstance().check_bind(
										openid, access_token,
										new GeXingSSOManager.UnitedLoginCallBack() {

											@Override
											public void register() {
												// 跳转到补全信息页面
												goToInfo(openid);
												error("");
											}

											@Override
											public void login() {
												loginOver();
												error("");
											}

											@Override
											public void error(String error) {
												if(!error.equals(""))
												toast(error);
												dismissDialog();
											}
										});
							} catch (Exception e) {
								// A missing openid or access_token, or any exception thrown while
								// starting check_bind, is reported as a UiError with a fixed
								// message, which onError toasts.
								onError(new UiError(1000, "QQ联合登录失败,请稍后重试",
										"QQ联合登录失败,请稍后重试"));
							}

						}

						@Override
						public void onError(UiError arg0) {
							toast(arg0.errorMessage);
						}
					});
			break;
		case R.id.user_login_rl:
			login();
			break;
		case R.id.user_regist_rl:
			Intent mIntent = new Intent(getApplicationContext(),
					GeXingRegistActivity.class);
			startActivity(mIntent);
			animationForNew();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens AddInfoActivity with the QQ openid so the new account can be completed there.
	 */
	private void goToInfo(String openid) {
		Intent mIntent = new Intent(this, AddInfoActivity.class);
		mIntent.putExtra("openid", openid);
		startActivityForNew(mIntent);
	}

	private void login() {
		// The account is trimmed but the password is not, so leading or trailing spaces stay part
		// of the password. If either one is empty, a toast is shown and no request is sent.
		String userID = user_name_et.getText().toString().trim();
		String password = user_password_et.getText().toString();

		if (password.equals("") || userID.equals("")) {
			toast("您输入的账号或者密码有误,请重新输入");
			return;
		} else {
			baseDialog = getDialog();
			// 判断是否保存密码
			boolean save = user_save_password.isChecked();

			// The save flag, taken from the checkbox, is passed with the credentials so the
			// manager decides whether to store the password.
			GeXingSSOManager.getInstance().sso_login(userID, password,
					new GeXingSSOManager.Callback() {

						public void RequestFinish() {
							if (baseDialog != null && baseDialog.isShowing()) {
								baseDialog.dismiss();
							}
						}

						@Override
						public void RequestTimedOut() throws Exception {
							toast("登录超时");
							RequestFinish();
						}

						@Override
						public void RequestSuccessful(String success,
								GeXingSSO_UserObject userObj) throws Exception {
							// Success is ignored once the activity is finishing, so no navigation
							// starts from a closing screen. In that case the dialog is not
							// dismissed here either.
							if (!isFinishing()) {// 判断当前窗口是否存在
								RequestFinish();
								loginOver();
							}
						}

						@Override
						public void RequestError(String error) throws Exception {
							toast(error);
							RequestFinish();
						}
					}, save);
		}

	}

	private void loginOver() {
		// "toUser" opens UserActivity with no extra. "toMsg", "news" and "toGroup" open
		// MainActivity carrying the action. "matehome" opens MateActivity carrying the action.
		// "sort" returns RESULT_OK to the caller. Anything else returns result 100 and slides
		// down. Every branch finishes this screen.
		if (action != null && action.equals("toUser")) {
			finish();
			Intent mIntent = new Intent(this, UserActivity.class);
			startActivity(mIntent);
			animationForNew();
		} else if (action != null && action.equals("toMsg")) {
			finish();
			Intent mIntent = new Intent(this, MainActivity.class);
			mIntent.putExtra("action", action);
			startActivity(mIntent);
			animationForNew();

		}
		else if (action != null && action.equals("news")) {
			Intent mIntent = new Intent(this, MainActivity.class);
			mIntent.putExtra("action", action);
			startActivity(mIntent);
			animationForNew();
			finish();
		}

		else if (action != null && action.equals("toGroup")) {
			Intent mIntent = new Intent(this, MainActivity.class);
			mIntent.putExtra("action", action);
			startActivity(mIntent);
			animationForNew();
			finish();
		}

		else if (action != null && action.equals("sort")) {
			setResult(RESULT_OK);
			finish();
		} else if (action != null && action.equals("matehome")) {
			Intent mIntent = new Intent(this, MateActivity.class);
			mIntent.putExtra("action", action);
			startActivity(mIntent);
			animationForNew();
			finish();
		}
		else {
			setResult(100);
			this.finish();
			this.overridePendingTransition(0, R.anim.main_translatey0to100);
		}
	}

	/**
	 * 显示最近登录用户的弹出列表，再次调用时关闭
	 * 
	 * @param contentView
	 * @param view
	 * @param arrayOfInt
	 */
	public void showPopWindow(View contentView, View view, int[] arrayOfInt) {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			// Nulling the field makes the next call build a new window instead of reusing the
			// closed one.
			mPopupWindow = null;
		} else {
			// The popup is as wide as the anchor view. Because it is focusable and touchable
			// outside, a tap outside closes it.
			mPopupWindow = new PopupWindow(contentView, view.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.update();
			mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.color.white));
			mPopupWindow
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
			// Shifts the popup one pixel below the anchor's top; for example, an anchor at (0,
			// 300) shows it at (0, 301). The caller's array is changed in place.
			arrayOfInt[1] += 1;
			mPopupWindow.update();
			mPopupWindow
					.showAtLocation(view, Gravity.TOP | Gravity.LEFT, arrayOfInt[0], arrayOfInt[1]);
		}
	}

	// 添加返回系统按钮效果（退出登录窗口）
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through onBackPressed so it gives the same result code and
		// animation as the back button, and returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created while the activity is constructed, on the main thread, so the loader thread's posted
	 * runnables run on that thread.
	 */
	private Handler mHandler = new Handler() {
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every activity result to Tencent so its login listener gets the authorization
		// outcome. The result is not passed to super.
		mTencent.onActivityResult(requestCode, resultCode, data);
		DebugUtils.error(resultCode+"---------"+requestCode);
	}

}
