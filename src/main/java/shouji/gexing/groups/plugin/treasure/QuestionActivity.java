/*
 * Shows the question screen and opens the question page in WebViewActivity when the link is
 * tapped. The URL comes from the "questionurl" extra that KeyActivity sets. If that extra is
 * missing or empty, it comes from the "treasure" preference saved after a successful key check.
 */
package shouji.gexing.groups.plugin.treasure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.universal.Action;
import shouji.gexing.groups.main.frontend.ui.universal.WebViewActivity;

public class QuestionActivity extends ModelActivity {
	private String question_url;

	private TextView to_questions;
	private ImageView back_iv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treasure);
		initView();
		question_url = getIntent().getStringExtra("questionurl");
		// Covers launches that do not come from KeyActivity; if nothing was saved either, the URL
		// stays "".
		if (question_url == null || question_url.equals("")) {
			question_url = SpUtils.getFromLocal(QuestionActivity.this,
					"treasure", "questionurl", "");
		}
		// Must run after initView, since it attaches listeners to the views found there.
		setListener();
	}

	private void setListener() {
		to_questions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startWebActivity();
			}
		});
		back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initView() {
		to_questions = (TextView) getViewById(R.id.to_questions);
		back_iv = (ImageView) getViewById(R.id.back);
	}

	protected void startWebActivity() {
		Intent intent = new Intent(getApplicationContext(),
				WebViewActivity.class);
		intent.putExtra("url", question_url);
		// The mode tells WebViewActivity which page this is, alongside the "url" extra.
		intent.putExtra("mode", Action.question_url);
		startActivity(intent);
		animationForNew();
	}

}
