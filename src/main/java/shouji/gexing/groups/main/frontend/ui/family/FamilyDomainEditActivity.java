/*
 * Screen that edits one short text, passed in through the "string" extra and returned through the
 * "data" extra with RESULT_OK. On confirm it refuses empty input and any text whose
 * StringUtils.getTextCount times two falls outside 5 to 20. Back closes the screen without setting
 * a result.
 */
package shouji.gexing.groups.main.frontend.ui.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import shouji.gexing.framework.utils.StringUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;

/**
 * 个性域名编辑页面
 */
public class FamilyDomainEditActivity extends BaseActivity implements View.OnClickListener{
	private String def_str = "";
	private EditText edittext;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_family_edit_domain);
		// The caller must supply the "string" extra, because it is trimmed right away.
		def_str = getIntent().getStringExtra("string");
		findViewById(R.id.main_activity_family_edit_iv_back).setOnClickListener(this);
		findViewById(R.id.main_activity_family_edit_rl_sure).setOnClickListener(this);
		findViewById(R.id.main_activity_family_edit_bt_sure).setOnClickListener(this);
		edittext = (EditText) findViewById(R.id.main_activity_family_edit_et);
		if(!def_str.trim().equals("")){
			edittext.setText(def_str);
			edittext.setSelection(def_str.length());
		}
	}
	public void onResume(){
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_activity_family_edit_iv_back:
			finish();
			animationForOld();
			break;
		case R.id.main_activity_family_edit_rl_sure:
		case R.id.main_activity_family_edit_bt_sure:
			String edit_str = edittext.getText().toString();
			// Only the exact empty string is refused here, so whitespace-only text goes on to the
			// length check.
			if(edit_str.equals("")){
				Toast.makeText(this, "你的编辑框为空..", Toast.LENGTH_SHORT).show();
			}else{
				// Twice the count must be between 5 and 20, so counts 3 through 10 pass: a count
				// of 2 gives 4 and is refused, and 11 gives 22 and is refused.
				if(StringUtils.getTextCount(edit_str)*2<5||StringUtils.getTextCount(edit_str)*2>20){
					Toast.makeText(this, "个性域名的长度需要在5-20个字符之间", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent();
					intent.putExtra("data", edit_str);
					setResult(RESULT_OK,intent);
					finish();
					animationForOld();
				}
			}
			break;
		}
	}
}
