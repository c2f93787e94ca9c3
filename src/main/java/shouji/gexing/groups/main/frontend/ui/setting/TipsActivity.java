package shouji.gexing.groups.main.frontend.ui.setting;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;

/**
 * 功能介绍: a pager of feature pictures, the last one with a start button that closes it.
 * MainActivity shows it until it has been seen once and again for each new version;
 * AboutActivity opens it with fromA="fromAbout".
 */
public class TipsActivity extends BaseActivity {
	private static final int[] TIPS = { R.drawable.w1, R.drawable.w2, R.drawable.w3, R.drawable.w4 };
	private Button startBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tips);
		if (!"fromAbout".equals(getIntent().getStringExtra("fromA"))) {
			// seen: MainActivity shows the tips again only when the version changes
			SpUtils.saveToLocal(this, null, "is_first", false);
		}
		startBtn = (Button) getViewById(R.id.startBtn);
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewPager pager = (ViewPager) getViewById(R.id.ScrollLayout);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return TIPS.length;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(TipsActivity.this);
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				page.setImageResource(TIPS[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				startBtn.setVisibility(position == TIPS.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}
}
