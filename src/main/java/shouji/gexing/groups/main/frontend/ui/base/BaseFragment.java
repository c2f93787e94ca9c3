/*
 * Base for tab fragments: tracks whether the view is alive, reads login state from
 * GeXingSSOManager, opens the login screen and new screens with slide animations, builds dialogs
 * and checks whether an animation package matches this app's version.
 */
package shouji.gexing.groups.main.frontend.ui.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import shouji.gexing.framework.sso.gexing.GeXingLoginActivity;
import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.utils.ContextUtils;
import shouji.gexing.groups.main.frontend.ui.R;

/**
 * 主界面各标签页的基类:登录状态、跳转动画、对话框和动画包检查
 */
public class BaseFragment extends Fragment {

	/** 视图已销毁,异步回调据此不再操作界面 */
	protected boolean isDestroy;

	/** 动画包与应用版本匹配,由checkAnim设置 */
	protected boolean CanUseAnim;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Cleared again when the view is recreated, so the flag follows the latest view.
		isDestroy = false;
	}

	@Override
	public void onDestroyView() {
		// Set before the superclass tears the view down.
		isDestroy = true;
		super.onDestroyView();
	}

	/** 当前用户uid,未登录为"" */
	public String getUID() {
		// Returns "" for both a missing user and a null user id, so isLogin treats both as logged
		// out.
		return GeXingSSOManager.getInstance().getCurrentUserObj() == null ? ""
				: (GeXingSSOManager.getInstance().getCurrentUserObj().getUserID() == null ? ""
						: GeXingSSOManager.getInstance().getCurrentUserObj().getUserID());
	}

	public boolean isLogin() {
		return !"".equals(getUID());
	}

	public void doLogin() {
		startActivity(new Intent(getActivity(), GeXingLoginActivity.class));
		// Slides the login screen in and sets no exit animation for the current one.
		getActivity().overridePendingTransition(R.anim.main_translatey100to0, 0);
	}

	/** 登录后按action跳转 */
	public void doLogin(String action) {
		Intent mIntent = new Intent(getActivity(), GeXingLoginActivity.class);
		mIntent.putExtra("action", action);
		// Started from the activity, so the result goes to the activity's onActivityResult with
		// request code 0, not to this fragment.
		getActivity().startActivityForResult(mIntent, 0);
		getActivity().overridePendingTransition(R.anim.main_translatey100to0, 0);
	}

	public void animationForNew() {
		// The new screen slides in from the right while the current one slides out.
		getActivity().overridePendingTransition(R.anim.main_translatex100to0,
				R.anim.main_translatex0tof100);
	}

	public void startActivityForNew(Intent intent) {
		startActivity(intent);
		animationForNew();
	}

	/** 加载中的对话框,已显示 */
	protected Dialog getDialog() {
		return DialogUtil.getInstance().getDialog(getActivity());
	}

	/** 进度框,已显示 */
	protected AlertDialog getAlertDialog() {
		AlertDialog myDialog = new AlertDialog.Builder(getActivity()).create();
		myDialog.show();
		// The content is replaced only after show(), once the dialog window exists, so the plain
		// dialog becomes a progress view sized to its content.
		myDialog.getWindow().setContentView(
				LayoutInflater.from(getActivity()).inflate(R.layout.main_progress, null),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		return myDialog;
	}

	protected AlertDialog.Builder getDialog(Context context, String title, String msg) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
	}

	/** 动画包的提示框,只有确定按钮 */
	protected void showAnimDialog(AlertDialog.Builder builder) {
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The only button just closes the dialog.
				dialog.dismiss();
			}
		}).show();
	}

	/** 动画包存在且版本号与本应用相同才可用 */
	protected void checkAnim(Context animContext) {
		// A null context gives false; otherwise both version values must be equal.
		CanUseAnim = animContext != null
				&& ContextUtils.getVersion(animContext) == ContextUtils.getVersion(getActivity());
	}
}
