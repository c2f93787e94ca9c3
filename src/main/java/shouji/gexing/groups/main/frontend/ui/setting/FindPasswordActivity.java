/*
 * Password recovery screen that shows a "完成" action in the title bar. When it is tapped, the
 * entered email is checked with checkEmail and a toast asks for a valid address if the check
 * fails.
 */
package shouji.gexing.groups.main.frontend.ui.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.plugin.treasure.ModelActivity;

public class FindPasswordActivity extends ModelActivity implements View.OnClickListener {
	private EditText	email_et, check_code;
	private ImageView	check_code_iv;
	private TextView	change_code;
	private LinearLayout change_code_ll;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate runs with this
		// layout already in place.
		setContentView(R.layout.main_find_password);
		super.onCreate(savedInstanceState);
		initView();
		setListener();
	}

	private void initView() {
		// The shared title-bar button is looked up here and made visible as the submit action.
		main_btn_edit = (Button)getViewById(R.id.main_btn_edit);
		email_et = (EditText)getViewById(R.id.email_et);
		check_code = (EditText)getViewById(R.id.check_code);
		check_code_iv = (ImageView)getViewById(R.id.check_code_iv);
		change_code = (TextView)getViewById(R.id.change_code);
		change_code_ll = (LinearLayout)getViewById(R.id.change_code_ll);
		main_title_text.setText("找回密码");
		main_btn_edit.setVisibility(View.VISIBLE);
		main_btn_edit.setText("完成");
	}
	
	private void setListener() {
		main_btn_edit.setClickable(false);
		main_btn_edit.setOnClickListener(this);
		change_code.setOnClickListener(this);
		change_code_ll.setOnClickListener(this);
		change_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// The title button submits the form, and a tap on the change_code_ll container goes to
		// doChange.
		switch (v.getId()) {
		case R.id.main_btn_edit:
			doSubmit();
			break;
		case R.id.change_code_ll:
			doChange();
			break;
		}
	}

	private void doChange() {
		
	}
	
	private void doSubmit() {
		// The address is read as typed and passed to the base class's checkEmail.
		String mail = email_et.getText().toString();
		if (!checkEmail(mail))	toast("请输入正确的邮箱");
	}
}
