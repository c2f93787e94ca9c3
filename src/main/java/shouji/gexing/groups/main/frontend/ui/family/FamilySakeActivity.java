/*
 * Finds families by shaking the phone, and also offers a create-family button. ShakeTask listens
 * only between onResume and onPause. Each shake posts one random-family request, guarded by
 * isSending. A non-empty result goes through the Handler to scaheTime, which opens
 * FamilySakeListActivity with the list one second later. The create button either asks the user to
 * log in or calls checkCreate. checkCreate asks the server for the user's creation options and
 * opens one of three result screens.
 */
package shouji.gexing.groups.main.frontend.ui.family;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.shake.ShakeTask;
import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilySortListItem;

/**
 *
 * @ClassName: FamilySakeActivity
 * @Description: 发现家族
 *
 */
public class FamilySakeActivity extends BaseActivity {

	private ShakeTask task;
	private Context context;

	private TextView tvTag;

	/**
	 * True while a shake request is in flight or has succeeded. Further shakes are then ignored
	 * until noMessage or onResume clears it.
	 */
	private boolean isSending = false;

	private Dialog alertDialog;

	private ImageView imageView;

	private Handler handler;

	private ArrayList<FamilySortListItem> data = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_family_saking);
		this.context = this;

		TextView mTVTitle = (TextView) findViewById(R.id.main_title_text);
		mTVTitle.setText("发现家族");
		tvTag = (TextView) getViewById(R.id.loading_tag);

		findViewById(R.id.main_back).setVisibility(View.VISIBLE);
		findViewById(R.id.main_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 创建家族按钮
		ImageButton btnEdit = (ImageButton) findViewById(R.id.main_imgbtn_edit);
		btnEdit.setBackgroundResource(R.drawable.main_refresh_press);
		btnEdit.setImageResource(R.drawable.main_family_sort);
		btnEdit.setVisibility(View.VISIBLE);
		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without a current SSO user or a non-empty uid, the login screen is opened for a
				// result with request code 100 instead of checking permissions.
				if (GeXingSSOManager.getInstance().getCurrentUserObj() == null
						|| getUID() == null
						|| "".equals(getUID())) {
					Intent intent_create = new Intent(context,
							CreateFamilyLoginActivity.class);
					startActivityForResult(intent_create, 100);

				} else {
					checkCreate();
				}
			}
		});

		imageView = (ImageView) getViewById(R.id.main_family_saking_img);
		// The callback runs only after onResume registers the listener. By then onCreate has
		// finished, so handler is already assigned even though it is created below.
		task = new ShakeTask(context, new ShakeTask.IShake() {

			@Override
			public void doShake() {

				imageView.setImageResource(R.drawable.main_family_saking_img1);
				// Each shake swaps the image, but only the first shake while no request is pending
				// sends a network call.
				if (!isSending) {
					isSending = true;
					tvTag.setVisibility(View.GONE);

					RequestParams params = new RequestParams();
					params.put("abaca_module", "bbs");
					params.put("abaca_action", "api_get_random_jz");
					params.put("uid", FamilySakeActivity.this.getUID());

					alertDialog = FamilySakeActivity.this.getDialog();

					MainRestClient.post("http://app.example/t/index.php", params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onFailure(Throwable error, String content) {
									super.onFailure(error, content);
									FamilySakeActivity.this.noMessage();
								}

								@Override
								public void onSuccess(String content) {
									// isSending stays true after a successful response, so shakes
									// during the one-second delay before the list opens cannot
									// start a second request.
									isSending = true;
									try {
										JSONObject jsonObject = new JSONObject(content);
										String message = jsonObject.getString("data");
										Gson gson = new Gson();
										// The response's "data" field is read as a string and
										// parsed by Gson into the family list. An empty array or a
										// JSON error both end in noMessage.
										data = gson.fromJson(message, new TypeToken<ArrayList<FamilySortListItem>>() {}.getType());
										if (data != null && data.size() > 0) {
											isSending = true;
											handler.sendEmptyMessage(1);
										} else {
											FamilySakeActivity.this.noMessage();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										FamilySakeActivity.this.noMessage();
									}
								}

								@Override
								public void onFinish() {
									tvTag.setVisibility(View.GONE);
									if(alertDialog!=null&&alertDialog.isShowing()&&!FamilySakeActivity.this.isFinishing())
										alertDialog.dismiss();
								}

							});
				} else {
					tvTag.setVisibility(View.GONE);
				}
			}
		});
		// Message 1 is the only code handled. It is sent from the HTTP success callback and starts
		// the delayed navigation.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					scaheTime();
					break;
				}
			}
		};
	}

	/**
	 * Waits 1000 ms on a java.util.Timer thread, then opens the list screen, passing data as the
	 * "datas" extra.
	 */
	private void scaheTime() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Intent intent = new Intent(context,
						FamilySakeListActivity.class);
				intent.putExtra("datas", data);
				startActivity(intent);
				animationForNew();
			}
		}, 1000);
	}

	@Override
	public void onResume() {
		super.onResume();
		tvTag.setVisibility(View.GONE);
		imageView.setImageResource(R.drawable.main_family_saking_img2);
		// Coming back from the list screen or a failed attempt re-enables shaking and resets the
		// image before the listener is registered again.
		if (task != null) {
			isSending = false;
			task.registerListener();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The shake listener is released whenever the activity is paused, so shakes are not
		// handled while another screen is in front.
		if (task != null) {
			task.unRegisterListener();
		}
	}

	/**
	 * Clears isSending so the next shake can try again, and restores the idle image.
	 */
	private void noMessage() {
		toast("没有找到");
		isSending = false;
		imageView.setImageResource(R.drawable.main_family_saking_img2);
	}

	/**
	 * 检测权限
	 */
	private void checkCreate() {
		// GET request for the user's family-creation options. Only allowCreate, checkingNum,
		// successNum, createNeedFan and needfansNum affect which screen is opened.
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_createfamily_options");
		params.put("abaca_module", "family");
		params.put("uid", getUID());
		// 显示等待提示框
		alertDialog = FamilySakeActivity.this.getDialog();
		MainRestClient.get("http://app.example/t/index.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				toast("网络连接失败");
			}

			@Override
			public void onFinish() {
				if(alertDialog!=null&&alertDialog.isShowing()&&!FamilySakeActivity.this.isFinishing())
					alertDialog.dismiss();
			}

			@Override
			public void onSuccess(String json) {
				DebugUtils.error("shouji.gexing.main", json);
				try {
					JSONObject jsonObject = (JSONObject) new JSONObject(json)
							.get("data");
					int hasfansNum = jsonObject.getInt("hasfansNum");
					int needfansNum = jsonObject.getInt("needfansNum");
					int createNeedFan = jsonObject.getInt("createNeedFan");
					int creatableNum = jsonObject.getInt("creatableNum");
					int successNum = jsonObject.getInt("successNum");
					int checkingNum = jsonObject.getInt("checkingNum");
					int allowCreate = jsonObject.getInt("allowCreate");
					// ==1,才允许创建
					if (allowCreate == 1) {
						Intent intent_create = new Intent(context,
								CreateFamilyOkActivity.class);
						intent_create.putExtra("fansNum", createNeedFan + "");
						startActivity(intent_create);
					} else {
						// With no family being checked and none created, the refusal screen also
						// receives needfansNum as an int. Otherwise, for example checkingNum=1,
						// the already-applied screen is opened.
						if ((checkingNum <= 0) && (successNum <= 0)) {
							Intent intent_no = new Intent(context,
									CreateFamilyNoActivity.class);
							intent_no.putExtra("fansNum", createNeedFan + "");
							intent_no.putExtra("needfansNum", needfansNum);
							startActivity(intent_no);
						} else {
							Intent intent_create = new Intent(context,
									CreateFamilyAlreActivity.class);
							intent_create.putExtra("fansNum", createNeedFan
									+ "");
							startActivity(intent_create);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
