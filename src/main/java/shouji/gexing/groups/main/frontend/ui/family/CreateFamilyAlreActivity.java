/*
 * Screen shown when a family creation request has already been submitted. It displays the fan
 * count needed to create a family, read from the online config parameter "CreateNeedFans". It also
 * offers a back button, a help page and a button that jumps to MainActivity with the "toGroup"
 * action.
 */
package shouji.gexing.groups.main.frontend.ui.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import shouji.gexing.groups.main.frontend.ui.MainActivity;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.universal.Action;
import shouji.gexing.groups.main.frontend.ui.universal.WebViewActivity;

/**
 * 已申请
 *
 */
public class CreateFamilyAlreActivity extends BaseActivity implements
	View.OnClickListener {
    TextView fans_Num_tv;
    String fans_num = "200";

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.main_activity_family_check_create_alr);
	findViewById(R.id.main_activity_family_check_create_alr_iv_back)
		.setOnClickListener(this);
	findViewById(R.id.main_activity_family_check_create_alr_iv_more)
		.setOnClickListener(this);
	findViewById(R.id.main_activity_family_check_create_alr_bt_go)
		.setOnClickListener(this);
	fans_Num_tv = (TextView) findViewById(R.id.main_activity_family_check_create_alr_tv_fansnum);
	
	// The fetched value replaces the "200" default; when it is null or empty, the label keeps the
	// text the layout gives it.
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
	case R.id.main_activity_family_check_create_alr_iv_back:
	    this.finish();
	    this.animationForOld();
	    break;
	case R.id.main_activity_family_check_create_alr_iv_more:
	    Intent Intent1 = new Intent(this, WebViewActivity.class);
	    Intent1.putExtra("mode",
		    Action.about_group);
	    startActivityForNew(Intent1);
	    break;
	case R.id.main_activity_family_check_create_alr_bt_go:
		// The "toGroup" action is passed to MainActivity; this screen does not call finish here.
		Intent mIntent = new Intent(getApplicationContext(),MainActivity.class);
		mIntent.putExtra("action", "toGroup");
		startActivityForNew(mIntent);
	    break;
	}
    }
}
