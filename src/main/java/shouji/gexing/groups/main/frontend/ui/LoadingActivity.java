/*
 * Shows a splash layout, refreshes the Umeng online parameters, then after 3 seconds opens the
 * next screen and finishes itself. If the launching intent carries a "jid" extra, the next screen
 * is the family home for that jid; otherwise it is the main tab screen. The delayed task checks
 * isFinishing first, so a splash that was closed early launches nothing.
 */
package shouji.gexing.groups.main.frontend.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;

import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.family.FamilyHomeActivity;

public class LoadingActivity extends BaseActivity {
	Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_loading);
		MobclickAgent.updateOnlineConfig(this); // 初始化umeng在线参数

		// A missing extra reads as null, so a plain launch takes the MainActivity path.
		if (getIntent().getStringExtra("jid") == null) {

			mHandler.postDelayed(new Runnable() {
				public void run() {
					if (LoadingActivity.this == null
							|| LoadingActivity.this.isFinishing()) {
						return;
					}
					startActivityForNew(new Intent(LoadingActivity.this,
							MainActivity.class));
					finish();
				}
			}, 3000L);
		} else {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if (LoadingActivity.this == null
							|| LoadingActivity.this.isFinishing()) {
						return;
					}

					Intent intent = new Intent(LoadingActivity.this,
							FamilyHomeActivity.class);
					intent.putExtra("jid", getIntent().getStringExtra("jid"));
					intent.putExtra("fromShort", true);
					startActivityForNew(intent);
					finish();
				}
			}, 3000L);
		}
	}
}
