/*
 * Shows the about screen. onCreate turns the header's edit button into a feature-introduction
 * button and fills the about text from the online config parameter "about_me", rendered as HTML.
 * When that parameter is null or empty, the bundled string resource is shown instead. onClick
 * sends both back controls to finish(), the header button to TipsActivity, and the share text view
 * to a system share chooser.
 */
package shouji.gexing.groups.main.frontend.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;

/**
 * @description：关于个性家族
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private Button btnEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment_setting_about);

		btnEdit = (Button) getViewById(R.id.main_btn_edit);
		btnEdit.setVisibility(View.VISIBLE);
		btnEdit.setText("功能介绍");
		// setPadding takes raw pixels, not dp, so this 5-pixel gap looks smaller on denser
		// screens.
		btnEdit.setPadding(5, 0, 5, 0);
		TextView title = (TextView) getViewById(R.id.main_title_text);
		title.setText("关于我们");
		btnEdit.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		findViewById(R.id.main_back).setOnClickListener(this);
		findViewById(R.id.main_btn_back).setOnClickListener(this);
		findViewById(R.id.main_setting_about_tv_tj).setOnClickListener(this);

		String about_me = MobclickAgent.getConfigParams(this,"about_me");
		if(about_me != null && !"".equals(about_me)){
			((TextView) findViewById(R.id.about_me)).setText(Html.fromHtml(about_me));
		}else{
			((TextView) findViewById(R.id.about_me)).setText(R.string.about_me);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_back:
		case R.id.main_btn_back:
			finish();
			break;
		case R.id.main_btn_edit:
			Intent intent = new Intent(this, TipsActivity.class);
			// The extra "fromA" = "fromAbout" is the only data passed to TipsActivity.
			intent.putExtra("fromA", "fromAbout");
			startActivity(intent);
			animationForNew();
			break;
		case R.id.main_setting_about_tv_tj:
			/** 直接选择应用分享 */
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "个性家族分享");
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					"我在玩个性家族，非常好玩推荐给你也试试！ 个性家族主站: http://home.family-app.example 客户端下载: http://mobile.family-app.example");
			// createChooser makes the system show the app picker every time, titled with this
			// activity's title, instead of going straight to a remembered default share target.
			startActivity(Intent.createChooser(shareIntent, getTitle()));
			break;
		default:
			break;
		}
	}
}
