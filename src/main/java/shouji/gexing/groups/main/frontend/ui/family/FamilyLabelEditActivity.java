/*
 * Edits up to three family labels. The comma-separated "string" extra fills the three fields.
 * Confirming checks them and returns RESULT_OK with the non-blank labels joined by commas under
 * "data". Back finishes without setting a result.
 */
package shouji.gexing.groups.main.frontend.ui.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;

public class FamilyLabelEditActivity extends BaseActivity implements OnClickListener {
	
	private String def_str = "";
	private EditText edittext1;
	private EditText edittext2;
	private EditText edittext3;
	private EditText[] et = new EditText[3];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_family_edit_label);
		def_str = getIntent().getStringExtra("string");
		findViewById(R.id.main_activity_family_edit_label_iv_back).setOnClickListener(this);
		findViewById(R.id.main_activity_family_edit_label_bt_sure).setOnClickListener(this);
		findViewById(R.id.main_activity_family_edit_label_rl_sure).setOnClickListener(this);
		edittext1 = (EditText) findViewById(R.id.main_activity_family_edit_label_et1);
		edittext2 = (EditText) findViewById(R.id.main_activity_family_edit_label_et2);
		edittext3 = (EditText) findViewById(R.id.main_activity_family_edit_label_et3);
		et[0] = edittext1;
		et[1] = edittext2;
		et[2] = edittext3;
		if(!def_str.trim().equals("")){
			String[] str = def_str.split(",");
			// Pieces beyond the third are dropped, and the cursor goes to the end of each filled
			// field.
			for(int i = 0;i<str.length && i<et.length;i++){
				et[i].setText(str[i]);
				et[i].setSelection(str[i].length());
			}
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
		case R.id.main_activity_family_edit_label_iv_back:
			this.finish();
			animationForOld();
			break;
		case R.id.main_activity_family_edit_label_rl_sure:
		case R.id.main_activity_family_edit_label_bt_sure:
			String[] et_str = new String[]{edittext1.getText().toString(),edittext2.getText().toString(),edittext3.getText().toString()};
			// This check uses the untrimmed text, so fields holding only spaces pass it; the check
			// after the loop catches them.
			if(et_str[0].equals("")&&et_str[1].equals("")&&et_str[2].equals("")){
				Toast.makeText(this, "请输入你的家族标签..", Toast.LENGTH_SHORT).show();
				return;
			}
			String str = "";
			for(int i = 0;i<3;i++){
				if(!et_str[i].trim().equals("")){
					// The length is counted in bytes of the default charset, not characters. Under
					// UTF-8 one Chinese character is 3 bytes, so a single one is rejected and five
					// (15 bytes) pass.
					if (2 > et_str[i].trim().getBytes().length || et_str[i].trim().getBytes().length > 16) {
						Toast.makeText(this,"标签"+(1+i)+"的长度需要在2-16个字符之间", Toast.LENGTH_SHORT).show();
						return;
					}
					// The check and the stored value both use the trimmed text. Blank
					// fields are skipped, so "ab", "", "cd" gives "ab,cd,".
					str += et_str[i].trim()+",";
				}
			}
			// every field held only blanks
			if(str.equals("")){
				Toast.makeText(this, "请输入你的家族标签..", Toast.LENGTH_SHORT).show();
				return;
			}
			// Drops the trailing comma: "ab,cd," becomes "ab,cd".
			str = str.substring(0, str.length()-1);
			Intent intent = new Intent();
			intent.putExtra("data", str);
			setResult(RESULT_OK, intent);
			finish();
			animationForOld();
			break;
		}
	}
	

}
