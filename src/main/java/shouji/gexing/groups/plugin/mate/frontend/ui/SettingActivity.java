/*
 * Shows the user's current companion friend and saved home and school points, and lets the user
 * change them. onCreate reads the nickname, friend and own profile from the launching Intent,
 * binds views and listeners, then fills the screen; each onResume asks the server for the friend
 * by uid and Configs position. Friend taps open SakeActivity, point rows open SetPointActivity and
 * redraw from its result, and delete and share call DataDownload with the current friend. The
 * post-my-location flag lives in default SharedPreferences, mirrored in ischeck.
 */
package shouji.gexing.groups.plugin.mate.frontend.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import shouji.gexing.framework.gps.Configs;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.plugin.mate.service.DataDownload;
import shouji.gexing.groups.plugin.mate.service.bean.MyBean;
import shouji.gexing.groups.plugin.mate.service.bean.MyFriendBean;
import shouji.gexing.groups.plugin.mate.service.bean.MyFriendResultBean;

public class SettingActivity extends BaseActivity {

	private ImageButton ibtnSendMyLocation;

	private ImageView ibtnDel;
	private TextView tvAddMyFriends;

	private LinearLayout llFriends, llLayout;
	private ImageView ivheader;
	private TextView tvName;

	/**
	 * Current companion friend, or null when there is none; set from the Intent, replaced by
	 * showPoint and cleared by a successful delete.
	 */
	private MyFriendBean myFriendBean;
	/**
	 * Own profile carrying the home and school points; handed to SetPointActivity and replaced by
	 * the copy it returns.
	 */
	private MyBean myinfo;

	private Context mContext;

	private DataDownload dataDownload;
	protected String nickname;
	/**
	 * 加载框
	 */
	private Dialog alertDialog;

	private LinearLayout profiles_auto_iv_home_set,profiles_auto_iv_school_set;

	private TextView profiles_auto_tv_school_address,profiles_auto_tv_school,
		profiles_auto_tv_home_address,profiles_auto_tv_home;

	private SharedPreferences sp;
	private CheckBox chkIsPostMyLocation;
	/**
	 * Mirror of the MAIN_MATE_OUTHOME_POSTMYLOCATION preference; both the checkbox listener and
	 * the row click write it back.
	 */
	private boolean ischeck=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewByID(R.layout.mate_home_bottom);

		mContext = this;
		// A missing extra becomes "" so the share message built later never contains the text
		// "null".
		nickname=getIntent().getStringExtra("nickname");
		if(nickname==null){
			nickname="";
		}
		// Must be assigned before initView, which reads the stored flag through it.
		sp=PreferenceManager.getDefaultSharedPreferences(mContext);

		dataDownload = new DataDownload();
		initView();
		initListener();
		// Read after initListener; the listeners look up myFriendBean when clicked, not when
		// registered, so this order is harmless.
		myFriendBean = (MyFriendBean) getIntent().getSerializableExtra(
				"friendbean");
		myinfo = (MyBean) getIntent().getSerializableExtra("myinfo");
		initData();
	}

	private void initData() {
		// Shows either the friend row with name and avatar or the add-friend text, never both;
		// showPoint and the delete handler toggle the same two views.
		if (myFriendBean != null) {
			tvName.setText(myFriendBean.getF_nickname());
			if (myFriendBean != null) {
				ImageLoader.getInstance().displayImage(
						myFriendBean.getF_avatar(), ivheader);
			}
			llFriends.setVisibility(View.VISIBLE);
			tvAddMyFriends.setVisibility(View.GONE);
		} else {
			llFriends.setVisibility(View.GONE);
			tvAddMyFriends.setVisibility(View.VISIBLE);

		}

		setAddress();
	}

	/**
	 * Coordinates are cast to int, truncating toward zero: a home at 39.91, 116.39 displays as
	 * "39,116", and -0.5 shows as 0. A null home or school leaves that row's previous text in
	 * place.
	 */
	private void setAddress() {
		if (myinfo != null) {
			if(myinfo.getMyhome()!=null){
			profiles_auto_tv_home.setText((int) myinfo.getMyhome()
					.getLatitude()
					+ ","
					+ (int) myinfo.getMyhome().getLongitude());
			profiles_auto_tv_home_address.setText(myinfo.getMyhome().getDes());
			}
			if(myinfo.getMyschool()!=null){
			profiles_auto_tv_school.setText((int) myinfo.getMyschool()
					.getLatitude()
					+ ","
					+ (int) myinfo.getMyschool().getLongitude());
			profiles_auto_tv_school_address.setText(myinfo.getMyschool()
					.getDes());
			}
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so returning from
        // another screen refetches the friend.
        showPoint();
    }

	private void initView() {
		tvAddMyFriends = (TextView) findViewById(R.id.mate_home_bottom_tv_addmyfriends);
		profiles_auto_iv_home_set=(LinearLayout) findViewById(R.id.profiles_auto_iv_home_set);
		profiles_auto_iv_school_set=(LinearLayout) findViewById(R.id.profiles_auto_iv_school_set);

		ibtnSendMyLocation = (ImageButton) findViewById(R.id.mate_home_bottom_ibtn_sendMyLocation);
		llLayout=(LinearLayout) findViewById(R.id.mate_home_bottom_ll_outhome);
		chkIsPostMyLocation = (CheckBox) findViewById(R.id.mate_home_bottom_chk_outhome);
		// Defaults to true when the preference has never been written.
		ischeck=sp.getBoolean("MAIN_MATE_OUTHOME_POSTMYLOCATION", true);
		chkIsPostMyLocation.setChecked(ischeck);
		llFriends = (LinearLayout) findViewById(R.id.mate_home_bottom_ll_friends);
		ivheader = (ImageView) findViewById(R.id.mate_home_bottom_iv_head);
		tvName = (TextView) findViewById(R.id.mate_home_bottom_nickname);
		ibtnDel = (ImageView) findViewById(R.id.mate_home_bottom_ibtn_del);
		
		profiles_auto_tv_school_address = (TextView) getViewById(R.id.profiles_auto_tv_school_address);
		profiles_auto_tv_school = (TextView) getViewById(R.id.profiles_auto_tv_school);
		profiles_auto_tv_home_address = (TextView) getViewById(R.id.profiles_auto_tv_home_address);
		profiles_auto_tv_home = (TextView) getViewById(R.id.profiles_auto_tv_home);
	}
	/**
	 * 获得朋友位置
	 */
	private void showPoint() {
		// Sends the uid and the position currently held in the static Configs fields; the reply
		// body is parsed as a MyFriendResultBean.
		dataDownload.getMyFriendsByGPS(getUID(), Configs.latitude,
				Configs.longitude, new AsyncHttpResponseHandler() {

					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						MyFriendResultBean list = null;

						Gson gson = new Gson();
						try {

							list = gson.fromJson(arg0,
									new TypeToken<MyFriendResultBean>() {
									}.getType());
						} catch (JsonParseException e) {

							e.printStackTrace();
						}
						// On malformed JSON the exception is only printed and list stays null;
						// that case and a reply without data both leave the screen as it was.
						if (list != null && list.getData() != null) {
							// A friend from the server replaces the one passed in the Intent,
							// together with its avatar.
							myFriendBean = list.getData();
							if (myFriendBean != null) {
								tvName.setText(myFriendBean.getF_nickname());
								ImageLoader.getInstance().displayImage(
										myFriendBean.getF_avatar(), ivheader);
								llFriends.setVisibility(View.VISIBLE);
								tvAddMyFriends.setVisibility(View.GONE);
							} else {
								llFriends.setVisibility(View.GONE);
								tvAddMyFriends.setVisibility(View.VISIBLE);
							}

						}

					}

					public void onFinish() {
						super.onFinish();
					}

					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
					}
				});
	}

	private void initListener() {
		tvAddMyFriends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, SakeActivity.class);
				// Only the fid is passed, and only when a friend is known; the friend row below
				// passes the whole bean instead.
				if (myFriendBean != null) {
					intent.putExtra("fid", myFriendBean.getFid());
				}
				startActivity(intent);
				overridePendingTransition(R.anim.main_translatex100to0, R.anim.main_translatex0tof100);
			}
		});

		llFriends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, SakeActivity.class);
				if (myFriendBean != null) {
					intent.putExtra("friendbean", myFriendBean);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.main_translatex100to0, R.anim.main_translatex0tof100);
			}
		});

		ibtnDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (myFriendBean != null) {
					// The dialog appears only when a friend exists; the fid sent to delMyFriend is
					// read when "确定" is pressed, not when the dialog opens.
					AlertDialog dialog = new AlertDialog.Builder(mContext)
							.setTitle(
									"你确定删除结伴好友 "
											+ myFriendBean.getF_nickname())
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											dataDownload
													.delMyFriend(
															myFriendBean
																	.getFid(),
															new AsyncHttpResponseHandler() {

																@Override
																public void onSuccess(
																		String arg0) {

																	super.onSuccess(arg0);

																	Toast.makeText(
																			SettingActivity.this,
																			"删除成功",
																			Toast.LENGTH_LONG)
																			.show();

																	// After a successful delete the add-friend text
																	// replaces the friend row, and clearing the field
																	// makes later share taps show only the no-friend
																	// toast.
																	tvAddMyFriends
																			.setVisibility(View.VISIBLE);
																	llFriends
																			.setVisibility(View.GONE);
																	myFriendBean = null;

																}

																@Override
																public void onFailure(
																		Throwable error,
																		String content) {
																	super.onFailure(
																			error,
																			content);

																	// Any failure keeps the friend and its row
																	// unchanged, so the user can simply retry.
																	Toast.makeText(
																			mContext,
																			"可能由于网络原因,删除好友失败，请稍后再试!",
																			Toast.LENGTH_LONG)
																			.show();
																}

															});
										}

									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).create();
					dialog.show();
				}

			}
		});
		profiles_auto_iv_home_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(mContext, SetPointActivity.class);
				// type 1 marks the home point and type 2, in the school handler, the school point;
				// both use request code 1, so onActivityResult relies on the result code instead.
				intent.putExtra("type", 1);
				intent.putExtra("uid", getUID());
				intent.putExtra("myinfo", myinfo);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.main_translatex100to0, R.anim.main_translatex0tof100);
				
			}
		});
		profiles_auto_iv_school_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(mContext, SetPointActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("uid", getUID());
				intent.putExtra("myinfo", myinfo);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.main_translatex100to0, R.anim.main_translatex0tof100);
				
			}
		});

		ibtnSendMyLocation.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				if (myFriendBean == null) {
					Toast.makeText(mContext, "还没有结伴好友呢!", Toast.LENGTH_LONG)
							.show();
				} else {
					// Kept in a field so onFinish, which runs after either success or failure, can
					// dismiss it; the reply content itself is not used.
					alertDialog = getDialog();

					// The notice text is built from nickname and Configs.MYADDRESS at the moment
					// of the tap, together with the current Configs coordinates.
					dataDownload.shareMyPoint(myFriendBean.getFid(),
							Configs.latitude, Configs.longitude, "好友位置分享通知",
							"您的结伴好友" + nickname + "现在在"
									+ Configs.MYADDRESS,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(String content) {

									super.onSuccess(content);
								}

								@Override
								public void onFinish() {
									super.onFinish();
									if (alertDialog != null
											&& alertDialog.isShowing()) {
										alertDialog.dismiss();
									}
								}
							});
				}

			}
		});
		chkIsPostMyLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				ischeck=arg1;
				// commit writes the flag synchronously before the listener returns.
				sp.edit().putBoolean("MAIN_MATE_OUTHOME_POSTMYLOCATION", ischeck).commit();
			}
		});
		llLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Flips the flag; setChecked then changes the checkbox state, which fires the
				// listener above, so the same value is stored twice.
				if(ischeck){
					ischeck=false;
				}else{
					ischeck=true;
				}
				chkIsPostMyLocation.setChecked(ischeck);
				sp.edit().putBoolean("MAIN_MATE_OUTHOME_POSTMYLOCATION", ischeck)
						.commit();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode; codes 1 and 2 are handled the same way,
		// replacing myinfo only when the returned extra is non-null and redrawing both points. Any
		// other result code leaves myinfo and the rows untouched.
		switch (resultCode) {
		case 1:
			if(data.getSerializableExtra("myinfo")!=null){
				myinfo=(MyBean)data.getSerializableExtra("myinfo");
				setAddress();
			}
			break;
		case 2:
			if(data.getSerializableExtra("myinfo")!=null){
				myinfo=(MyBean)data.getSerializableExtra("myinfo");
				setAddress();
			}
			break;

		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
