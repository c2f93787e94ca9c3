/*
 * Lets the user write a visit message about a place and post it. The launching Intent may carry a
 * ConversationBean under "params" and a list of MyMKInfoBean under "list". init turns these into
 * spinner entries and a starting title, and the spinner listener updates title as the user picks
 * an entry. onClick builds a ConversationBean from the label, title and typed text and sends it
 * with DataDownload.sendVisitMsg. The activity closes itself once the server answers with success.
 */
package shouji.gexing.groups.plugin.visit.frontend.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.plugin.visit.service.DataDownload;
import shouji.gexing.groups.plugin.visit.service.bean.ConversationBean;
import shouji.gexing.groups.plugin.visit.service.bean.MyMKInfoBean;

public class VisitSendMsgActivity extends Activity implements
		OnClickListener {
	
	private Context context;
	private ArrayList<String> listname;
	private ArrayList<MyMKInfoBean> list;
	private ArrayAdapter<String> mSimpleAdapter; // 下拉adapter
	private Spinner spinner; // 下拉菜单，用来展示类型和状态
	/**
	 * Place name that goes into the posted title. It is set from the incoming conversation in init
	 * and replaced when a spinner entry backed by list is selected.
	 */
	private String title = "";
	private TextView tvTitle;
	private EditText etContent;
	private DataDownload dataDownload;
	private ConversationBean item;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_sendvisit_msg);
		context = this;
		init();

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only entries backed by list change title. When the spinner holds just the
				// incoming conversation's title, title keeps the value set in init.
				if (list != null && list.size() > 0 && list.size() > position) {
					MyMKInfoBean item = list.get(position);
					title = item.getName();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}
	
	protected void onResume() {
		super.onResume();
		// The 300 ms delay runs the keyboard toggle after onResume has returned, not during it.
		etContent.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) etContent
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager
						.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			}
		}, 300);
	}

	@SuppressWarnings("unchecked")
	private void init() {
		tvTitle = (TextView) findViewById(R.id.visit_sendvisit_msg_tv_title);
		etContent = (EditText) findViewById(R.id.visit_sendvisit_msg_et_content);
		findViewById(R.id.visit_sendvisit_msg_tv_send).setOnClickListener(this);
		findViewById(R.id.visit_sendvisit_msg_iv_back).setOnClickListener(this);
		spinner = (Spinner) findViewById(R.id.visit_sendvisit_msg_spinner);
		this.item = (ConversationBean) getIntent().getSerializableExtra(
				"params");
		listname = new ArrayList<String>();
		// With an incoming conversation the label reads "到" and its title becomes the first
		// spinner entry. Without one the label reads "第一个到" and title stays empty.
		if (item != null) {
			tvTitle.setText("到");
			listname.add(item.getTitle());
			title = item.getTitle();
		} else {
			tvTitle.setText("第一个到");
		}

		list = (ArrayList<MyMKInfoBean>) getIntent().getSerializableExtra(
				"list");
		// A non-empty list replaces listname completely, so the incoming conversation's title is
		// no longer offered in the spinner, though title still holds it until a selection is made.
		if (list != null && list.size() > 0) {
			listname = new ArrayList<String>();
			for (MyMKInfoBean item : list) {
				listname.add(item.getName());
			}
		}

		mSimpleAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, listname);
		mSimpleAdapter
				.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		spinner.setAdapter(mSimpleAdapter);
		spinner.setVisibility(View.VISIBLE);
		dataDownload=new DataDownload();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.visit_sendvisit_msg_iv_back:
			finish();
			break;
		case R.id.visit_sendvisit_msg_tv_send:
			String content=etContent.getText().toString();
			if(content!=null){
				if (item == null) {
					// Without an incoming conversation a new bean is created. Otherwise the
					// received bean is reused, so its location and point fields are sent along
					// with the new content.
					item = new ConversationBean();
				}
				item.setContent(content);
				// the signed-in user posts (VisitUIConfigs.UID was a fixed test account)
				item.setUid(GeXingSSOManager.getInstance().getCurrentUserObj() == null ? ""
						: GeXingSSOManager.getInstance().getCurrentUserObj().getUserID());
				// The title is label, then place, then "一游": label "到" with title "X" gives
				// "到X一游".
				item.setTitle(tvTitle.getText().toString()+title+"一游");
				dataDownload.sendVisitMsg(item, new AsyncHttpResponseHandler(){
					public void onStart() {
						super.onStart();
						
					}
					// Only a successful answer closes the screen. On failure the typed text stays
					// in place.
					public void onSuccess(String content) {
						super.onSuccess(content);
						DebugUtils.syso(content);
						finish();
					}
					public void onFinish() {
						super.onFinish();
					}
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
					});
			}			
		default:
			break;
		}
	}

	public void showPoint(double lat, double lon) {
		
	}

}
