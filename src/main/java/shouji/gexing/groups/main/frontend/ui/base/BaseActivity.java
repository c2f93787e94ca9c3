/*
 * Adds dismissDialog to the BaseFragmentActicity base.
 */
package shouji.gexing.groups.main.frontend.ui.base;

/**
 * 普通界面的基类,沿用BaseFragmentActicity的对话框、登录、动画和布局方法
 */
public class BaseActivity extends BaseFragmentActicity {

	/** 关闭正在显示的baseDialog */
	protected void dismissDialog() {
		// No-op when baseDialog is null or hidden.
		if (baseDialog != null && baseDialog.isShowing())
			baseDialog.dismiss();
	}
}
