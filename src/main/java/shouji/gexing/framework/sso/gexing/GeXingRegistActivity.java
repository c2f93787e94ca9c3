/*
 * Collects email, password and nickname for a new account and checks them in order. Valid input is
 * sent to GeXingSSOManager.sso_register, and on success the user is logged in at once through
 * aoto_sso_login and taken to MainActivity with action "toMsg". Tapping the text beside the terms
 * checkbox toggles it, and the rule link opens WebViewActivity in licence mode. A progress dialog
 * kept in baseDialog is shown before each request and dismissed by each of its callbacks.
 */
package shouji.gexing.framework.sso.gexing;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import shouji.gexing.groups.main.frontend.ui.MainActivity;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.universal.Action;
import shouji.gexing.groups.main.frontend.ui.universal.WebViewActivity;
import shouji.gexing.groups.plugin.treasure.ModelActivity;

/**
 * 新版无敌注册
 * 
 * 
 */
public class GeXingRegistActivity extends ModelActivity implements
		View.OnClickListener {
	private EditText user_regist_mail;
	private EditText user_regist_password;
	private EditText user_regist_nickname;
	private CheckBox user_regist_hasread;
	private TextView gexing_rule;
	private TextView textView;
	private Button main_btn_edit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_activity_gexingregist);
		super.onCreate(savedInstanceState);

		initView();
		setListener();
	}

	private void initView() {
		// main_back and main_title_text are not declared in this class; the code fills and uses
		// them here as inherited fields.
		main_back = getViewById(R.id.main_back);
		user_regist_mail = getViewById(R.id.user_regist_mail);
		user_regist_password = getViewById(R.id.user_regist_password);
		user_regist_nickname = getViewById(R.id.user_regist_nickname);
		user_regist_hasread = getViewById(R.id.user_regist_hasread);
		textView = getViewById(R.id.textView);
		gexing_rule = getViewById(R.id.gexing_rule);
		main_btn_edit = getViewById(R.id.main_btn_edit);
		main_btn_edit.setVisibility(View.VISIBLE);
		main_btn_edit.setText("完成");
		// 设置标题
		main_title_text.setText("注册");

	}

	private void setListener() {
		main_btn_edit.setOnClickListener(this);
		gexing_rule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(GeXingRegistActivity.this,
						WebViewActivity.class);
				mIntent.putExtra("mode", Action.publish_licence);
				startActivityForNew(mIntent);

			}
		});
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles the checkbox, so a tap on the label acts like a tap on the box.
				user_regist_hasread.setChecked(!user_regist_hasread
						.isChecked());
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Checks run in order email, password, nickname; only the first failure is toasted and
		// focused. If all pass but the terms box is unchecked, nothing is sent and a message asks
		// the user to accept the terms.
		String email = user_regist_mail.getText().toString().trim();
		// Email and nickname are trimmed before checking, but the password is checked and sent as
		// typed.
		String password = user_regist_password.getText().toString();
		String username = user_regist_nickname.getText().toString().trim();

		// 验证
		if (!checkEmail(email)) {
			toast("请输入有效的电子邮箱");
			focus(user_regist_mail);
		} else if (!checkPassword(password)) {
			toast("请输入6-12位密码");
			focus(user_regist_password);
		} else if (!checkNickname(username)) {
			toast("请输入4-24位昵称");
			focus(user_regist_nickname);
		} else if (user_regist_hasread.isChecked()) {
			baseDialog = getDialog();
			GeXingSSOManager.getInstance().sso_register(email, password,
					username, new GeXingSSOManager.Callback() {

						public void RequestFinish() {
							if (baseDialog != null && baseDialog.isShowing()) {
								baseDialog.dismiss();
							}
						}

						@Override
						public void RequestTimedOut() throws Exception {
							toast("连接超时");
							RequestFinish();
						}

						@Override
						public void RequestSuccessful(String success,
								GeXingSSO_UserObject userObj) throws Exception {
							// Registration alone does not sign the user in; Login starts a
							// separate automatic login after the dialog is dismissed.
							RequestFinish();
							Login();
						}

						@Override
						public void RequestError(String error) throws Exception {
							toast(error);
							RequestFinish();
						}
					});
		} else {
			toast("请阅读并同意使用条款");
		}

	}

	/**
	 * Whatever the outcome, this screen closes: success opens MainActivity with action "toMsg",
	 * while a timeout or error shows a toast and finishes.
	 */
	protected void Login() {
		baseDialog = getDialog();
		GeXingSSOManager.getInstance().aoto_sso_login(new GeXingSSOManager.Callback() {

			@Override
			public void RequestTimedOut() throws Exception {
				toast("登录超时");
				RequestFinish();
				GeXingRegistActivity.this.finish();
			}

			public void RequestFinish() {
				if (baseDialog != null && baseDialog.isShowing()) {
					baseDialog.dismiss();
				}
			}

			@Override
			public void RequestSuccessful(String success,
					GeXingSSO_UserObject userObj) throws Exception {
				RequestFinish();
				String action = "toMsg";
				Intent mIntent = new Intent(GeXingRegistActivity.this,
						MainActivity.class);
				mIntent.putExtra("action", action);
				startActivity(mIntent);
				animationForNew();
				GeXingRegistActivity.this.finish();
			}

			@Override
			public void RequestError(String error) throws Exception {
				toast(error);
				RequestFinish();
				GeXingRegistActivity.this.finish();
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the return animation that pairs with animationForNew used when screens are opened.
		animationForOld();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through onBackPressed so it plays the same animation, and returning
		// true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
