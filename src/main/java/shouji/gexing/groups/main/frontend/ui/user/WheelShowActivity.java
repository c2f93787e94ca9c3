/*
 * Lets the user pick a province, city and district on three linked wheels, and saves a changed
 * choice to the server. Choosing a province refills the city wheel from that province's city list,
 * and choosing a city refills the district wheel from that city's areas. The sel* fields carry the
 * picked names from the submit click into the response handler. Only a changed choice starts the
 * update request, and its success hands the new names back to the caller and closes the screen.
 */
package shouji.gexing.groups.main.frontend.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import shouji.gexing.groups.plugin.schedule.wheel.OnWheelChangedListener;
import shouji.gexing.groups.plugin.schedule.wheel.WheelView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import shouji.gexing.framework.utils.address.AddressItem;
import shouji.gexing.framework.utils.address.CityItem;
import shouji.gexing.framework.utils.address.GetAddress;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;

public class WheelShowActivity extends BaseActivity implements
		View.OnClickListener {

	private WheelView country, city, area;
	private Button cl_bt_submit, cl_bt_cancel;
	private String provinceName;
	private String cityName;
	private String areaName;
	private String selprovince, selcity, selarea, areaText;
	private static final int RES_CODE = 2;
	public static final String PROVINCE = "province";
	public static final String AREA = "area";
	public static final String CITY = "city";
	/**
	 * Root of the address tree. Wheel position n on the province wheel is entry n of
	 * addressItem.getAddress(), and the other two wheels index into lists taken from it.
	 */
	private AddressItem addressItem;
	/**
	 * City list of the last province chosen. It stays null until the province listener has run
	 * once, and onClick reads it directly.
	 */
	private List<CityItem> listcity;
	private List<String> areaList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_personal_city_set);
		cl_bt_submit = (Button) getViewById(R.id.cl_bt_submit);
		cl_bt_submit.setOnClickListener(this);
		cl_bt_cancel = (Button) getViewById(R.id.cl_bt_cancel);
		cl_bt_cancel.setOnClickListener(this);
		provinceName = getIntent().getStringExtra(PROVINCE);
		cityName = getIntent().getStringExtra(CITY);
		areaName = getIntent().getStringExtra(AREA);

		country = (WheelView) findViewById(R.id.kj_country);
		city = (WheelView) findViewById(R.id.kj_city);
		area = (WheelView) findViewById(R.id.kj_area);

		addressItem = GetAddress.getShortJSON(WheelShowActivity.this);
		country.setAdapter(new ProvinceAdapter(addressItem.getAddress()));
		// Changing the province replaces the city adapter. A province with no city list gets an
		// empty adapter rather than null.
		country.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				listcity = addressItem.getAddress().get(newValue).getCitys();

				if (listcity != null) {
					city.setAdapter(new CityAdapter(listcity));
					// Starts the city wheel in the middle of the list, e.g. index 5 for 10 cities.
					city.setCurrentItem(listcity.size() / 2);
				} else {
					city.setAdapter(new CityAdapter(new ArrayList<CityItem>()));
				}
			}
		});
		city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (listcity != null && listcity.get(newValue) != null
						&& listcity.get(newValue).getAreas() != null
						&& listcity.get(newValue).getAreas().size() > 0) {

					// Same midpoint rule for districts, e.g. 7 areas gives index 3.
					areaList = listcity.get(newValue).getAreas();
					area.setAdapter(new AreaAdapter(areaList));
					area.setCurrentItem(areaList.size() / 2);
				} else {
					// A city with no districts gets one blank entry so the wheel still shows an
					// item. Its areas are set to null, so a later submit falls into the empty-area
					// branch and sends "".
					listcity.get(newValue).setAreas(null);
					areaList = new ArrayList<String>();
					areaList.add("");
					area.setAdapter(new AreaAdapter(areaList));
					area.setCurrentItem(0);
				}
			}
		});
		country.setVisibleItems(7);
		city.setVisibleItems(7);
		area.setVisibleItems(7);
		// The city and area wheels get adapters only through the change listeners above. The
		// initial province is index 2.
		country.setCurrentItem(2);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.cl_bt_submit:
			int pos_province = country.getCurrentItem();
			selprovince = addressItem.getAddress().get(pos_province)
					.getProvincename();

			// Wheel positions are used directly as list indexes into the same lists the adapters
			// were built from.
			int pos_city = city.getCurrentItem();
			selcity = listcity.get(pos_city).getCityname();

			int pos_area = area.getCurrentItem();
			List<String> listarea = listcity.get(pos_city).getAreas();

			// The size check covers the blank-entry case, where the area wheel shows one item but
			// the city's areas list is null.
			if (listarea != null && listarea.size() > pos_area) {
				selarea = listarea.get(pos_area);
			} else {
				selarea = "";
			}
			// If the choice matches the names passed in by the caller, the click does nothing and
			// the screen stays open.
			if (selprovince.equals(provinceName) && selcity.equals(cityName)
					&& selarea.equals(areaName)) {

			} else {
				// baseDialog stays shown while the request runs. onFinish dismisses it and clears
				// the field.
				baseDialog = getDialog();
				doGet();
			}
			break;

		case R.id.cl_bt_cancel:
			finish();
			break;

		}
	}

	private void doGet() {
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_update_data");
		params.put("abaca_module", "user");
		params.put("uid", getUID());
		params.put("province", selprovince);
		params.put("city", selcity);
		params.put("area", selarea);
		
		MainRestClient.get("http://api.example/t/index.php", params,
			new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String content) {
					JSONObject json;
					try {
						json = new JSONObject(content);
						// Reports failure for the "E0000001" code, for a data.status other than
						// 200, and for any parse or missing-key exception. Each of these goes
						// through the same failure toast.
						if (json.getString("code").equals("E0000001")) {
							onFailure(new Throwable(), content);
						} else {
							JSONObject data_json=json.getJSONObject("data");
							if(data_json.getInt("status")==200){
								Intent intent = new Intent();
								// Builds a dot-joined label that drops an empty province or an
								// empty area. For example, "A", "B", "" gives "A·B".
								if(selprovince.equals("")){
									areaText = selcity+ "·" + selarea;
								}else if(selarea.equals("")){
									areaText = selprovince+ "·" + selcity;
								}else{
									areaText = selprovince + "·" + selcity+ "·" + selarea;
								}
								intent.putExtra(PROVINCE, selprovince);
								intent.putExtra(CITY, selcity);
								intent.putExtra(AREA, selarea);
								// The caller receives the three names under the same PROVINCE,
								// CITY and AREA keys it used to pass the old ones in.
								WheelShowActivity.this.setResult(100, intent);
								finish();
							} else {
								onFailure(new Throwable(), content);
							}
						}
					} catch (Exception e) {
						onFailure(new Throwable(), content);
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					toast("更改信息失败,请稍后重试");
				}

				@Override
				public void onFinish() {
					if (baseDialog != null && baseDialog.isShowing()) {
						baseDialog.dismiss();
						baseDialog = null;
					}
				}
			});
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyRes = true;
		// Back closes the screen without setting a result and consumes the key. Every other key
		// goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			keyRes = super.onKeyDown(keyCode, event);
		}

		return keyRes;
	}
}
