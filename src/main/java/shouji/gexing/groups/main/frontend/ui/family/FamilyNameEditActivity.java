/*
 * Lets the user edit a family name, prefilled from the "string" extra. The confirm controls check
 * the text and return it to the caller as the "data" extra with RESULT_OK, while back closes
 * without setting a result.
 */
package shouji.gexing.groups.main.frontend.ui.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import shouji.gexing.framework.utils.StringUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;

/**
 * Activity -编辑家族名称
 */
public class FamilyNameEditActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText edittext;

	private String text = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_family_edit_name);

		text = getIntent().getStringExtra("string");

		findViewById(R.id.main_activity_family_edit_iv_back).setOnClickListener(
				this);
		findViewById(R.id.main_activity_family_edit_rl_sure)
				.setOnClickListener(this);
		findViewById(R.id.main_activity_family_edit_bt_sure).setOnClickListener(this);
		edittext = (EditText) findViewById(R.id.main_activity_family_edit_et);
		// A blank incoming name leaves the field empty. Otherwise the cursor is placed at the end
		// of the prefilled text.
		if (!text.trim().equals("")) {
			edittext.setText(text);
			edittext.setSelection(text.length());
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
		case R.id.main_activity_family_edit_iv_back:// 返回按钮
			finish();
			animationForOld();
			break;
		case R.id.main_activity_family_edit_rl_sure:// 确定修改名称按钮
		case R.id.main_activity_family_edit_bt_sure:
			String edit_str = edittext.getText().toString();
			// An empty field shows a toast and keeps the screen open.
			if (edit_str.equals("")) {
				Toast.makeText(this, "你的编辑框为空..", Toast.LENGTH_SHORT).show();
				break;
			}
			// The StringUtils.getTextCount value is doubled and must lie from 2 to 30. For
			// example, a count of 1 gives 2 and passes, while 16 gives 32 and is rejected.
			if (StringUtils.getTextCount(edit_str) * 2 < 2
					|| StringUtils.getTextCount(edit_str) * 2 > 30) {
				Toast.makeText(this, "家族名称的长度需要在2-30个字符之间", Toast.LENGTH_SHORT).show();
				return;
			}
			// The caller receives the raw, untrimmed text.
			Intent intent = new Intent();
			intent.putExtra("data", edit_str);
			setResult(Activity.RESULT_OK, intent);
			finish();
			animationForOld();
			break;
		default:
			break;
		}

	}

}
