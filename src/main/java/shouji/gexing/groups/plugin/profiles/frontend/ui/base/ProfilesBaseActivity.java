/*
 * Base for profile screens: it locks them to portrait, inflates layouts through the application
 * context, builds a progress dialog from the profiles_progress layout, and closes the screen when
 * back is pressed. Subclasses must call super.onCreate to get the orientation lock and must supply
 * onClick.
 */
package shouji.gexing.groups.plugin.profiles.frontend.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import shouji.gexing.groups.main.frontend.ui.R;

public abstract class ProfilesBaseActivity extends Activity implements
		View.OnClickListener {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Inflates with no parent, so the root view's layout params are not applied; callers supply
	 * params when attaching it, as getAlertDialog does. The catch repeats the same inflate once.
	 */
	protected View inflate(int layoutResID) {
		View view = null;
		try {
			view = LayoutInflater.from(this.getApplicationContext()).inflate(
					layoutResID, null);
		} catch (Exception e) {
			view = LayoutInflater.from(this.getApplicationContext()).inflate(
					layoutResID, null);
		}
		return view;
	}

	/**
	 * 显示自定义进度对话框
	 */
	protected AlertDialog getAlertDialog() {
		// show() comes before setting the content view, since showing an AlertDialog installs its
		// own layout and would replace a view set earlier. The dialog is already visible when it
		// is returned.
		AlertDialog myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		myDialog.getWindow().setContentView(
				inflate(R.layout.profiles_progress), lp);
		return myDialog;
	}

	/**
	 * Back finishes the activity and reports the key as handled; every other key goes to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		// 当单击返回按钮时，关闭当前界面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

}
