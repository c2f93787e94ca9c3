/*
 * Shows a pager of tip images whose drawable ids come from the launching intent, then leaves for
 * another activity chosen by the intent's type. Only on the last page does a tap on the image or a
 * leftward fling call goTo. goTo saves a flag keyed by type, starts the chosen activity unless the
 * help extra is set, and finishes. Because the back key is consumed, goTo is the only way this
 * screen closes itself.
 */
package shouji.gexing.groups.main.frontend.ui.plugins;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.plugin.mate.frontend.ui.MateActivity;
import shouji.gexing.groups.plugin.profiles.frontend.ui.ProfilesMainActivity;
import shouji.gexing.groups.plugin.schedule.frontend.ui.ScheduleMainActivity;
import shouji.gexing.groups.plugin.wishwall.WishingActivity;

public class TreasureTipsActivity extends BaseActivity {

	private ViewPager plugins_viewpager;
	private ViewPagerAdapter mAdapter;
	private List<Integer> mList;
	private GestureDetector mDetector;
	private TipsGestureListener mGestureListener;
	private int type;
	/**
	 * Index of the selected page, updated by onPageSelected; the tap and fling handlers act only
	 * when it is the last page.
	 */
	private int currentItem;
	private String help;
	private LinearLayout tips_content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugins_tips);
		mList = getIntent().getIntegerArrayListExtra("tips");
		// Defaults to -1 when absent, which matches no case in goTo.
		type = getIntent().getIntExtra("type", -1);
		help = getIntent().getStringExtra("help");
		mAdapter = new ViewPagerAdapter();
		plugins_viewpager = (ViewPager) getViewById(R.id.plugins_viewpager);
		tips_content = (LinearLayout) getViewById(R.id.tips_content);
		plugins_viewpager.setAdapter(mAdapter);
		mGestureListener = new TipsGestureListener();
		mDetector = new GestureDetector(mGestureListener);
		// On pages before the last, returning false lets the pager scroll normally; on the last
		// page the gesture detector's result decides whether the pager still receives the event.
		plugins_viewpager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (currentItem == mList.size() - 1) {
					return mDetector.onTouchEvent(event);
				} else {
					return false;
				}
			}
		});
		plugins_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				currentItem = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				 if (currentItem == mList.size() - 1) {
					
				 }
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true swallows the back key instead of finishing the activity.
		if(keyCode == event.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class ViewPagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		public ViewPagerAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.plugins_tips_page,
					view, false);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.update_tips_image);
			imageView.setImageResource(mList.get(position));
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Taps on earlier pages do nothing; only the last page's image leads to goTo.
					if (currentItem == getCount() - 1) {
						goTo();
					}
				}
			});
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their root view, which instantiateItem returns and destroyItem
			// removes.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	class TipsGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			DebugUtils.syso("111111111111");
			// A negative horizontal velocity is a right-to-left fling, and this detector only sees
			// touches on the last page.
			if (velocityX < 0) {
				goTo();
				return true;
			}
			return false;
		}

	}

	private void goTo() {
		Intent intent = new Intent();
		// Types 0 to 3 each pick one destination; any other type leaves the intent without a
		// class.
		switch (type) {
		case 0:
			intent.setClass(TreasureTipsActivity.this,
					ScheduleMainActivity.class);
			break;
		case 1:
			intent.setClass(TreasureTipsActivity.this,
					ProfilesMainActivity.class);
			break;
		case 2:
			intent.setClass(TreasureTipsActivity.this, MateActivity.class);
			break;
		case 3:
			intent.setClass(TreasureTipsActivity.this, WishingActivity.class);
			break;
		}
		// Saves true under a key such as treasure_id_2 for type 2, whether or not the destination
		// is then opened.
		SpUtils.saveToLocal(getApplicationContext(), null,
				"treasure_id_" + type, true);
		// With a non-empty help extra the activity only closes and no destination is started.
		if (help == null || help.equals("")) {
			startActivity(intent);
		}
		finish();
		animationForNew();
	}
}
