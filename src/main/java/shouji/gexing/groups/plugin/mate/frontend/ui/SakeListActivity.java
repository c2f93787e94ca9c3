/*
 * Shows a list of users passed in by the caller and lets the user pick one as a companion. The
 * list arrives as a serializable intent extra and feeds both the adapter and the click handler.
 * Tapping a row opens a confirmation dialog. Confirming sends a push-registration request for that
 * user through DataDownload, and the request callback logs the reply and closes the waiting
 * dialog.
 */
package shouji.gexing.groups.plugin.mate.frontend.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.plugin.mate.frontend.adapter.SakeListAdapter;
import shouji.gexing.groups.plugin.mate.service.DataDownload;
import shouji.gexing.groups.plugin.mate.service.bean.MyFriendBean;
import shouji.gexing.groups.plugin.mate.service.bean.SakeUserBean;

public class SakeListActivity extends BaseActivity {
	
	private Context context;
	private List<SakeUserBean> mdata;
	private DataDownload dataDownload;
	private SakeListAdapter listAdapter;
	private ListView mListView;
	/** 提示框  **/
	private Dialog alertDialog;
	private MyFriendBean friendbean;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewByID(R.layout.mate_sake_list);
		context = this;
		mListView = (ListView) findViewById(R.id.mate_sake_list_listview);
		// Nothing is wired up unless the "data" extra is present: if it is null, the list gets no
		// adapter and no click listener.
		mdata = (List<SakeUserBean>) getIntent().getExtras().getSerializable("data");
		if(mdata!=null){
			dataDownload = new DataDownload();
			friendbean = (MyFriendBean) getIntent().getSerializableExtra("friendbean");
			// The adapter and the click handler share the same list, so a row's position indexes
			// straight into mdata for the bean shown in that row.
			listAdapter = new SakeListAdapter(this, mdata);
			mListView.setAdapter(listAdapter);
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					DebugUtils.syso("uid:"+getUID());
					// The bean is final so the dialog's button callback can still reach it after
					// onItemClick returns.
					final SakeUserBean bean = mdata.get(position);
					Dialog dialog = new AlertDialog.Builder(context)
					.setTitle("你确定设置 "+bean.getNickname()+" 为你的结伴好友吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The dialog from getDialog() is kept in a field so that onFinish can
							// close it once the request ends.
							alertDialog = getDialog();
							// The target user's uid and the fully qualified class name of
							// ResponseDialogActivity are passed as a string along with fixed flag
							// values.
							dataDownload.registerJipushMessage(bean.getUid(), 1, true, 1, "shouji.gexing.groups.plugin.mate.frontend.ui.ResponseDialogActivity", new AsyncHttpResponseHandler(){
								@Override
								public void onSuccess(String content) {
									super.onSuccess(content);
										DebugUtils.syso("内容:"+content);
								}
								@Override
								public void onFailure(Throwable error,
										String content) {
									super.onFailure(error, content);
									DebugUtils.syso("error"+error+"###"+content);
								}
								@Override
								public void onFinish() {
									// AsyncHttpResponseHandler calls onFinish after both success
									// and failure, so the waiting dialog is closed either way. The
									// isShowing check avoids dismissing a dialog that is already
									// gone.
									super.onFinish();
									if(alertDialog!=null&&alertDialog.isShowing())
										alertDialog.dismiss();
								}
							});
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
					.create();
					dialog.show();
				}
				
			});
		}
	}
	
}
