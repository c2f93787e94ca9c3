/*
 * Screen shown when the user lacks enough fans to create a family. The caller passes the shortfall
 * as the "needfansNum" extra, which is rendered in a highlighted sentence. The total requirement
 * comes from the "CreateNeedFans" config parameter. The buttons go back, open the help page or
 * jump to MainActivity with the "toGroup" action.
 */
package shouji.gexing.groups.main.frontend.ui.family;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import shouji.gexing.groups.main.frontend.ui.MainActivity;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.universal.Action;
import shouji.gexing.groups.main.frontend.ui.universal.WebViewActivity;

public class CreateFamilyNoActivity extends BaseActivity implements
	View.OnClickListener {

    TextView fans_Num_tv;
    private TextView num_tv;
    String fans_num = "200";

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Defaults to 0 when the caller supplies no count, so the message then reads as short by 0
	// fans.
	int num = getIntent().getIntExtra("needfansNum", 0);
	setContentView(R.layout.main_activity_family_check_create_no);
	findViewById(R.id.main_activity_family_check_create_no_iv_back)
		.setOnClickListener(this);
	findViewById(R.id.main_activity_family_check_create_no_iv_more)
		.setOnClickListener(this);
	findViewById(R.id.main_activity_family_check_create_no_bt_go)
		.setOnClickListener(this);
	
	num_tv = (TextView) findViewById(R.id.main_activity_family_check_create_no_tv_num);
	// Html.fromHtml applies the font tag so that only the number is coloured; for example, num 35
	// gives "...还差35个粉丝~..." with 35 highlighted.
	num_tv.setText(Html.fromHtml("喔~看起来人气不够哦~ 还差"
		+ "<font color=#f91d74>" + num + "</font>个粉丝~ 暂时不能创建哦~"));
	
	fans_Num_tv = (TextView) findViewById(R.id.main_activity_family_check_create_no_tv_fansnum);
	// A null or empty value leaves the layout's default text, and the "200" field default is not
	// displayed.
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
	case R.id.main_activity_family_check_create_no_iv_back:
	    this.finish();
	    this.animationForOld();
	    break;
	case R.id.main_activity_family_check_create_no_iv_more:
	    Intent Intent1 = new Intent(this, WebViewActivity.class);
	    Intent1.putExtra("mode",
		    Action.about_group);
	    startActivityForNew(Intent1);
	    break;
	case R.id.main_activity_family_check_create_no_bt_go:
	    Intent mIntent = new Intent(getApplicationContext(),MainActivity.class);
	    mIntent.putExtra("action", "toGroup");
	    startActivityForNew(mIntent);
	    break;
	}
    }
}
