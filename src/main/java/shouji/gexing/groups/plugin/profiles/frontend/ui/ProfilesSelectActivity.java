/*
 * Lets the user pick one of four ringer modes and returns the pick to the calling activity as a
 * result. onCreate reads the starting choice from the "index" extra and the title variant from the
 * "profiles" extra, wires every button to onClick, and fills rb so that each array slot equals its
 * mode code. A radio click stores that code in select_id and calls setrb to show it. The confirm
 * button returns select_id under "select_id" with RESULT_OK, while the back button just finishes.
 */
package shouji.gexing.groups.plugin.profiles.frontend.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;

/**
 * 个性化设置方式选择界面
 * 
 */
public class ProfilesSelectActivity extends BaseActivity implements View.OnClickListener {

	private String profiles_from = "";
	private RadioButton vibrate_rb, ring_rb, silent_rb, ring_vibrate_rb;
	private ImageView title_iv;
	/**
	 * Mode code: 0 ring+vibrate, 1 ring, 2 vibrate, 3 silent. It stays -1 when the caller passes
	 * no "index" and nothing is clicked, and confirm then returns -1.
	 */
	private int select_id;// 获取 用户选择的
	/**
	 * Indexed by mode code, so rb[select_id] is the button for the current choice.
	 */
	private RadioButton rb[] = new RadioButton[4];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profiles_set);
		profiles_from = getIntent().getStringExtra("profiles");
		select_id = getIntent().getIntExtra("index", -1);

		vibrate_rb = (RadioButton) findViewById(R.id.profiles_set_rb_vibrate);
		ring_rb = (RadioButton) findViewById(R.id.profiles_set_rb_ring);
		silent_rb = (RadioButton) findViewById(R.id.profiles_set_rb_slient);
		ring_vibrate_rb = (RadioButton) findViewById(R.id.profiles_set_rb_ring_vibrate);
		vibrate_rb.setOnClickListener(this);
		ring_rb.setOnClickListener(this);
		silent_rb.setOnClickListener(this);
		ring_vibrate_rb.setOnClickListener(this);
		findViewById(R.id.profiles_set_iv_sure).setOnClickListener(this);
		rb[2] = vibrate_rb;
		rb[1] = ring_rb;
		rb[3] = silent_rb;
		rb[0] = ring_vibrate_rb;
		// With -1, every button keeps the checked state the layout gives it.
		if (select_id != -1)
			setrb(select_id);

		findViewById(R.id.profiles_set_iv_back).setOnClickListener(this);
		title_iv = (ImageView) findViewById(R.id.profiles_set_iv_title);
		// Any other value leaves the title image from the layout unchanged.
		if (profiles_from.equals("home")) {
			title_iv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.profiles_home_title_text));
		} else if (profiles_from.equals("road")) {
			title_iv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.profiles_road_title_text));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profiles_set_rb_vibrate:// 选择振动
			select_id = 2;
			setrb(2);
			break;
		case R.id.profiles_set_rb_ring:// 选择响铃
			select_id = 1;
			setrb(1);
			break;
		case R.id.profiles_set_rb_slient:// 选择静音
			select_id = 3;
			setrb(3);
			break;
		case R.id.profiles_set_rb_ring_vibrate:// 选择响铃+振动
			select_id = 0;
			setrb(0);
			break;
		case R.id.profiles_set_iv_sure:// 按钮 确定用户选择
			Intent intent = new Intent();
			intent.putExtra("select_id", select_id);
			setResult(RESULT_OK, intent);
			finish();
			animationForOld();
			break;
		// No setResult is called here, so the caller receives RESULT_CANCELED and no "select_id".
		case R.id.profiles_set_iv_back:// 返回按钮
			finish();
			animationForOld();
			break;
		}
	}

	/**
	 * Checks rb[select_index] and unchecks the other three, which keeps the four buttons mutually
	 * exclusive. An index outside 0..3, such as -1, unchecks all of them.
	 */
	public void setrb(int select_index) {
		// rb[0]为 ring_vibrate rb[1]为 ring
		// rb[2]为 vibrate; rb[3]为 slient
		for (int i = 0; i < rb.length; i++) {
			if (i == select_index)
				rb[i].setChecked(true);
			else
				rb[i].setChecked(false);

		}
	}
}
