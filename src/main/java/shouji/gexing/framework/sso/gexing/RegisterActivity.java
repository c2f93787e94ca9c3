/*
 * Base class for sign-up style forms that adds input checks for email, password and nickname, a
 * helper that moves the cursor to a field, and a builder for titled prompts.
 */
package shouji.gexing.framework.sso.gexing;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;

import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;

/**
 * 注册、完善资料等表单界面的基类:输入校验与提示框
 */
public class RegisterActivity extends BaseActivity {

	/** 有效的电子邮箱 */
	protected boolean checkEmail(String email) {
		// Uses the platform email pattern on the whole string; null is rejected.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** 6-12位密码 */
	protected boolean checkPassword(String password) {
		// Length is counted in UTF-16 chars, so 6 to 12 characters of any kind pass.
		return password != null && password.length() >= 6 && password.length() <= 12;
	}

	/** 4-24位昵称,中文算两位 */
	protected boolean checkNickname(String nickname) {
		if (nickname == null)
			return false;
		int count = 0;
		for (int i = 0; i < nickname.length(); i++)
			count += nickname.charAt(i) < 128 ? 1 : 2;
		return count >= 4 && count <= 24;
	}

	/** 焦点移到出错的输入框,光标放在末尾 */
	protected void focus(EditText editText) {
		editText.requestFocus();
		// Selection at the text length puts the cursor after the last character.
		editText.setSelection(editText.getText().length());
	}

	/** 带标题和内容的提示框,按钮由调用者添加 */
	protected AlertDialog.Builder getDialog(Context context, String title, String msg) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
	}
}
