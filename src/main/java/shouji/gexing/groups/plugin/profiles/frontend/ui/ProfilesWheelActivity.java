/*
 * Shows a wheel of lesson lengths in minutes, from 5 to 60 in steps of 5, and returns the chosen
 * one as a string result. The wheel's change listener keeps long_id equal to the current wheel
 * index. The confirm button looks that index up in date, puts the value under "lessonLong" with
 * RESULT_OK and finishes.
 */
package shouji.gexing.groups.plugin.profiles.frontend.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.plugin.schedule.wheel.ArrayWheelAdapter;
import shouji.gexing.groups.plugin.schedule.wheel.OnWheelChangedListener;
import shouji.gexing.groups.plugin.schedule.wheel.WheelView;

public class ProfilesWheelActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Wheel items: index i holds (i + 1) * 5 minutes, so index 3 is "20" and index 11 is "60".
	 */
	String date[] = { "5", "10", "15", "20", "25", "30", "35", "40", "45", "50",
			"55", "60" };
	private WheelView view;
	/**
	 * Starts at 0, so confirming before any wheel change returns "5".
	 */
	private int long_id;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.profiles_school_lession_wheel);
		findViewById(R.id.profiles_school_lesson_wheel_bt_sure)
				.setOnClickListener(this);

		ArrayWheelAdapter adapter = new ArrayWheelAdapter<String>(date,
				date.length);
		view = (WheelView) findViewById(R.id.profiles_school_lesson_wheel_view);
		view.setAdapter(adapter);
		view.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				long_id = newValue;
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profiles_school_lesson_wheel_bt_sure:
			Intent intent = new Intent();
			intent.putExtra("lessonLong", date[long_id]);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
