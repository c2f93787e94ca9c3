/*
 * Shows one conversation and its replies. The tid from the launching Intent, or "1" when there is
 * none, is sent through DataDownload.getConversationListByID. Gson parses the JSON answer into a
 * ReConversationListBean, and its data is kept in the bean field. setData then fills the header
 * texts from the master conversation and gives the reply list to a ListDetailAdapter. Tapping a
 * row opens VisitDetailActivity with that reply, but only after a request has finished and set
 * bean.
 */
package shouji.gexing.groups.plugin.visit.frontend.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.plugin.visit.frontend.adapter.ListDetailAdapter;
import shouji.gexing.groups.plugin.visit.service.DataDownload;
import shouji.gexing.groups.plugin.visit.service.bean.ConversationBean;
import shouji.gexing.groups.plugin.visit.service.bean.ReConversationDetailBean;
import shouji.gexing.groups.plugin.visit.service.bean.ReConversationListBean;

public class VisitListActivity extends Activity{
	private Context mContext;
	private ListView mlistview;					//通知列表
	private TextView tvName;				
	private TextView tvTitle;		
	private TextView tvSendTime;		
	private ListDetailAdapter listAdapter; 		// 展示列表数据的adapter
	private DataDownload dataDownload;
	/**
	 * Set only by a successful response whose data is not null, and null until then, so both
	 * setData and the row click handler check it first.
	 */
	private ReConversationDetailBean bean;
	/**
	 * Detail ID used when the launching Intent carries no "tid" extra.
	 */
	private String tid="1";                     //信息ID
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_list_detail);
		mContext = this;
		mlistview = (ListView) findViewById(R.id.visit_detail_lv_listview);
		tvName=(TextView) findViewById(R.id.visit_list_detail_tv_name);
		tvSendTime=(TextView) findViewById(R.id.visit_list_detail_tv_sendtime);
		tvTitle=(TextView) findViewById(R.id.visit_list_detail_tv_title);
		if(getIntent()!=null){
			if(getIntent().getStringExtra("tid")!=null){
				this.tid=""+getIntent().getStringExtra("tid");
				
			}
		}
		dataDownload=new DataDownload();
		mlistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap before the data has loaded, or at a position past the end of the reply
				// list, does nothing.
				if(bean!=null&&bean.getReplyCon()!=null&&bean.getReplyCon().size()>position){
					ConversationBean item=(ConversationBean) bean.getReplyCon().get(position);
					Intent mIntent=new Intent(VisitListActivity.this,VisitDetailActivity.class);
					// The tapped reply is handed over as a Serializable extra under the key
					// "params".
					mIntent.putExtra("params", item);
					startActivity(mIntent);
				}
			}
		});
		initData();
	}
	private void initData() {
		dataDownload.getConversationListByID(tid, new AsyncHttpResponseHandler(){
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			public void onFinish() {
				super.onFinish();
			}

			
			public void onSuccess(String content) {
				super.onSuccess(content);
				ReConversationListBean  mBean=null;
				
			        	  Gson gson = new Gson();
						  try{
						  // A malformed body is caught and leaves mBean null, so the screen keeps
						  // whatever it showed before.
						  mBean = gson.fromJson(content, new TypeToken<ReConversationListBean>(){}.getType());
						  }catch(JsonParseException e){
							e.printStackTrace();
						  }
						  if(mBean!=null&&mBean.getData()!=null){
							  bean=mBean.getData();
							  setData();
						  }
			}
	    	});
		
	}
	
	
	private void setData(){
		if(bean!=null){
			// All three header texts come from the master conversation, while the rows below come
			// from getReplyCon.
			tvName.setText(bean.getMasterCon().getUid());
			tvTitle.setText(bean.getMasterCon().getTitle());
			tvSendTime.setText(bean.getMasterCon().getAddtime());
			listAdapter=new ListDetailAdapter(bean.getReplyCon(), mContext);
			mlistview.setAdapter(listAdapter);
		}
	}
}
