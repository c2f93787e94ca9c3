/*
 * Lets the user jump to a page. It reads curpage and pagenum from the intent, shows them as
 * current/total, and accepts a page number typed into an EditText. The confirm button and the
 * keyboard send action apply the same check: empty text shows a toast, and a number above pagenum
 * shows a toast and clears the field. A valid entry is returned as the string extra "num" with
 * RESULT_OK. Tapping the outer layout or cancel finishes without setting a result.
 */
package shouji.gexing.groups.main.frontend.ui.family.itemfinal;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;

/**
 * 条目的跳转
 */
public class TopicSkipActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the curpage extra, used here only for the page label.
	 */
	private String p = "";
	/**
	 * Total page count as text, parsed for the upper-bound check on every submit.
	 */
	private String pagenum = "";
	private EditText edittext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity_family_skip);
		p = getIntent().getStringExtra("curpage");
		pagenum = getIntent().getStringExtra("pagenum");
		findViewById(R.id.main_activity_family_skip_ll).setOnClickListener(this);
		findViewById(R.id.main_activity_family_skip_iv_cancel).setOnClickListener(this);
		findViewById(R.id.main_activity_family_skip_iv_sure).setOnClickListener(this);
		((TextView) findViewById(R.id.main_activity_family_skip_tv_page)).setText("当前" + p
				+ "/" + pagenum + "页");
		edittext = (EditText) findViewById(R.id.main_activity_family_skip_et_page);
		edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// The send key, like the confirm button, compares the text with pagenum.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					if (edittext.getText().toString().equals("")) {
						Toast.makeText(TopicSkipActivity.this, "请输入你要跳的页码", Toast.LENGTH_SHORT).show();
					} else if (Integer.parseInt(edittext.getText().toString()) > Integer.parseInt(pagenum)) {
						Toast.makeText(TopicSkipActivity.this, "页码输入错误请重新输入", Toast.LENGTH_SHORT)
								.show();
						edittext.setText("");
					} else {
						Intent intent = new Intent();
						intent.putExtra("num", edittext.getText().toString());
						TopicSkipActivity.this.setResult(RESULT_OK, intent);
						finish();
					}
				}
				// Returning true consumes every editor action, not only send.
				return true;
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the outer layout and cancel fall through to finish, so the caller gets no "num"
		// extra.
		case R.id.main_activity_family_skip_ll:
		case R.id.main_activity_family_skip_iv_cancel:
			finish();
			break;
		case R.id.main_activity_family_skip_iv_sure:
			String num = edittext.getText().toString();
			if (num.equals("")) {
				Toast.makeText(this, "请输入你要跳的页码", Toast.LENGTH_SHORT).show();
			} else {
				// Only the upper bound is compared; for example, with pagenum "3", typing "3" is
				// returned.
				int numInt = Integer.parseInt(num);
				if (numInt > Integer.parseInt(pagenum)) {
					Toast.makeText(this, "页码输入错误请重新输入", Toast.LENGTH_SHORT)
							.show();
					edittext.setText("");
				} else {
					Intent intent = new Intent();
					// The page goes back as the typed string rather than as an int.
					intent.putExtra("num", num);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;

		default:
			break;
		}
	}
}
