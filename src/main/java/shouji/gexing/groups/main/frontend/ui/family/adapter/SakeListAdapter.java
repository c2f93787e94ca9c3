/*
 * Backs a list of families, and each row shows the family's logo, post count, member count, name
 * and an icon. The list and the current user's uid come from the constructor; setList replaces the
 * list and setType stores a type value. Private helpers join or quit a family. Each one opens a
 * waiting dialog, posts the action with the family id and the stored uid, and dismisses the dialog
 * in onFinish. A successful join parses the reply into a level dialog and marks the icon "del"; a
 * successful quit marks it "add".
 */
package shouji.gexing.groups.main.frontend.ui.family.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilyLevelBean;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilySortListItem;

/**
 * 家族列表适配器
 * 
 * @filename：SakeListAdapter.java
 * 
 */
public class SakeListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<FamilySortListItem> list;
	private String uid;
	/**
	 * Holds the waiting dialog from getAlertDialog so that a request's onFinish can dismiss it.
	 */
	private AlertDialog alertDialog;
	private int type = 0;
	private int count;
	/**
	 * The same small family placeholder is used while loading, for an empty URI and on failure.
	 * Images are cached in memory and on disk and shown unscaled.
	 */
	DisplayImageOptions options_header = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.main_family_default_small)
			.showImageForEmptyUri(R.drawable.main_family_default_small)
			.showImageOnFail(R.drawable.main_family_default_small).cacheInMemory()
			.cacheOnDisc().imageScaleType(ImageScaleType.NONE).build();

	
	/**
	 * 设置type
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 构造方法
	 */
	public SakeListAdapter(Context context, ArrayList<FamilySortListItem> list,
			String uid) {
		this.context = context;
		this.list = list;
		this.uid = uid;
	}

	public void setList(ArrayList<FamilySortListItem> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
			// Reads the list size directly, so the list must be non-null.
			count = list.size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result;
		// A new row is inflated on every call and convertView is not reused. With an empty list,
		// convertView is returned unchanged.
		if (list != null && list.size() > 0) {
			result = LayoutInflater
					.from(context)
					.inflate(R.layout.main_activity_family_look_list_item, null);
			FamilySortListItem item = list.get(position);
			ImageView avatar_iv = (ImageView) result
					.findViewById(R.id.main_activity_family_look_list_item_iv_avatar);
			TextView topic_num = (TextView) result
					.findViewById(R.id.main_activity_family_look_list_item_tv_topic_num);
			TextView member_num = (TextView) result
					.findViewById(R.id.main_activity_family_look_list_item_tv_mem_num);
			TextView name = (TextView) result
					.findViewById(R.id.main_activity_family_look_list_item_tv_name);
			RelativeLayout layout = (RelativeLayout) result
					.findViewById(R.id.main_activity_family_look_list_item_layout_add);
			ImageView is_add = (ImageView) result
					.findViewById(R.id.main_activity_family_look_list_item_iv_add);
			ImageLoader.getInstance().displayImage(
					item.getFamilyLogo(), avatar_iv, options_header);
			topic_num.setText("帖子 " + item.getFamilyPostnum());
			member_num.setText("成员数 " + item.getFamilyMembernum());
			name.setText(item.getFamilyName());
			// The icon is always visible with the edit drawable, whatever the item holds.
			is_add.setVisibility(View.VISIBLE);
			is_add.setBackgroundResource(R.drawable.main_personal_to_edit);

		} else {
			result = convertView;
		}
		return result;
	}

	
	/**
	 * 申请加入家族
	 * @param jid 家族id
	 * @param view 要更新的图标
	*/
	private void addFamily(final String jid,final View view) {
		// Shown before the request starts; onFinish dismisses it after either success or failure.
		alertDialog = getAlertDialog();
		RequestParams params = new RequestParams();

		// Action and module select the server operation, jid is the family and uid is the current
		// user.
		params.put("abaca_action", "api_join_family");
		params.put("abaca_module", "user");
		params.put("jid", jid);
		params.put("uid", uid);

		// Logs the request as a GET-style URL for debugging; the real request is a POST with the
		// same parameters.
		DebugUtils.syso(AsyncHttpClient.getUrlWithQueryString(
				"http://api.example/t/index.php", params));
		MainRestClient.post("http://api.example/t/index.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						DebugUtils.syso(content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							String message = jsonObject.getString("code");
							// E0000001 means failure, and the server's msg is toasted. Any other
							// code counts as joined, and data holds the level JSON for the dialog.
							if ("E0000001".equals(message)) {
								String msg = jsonObject.getString("msg");
								Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
							} else {
								final String msg = jsonObject.getString("data");
								getDialogView(msg);
								// The icon switches to the quit drawable and its tag becomes
								// "del", the opposite of what delFamily sets.
								view.setBackgroundResource(R.drawable.main_family_cut);
								view.setTag("del");
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "添加失败!", Toast.LENGTH_LONG)
									.show();
						}

					}

					@Override
					public void onFinish() {
						super.onFinish();
						// The isShowing check keeps a dialog that is already closed from being
						// dismissed again.
						if (alertDialog != null && alertDialog.isShowing()) {
							alertDialog.dismiss();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						DebugUtils.syso(error + "##" + content);
						Toast.makeText(context, error + "添加失败!", Toast.LENGTH_LONG)
								.show();
					}

				});

	}

	
	/**
	 * 退出家族
	 * @param jid 家族id
	 * @param view 要更新的图标
	*/
	private void delFamily(String jid,final View view) {
		alertDialog = getAlertDialog();
		RequestParams params = new RequestParams();

		params.put("abaca_action", "api_member_quit");
		params.put("abaca_module", "bbs");
		params.put("jid", jid);
		params.put("uid", uid);

		DebugUtils.syso(AsyncHttpClient.getUrlWithQueryString(
				"http://api.example/t/index.php", params));
		MainRestClient.post("http://api.example/t/index.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						DebugUtils.syso(content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							String message = jsonObject.getString("code");
							// msg is read before the code is checked, so a reply without msg
							// throws into the catch, even on success, and the icon stays
							// unchanged.
							final String msg = jsonObject.getString("msg");
							// Only E0000000 counts as a successful quit, which resets the icon to
							// the add drawable with tag "add". Any other code toasts the server's
							// msg.
							if ("E0000000".equals(message)) {
								Toast.makeText(context,
										"成功退出此家族", Toast.LENGTH_LONG).show();
								view.setBackgroundResource(R.drawable.main_family_add);
								view.setTag("add");
							} else {
								Toast.makeText(context, msg, Toast.LENGTH_LONG)
										.show();
							}
						} catch (JSONException e) {
							// Parse errors are only printed here, with no toast, unlike the join
							// path.
							e.printStackTrace();
						}

					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (alertDialog != null && alertDialog.isShowing()) {
							alertDialog.dismiss();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// Failures are only logged; the user sees just the waiting dialog close.
						DebugUtils.syso(error + "##" + content);
					}

				});

	}

	/**
	 * 等待的dialog
	 * 
	 * @return
	 */
	private AlertDialog getAlertDialog() {
		AlertDialog myDialog = new AlertDialog.Builder(context).create();
		// show() comes first because AlertDialog installs its own content when it is shown, which
		// would replace the progress layout set below.
		myDialog.show();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		myDialog.getWindow().setContentView(
				LayoutInflater.from(context).inflate(R.layout.main_progress,
						null), lp);
		return myDialog;
	}

	
	/**
	 * 申请成功的dialog
	 * @param message 要显示的数据,json字符串
	 * @return
	 */
	protected AlertDialog getDialogView(String message) {
		// Parses the message into FamilyLevelBean and fills in the count, title and level. Any
		// parse error is swallowed, and the dialog still appears with the layout's default text.
		final AlertDialog myDialog = new AlertDialog.Builder(context).create();
		myDialog.show();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		View view = LayoutInflater.from(context).inflate(
				R.layout.main_activity_family_dialog, null);
		TextView tvnum = (TextView) view
				.findViewById(R.id.main_family_dialog_text_num);
		TextView tvtitle = (TextView) view
				.findViewById(R.id.main_family_dialog_tv_title);
		TextView tvlevel = (TextView) view
				.findViewById(R.id.main_family_dialog_tv_level);
		try {
			Gson gson = new Gson();
			FamilyLevelBean bean = gson.fromJson(message,
					new TypeToken<FamilyLevelBean>() {
					}.getType());
			// Gson returns null for empty input, and then the three fields keep their layout text.
			if (bean != null) {
				tvnum.setText("" + bean.getCount());
				// If getLevel() returns null, the exception is caught below, and title and level
				// stay unset while count is already filled.
				tvtitle.setText("" + bean.getLevel().getTitle());
				tvlevel.setText("" + bean.getLevel().getLevel());
			}
		} catch (Exception e) {

		}

		// The confirm button only cancels the dialog.
		view.findViewById(R.id.main_family_dialog_ikonw).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						myDialog.cancel();
					}
				});
		myDialog.getWindow().setContentView(view, lp);
		return myDialog;
	}

}
