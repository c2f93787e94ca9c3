/*
 * Backs the family screen's list, which mixes several row layouts in one adapter: a header for the
 * user's own families, joined-family rows with number badges, a spacer, a browse header, and
 * browse rows with a join/quit button. getCount and getView share one position scheme driven by
 * islogin, mynum and looknum. Both read the same list, whose first mynum entries are the joined
 * families (paired by index with num_list) and whose remaining entries are browse rows. Tapping a
 * browse row's button asks for confirmation; then addFamily or delFamily posts to the server,
 * flips the button's icon and tag on success and asks the fragment to reload. Both requests show a
 * progress dialog, held in alertDialog and dismissed when the request finishes.
 */
package shouji.gexing.groups.main.frontend.ui.family.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import shouji.gexing.groups.main.frontend.ui.family.FamilyFragment;
import shouji.gexing.groups.main.frontend.ui.family.db.GeXingFamily_OldNumDB;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilyLevelBean;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilyListItem;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilyNum;

public class FamilyListAdapter extends BaseAdapter {

	/**
	 * Recomputed on every getCount call; it only holds the size last returned.
	 */
	private int count;
	private Context context;// 上下文
	private ArrayList<FamilyListItem> list;
	/**
	 * Number of joined families at the front of list; when above zero, positions 1 to mynum are
	 * joined rows.
	 */
	private int mynum;
	/**
	 * When zero and logged in, the count shrinks to list.size()+1, which drops the spacer and
	 * browse header rows.
	 */
	private int looknum;
	private String uid = "";
	/**
	 * Progress dialog for the latest join or quit request, shared by addFamily and delFamily and
	 * dismissed in their onFinish callbacks.
	 */
	private AlertDialog alertDialog;
	private FamilyFragment fragment;
	/**
	 * Badge data for joined rows, read at the same index as list for positions 1 to mynum, so it
	 * needs at least mynum entries.
	 */
	private ArrayList<FamilyNum> num_list;
	private boolean islogin = true;

	/**
	 * Local store of badge numbers; delFamily deletes the entry for a family after a successful
	 * quit.
	 */
	private GeXingFamily_OldNumDB familydb;

	/**
	 * The same placeholder is used while loading, for an empty URI and on failure; images are
	 * cached in memory and on disc and drawn unscaled.
	 */
	DisplayImageOptions options_header = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.main_family_default_big)
			.showImageForEmptyUri(R.drawable.main_family_default_big)
			.showImageOnFail(R.drawable.main_family_default_big)
			.cacheInMemory()
			.cacheOnDisc()
			.imageScaleType(ImageScaleType.NONE)
			.build();

	public FamilyListAdapter(Context context, FamilyFragment fragment,
			ArrayList<FamilyListItem> list, int mynum, int looknum, String uid,
			ArrayList<FamilyNum> num_list, GeXingFamily_OldNumDB familydb,
			boolean islogin) {

		this.context = context;
		this.list = list;
		this.mynum = mynum;
		this.looknum = looknum;
		this.uid = uid;
		this.fragment = fragment;
		this.num_list = num_list;
		this.familydb = familydb;
		this.islogin = islogin;

	}

	@Override
	public int getCount() {

		if (islogin) {
			// Logged in with joined families there are five kinds of rows: header, mynum joined
			// rows, spacer, browse header and the browse entries, giving list.size()+3; e.g. mynum
			// 2 and a list of 5 give 8 rows, positions 0 to 7.
			count = list.size() + 3;

			if (mynum == 0) { // 表示我的家族为空
				// With no joined families an extra fixed text row is added: header, text, spacer,
				// browse header and every list entry, so list.size()+4.
				count = list.size() + 4;
			}
			// Checked last, so it overrides both cases above and only the header plus one row per
			// list entry is counted.
			if (looknum == 0) {
				count = list.size() + 1;
			}
		} else {
			// Logged out: a browse header followed by one row per list entry.
			count = list.size() + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {

		// Always null; rows are built straight from list in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Every branch inflates a fresh layout instead of reusing convertView, so a recycled row
		// of one layout is never filled as another; the branches must match the positions counted
		// by getCount.
		if (islogin) {
			if (mynum > 0) {
				if (position == 0) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.main_activity_family_list_myhead, null);
					ImageView view = (ImageView) convertView
							.findViewById(R.id.main_faimily_list_item_iv);

					// The header's image is shown only while the fragment's icon_rl is not
					// visible.
					if (fragment.icon_rl.getVisibility() == View.VISIBLE) {
						view.setVisibility(View.GONE);
					} else {
						view.setVisibility(View.VISIBLE);
					}

				} else if (position < mynum + 1) {

					// Position p maps to list[p-1] and num_list[p-1]; e.g. position 1 is the first
					// joined family.
					final FamilyListItem item = list.get(position - 1);

					FamilyNum num_item = num_list.get(position - 1);

					convertView = LayoutInflater.from(context).inflate(
							R.layout.main_activity_family_list_item, null);
					ImageView avatar_iv = (ImageView) convertView
							.findViewById(R.id.main_activity_family_list_item_iv_avatar);
					TextView level_name_tv = (TextView) convertView
							.findViewById(R.id.main_activity_family_list_item_tv_level_name);
					TextView level_tv = (TextView) convertView
							.findViewById(R.id.main_activity_family_list_item_tv_level);
					TextView name_tv = (TextView) convertView
							.findViewById(R.id.main_activity_family_list_item_tv_name);
					TextView num_tv = (TextView) convertView
							.findViewById(R.id.main_activity_family_list_item_tv);

					ImageLoader.getInstance().displayImage(
							item.getLogo_url(), avatar_iv, options_header);

					level_name_tv.setText(item.getMylevel());
					level_tv.setText(item.getMylevel_id());
					name_tv.setText(item.getName());

					ImageView avatar_iv_tag = (ImageView) convertView
							.findViewById(R.id.main_activity_family_list_item_iv_avatar_tag);

					// A type value of 100 shows the tag overlay on the avatar; any other value
					// hides it.
					if (item.getType_injz() == 100) {
						avatar_iv_tag.setVisibility(View.VISIBLE);
					} else {
						avatar_iv_tag.setVisibility(View.GONE);
					}

					num_tv.setVisibility(View.VISIBLE);

					// Status "1" replaces the badge with the pending-review text in black on
					// white; other statuses show the number badge in white.
					if (item.getStatus().equals("1")) {

						num_tv.setText("审核中...");
						num_tv.setBackgroundResource(R.color.main_white);
						num_tv.setTextColor(context.getResources().getColor(R.color.main_black));
					} else {

						if(num_item.getBetweenNum().equals("NEW")){
							
							num_tv.setText("NEW");
							
						}else{
							
							// Any value other than "NEW" must parse as an integer, or parseInt
							// throws; e.g. 150 shows "99+", 7 shows "7", and 0 or a negative value
							// hides the badge.
							int betweemNum = Integer.parseInt(num_item.getBetweenNum());
							
							if(betweemNum > 99){
								num_tv.setText("99+");
							}else if (betweemNum == 0 || betweemNum < 0) {
								num_tv.setVisibility(View.GONE);
							} else {
								num_tv.setText(betweemNum + "");
							}
							
						}
						num_tv.setBackgroundResource(R.drawable.main_family_news_num);
						num_tv.setTextColor(context.getResources().getColor(R.color.main_white));
					}

				} else if (position == mynum + 1) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.main_activity_family_list_null, null);
				} else if (position == mynum + 2) {

					convertView = LayoutInflater.from(context).inflate(
							R.layout.main_activity_family_list_lookhead, null);
				} else if (position > mynum + 2) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.main_activity_family_look_list_item, null);

					// Three non-data rows (header, spacer, browse header) come before, so with
					// mynum 2 position 5 reads list[2], the first entry after the two joined
					// families.
					final FamilyListItem item = list.get(position - 3);

					ImageView avatar_iv = (ImageView) convertView
							.findViewById(R.id.main_activity_family_look_list_item_iv_avatar);
					TextView topic_num = (TextView) convertView
							.findViewById(R.id.main_activity_family_look_list_item_tv_topic_num);
					TextView member_num = (TextView) convertView
							.findViewById(R.id.main_activity_family_look_list_item_tv_mem_num);
					TextView name = (TextView) convertView
							.findViewById(R.id.main_activity_family_look_list_item_tv_name);
					final ImageView is_add = (ImageView) convertView
							.findViewById(R.id.main_activity_family_look_list_item_iv_add);
					RelativeLayout is_add_rl = (RelativeLayout) convertView
							.findViewById(R.id.main_activity_family_look_list_item_layout_add);

					ImageLoader.getInstance().displayImage(
							item.getLogo_url(), avatar_iv, options_header);

					topic_num.setText("帖子 " + item.getPost_num());
					member_num.setText("成员数 " + item.getMember_num());
					name.setText(item.getName());

					// The tag, not the icon, decides which dialog a click opens; any non-zero type
					// counts as joined, and addFamily or delFamily rewrite both tag and icon after
					// a successful request.
					if (item.getType_injz() == 0) {// 还没有加入
						is_add.setTag("add");
						is_add.setBackgroundResource(R.drawable.main_family_add);
					} else {
						is_add.setBackgroundResource(R.drawable.main_family_cut);
						is_add.setTag("del");
					}

					// Captured as final so the click and dialog listeners can hand it to the
					// request methods.
					final String jid = item.getJid();

					is_add_rl.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Confirming runs addFamily with this row's button; the cancel button
							// does nothing.
							if (is_add.getTag().equals("add")) {

								new AlertDialog.Builder(context)
										.setTitle("提示")
										.setMessage(
												"确定加入 " + item.getName() + " "
														+ "家族?")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int whichButton) {

														addFamily(jid, is_add);
													}
												})
										.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int whichButton) {
													}
												}).show();
							} else {

								// Confirming a quit runs delFamily with the same button so it can
								// flip to the join state.
								new AlertDialog.Builder(context)
										.setTitle("提示")
										.setMessage(
												"确定退出 " + item.getName() + " "
														+ "家族?")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int whichButton) {

														delFamily(jid, is_add);
													}
												})
										.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int whichButton) {
													}
												}).show();
							}

						}
					});
				}
			} else {
				// No joined families: header, fixed text row, spacer and browse header come first,
				// then list entries from position 4.
				if (position == 0) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.main_activity_family_list_myhead, null);
					ImageView view = (ImageView) convertView
							.findViewById(R.id.main_faimily_list_item_iv);

					if (fragment.icon_rl.getVisibility() == View.VISIBLE) {
						view.setVisibility(View.GONE);
					} else {
						view.setVisibility(View.VISIBLE);
					}
				} else if (position == 1) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.main_activity_family_text, null);
					TextView textView = (TextView) convertView
							.findViewById(R.id.main_activity_family_text);
					textView.setText("你还没有加入任何家族哦");
				} else if (position == 2) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.main_activity_family_list_null, null);
				} else if (position == 3) {

					convertView = LayoutInflater.from(context).inflate(
							R.layout.main_activity_family_list_lookhead, null);
				} else if (position > 3) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.main_activity_family_look_list_item, null);

					// Four non-data rows come before, so position 4 reads list[0].
					final FamilyListItem item = list.get(position - 4);

					ImageView avatar_iv = (ImageView) convertView
							.findViewById(R.id.main_activity_family_look_list_item_iv_avatar);
					TextView topic_num = (TextView) convertView
							.findViewById(R.id.main_activity_family_look_list_item_tv_topic_num);
					TextView member_num = (TextView) convertView
							.findViewById(R.id.main_activity_family_look_list_item_tv_mem_num);
					TextView name = (TextView) convertView
							.findViewById(R.id.main_activity_family_look_list_item_tv_name);
					final ImageView is_add = (ImageView) convertView
							.findViewById(R.id.main_activity_family_look_list_item_iv_add);
					RelativeLayout is_add_rl = (RelativeLayout) convertView
							.findViewById(R.id.main_activity_family_look_list_item_layout_add);

					ImageLoader.getInstance().displayImage(
							item.getLogo_url(), avatar_iv, options_header);

					topic_num.setText("帖子 " + item.getPost_num());
					member_num.setText("成员数 " + item.getMember_num());
					name.setText(item.getName());

					if (item.getType_injz() == 0) {// 还没有加入
						is_add.setTag("add");
						is_add.setBackgroundResource(R.drawable.main_family_add);
					} else {
						is_add.setBackgroundResource(R.drawable.main_family_cut);
						is_add.setTag("del");
					}

					final String jid = item.getJid();

					is_add_rl.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (is_add.getTag().equals("add")) {
								new AlertDialog.Builder(context)
										.setTitle("提示")
										.setMessage(
												"确定加入 " + item.getName() + " "
														+ "家族")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int whichButton) {

														addFamily(jid, is_add);
													}
												})
										.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int whichButton) {
													}
												}).show();
							} else {

								new AlertDialog.Builder(context)
										.setTitle("提示")
										.setMessage(
												"确定退出 " + item.getName() + " "
														+ "家族")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int whichButton) {

														delFamily(jid, is_add);
													}
												})
										.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int whichButton) {
													}
												}).show();
							}
						}
					});
				}
			}

		} else {

			// Logged out: position 0 is the browse header and position p reads list[p-1].
			if (position == 0) {

				convertView = LayoutInflater.from(context).inflate(
						R.layout.main_activity_family_list_lookhead, null);
			} else if (position > 0) {

				convertView = LayoutInflater.from(context).inflate(
						R.layout.main_activity_family_look_list_item, null);

				final FamilyListItem item = list.get(position - 1);

				ImageView avatar_iv = (ImageView) convertView
						.findViewById(R.id.main_activity_family_look_list_item_iv_avatar);
				TextView topic_num = (TextView) convertView
						.findViewById(R.id.main_activity_family_look_list_item_tv_topic_num);
				TextView member_num = (TextView) convertView
						.findViewById(R.id.main_activity_family_look_list_item_tv_mem_num);
				TextView name = (TextView) convertView
						.findViewById(R.id.main_activity_family_look_list_item_tv_name);
				final ImageView is_add = (ImageView) convertView
						.findViewById(R.id.main_activity_family_look_list_item_iv_add);
				RelativeLayout is_add_rl = (RelativeLayout) convertView
						.findViewById(R.id.main_activity_family_look_list_item_layout_add);

				ImageLoader.getInstance().displayImage(
						item.getLogo_url(), avatar_iv, options_header);

				topic_num.setText("帖子 " + item.getPost_num());
				member_num.setText("成员数 " + item.getMember_num());
				name.setText(item.getName());

				// Only unjoined entries get the add icon and tag; the click handler below never
				// reads the tag.
				if (item.getType_injz() == 0) {// 还没有加入
					is_add.setTag("add");
					is_add.setBackgroundResource(R.drawable.main_family_add);
				}

				is_add_rl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// While logged out, any tap on the button starts login instead of joining.
						fragment.doLogin();
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Joins family jid for uid; on success it shows the level dialog, turns view into the quit
	 * state and asks the fragment to reload its data.
	 */
	private void addFamily(final String jid, final View view) {

		// Shown before the request is posted and dismissed in onFinish, which runs after success
		// or failure.
		alertDialog = getAlertDialog();

		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_join_family");
		params.put("abaca_module", "user");
		params.put("jid", jid);
		params.put("uid", uid);

		// Logs the full request URL with its query string for debugging.
		DebugUtils.syso(AsyncHttpClient.getUrlWithQueryString(
				"http://groups-api.example/t/index.php", params));

		MainRestClient.post("http://groups-api.example/t/index.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {

						super.onSuccess(content);

						DebugUtils.syso(content);

						try {
							JSONObject jsonObject = new JSONObject(content);

							String code = jsonObject.getString("code");

							// Any code other than "E0000001" counts as success; "data" then holds
							// the JSON that getDialogView parses.
							if (!"E0000001".equals(code)) {

								String message = jsonObject.getString("data");

								getDialogView(message);

								view.setBackgroundResource(R.drawable.main_family_cut);
								view.setTag("del");

								// Asks the fragment to reload its data for the current user id.
								fragment.loadData(fragment.getUID());

							} else {
								// On the error code the server's msg text is shown and the button
								// keeps its state.
								Toast.makeText(context,
										jsonObject.getString("msg"),
										Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {

							e.printStackTrace();

							// Reached when the reply is not JSON or lacks a key read above, such
							// as code, data or msg.
							Toast.makeText(context, "添加失败!", Toast.LENGTH_LONG)
									.show();
						}

					}

					@Override
					public void onFinish() {
						super.onFinish();

						// Skips the dismiss when no dialog exists or it is no longer showing.
						if (FamilyListAdapter.this.alertDialog != null
								&& FamilyListAdapter.this.alertDialog
										.isShowing()) {
							FamilyListAdapter.this.alertDialog.dismiss();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);

						DebugUtils.syso(error + "##" + content);

						// The toast text starts with the throwable's string form.
						Toast.makeText(context, error + "添加失败!",
								Toast.LENGTH_LONG).show();
					}
				});

	}

	/**
	 * Quits family jid for uid; only code "E0000000" counts as success, which flips view back to
	 * the join state, reloads the fragment and removes the family's stored badge number from
	 * familydb.
	 */
	private void delFamily(final String jid, final View view) {

		alertDialog = getAlertDialog();

		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_member_quit");
		params.put("abaca_module", "bbs");
		params.put("jid", jid);
		params.put("uid", uid);

		DebugUtils.syso(AsyncHttpClient.getUrlWithQueryString(
				"http://groups-api.example/t/index.php", params));

		MainRestClient.post("http://groups-api.example/t/index.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {

						super.onSuccess(content);

						DebugUtils.syso(content);

						try {
							JSONObject jsonObject = new JSONObject(content);

							String message = jsonObject.getString("code");
							// Read before the code check, so a reply without msg goes to the catch
							// even when the code means success.
							String msg = jsonObject.getString("msg");

							if ("E0000000".equals(message)) {
								Toast.makeText(context, "成功退出此家族",
										Toast.LENGTH_LONG).show();

								view.setBackgroundResource(R.drawable.main_family_add);
								view.setTag("add");

								fragment.loadData(fragment.getUID());
								
								// 删除旧表里的num
								familydb.deleteNumObject(familydb.findFamily(jid));
								
							} else {

								Toast.makeText(context, msg, Toast.LENGTH_LONG)
										.show();
							}

						} catch (JSONException e) {

							// Parse errors are only logged; no message is shown and the button
							// keeps its state.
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

						// Network failures are only logged here, with no toast.
						DebugUtils.syso(error + "##" + content);

					}
				});

	}

	/**
	 * Builds the modal progress dialog; show() runs first so the dialog's own layout is installed,
	 * and the window content is then replaced with the progress layout at wrap-content size.
	 */
	private AlertDialog getAlertDialog() {

		AlertDialog myDialog = new AlertDialog.Builder(context).create();
		myDialog.show();

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		myDialog.getWindow().setContentView(
				LayoutInflater.from(context).inflate(R.layout.main_progress,
						null), lp);

		return myDialog;
	}

	/**
	 * Shows the join result: message is parsed as a FamilyLevelBean and its count, level title and
	 * level fill the dialog's texts, while the dialog's button cancels it.
	 */
	protected AlertDialog getDialogView(String message) {

		final AlertDialog myDialog = new AlertDialog.Builder(context).create();
		myDialog.show();

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		View view = LayoutInflater.from(context).inflate(
				R.layout.main_activity_family_dialog, null);

		TextView tvnum = (TextView) view
				.findViewById(R.id.main_family_dialog_text_num);
		TextView tvtitle = (TextView) view
				.findViewById(R.id.main_family_dialog_tv_title);
		TextView tvlevel = (TextView) view
				.findViewById(R.id.main_family_dialog_tv_level);

		// Any parse or lookup failure, including a missing level object, is swallowed, so the
		// dialog still opens with the layout's default texts.
		try {
			Gson gson = new Gson();

			FamilyLevelBean bean = gson.fromJson(message,
					new TypeToken<FamilyLevelBean>() {
					}.getType());

			// Gson yields null for empty input; then the texts keep their layout defaults.
			if (bean != null) {
				tvnum.setText(bean.getCount() + "");
				tvtitle.setText(bean.getLevel().getTitle() + "");
				tvlevel.setText(bean.getLevel().getLevel() + "");
			}
		} catch (Exception e) {

		}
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
