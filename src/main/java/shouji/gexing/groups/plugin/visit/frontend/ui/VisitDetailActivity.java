/*
 * Shows one post or reply from the "params" extra (title, author id, add time and content), with a
 * back button that finishes the screen.
 */
package shouji.gexing.groups.plugin.visit.frontend.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.plugin.visit.service.bean.ConversationBean;

/**
 * 一条回复的详情: shows the ConversationBean passed as "params".
 */
public class VisitDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_detail);
		findViewById(R.id.visit_detail_iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ConversationBean item = (ConversationBean) getIntent().getSerializableExtra("params");
		// With no extra, the layout stays as inflated.
		if (item != null) {
			((TextView) findViewById(R.id.visit_detail_tv_title)).setText(item.getTitle());
			((TextView) findViewById(R.id.visit_detail_tv_name)).setText(item.getUid());
			((TextView) findViewById(R.id.visit_detail_tv_sendtime)).setText(item.getAddtime());
			((TextView) findViewById(R.id.visit_detail_tv_msg)).setText(item.getContent());
		}
	}
}
