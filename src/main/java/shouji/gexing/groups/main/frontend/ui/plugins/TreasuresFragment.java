/*
 * Shows a treasure screen whose five circular buttons open the schedule, profiles, mate,
 * wishing-wall and mystery-box screens, and can play a two-stage frame animation. The frames come
 * from the "pic" assets of a context fetched for the package "shouji.gexing.group.anim". The
 * handler sequences the stages: message 1 starts the first animation. When that animation stops,
 * its listener sends message 0, which starts the second, looping animation. Buttons are built once
 * the layout has sizes, and onDestroyView clears them so the reused root view builds them again.
 */
package shouji.gexing.groups.main.frontend.ui.plugins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import shouji.gexing.framework.utils.ContextUtils;
import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.framework.utils.UiUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseFragment;
import shouji.gexing.groups.main.frontend.ui.universal.Action;
import shouji.gexing.groups.main.frontend.ui.universal.WebViewActivity;
import shouji.gexing.groups.plugin.mate.frontend.ui.MateActivity;
import shouji.gexing.groups.plugin.profiles.frontend.ui.ProfilesMainActivity;
import shouji.gexing.groups.plugin.schedule.frontend.ui.ScheduleMainActivity;
import shouji.gexing.groups.plugin.treasure.KeyActivity;
import shouji.gexing.groups.plugin.treasure.TreasureVersionCheck;
import shouji.gexing.groups.plugin.wishwall.WishingActivity;

/**
 * 宝藏模块
 */
public class TreasuresFragment extends BaseFragment implements View.OnClickListener {
	Context context = null;
	/**
	 * Asset paths for the first animation: every "pic" subfolder except the last.
	 */
	List<String> list = new ArrayList<String>();
	/**
	 * Asset paths for the second, looping animation: files of the last "pic" subfolder only.
	 */
	List<String> list1 = new ArrayList<String>();
	private RelativeLayout mainView;
	private Button bt_schedule, bt_profiles, bt_together, bt_checkin, bt_wishwall, bt_mysticbox;
	CopyOfAniView firstAniView, anim;
	/**
	 * Size of the window content view, read in setSecondViewMargin; initButtons reuses height / 7
	 * so its geometry matches the animation's bottom margin.
	 */
	int width, height;
	RelativeLayout clayout;
	List<Integer> defaultList = new ArrayList<Integer>();
	/**
	 * Stored preference "isAnimStart" (default false); gates frame loading and the loop restart of
	 * the second animation.
	 */
	boolean isAnimStart = false;

	/**
	 * Set once the view is torn down, so late layout or handler callbacks do not add buttons to a
	 * destroyed view.
	 */
	boolean isDestroy;

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 1 comes from initAnim; message 0 comes from the first animation's stop
			// callback, so the second stage always follows the first.
			switch (msg.what) {
			case 0:
				startSecondAnim();
				break;
			case 1:
				startFirstAnim();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Refetches the animation context; lists are rebuilt only when it exists and the animation is
	 * enabled, otherwise they keep earlier contents.
	 */
	private void loadAnim() {
		getAnimContext();

		if (context != null && isAnimStart) {
			list.clear();
			list1.clear();
			initList();
		}
	}

	private void getAnimContext() {
		context = ContextUtils.getContext(getActivity(), "shouji.gexing.group.anim");
	};

	private void initList() {
		try {
			String[] files = context.getAssets().list("pic");
			List<String> tempList = new ArrayList<String>();
			for (String string : files) {
				tempList.add(string);
			}

			for (int j = 0; j < tempList.size(); j++) {
				files = context.getAssets().list("pic/" + tempList.get(j));
				List<String> tempList1 = new ArrayList<String>();
				for (int i = 0; i < files.length; i++) {
					tempList1.add("pic/" + tempList.get(j) + "/" + files[i]);
				}
				// Example: with folders a, b, c, files of a and b go to list and files of c go to
				// list1; with one folder, list stays empty.
				if (j == tempList.size() - 1) {
					list1.addAll(tempList1);
				} else
					list.addAll(tempList1);
			}

		} catch (Exception e) {
			// A failure stops the scan, leaving the lists holding whatever was added before it.
			e.printStackTrace();
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept across view recreation; a view can have only one parent, so it is
		// detached from the old one before being returned again.
		if (mainView == null) {
			mainView = (RelativeLayout) inflater.inflate(R.layout.main_fragment_treasures, null);
		} else {
			ViewGroup parent = (ViewGroup) mainView.getParent();
			if (parent != null)
				parent.removeView(mainView);
		}
		isDestroy = false;
		isAnimStart = SpUtils.getFromLocal(getActivity(), null, "isAnimStart", false);
		DebugUtils.syso(isAnimStart + "---");
		anim = (CopyOfAniView) mainView.findViewById(R.id.anim);
		clayout = (RelativeLayout) mainView.findViewById(R.id.buttons);
		clayout.setVisibility(View.INVISIBLE);
		// 布局完成后初始化按钮
		ViewTreeObserver vto = mainView.getViewTreeObserver();
		// initButtons needs measured widths and heights, so it runs on layout; the child-count
		// check keeps repeated layout passes from adding the buttons twice.
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (clayout.getChildCount() < 2 && !isDestroy)
					initButtons();
			}
		};
		vto.addOnGlobalLayoutListener(layoutListener);
		return mainView;
	}
	
	/**
	 * Plays the downloaded animation when the context, preference and CanUseAnim allow; otherwise
	 * it stops any running frames and shows the static treasure image on anim using the activity
	 * context.
	 */
	private void initAnim() {
		loadAnim();
		checkAnim(context);
		if (context != null && isAnimStart && CanUseAnim) {
			initViewWithContext();
			mHandler.sendEmptyMessage(1);
		} else {
			if (firstAniView != null && firstAniView.isStart) {
				firstAniView.setVisibility(View.INVISIBLE);
				firstAniView.stopAnimation();
			}
			anim.stopAnimation();
			anim.setVisibility(View.VISIBLE);
			anim.setContext(getActivity());
			anim.setImageResource(R.drawable.plugin_treasure_active);
		}
	};
	
	/**
	 * The first animation view is created once, in the animation package's context, and added over
	 * the layout.
	 */
	private void initViewWithContext() {
		anim.setContext(context);
		if (firstAniView == null) {
			firstAniView = new CopyOfAniView(context);
			setListener();
			mainView.addView(firstAniView);
		}
	}

	private void setListener() {
		firstAniView.setListener(new CopyOfAniView.AnimListener() {
			@Override
			public void start() {
				anim.setVisibility(View.INVISIBLE);
				clayout.setVisibility(View.INVISIBLE);
				anim.setImageResource(R.drawable.plugin_treasure_ploop0001);
			}

			// Hides the first animation, reveals the buttons and hands over to the second stage
			// via message 0.
			@Override
			public void stop() {
				firstAniView.setVisibility(View.GONE);
				clayout.setVisibility(View.VISIBLE);
				anim.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessage(0);
			}
		});

		anim.setListener(new CopyOfAniView.AnimListener() {
			@Override
			public void start() {
			}

			@Override
			public void stop() {
				// Restarting on stop makes the second animation loop for as long as the preference
				// is on.
				if (isAnimStart)
					anim.startAnimation();
			}
		});
	};

	/**
	 * Guards against restarting a running animation; it is started only if actually shown after
	 * being made visible and full-size.
	 */
	private void startFirstAnim() {
		if (!firstAniView.isStart) {
			firstAniView.setList(list);
			firstAniView.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			firstAniView.setLayoutParams(params);
			if (firstAniView.isShown() && !firstAniView.isStart) {
				firstAniView.startAnimation();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The anim view bypasses the login check; the buttons with ids 1000–1004 need a logged-in
		// user, otherwise doLogin runs instead.
		if (v.getId() == R.id.anim || isLogin()) {
			Intent intent = new Intent();
			int type = 0;
			switch (v.getId()) {
			case 1000:// 课程表
				type = 0;
				intent.setClass(getActivity(), ScheduleMainActivity.class);
				break;
			case 1001:// 个性情景
				type = 1;
				intent.setClass(getActivity(), ProfilesMainActivity.class);
				break;
			case 1002:// 结伴而行
				type = 2;
				intent.setClass(getActivity(), MateActivity.class);
				break;
			case 1003:// 许愿墙
				type = 3;
				intent.setClass(getActivity(), WishingActivity.class);
				break;
			case 1004:// 神秘宝箱
				type = 4;
				boolean lock = false;
				// If the version check throws NameNotFoundException, lock stays false and the key
				// screen opens.
				try {
					lock = TreasureVersionCheck.init(getActivity()).checkLock();
				} catch (PackageManager.NameNotFoundException e) {
				}
				if (lock) {
					// The completion count is stored per app version; fewer than 8 opens the
					// question URL saved under "treasure"/"questionurl", otherwise the treasure
					// mode.
					int finalCount = SpUtils.getFromLocal(getActivity(), null, "completion" + ContextUtils.getVersion(getActivity()), 0);
					intent.setClass(getActivity(), WebViewActivity.class);
					if (finalCount < 8) {
						String url = SpUtils.getFromLocal(getActivity(), "treasure", "questionurl", "");
						intent.putExtra("url", url);
						intent.putExtra("mode", Action.question_url);
					} else {
						intent.putExtra("mode", Action.treasure_url);
					}
				} else {
					intent.setClass(getActivity(), KeyActivity.class);
				}
				break;
			}
			// The mystery box keeps flag true and never gets tips; other buttons check
			// "treasure_id_<type>", and while it is false the target is replaced by the tips
			// screen with that type's images.
			boolean flag = true;
			if(v.getId()!=1004)
				flag = SpUtils.getFromLocal(getActivity(), null, "treasure_id_" + type, false);
			if (!flag) {
				ArrayList<Integer> list = new ArrayList<Integer>();
				intent.setClass(getActivity(), TreasureTipsActivity.class);
				switch (type) {
				case 0:
					list.add(R.drawable.schedule_tips_1);
					list.add(R.drawable.schedule_tips_2);
					list.add(R.drawable.schedule_tips_3);
					break;
				case 1:
					list.add(R.drawable.profiles_tips1);
					break;
				case 2:
					list.add(R.drawable.mate_tips_1);
					break;
				case 3:
					list.add(R.drawable.wishwall_tips);
					break;
				}
				intent.putExtra("type", type);
				intent.putIntegerArrayListExtra("tips", list);
			}
			startActivityForNew(intent);
		} else {
			doLogin();
			return;
		}
	}

	/**
	 * Shows the download prompt dialog built by getDialog through showAnimDialog.
	 */
	private void downLoad() {
		AlertDialog.Builder builder = getDialog(getActivity(), "下载提示", "您还没有下载动画,请先下载");
		showAnimDialog(builder);
	};

	/**
	 * 填充五个按钮
	 * 
	 */
	private void initButtons() {

		// Button images in angle order; the index becomes the view id offset from 1000 that
		// onClick switches on.
		int drawbles[] = { R.drawable.kechengbiao, R.drawable.gexingqingjing, R.drawable.jiebanerxing, R.drawable.xuyuanqiang, R.drawable.shenmibaoxiang };
		Bitmap centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wenhao);
		Bitmap aniBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.plugin_treasure_ploop0001);
		// Height left for the button circle after the animation bitmap and the bottom margin
		// height / 7 are taken out.
		int harfTextViewHeight = (mainView.getHeight() - aniBitmap.getHeight() - height / 7); // 剩余的高度
		int y = harfTextViewHeight / 2;
		// Half the width left beside the centre bitmap and 20dp. Example: 720px width, 100px
		// bitmap, 20dp = 40px gives 290; with y = 300 the radius is 290.
		int x = (mainView.getWidth() - centerBitmap.getWidth() - UiUtils.getInstance(getActivity()).DipToPixels(20.0F)) / 2;
		int radius = 0;
		if (y >= x) // 取较小的那边为半径
			radius = x;
		else
			radius = y;

		// 按钮之间相隔角度
		double offangle = 258.5 / (drawbles.length - 1);

		for (int i = 0; i < drawbles.length; i++) {// 按钮的背景图

			ImageView image = new ImageView(getActivity());

			// Gap = 258.5 / 4 = 64.625°, so angles run from 5 × 64.625 = 323.125° to 9 × 64.625 =
			// 581.625°, which is 221.625°, a 258.5° arc.
			double pointY = Math.sin((drawbles.length + i) * offangle * Math.PI / 180) * (double) radius;

			double pointX = Math.cos((drawbles.length + i) * offangle * Math.PI / 180) * (double) radius;

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			Bitmap local = BitmapFactory.decodeResource(getResources(), drawbles[i]);
			image.setImageBitmap(local);

			int leftMargin = (clayout.getWidth() - local.getWidth()) / 2;
			int topMargin = (harfTextViewHeight - local.getHeight()) / 2;

			// Subtracting the offset mirrors the point around the centre; the double result is
			// truncated to int by the compound assignment.
			leftMargin += -1 * pointX;
			topMargin += -1 * pointY;
			// Only the top margin is clamped at 0; the left margin can go negative.
			topMargin = topMargin > 0 ? topMargin : 0;

			params.setMargins(leftMargin, topMargin, 0, 0);
			image.setLayoutParams(params);
			image.setId(i + 1000);
			image.setOnClickListener(this);
			clayout.addView(image);
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) clayout.getLayoutParams();
		params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		if (firstAniView == null || !firstAniView.isStart) {
			clayout.setVisibility(View.VISIBLE);
		}
		// These two bitmaps were decoded only to measure sizes, so they are released here.
		centerBitmap.recycle();
		aniBitmap.recycle();
	}

	private void startSecondAnim() {
		anim.setList(list1);
		anim.setDuring(30);
		if (clayout.getChildCount() < 2 && !isDestroy)
			initButtons();
		anim.setClickable(false);
		anim.startAnimation();
	}

	/**
	 * The listener is removed first so layout passes during teardown cannot rebuild buttons.
	 * Removing the buttons lets the next onCreateView build them again on the reused root.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mainView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		recycle();
		clayout.removeAllViews();
		isDestroy = true;
	}

	/**
	 * Frames of the first animation are freed only if it is not running. The second is stopped
	 * before its frames are freed. Its image is cleared unless the first animation is still
	 * running.
	 */
	private void recycle() {
		// 回收第一个帧动画
		if (firstAniView != null && !firstAniView.isStart)
			firstAniView.recycle();
		// 回收第二个帧动画
		if (anim.isStart) {
			anim.stopAnimation();
			anim.recycle();
		}
		if (firstAniView == null || !firstAniView.isStart) {
			anim.setImageBitmap(null);
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setSecondViewMargin();
	};

	private void setSecondViewMargin() {
		View view = getActivity().getWindow().findViewById(android.R.id.content);
		height = view.getHeight();
		width = view.getWidth();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) anim.getLayoutParams();
		// Lifts the animation above the bottom by a seventh of the content height. Example: 1400px
		// gives a 200px margin, which initButtons also subtracts.
		params.bottomMargin = height / 7;
	};

}
