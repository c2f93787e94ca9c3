/*
 * Shows a recommended-apps list fetched as JSON with type "jz". A progress dialog covers the
 * request and onFinish dismisses it. A non-empty parsed list goes to setContent, which marks each
 * app for web page, download/update or launch and hands the list to AppAdapter. onResume reruns
 * setContent so the flags track apps installed or updated while the screen was away.
 */
package shouji.gexing.groups.main.frontend.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import shouji.gexing.framework.utils.ContextUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.plugin.treasure.ModelActivity;

public class AppActivity extends ModelActivity {

	/** 应用列表 */
	private ListView app_lv;
	/** 管理应用列表 */
	private ArrayList<AppInfo> appInfos;
	/** 应用适配器 */
	private AppAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the superclass runs with this content
		// already in place.
		setContentView(R.layout.main_activity_app);
		super.onCreate(savedInstanceState);
		initView();
		main_title_text.setText("应用推荐");
		setListener();
		baseDialog = getDialog();
		RequestParams params = new RequestParams();
		params.put("type", "jz");
		MainRestClient.get("http://mobile.family-app.example/appInfo.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFinish() {
						// 移除加载动画
						if (baseDialog != null && baseDialog.isShowing()&& !isFinishing()) {
							baseDialog.dismiss();
							baseDialog = null;
						}
					}

					@Override
					public void onSuccess(String content) {
						Gson gson = new Gson();
						appInfos = gson
								.fromJson(
										content,
										new TypeToken<ArrayList<AppInfo>>() {
										}.getType());
						if(appInfos!=null&&!appInfos.isEmpty()){
							setContent();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {

					}
				});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		app_lv = (ListView) getViewById(R.id.app_lv);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		app_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppInfo appInfo = (AppInfo) parent.getAdapter()
						.getItem(position);
				if (appInfo != null) {
					// 跳转应用下载或者打开应用
					if (!appInfo.getWeburl().equals("")) {
						Intent appIntent = new Intent(AppActivity.this,
								NotificationWebViewActivity.class);
						appIntent.putExtra("url", appInfo.getWeburl());
						appIntent.putExtra("name", appInfo.getAppname());
						startActivity(appIntent);

					} else if (appInfo.isDownOrStart()) {
						ContextUtils.loadApp(AppActivity.this,
								appInfo.getUrl());
					} else {
						ContextUtils.startApp(AppActivity.this,
								appInfo.getPackagename());
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if(appInfos!=null&&!appInfos.isEmpty()){
			setContent();
		}
	}
	
	/**
	 * 设置填充内容
	 */
	private void setContent() {
		for (AppInfo appInfo : appInfos) {
			Context appcontext = ContextUtils.getContext(this,
					appInfo.getPackagename());
			// 判断应用是否安装
			if (appcontext == null) {
				appInfo.setDownOrStart(true);
			} else {
				String versioncode = ContextUtils.getVersionStr(appcontext);
				// 判断是否更新
				if (versioncode.equals(appInfo.getVersioncode())) {
					appInfo.setDownOrStart(false);
				} else {
					appInfo.setUpdate(true);
					appInfo.setDownOrStart(true);
				}
			}
		}

		// The adapter is created once. Later calls, such as those from onResume, reuse it through
		// setList.
		if (mAdapter == null) {
			mAdapter = new AppAdapter(this, appInfos);
			app_lv.setAdapter(mAdapter);
		} else {
			mAdapter.setList(appInfos);
		}
	}

}
