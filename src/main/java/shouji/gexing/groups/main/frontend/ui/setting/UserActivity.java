/*
 * Lists the stored single-sign-on accounts and lets the user switch to one or remove one. onCreate
 * sets up the account database helper, the views and the listeners, then setData loads every
 * stored user and message 1 on mHandler binds them to the list through a UserAdapter. Tapping
 * another account either opens the login screen, when no password is stored, or tries a silent
 * login; on success this screen closes and MainActivity opens. A long press offers deletion, which
 * updates the database, the in-memory list and, when needed, the current login. The login screen
 * is started with request code 0, and its result 100 also closes this screen.
 */
package shouji.gexing.groups.main.frontend.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import shouji.gexing.framework.sso.gexing.GeXingLoginActivity;
import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.sso.gexing.GeXingSSO_UserDB;
import shouji.gexing.framework.sso.gexing.GeXingSSO_UserObject;
import shouji.gexing.groups.main.frontend.ui.MainActivity;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.user.LinearLayoutForListView;
import shouji.gexing.groups.plugin.treasure.ModelActivity;

@SuppressWarnings("unused")
public class UserActivity extends ModelActivity implements View.OnClickListener {
	private RelativeLayout main_edit;
	private TextView add_user;
	private LinearLayoutForListView main_user_lv;
	private GeXingSSO_UserDB mGeXingSSO_UserDB;
	private List<GeXingSSO_UserObject> mUserObjects;
	private UserAdapter mAdapter;
	/**
	 * Message 1 is sent by setData once mUserObjects is loaded; the adapter is created only once
	 * and is then given the current list.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mAdapter == null) {
					mAdapter = new UserAdapter(UserActivity.this);
				}
				mAdapter.setList(mUserObjects);
				main_user_lv.setAdapter(mAdapter);
				break;

			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_setting_users);
		super.onCreate(savedInstanceState);
		mGeXingSSO_UserDB = new GeXingSSO_UserDB();
		initView();
		setListener();
		setData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The lookup runs as a runnable queued on mHandler rather than directly in onCreate, and its
	 * result reaches the list only through message 1.
	 */
	private void setData() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mUserObjects = mGeXingSSO_UserDB.findAllUser();
				mHandler.obtainMessage(1).sendToTarget();
			}
		});
	}

	private void initView() {
		main_user_lv = (LinearLayoutForListView) getViewById(R.id.main_user_lv);
		add_user = (TextView) getViewById(R.id.add_user);
		main_title_text.setText("账号管理");
	}

	private void setListener() {
		add_user.setOnClickListener(this);
		main_user_lv.setOnclickLinstener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row tag is its index in mUserObjects, set by UserAdapter.getView, so the
				// adapter and this field must hold the same list.
				int positon = (Integer) v.getTag();
				final GeXingSSO_UserObject mObject = mUserObjects
						.get(positon);
				// Tapping the account that is already logged in, judged by getUID(), does nothing.
				if (!mObject.getUserID().equals(getUID())) {
					// An empty stored password rules out a silent login, so the login screen opens
					// with this account's email filled in.
					if (mObject.getUserPassWord().equals(""))
						doLogin(mObject);
					else {
						// baseDialog holds the dialog from getDialog(); every callback below
						// closes it through RequestTimedOut.
						baseDialog = getDialog();
						GeXingSSOManager.getInstance().sso_login(mObject,
								new GeXingSSOManager.Callback() {

									@Override
									public void RequestTimedOut() throws Exception {
										if (baseDialog != null
												&& baseDialog.isShowing())
											baseDialog.dismiss();
									}

									@Override
									public void RequestSuccessful(String success,
											GeXingSSO_UserObject userObj) throws Exception {
										RequestTimedOut();
										// On success this screen closes and MainActivity is opened
										// with action "toMsg".
										finish();
										Intent mIntent = new Intent(
												UserActivity.this,
												MainActivity.class);
										mIntent.putExtra("action", "toMsg");
										startActivity(mIntent);
										animationForNew();

									}

									@Override
									public void RequestError(String error) throws Exception {
										// On failure the error is shown and the login screen opens
										// for this account.
										toast(error);
										doLogin(mObject);
										RequestTimedOut();
									}

								});
					}
				}
			}

		});
		main_user_lv.setOnItemLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				int positon = (Integer) v.getTag();
				final GeXingSSO_UserObject mObject = mUserObjects
						.get(positon);
					// The press is always consumed (true), whether or not the deletion is
					// confirmed.
					getDialog(UserActivity.this, "删除账号",
							"从列表中删除账号" + mObject.getUserEmail() + "?")
							.setPositiveButton("删除",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Removing the account from the database and the list
											// first means the checks below see only the remaining
											// accounts.
											mGeXingSSO_UserDB
													.deleteUserObject(mObject);
											mUserObjects.remove(mObject);
											// With no accounts left, the current login is ended
											// and the screen closes.
											if (mUserObjects.isEmpty()) {
												GeXingSSOManager.getInstance().sso_exit_currentlogin();
												finish();
											} else if (getUID().equals(mObject.getUserID())) {
												GeXingSSOManager.getInstance().sso_exit_currentlogin();
												GeXingSSO_UserObject mUserObject = mUserObjects
														.get(mUserObjects
																.size() - 1);
												mGeXingSSO_UserDB
														.SaveLastLoginUser(mUserObject
																.getUserEmail());
												GeXingSSOManager.getInstance().aoto_sso_login(null);

											}
											// Result 100 is set after any deletion, and a fresh
											// adapter redraws the shortened list.
											setResult(100);
											mAdapter = null;
											mAdapter = new UserAdapter(
													UserActivity.this);
											mAdapter.setList(mUserObjects);
											main_user_lv.setAdapter(mAdapter);
										}

									}).setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
					return true;
			}
		});

	}
	
	/**
	 * Request code 0 ties this login screen's result to onActivityResult below.
	 */
	private void doLogin(GeXingSSO_UserObject mObject){
		Intent mIntent = new Intent(getApplicationContext(),
				GeXingLoginActivity.class);
		mIntent.putExtra("action", "toMsg");
		mIntent.putExtra("userName", mObject.getUserEmail());
		startActivityForResult(mIntent, 0);
		overridePendingTransition(R.anim.main_translatey100to0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_user:
			doLogin("toMsg");
			break;

		}
	}

	/**
	 * Only request code 0 with result 100 closes this screen; every path still calls
	 * super.onActivityResult exactly once.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case 100:
				finish();
				super.onActivityResult(requestCode, resultCode, data);
				return;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
