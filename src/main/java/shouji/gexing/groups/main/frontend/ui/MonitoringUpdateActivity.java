/*
 * Shows a tabbed screen like the main one but with no intent routing. Checking a RadioGroup tab
 * swaps a new fragment into the container and retitles the bar. onCreate first stores the
 * application context in MainService.layoutContext and asks Umeng for updates, then checks the
 * treasures tab so it loads first. onResume and onPause report the session to Umeng analytics.
 */
package shouji.gexing.groups.main.frontend.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import shouji.gexing.groups.main.frontend.ui.family.FamilyFragment;
import shouji.gexing.groups.main.frontend.ui.newsfeed.NewsFragment;
import shouji.gexing.groups.main.frontend.ui.plugins.TreasuresFragment;
import shouji.gexing.groups.main.service.MainService;

public class MonitoringUpdateActivity extends FragmentActivity{

	private TextView tv_title;
	private RadioGroup rg_tabs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitoring_update);
		// Uses the application context, so the static field holds nothing tied to this activity's
		// lifetime.
		MainService.layoutContext = getApplicationContext();
		UmengUpdateAgent.update(this);
		tv_title = ((TextView) findViewById(R.id.gp_update_tv_title));
		rg_tabs = ((RadioGroup) findViewById(R.id.gp_update_rg_tabs));
		
		rg_tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				Fragment fragment = null;
				FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
				// Each check builds a new fragment. The default branch also loads treasures but
				// leaves the title as it was.
				switch (checkedId) {
					case R.id.gp_update_rb_message:
						fragment = new NewsFragment();
						tv_title.setText("消息");
						break;
						
					case R.id.gp_update_rb_family:
						fragment = new FamilyFragment();
						tv_title.setText("家族");
						break;
					case R.id.gp_update_rb_treasures:
						fragment = new TreasuresFragment();
						tv_title.setText("宝库");
						break;
						
					case R.id.gp_update_rb_setting:
						fragment = new TreasuresFragment();
						tv_title.setText("设置");
						break;
						
					default:
						fragment = new TreasuresFragment();
						break;
				}
				tr.replace(R.id.container, fragment);
				// A plain commit throws if it runs after the activity's state has been saved.
				tr.commit();
			}
		});
		
		// Must come after the listener is registered; otherwise this first check would load no
		// fragment.
		rg_tabs.check(R.id.gp_update_rb_treasures);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_monitoring_update, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
