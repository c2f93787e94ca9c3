/*
 * Screen shown to a user who is not logged in when asking to create a family. It shows the
 * required fan count from the "CreateNeedFans" config parameter and sends the main button to the
 * login screen. Once login reports success through onActivityResult, this screen closes itself.
 */
package shouji.gexing.groups.main.frontend.ui.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import shouji.gexing.framework.sso.gexing.GeXingLoginActivity;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.universal.Action;
import shouji.gexing.groups.main.frontend.ui.universal.WebViewActivity;

/**
 * 未登录状态提交申请
 * 
 *
 */
public class CreateFamilyLoginActivity extends BaseActivity implements View.OnClickListener{
	TextView fans_Num_tv;
	String fans_num="200";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_family_check_create_login);
		findViewById(R.id.main_activity_family_check_create_login_iv_back).setOnClickListener(this);
		findViewById(R.id.main_activity_family_check_create_login_iv_more).setOnClickListener(this);
		findViewById(R.id.main_activity_family_check_create_login_bt_go).setOnClickListener(this);
		fans_Num_tv = (TextView)findViewById(R.id.main_activity_family_check_create_login_tv_fansnum);
		
		// A null or empty config value leaves the layout's own text in place, and the "200" field
		// default is never shown.
		fans_num = MobclickAgent.getConfigParams(this,"CreateNeedFans");
		if (fans_num != null && !"".equals(fans_num) ) {
			fans_Num_tv.setText(fans_num + "粉丝");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_activity_family_check_create_login_iv_back:
			this.finish();
			this.animationForOld();
			break;
		case R.id.main_activity_family_check_create_login_iv_more:
			Intent Intent1 = new Intent(this, WebViewActivity.class);
			Intent1.putExtra("mode",
					Action.about_group);
			startActivityForNew(Intent1);
			break;
		case R.id.main_activity_family_check_create_login_bt_go:
			doLogin();
			break;
		}
	}
	
	/**
	 * Overrides the base activity's login entry point so that login is started for result under
	 * request code 100, with action "sort".
	 */
	@Override
	public void doLogin() {
		Intent mIntent = new Intent(this,GeXingLoginActivity.class);
		mIntent.putExtra("action", "sort");
		startActivityForResult(mIntent, 100);
		this.overridePendingTransition(R.anim.main_translatey100to0, 0);//动画
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent thread) {
		super.onActivityResult(requestCode, resultCode, thread);
		// Only a successful login, meaning RESULT_OK with request code 100, closes this screen; a
		// cancelled login leaves it open so the user can try again.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				this.finish();
				break;
			}
		}
    }

}
