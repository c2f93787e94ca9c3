/*
 * Screen that shows the user's home and school points as whole-number coordinates plus an address.
 * It starts from points passed in the intent. Tapping the home or school row opens
 * SetPointActivity for that point, and the chosen result replaces the stored bean and its text.
 * Leaving by the back icon or the back key hands both beans back to the caller, but only when both
 * are set.
 */
package shouji.gexing.groups.plugin.profiles.frontend.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.plugin.mate.frontend.ui.SetPointActivity;
import shouji.gexing.groups.plugin.mate.service.bean.MyPointBean;
import shouji.gexing.groups.plugin.profiles.http.RestClient;

public class ProfilesAutoActivity extends BaseActivity implements OnClickListener {
	/**
	 * Both beans are shared by onCreate, initTv, onActivityResult and the two exit paths. Either
	 * one stays null until it is supplied by the intent or picked on the map.
	 */
	private MyPointBean home_bean;
	private MyPointBean school_bean;
	private ImageView home_iv,school_iv;
	private TextView home_tv,school_tv,home_address_tv,school_address_tv;
	private Dialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profiles_auto);
		// A missing extra yields null, and initTv then leaves that row's text untouched.
		home_bean = (MyPointBean) getIntent().getSerializableExtra("home_bean");
		school_bean = (MyPointBean) getIntent().getSerializableExtra("school_bean");
		findViewById(R.id.profiles_auto_iv_back).setOnClickListener(this);
		home_iv = (ImageView) findViewById(R.id.profiles_auto_iv_home_set);
		school_iv = (ImageView) findViewById(R.id.profiles_auto_iv_school_set);
		
		home_tv = (TextView) findViewById(R.id.profiles_auto_tv_home);
		school_tv = (TextView) findViewById(R.id.profiles_auto_tv_school);
		home_address_tv = (TextView) findViewById(R.id.profiles_auto_tv_home_address);
		school_address_tv = (TextView) findViewById(R.id.profiles_auto_tv_school_address);
		
		home_iv.setOnClickListener(this);
		school_iv.setOnClickListener(this);
		findViewById(R.id.profiles_auto_ll_school).setOnClickListener(this);
		findViewById(R.id.profiles_auto_ll_home).setOnClickListener(this);
		initTv(home_bean, school_bean);
	}
	private void initData(String uid) {
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_get_point");
		params.put("abaca_module", "together");
		params.put("uid", uid);
		dialog = this.getDialog();
		
		RestClient.post("http://api.example/t/index.php", params,new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				Log.v("shouji.gexing.main", "onStart is run");
			}

			@Override
			public void onSuccess(String response) {
				
				Log.v("shouji.gexing.main", response);
				try {
					JSONObject object = (JSONObject) new JSONObject(response).get("data");
					home_bean = JSON.parseObject(object.get("myhome").toString(),MyPointBean.class);
					school_bean = JSON.parseObject(object.get("myschool").toString(),MyPointBean.class);
					
					initTv(home_bean, school_bean);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable e, String response) {

				Log.v("shouji.gexing.main", "onFailure is run");
				Toast.makeText(ProfilesAutoActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onFinish() {
				Log.v("shouji.gexing.main", "onFinish is run");
				if (dialog!=null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
	}
	/**
	 * The (int) cast truncates toward zero, so a latitude of 39.9 is shown as 39 and -0.7 is shown
	 * as 0. A null point skips its row, keeping whatever text was there.
	 */
	private void initTv(MyPointBean home,MyPointBean school){
		if(home!=null){
			home_tv.setText(((int)home.getLatitude())+","+((int)home.getLongitude()));
			home_address_tv.setText(home.getDes());
		}
		if(school!=null){
			school_tv.setText(((int)school.getLatitude())+","+((int)school.getLongitude()));
			school_address_tv.setText(school.getDes());
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.profiles_auto_iv_back:
			// If either point is missing, setResult is never called, so the caller receives the
			// default cancelled result and no beans.
			if(home_bean!=null && school_bean!=null){
				intent = new Intent();
				intent.putExtra("home_bean", home_bean);
				intent.putExtra("school_bean", school_bean);
				setResult(RESULT_OK, intent);
			}
			finish();
			animationForOld();
			break;
			
		case R.id.profiles_auto_iv_home_set:
		case R.id.profiles_auto_ll_home:
			// The request code tells the results apart: 0 means home (type 1) and 1 means school
			// (type 2). onActivityResult switches on these same codes, so they must stay matched.
			intent = new Intent(ProfilesAutoActivity.this, SetPointActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("uid", getUID());
			startActivityForResult(intent, 0);
			animationForNew();
			break;
			
		case R.id.profiles_auto_iv_school_set:
		case R.id.profiles_auto_ll_school:
			intent = new Intent(ProfilesAutoActivity.this, SetPointActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("uid", getUID());
			startActivityForResult(intent, 1);
			animationForNew();
			break;

		default:
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; any returned intent is used. A null intent, such as when the
		// picker closes without setting a result, changes nothing.
		if (data != null) {
			String address = data.getStringExtra("address");
			// Kept whole for isWhere's distance check; shown truncated as initTv shows them.
			double latitude = Double.parseDouble(data.getStringExtra("latitude"));
			double longitude = Double.parseDouble(data.getStringExtra("longitude"));
			DebugUtils.error("home point", "address: " + address + "   latitude" + latitude+"   longitude"+longitude);
			switch (requestCode) {
			case 0:
				// A fresh bean is built, so only its address, latitude and longitude are filled in
				// from the picker.
				home_bean = new MyPointBean();
				home_bean.setDes(address);
				home_bean.setLatitude(latitude);
				home_bean.setLongitude(longitude);
				// Uses the same truncated "lat,lon" format as initTv, so the row looks the same
				// whether it was loaded or just picked.
				home_tv.setText((int) latitude+","+(int) longitude);
				home_address_tv.setText(address);
				break;
			case 1:
				school_bean = new MyPointBean();
				school_bean.setDes(address);
				school_bean.setLatitude(latitude);
				school_bean.setLongitude(longitude);
				school_tv.setText((int) latitude+","+(int) longitude);
				school_address_tv.setText(address);
				break;

			default:
				break;
			}
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Copies the back-icon exit for the hardware back key and returns true, so the default
		// back handling does not run as well.
		boolean isConsume = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(home_bean!=null && school_bean!=null){
				Intent intent = new Intent();
				intent.putExtra("home_bean", home_bean);
				intent.putExtra("school_bean", school_bean);
				setResult(RESULT_OK, intent);
			}
			finish();
			animationForOld();
			isConsume = true;
			return isConsume;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
