/*
 * Shows four wheels over one shared list of course names so the caller can fill a four-slot
 * timetable row, and lets the user add a course first. The list arrives in the "source" extra, and
 * each wheel's change listener stores its current index. The confirm button turns those indices
 * into names and returns them as "courseArr", along with the possibly extended list as "cource".
 * Adding a course opens ScheduleTextActivity; its result is appended to the list and every wheel
 * gets a rebuilt adapter.
 */
package shouji.gexing.groups.plugin.schedule.frontend.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.plugin.schedule.bean.CourseBean;
import shouji.gexing.groups.plugin.schedule.wheel.ArrayWheelAdapter;
import shouji.gexing.groups.plugin.schedule.wheel.OnWheelChangedListener;
import shouji.gexing.groups.plugin.schedule.wheel.WheelView;

public class ScheduleEditWheelActivity extends BaseActivity implements OnClickListener {

	private String[] items;
	private ArrayList<CourseBean> list;
	/**
	 * Hold each wheel's selected index; they start at 0, so a wheel the user never turns yields
	 * the first course.
	 */
	private int course_id1,course_id2,course_id3,course_id4;
	private String[] course = new String[4];
	private WheelView view1, view2, view3, view4;
	private ArrayWheelAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schedule_edit_wheel);
		
		list = getIntent().getParcelableArrayListExtra("source");
		items = new String[list.size()];
		for(int i=0;i<list.size();i++){
			items[i] = list.get(i).getCourse();
		}
		
		// One adapter instance serves all four wheels, so every wheel lists the same courses in
		// the same order as list.
		adapter = new ArrayWheelAdapter<String>(
				items, list.size());
		
		view1 = (WheelView) findViewById(R.id.schedule_edit_wheel_first);
		view2 = (WheelView) findViewById(R.id.schedule_edit_wheel_second);
		view3 = (WheelView) findViewById(R.id.schedule_edit_wheel_third);
		view4 = (WheelView) findViewById(R.id.schedule_edit_wheel_four);

		view1.setAdapter(adapter);
		view2.setAdapter(adapter);
		view3.setAdapter(adapter);
		view4.setAdapter(adapter);
		
		view1.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Only the index is stored; it is turned into a name when confirm is pressed,
				// using whatever items holds at that moment.
				course_id1 = newValue;
			}
		});
		
		view2.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				course_id2 = newValue;		
			}
		});

		view3.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				course_id3 = newValue;		
			}
		});

		view4.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				course_id4 = newValue;		
			}
		});
		
		findViewById(R.id.schedule_edit_wheel_bt_sure).setOnClickListener(this);
		findViewById(R.id.schedule_edit_wheel_bt_add).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.schedule_edit_wheel_bt_add:
			// at most 24 courses may exist
			if(list.size() >= 24){
				Toast.makeText(this, "课程不得超过24科", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent_text = new Intent(ScheduleEditWheelActivity.this,
						ScheduleTextActivity.class);
				startActivityForResult(intent_text, 0);
			}
			break;
		case R.id.schedule_edit_wheel_bt_sure:
			// Indices look up items, which parallels list; because courses are only ever appended,
			// an index chosen before an addition still names the same course.
			course[0] = items[course_id1];
			course[1] = items[course_id2];
			course[2] = items[course_id3];
			course[3] = items[course_id4];
			
			Intent intent = new Intent();
			intent.putExtra("courseArr", course);
			// The list goes back whole so the caller can update its course list and name-to-id map
			// with courses added here.
			intent.putParcelableArrayListExtra("cource", list);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				String course = data.getStringExtra("course_name");
				// The id comes back as a string and is parsed here; the name and id become a new
				// CourseBean at the end of list.
				int course_id = Integer.parseInt(data.getStringExtra("course_id"));
				list.add(new CourseBean(course_id, course));
				// items is rebuilt from list so that the index lookups on confirm cover the new
				// course.
				items = new String[list.size()];
				for(int i=0;i<list.size();i++){
					items[i] = list.get(i).getCourse();
				}
				// A new adapter is set on all four wheels, because the old one was built over the
				// previous, shorter array.
				adapter = new ArrayWheelAdapter<String>(
						items, items.length);
				view1.setAdapter(adapter);
				view2.setAdapter(adapter);
				view3.setAdapter(adapter);
				view4.setAdapter(adapter);
				break;
			}
		}
	}

}
