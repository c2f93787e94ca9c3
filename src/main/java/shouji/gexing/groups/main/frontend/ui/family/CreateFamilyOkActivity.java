/*
 * Screen shown when the user is eligible to create a family. It shows the required fan count from
 * the "CreateNeedFans" config parameter and leads to AskForCreateFamilyActivity, where the actual
 * request is filled in and submitted.
 */
package shouji.gexing.groups.main.frontend.ui.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.universal.Action;
import shouji.gexing.groups.main.frontend.ui.universal.WebViewActivity;

/**
 * 为什么可以申请
 * 
 *
 */
public class CreateFamilyOkActivity extends BaseActivity implements
	View.OnClickListener {
    TextView fans_Num_tv;
    String fans_num = "200";

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.main_activity_family_check_create_ok);
	findViewById(R.id.main_activity_family_check_create_ok_iv_back)
		.setOnClickListener(this);
	findViewById(R.id.main_activity_family_check_create_ok_iv_more)
		.setOnClickListener(this);
	findViewById(R.id.main_activity_family_check_create_ok_bt_apply)
		.setOnClickListener(this);
	fans_Num_tv = (TextView) findViewById(R.id.main_activity_family_check_create_ok_tv_fansnum);
	
	// The "200" default is overwritten here and never displayed; a null or empty result leaves the
	// layout's own text.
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
	case R.id.main_activity_family_check_create_ok_iv_back:
	    this.finish();
	    this.animationForOld();
	    break;
	case R.id.main_activity_family_check_create_ok_iv_more:
	    Intent Intent1 = new Intent(this, WebViewActivity.class);
	    Intent1.putExtra("mode",
		    Action.about_group);
	    startActivityForNew(Intent1);
	    break;
	case R.id.main_activity_family_check_create_ok_bt_apply:// 点击申请
		Intent ask_intent = new Intent(this,
			AskForCreateFamilyActivity.class);
		// Started with plain startActivity, unlike the help button, so no custom transition is
		// applied and this screen stays open beneath the form.
		startActivity(ask_intent);
	    break;
	}
    }
}
