/*
 * Builds the bottom settings panel of the mate home screen and turns its clicks into navigation,
 * preference writes and ISetting callbacks. The constructor inflates the layout, then initView
 * finds the child views and shows either the chosen friend row or the add-friend text, and
 * initListener wires the handlers. The host registers an ISetting, whose setHide runs before
 * SakeActivity opens, setStatus runs after the location-sharing flag is saved, and sendMyLocation
 * and delFriend come from their buttons. The view, the checkbox listener and the parent-row click
 * share the ischeck field and one SharedPreferences key.
 */
package shouji.gexing.groups.plugin.mate.frontend.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.plugin.mate.frontend.ui.MateActivity;
import shouji.gexing.groups.plugin.mate.frontend.ui.SakeActivity;
import shouji.gexing.groups.plugin.mate.service.bean.MyFriendBean;

public class SettingView extends RelativeLayout {
	private Context mContext;
	private TextView tvAddMyFriends;
	private LinearLayout llLayout;
	private LinearLayout llFriends;//选中的朋友
	private ImageView ivheader;//选中头像
	private TextView tvName;//选中昵称
	private ImageButton ibtnDel;//选中删除
	private MyFriendBean myFriendBean;
	private ISetting lisenter;
	private CheckBox chkIsPostMyLocation;
	private ImageButton ibtnSendMyLocation;
	/**
	 * Mirrors the checkbox state so the parent row can toggle it; starts true, so the box shows
	 * checked when the panel is built.
	 */
	private boolean ischeck=true;
	/**
	 * 点击完成和发送GPS完成后的处理接口
	 * */
	public interface ISetting {
		void setHide();

		void setStatus();

		void sendMyLocation();
		
		void delFriend();
		
	}

	/**
	 * Default preferences of the context, where the location-sharing flag is stored under
	 * MAIN_MATE_OUTHOME_POSTMYLOCATION.
	 */
	private SharedPreferences sp;

	/**
	 * myFriendBean may be null, which selects the add-friend layout; the click handlers cast the
	 * context to MateActivity, so it must be one.
	 */
	public SettingView(final Context context, MyFriendBean myFriendBean) {
		super(context);
		this.mContext = context;
		this.myFriendBean = myFriendBean;
		sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.mate_home_bottom, this);
		// initView must run first because initListener attaches handlers to the views it finds.
		initView();
		initListener();
	}

	private void initView() {
		tvAddMyFriends = (TextView) findViewById(R.id.mate_home_bottom_tv_addmyfriends);
		this.ibtnSendMyLocation=(ImageButton) findViewById(R.id.mate_home_bottom_ibtn_sendMyLocation);
		
		llLayout = (LinearLayout) findViewById(R.id.mate_home_bottom_ll_outhome);
		chkIsPostMyLocation = (CheckBox) findViewById(R.id.mate_home_bottom_chk_outhome);
		// Set before any listener is attached, so building the panel neither writes the preference
		// nor calls setStatus.
		chkIsPostMyLocation.setChecked(ischeck);
		llFriends = (LinearLayout) findViewById(R.id.mate_home_bottom_ll_friends);
		ivheader=(ImageView) findViewById(R.id.mate_home_bottom_iv_head);
		tvName=(TextView) findViewById(R.id.mate_home_bottom_nickname);
		ibtnDel=(ImageButton) findViewById(R.id.mate_home_bottom_ibtn_del);
		
		// With a friend, the friend row with nickname and avatar replaces the add-friend text; the
		// avatar is only loaded when a URL is present.
		if(myFriendBean != null) {
			tvName.setText(myFriendBean.getF_nickname());
			llFriends.setVisibility(View.VISIBLE);
			tvAddMyFriends.setVisibility(View.GONE);
			if(myFriendBean.getF_avatar() != null) {
				ImageLoader.getInstance().displayImage(myFriendBean.getF_avatar(), ivheader);
			}
		} else {
			llFriends.setVisibility(View.GONE);
			tvAddMyFriends.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Must be called before the user taps the add-friend text, friend row, delete button or
	 * checkbox, since those handlers call the listener without checking it.
	 */
	public void register(ISetting icall) {
		lisenter = icall;
	}

	/**
	 * 初始化事件监听
	 * */
	private void initListener() {
		// 确认按钮事件
		tvAddMyFriends.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lisenter.setHide();
				Intent intent = new Intent();
				intent.setClass((MateActivity) mContext, SakeActivity.class);
				// Only the friend id is passed here, under the extra key fid.
				if(myFriendBean != null) {
					intent.putExtra("fid", myFriendBean.getFid());
				}
				((MateActivity) mContext).startActivity(intent);
				((MateActivity) mContext)
						.overridePendingTransition(
								R.anim.main_translatex100to0,
								R.anim.main_translatex0tof100);
			}
		});
		//选中显示的朋友操作事件
		llFriends.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lisenter.setHide();
				Intent intent = new Intent();
				intent.setClass((MateActivity) mContext, SakeActivity.class);
				// Here the whole bean travels under friendbean, unlike the fid extra sent by the
				// add-friend text.
				if(myFriendBean != null) {
					intent.putExtra("friendbean", myFriendBean);
				}
				((MateActivity) mContext).startActivity(intent);
				((MateActivity) mContext)
						.overridePendingTransition(
								R.anim.main_translatex100to0,
								R.anim.main_translatex0tof100);
			}
		});
		//删除朋友
		ibtnDel.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				lisenter.delFriend();
			}
		});
		//发送位置
		ibtnSendMyLocation.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(lisenter!=null){
					lisenter.sendMyLocation();
				}
			}
		});
		// 是否发当前位置给我的朋友
		chkIsPostMyLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// commit writes synchronously, so the flag is stored before setStatus asks
						// the host to react.
						sp.edit()
								.putBoolean("MAIN_MATE_OUTHOME_POSTMYLOCATION", isChecked).commit();
						ischeck	=isChecked;
						lisenter.setStatus();
					}
				});
	   //chkIsPostMyLocation 的父容器选中事件，操作chkIsPostMyLocation选中
		llLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Flips the mirrored state; for example true becomes false, which unchecks the box
				// and saves false.
				if(ischeck){
					ischeck=false;
				}else{
					ischeck=true;
				}
				// Since ischeck mirrors the box, this changes its state and so also runs the
				// change listener above, which repeats the preference write and the setStatus
				// call.
				chkIsPostMyLocation.setChecked(ischeck);
				sp.edit().putBoolean("MAIN_MATE_OUTHOME_POSTMYLOCATION", ischeck).commit();
				lisenter.setStatus();
			}
		});
	}

}
