/*
 * Builds the settings screen from one cached inflated view. Its rows open the profile, card,
 * album, friends, about, FAQ and app screens, and the rows that need an account send the user to
 * login when there is no current user id. Login state comes only from the SSO manager's current
 * user id, which getUID reads again on each call, so reset, onClick and doGetData all see the same
 * state. Other rows toggle an animation feature stored in shared preferences, run an update check,
 * open feedback, clear the image cache in a background task, or log out and unbind the device.
 * Each onCreateView fetches the user record again and, when the reply arrives, loads the avatar
 * into the header.
 */
package shouji.gexing.groups.main.frontend.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.ReceiveReplyListener;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.sso.gexing.GeXingLoginActivity;
import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.framework.utils.StringUtils;
import shouji.gexing.groups.main.application.GeXingApplication;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseFragment;
import shouji.gexing.groups.main.frontend.ui.universal.Action;
import shouji.gexing.groups.main.frontend.ui.universal.WebViewActivity;
import shouji.gexing.groups.main.frontend.ui.user.PersonalCardActivity;
import shouji.gexing.groups.main.frontend.ui.user.PersonalDataActivity;
import shouji.gexing.groups.main.frontend.ui.user.PersonalInfomation;
import shouji.gexing.groups.main.service.MainService;

public class SettingFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Inflated once and reused across onCreateView calls, so the widget fields below are bound
	 * only the first time.
	 */
	private View mainView;
	/**
	 * Shows the avatar as a background drawable, not as image content; reset puts back the default
	 * picture when logged out.
	 */
	public ImageView tv_avatar;
	private Button mBtn;
	/**
	 * Last user record parsed by doGetData; it stays null until a reply is parsed.
	 */
	private PersonalInfomation mInfomation;
	private TextView tv_newVersion;
	private TextView main_setting_tv_treasure;
	private RelativeLayout rl_back;
	private RelativeLayout view;
	/** 是否正在检测更新 */
	private boolean isCheckingUpdate = false;
	/** 标题 */
	private TextView tv_title;
	/**
	 * In-memory copy of the isAnimStart preference; the treasure row toggle writes both together.
	 */
	private boolean isAnimStart;

	/** 当前的版本名称 */
	private String oldVersionText;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Refreshes the login button each time the fragment resumes, since login or logout may happen
	 * in other activities. It then asks the feedback service for replies and shows any reply as a
	 * dialog.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
		reset();
		UMFeedbackService.checkReply(getActivity(),
				new ReceiveReplyListener() {
					@Override
					public void onReceiveReply(String content) {
						UMFeedbackService.showReply(content,
								NotificationType.AlertDialog);
					}
				});
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	/**
	 * Only the logged-out branch touches the avatar; the logged-in branch keeps whatever
	 * loadAvatar last set. The button reads log out or log in.
	 */
	private void reset() {
		if (isLogin()) {
			mBtn.setText("退出登录");
		} else {
			tv_avatar.setBackgroundResource(R.drawable.main_avatar_default);
			mBtn.setText("登录");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The first call inflates and binds the widgets; later calls reuse them.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.main_fragment_setting, null);
			initView();
		} else {
			// The cached view may still be attached to the container from the previous onCreateView.
			// It must be detached before being returned, because a View can have only one parent.
			ViewGroup parent = (ViewGroup) mainView.getParent();
			if (parent != null) {
				parent.removeView(mainView);
			}
		}
		// Runs on every onCreateView, so the user record and avatar are fetched again whenever the
		// view is recreated, even when the uid is empty.
		doGetData();
		return mainView;
	}

	private void initView() {
		mainView.findViewById(R.id.main_setting_tv_mycard)
				.setOnClickListener(this);
		mainView.findViewById(R.id.main_setting_tv_profile)
				.setOnClickListener(this);
		mainView.findViewById(R.id.main_setting_tv_album).setOnClickListener(
				this);
		mainView.findViewById(R.id.main_setting_tv_friends).setOnClickListener(
				this);
		mainView.findViewById(R.id.main_setting_tv_shareoauth)
				.setOnClickListener(this);
		mainView.findViewById(R.id.main_setting_tv_clearcache)
				.setOnClickListener(this);
		tv_newVersion = (TextView) mainView
				.findViewById(R.id.main_setting_tv_newversion);
		mainView.findViewById(R.id.main_setting_ll_newversion)
				.setOnClickListener(this);
		
		main_setting_tv_treasure = (TextView) mainView
				.findViewById(R.id.main_setting_tv_treasure);
		mainView.findViewById(R.id.main_setting_ll_treasure)
				.setOnClickListener(this);
		// The version label is built once and kept in oldVersionText, so the update row can
		// restore it after showing its in-progress text.
		try {
			String versionName = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
			oldVersionText = "[当前版本：" + versionName + "]    ";
			tv_newVersion.setText(oldVersionText);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		// The feature counts as on only when the saved flag is set, the other package's context
		// can be created, and CanUseAnim holds after checkCode. If any one of these fails, the off
		// label is shown.
		isAnimStart = (Boolean) SpUtils
				.getFromLocal(getActivity(), null, "isAnimStart", false);
		Context myContext = checkCode();
		DebugUtils.syso(isAnimStart + "...");
		DebugUtils.syso(myContext + "...");
		DebugUtils.syso(CanUseAnim + "...");
		if (isAnimStart && myContext != null && CanUseAnim) {
			main_setting_tv_treasure.setText("[当前状态：开启]    ");
		} else {
			main_setting_tv_treasure.setText("[当前状态：关闭]    ");
		}
		mainView.findViewById(R.id.main_setting_tv_about).setOnClickListener(this);
		mainView.findViewById(R.id.main_setting_tv_advice).setOnClickListener(this);
		mainView.findViewById(R.id.main_setting_tv_faq).setOnClickListener(this);
		mainView.findViewById(R.id.main_setting_tv_app).setOnClickListener(this);
		mainView.findViewById(R.id.main_setting_tv_logout).setOnClickListener(this);
		// The logout row doubles as the login button; reset sets its label.
		mBtn = (Button) mainView.findViewById(R.id.main_setting_tv_logout);
		view = (RelativeLayout) mainView.findViewById(R.id.main_setting_tv_user);
		view.setOnClickListener(this);
		tv_avatar = (ImageView) mainView
				.findViewById(R.id.main_personal_avatar);
		// The title bar's edit and back controls are hidden on this top-level screen.
		mainView.findViewById(R.id.main_btn_edit).setVisibility(View.GONE);
		tv_title = (TextView) mainView.findViewById(R.id.main_title_text);
		tv_title.setText("设置");

		mainView.findViewById(R.id.main_back).setVisibility(View.GONE);

	}
	
	/**
	 * Tries to create a context for a separately installed package. If creating it throws, for
	 * example when the package is not installed, the exception is caught and the result is null.
	 * checkAnim is given that context, null or not, before it is returned, so callers read
	 * CanUseAnim afterwards.
	 */
	private Context checkCode() {
		Context myContext = null;
		try {
			myContext = getActivity().createPackageContext("shouji.gexing.group.anim", Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		checkAnim(myContext);
		return myContext;
	}
	
	/**
	 * Returns an empty string both when there is no current user and when the user has no id. It
	 * never returns null, so callers can compare the result with the empty string.
	 */
	public String getUID() {
		return GeXingSSOManager.getInstance().getCurrentUserObj() == null ? ""
				: GeXingSSOManager.getInstance().getCurrentUserObj().getUserID() == null ? ""
						: GeXingSSOManager.getInstance().getCurrentUserObj()
								.getUserID();
	}

	/**
	 * 是否登录
	 */
	public boolean isLogin() {
		// An empty id means logged out.
		return !"".equals(getUID());
	}

	/**
	 * Dispatches on the view id. Rows that need an account call doLogin when the uid is empty. The
	 * rows opened with startActivityForResult call it on the activity, not the fragment, so
	 * results go to the activity's onActivityResult.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_setting_tv_user:
			if (isLogin()) {
				Intent mIntent = new Intent(getActivity(), UserActivity.class);
				// Uses request code 1, the same code the logout row uses for its login path.
				getActivity().startActivityForResult(mIntent, 1);
				animationForNew();
			} else {
				Intent mIntent = new Intent(getActivity(),
						GeXingLoginActivity.class);
				mIntent.putExtra("action", "toUser");
				startActivity(mIntent);
				getActivity().overridePendingTransition(
						R.anim.main_translatey100to0, 0);
			}
			break;
		case R.id.main_setting_tv_mycard:
			if (isLogin()) {
				Intent intent = new Intent(getActivity(),
						PersonalCardActivity.class);
				intent.putExtra("uid", getUID());
				getActivity().startActivityForResult(intent, 0);
				animationForNew();
			} else {
				doLogin();
			}
			break;
		case R.id.main_setting_tv_profile:
			if (isLogin()) {
				Intent intent = new Intent(getActivity(),
						PersonalDataActivity.class);
				intent.putExtra("uid", getUID());
				getActivity().startActivityForResult(intent, 0);
				animationForNew();
			} else {
				doLogin();
			}
			break;
		case R.id.main_setting_tv_album:
			if (isLogin()) {
				Intent mIntent = new Intent(getActivity(),
						AlbumListActivity.class);
				mIntent.putExtra("id", getUID());
				startActivity(mIntent);
				animationForNew();
			} else {
				doLogin();
			}
			break;
		case R.id.main_setting_tv_friends:
			if (isLogin()) {
				Intent mIntent = new Intent(getActivity(), FriendsActivity.class);
				mIntent.putExtra("id", getUID());
				startActivity(mIntent);
				animationForNew();
			} else {
				doLogin();
			}
			break;
		case R.id.main_setting_ll_treasure:
			// Turning the feature off needs no checks. Turning it on runs checkCode again, because
			// the other package may have been installed or removed since initView.
			if (isAnimStart) {
				isAnimStart = false;
				SpUtils.saveToLocal(getActivity(), null, "isAnimStart", false);
				main_setting_tv_treasure.setText("[当前状态：关闭]    ");
			} else {
				Context myContext = checkCode();
				if (myContext == null) {
					// A null context means the package could not be opened, so a download prompt
					// is shown and the feature stays off.
					AlertDialog.Builder alertDialog = getDialog(getActivity(), "下载提示", "您还没有下载动画,请先下载");
					showAnimDialog(alertDialog);
				} else {
					if (CanUseAnim) {
						isAnimStart = true;
						SpUtils.saveToLocal(getActivity(), null, "isAnimStart", true);
						main_setting_tv_treasure.setText("[当前状态：开启]    ");
					} else {
						// The package opened, but CanUseAnim is false, so a version mismatch
						// prompt is shown instead of enabling the feature.
						AlertDialog.Builder alertDialog = getDialog(getActivity(), "版本提示", "当前动画版本与应用版本不匹配");
						showAnimDialog(alertDialog);
					}
				}
			}
			break;
		case R.id.main_setting_ll_newversion:
			// isCheckingUpdate stops a second tap from registering another listener and starting
			// another check until the listener clears the flag.
			if (!isCheckingUpdate) {
				isCheckingUpdate = true;
				tv_newVersion.setText("正在检测新版本...    ");
				// Auto popup is off so the listener decides what to show; Wi-Fi-only is off so the
				// check runs on any connection.
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						switch (updateStatus) {
						case 0: // has update
							UmengUpdateAgent.showUpdateDialog(
									getActivity(), updateInfo);
							tv_newVersion.setText(oldVersionText);
							break;
						case 1: // has no update
							Toast.makeText(GeXingApplication.getInstance(),
									"已经是最新版本", Toast.LENGTH_SHORT).show();
							tv_newVersion.setText(oldVersionText);
							break;
						case 2: // none wifi
							Toast.makeText(GeXingApplication.getInstance(),
									"没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
							tv_newVersion.setText(oldVersionText);
							break;
						case 3: // time out
							Toast.makeText(GeXingApplication.getInstance(),
									"超时", Toast.LENGTH_SHORT).show();
							tv_newVersion.setText(oldVersionText);
							break;
						default:
							tv_newVersion.setText(oldVersionText);
							break;
						}
						// Cleared after every status, unknown ones included, so the row can be
						// tapped again.
						isCheckingUpdate = false;
					}
				});
				UmengUpdateAgent.update(getActivity());
			}
			break;
		case R.id.main_setting_tv_app:
			Intent appIntent = new Intent(getActivity(), AppActivity.class);
			startActivityForNew(appIntent);
			break;
		case R.id.main_setting_tv_clearcache:
			new AlertDialog.Builder(getActivity())
					.setTitle("清除缓存")
					.setMessage("确认清除缓存？")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The memory cache is cleared at once on the UI thread;
									// DeleteTask deletes the disk cache files in the background.
									ImageLoader.getInstance()
											.clearMemoryCache();
									new DeleteTask()
											.execute(getActivity());
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.main_setting_tv_about:
			Intent intent = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
			animationForNew();
			break;
		case R.id.main_setting_tv_advice:
			// Turns on notification-bar alerts for new replies before opening the feedback screen.
			UMFeedbackService.enableNewReplyNotification(getActivity()
					.getApplicationContext(),
					NotificationType.NotificationBar);
			UMFeedbackService.openUmengFeedbackSDK(getActivity());
			break;
		case R.id.main_setting_tv_faq:
			Intent webIntent = new Intent();
			webIntent.setClass(getActivity(), WebViewActivity.class);
			webIntent.putExtra("mode", Action.gexing_faq);
			startActivity(webIntent);
			animationForNew();
			break;
		case R.id.main_setting_tv_logout:
			if (isLogin()) {
				// When logged in, exitLogin logs out and unbinds the device; otherwise the same
				// button opens login with request code 1.
				exitLogin();
			} else {
				Intent mIntent = new Intent(getActivity(),
						GeXingLoginActivity.class);
				getActivity().startActivityForResult(mIntent, 1);
				getActivity().overridePendingTransition(
						R.anim.main_translatey100to0, 0);
			}
			break;
		}
	}

	/**
	 * Must run right after an activity is started, because overridePendingTransition applies to
	 * the transition just requested. Used for forward navigation with a horizontal slide.
	 */
	public void animationForNew() {
		getActivity().overridePendingTransition(R.anim.main_translatex100to0,
				R.anim.main_translatex0tof100);
	}

	/**
	 * Fetches the user record for the current uid. Any code other than the one compared below
	 * counts as success: the data field is parsed by Gson into mInfomation and passed to
	 * loadAvatar. Parse errors are printed, and request failures are ignored.
	 */
	private void doGetData() {
		RequestParams params = new RequestParams();
		params.put("abaca_module", "user");
		params.put("abaca_action", "api_user_list");
		params.put("uid", getUID());
		MainRestClient.get("http://mobile.example/t/index.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(final String content) {
						JSONObject json;
						try {
							json = new JSONObject(content);
							// A missing code or data key throws JSONException, which is caught
							// below, so the avatar load is skipped.
							if (!json.getString("code").equals("E0000001")) {
								String string = json.getString("data");
								Gson gson = new Gson();
								mInfomation = gson
										.fromJson(
												string,
												new TypeToken<PersonalInfomation>() {
												}.getType());
								loadAvatar(mInfomation);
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
					}
				});
	}

	/**
	 * Loads the avatar URL asynchronously and sets it as the header background once a bitmap
	 * arrives; failure or cancellation leaves the current avatar. The URL is also saved under the
	 * current uid in the avatar_url preferences, without waiting for the load to finish.
	 */
	public void loadAvatar(PersonalInfomation mInfomation) {
		ImageLoader.getInstance().loadImage(mInfomation.getAvatar(),
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (null != loadedImage) {
							tv_avatar
									.setBackgroundDrawable(new BitmapDrawable(
											loadedImage));
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

		SpUtils.saveToLocal(GeXingApplication.getInstance(), "avatar_url", getUID(), mInfomation.getAvatar());
	}

	/**
	 * The reverse slide pair of animationForNew, for backward navigation.
	 */
	public void animationForOld() {
		getActivity().overridePendingTransition(R.anim.main_translatexf100to0,
				R.anim.main_translatex0to100);
	}

	/**
	 * Only a successful SSO exit triggers the rest. reset then refreshes the button and avatar
	 * from the new state. The unbind request is sent only when MainService holds a non-blank
	 * device number, and the dialog from getAlertDialog is dismissed in that request's onFinish.
	 */
	private void exitLogin() {
		final AlertDialog mDialog = getAlertDialog();
		boolean isExited = GeXingSSOManager.getInstance()
				.sso_exit_currentlogin();
		if (isExited) {
			reset();
			String deviceno = MainService.deviceno;
			if (StringUtils.isNotBlank(deviceno)) {
				String unBindUrl = "http://mobile.example/t/index.php?abaca_action=api_unbind_user&abaca_module=user&device="
						+ deviceno;
				MainRestClient.getInstance().get(unBindUrl,
						new AsyncHttpResponseHandler() {

							public void onStart() {
								super.onStart();
								DebugUtils.debug("解邦设备");
							}

							public void onFinish() {
								super.onFinish();
								mDialog.dismiss();
							}

							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								DebugUtils.debug(content);
							}

							public void onFailure(Throwable error,
									String content) {
								super.onFailure(error, content);
								error.getStackTrace();
							}
						});
			}
		}

	}

	/**
	 * Deletes the files in the image loader's cache directory on a background thread. Meanwhile a
	 * dialog shows a percentage bar and a deleted-over-total count. onPreExecute builds the dialog
	 * and binds pb and tv, which onProgressUpdate needs, and onPostExecute dismisses it.
	 */
	class DeleteTask extends AsyncTask<Context, Integer, Void> {
		Dialog dialog;
		ProgressBar pb;
		TextView tv;
		/**
		 * Both counters are written on the background thread and read in onProgressUpdate for the
		 * count text.
		 */
		int totalCount;
		int curCount;

		/**
		 * params[0] is the context used to locate the cache directory.
		 */
		protected Void doInBackground(Context... params) {
			File cache = StorageUtils.getCacheDirectory(params[0]);
			// The .nomedia marker, when present, is kept by the loop, so it is left out of the
			// total: with 11 entries including it, 10 are counted, and after 5 deletions progress
			// reads 50.
			totalCount = cache.list().length
					- (new File(cache, ".nomedia").exists() ? 1 : 0);
			curCount = 0;
			if (cache.exists()) {
				for (String item : cache.list()) {
					if (!item.equals(".nomedia")) {
						File deleteFiles = new File(cache.getAbsolutePath()
								+ "/" + item);
						if (deleteFiles.exists()) {
							// A file that fails to delete does not advance curCount, so the final
							// count can stay below totalCount.
							if (deleteFiles.delete()) {
								curCount++;
								// The ratio is computed in float and then truncated: 3 of 7 gives
								// 42.
								publishProgress((int) ((float) curCount
										/ totalCount * 100));
							}
						}
					}
				}
			}
			return null;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new Dialog(getActivity());
			dialog.setTitle("正在清除缓存...");
			Window window = dialog.getWindow();
			window.setContentView(R.layout.main_delete_cache);
			pb = (ProgressBar) dialog.findViewById(R.id.main_delete_cache_pb);
			tv = (TextView) dialog.findViewById(R.id.main_delete_cache_text);
			dialog.show();
		};

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismisses only a dialog that is still showing.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		};

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			pb.setProgress(values[0]);
			tv.setText(curCount + "/" + totalCount);
		};

		protected void onCancelled() {
			super.onCancelled();
		};
	}
}
