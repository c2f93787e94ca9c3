/*
 * Wish-wall screen that lists posts requested with jid 51, four per page. onCreate requests page
 * 1, and each blow detected by the inherited recorder calls reloadData, which requests the next
 * page. The handler below turns blow handling off while a request runs. It then parses the list
 * into wishes and has the base class redraw the slots.
 */
package shouji.gexing.groups.plugin.wishwall;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilyTopicListItem;
import shouji.gexing.groups.plugin.wishwall.bean.WishRsponseBean;

public class AttentionActivity extends RecordAcitivity{

	private DefaultDataResponseHandler attentionListener;
	
	/**
	 * Page size sent to the server. initText and randomView index the four slots by position, so a
	 * page must not hold more than four items.
	 */
	public static final int ATTENTION_COUNT = 4; 
	
	public int attention_start = 1;
	
	WishRsponseBean bean;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		attentionListener = new DefaultDataResponseHandler();
		loadData(attention_start, ATTENTION_COUNT);
	}
	
	@Override
	void initView() {
		super.initView();
		logo.setBackgroundResource(R.drawable.wish_attention_big);
		super.setListener();
	}
	
	public void loadData(int start,int count){
		baseDialog = getDialog();
		RequestParams params = new RequestParams();
		params.put("abaca_action", "api_get_bbs_list");
		params.put("abaca_module", "bbs");
		params.put("jid", "51");
		params.put("p", start + "");
		params.put("size",String.valueOf(count));
		MainRestClient.get("http://app.example/t/index.php",params, attentionListener);
	}
	
	@Override
	void reloadData() {
		attention_start++;
		loadData(attention_start, ATTENTION_COUNT);
	}
	
	class DefaultDataResponseHandler extends AsyncHttpResponseHandler{
		
		@Override
		public void onStart() {
			// needRefresh in the base class checks this flag, so blows during a request are
			// dropped instead of stacking up more requests.
			needRecord = false;
		}
		
		@Override
		public void onFinish() {
			needRecord = true;
			if(baseDialog != null && baseDialog.isShowing()){
				baseDialog.cancel();
			}
		}
		
		@Override
		public void onSuccess(String content) {
			try {
				Gson gson =  new Gson();
				String code = new JSONObject(content).getString("code");
				if(code.equals("E0000000")){
					JSONObject object = (JSONObject)new JSONObject(content).get("data");
					wishes = gson.fromJson(object.getString("bbs"), new TypeToken<ArrayList<FamilyTopicListItem>>(){}.getType());
					if(wishes.isEmpty() && attention_start == 1){
						toast("当前还没有人许愿,赶紧去许个愿望吧");
					}else if(attention_start > 1 && wishes.isEmpty()){
						toast("已经没有更多的愿望");
					}
					if(!wishes.isEmpty()){
						randomView();
						initText();
					}
				}
			} catch (Exception e) {
				// onFailure only calls onFinish, which turns blow handling back on and closes the
				// dialog. A code other than E0000000 skips all of this and leaves the slots as
				// they were.
				onFailure(e, content);
			}
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			onFinish();
		}
		
	}

}
