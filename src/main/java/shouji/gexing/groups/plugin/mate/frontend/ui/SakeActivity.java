/*
 * A shake screen: a ShakeTask watches for a shake, and each shake plays a ring and sends the user
 * id with the last coordinates stored in Configs to the server. The shake listener is removed
 * while a request is in flight and added back when it finishes, but only if the screen is not
 * paused. A non-empty result list opens SakeListActivity, passing along the friend bean this
 * screen was started with. onResume and onPause add and remove the listener as the screen shows
 * and hides.
 */
package shouji.gexing.groups.plugin.mate.frontend.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import shouji.gexing.framework.gps.Configs;
import shouji.gexing.framework.shake.ShakeTask;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.plugin.mate.service.DataDownload;
import shouji.gexing.groups.plugin.mate.service.bean.SakeResultBean;

public class SakeActivity extends BaseActivity {
	
	private Context context;
	private MediaPlayer mediaPlayer;
	private ShakeTask task;
	/**
	 * True while a request is in flight so a second shake cannot start another one.
	 */
	private boolean isSending =false;
	/**
	 * Set in onPause so a request that finishes while the screen is hidden does not turn the shake
	 * listener back on.
	 */
	private boolean isPaused =false;
	DataDownload dataDownload ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mate_saking);
		
		context = this;
		dataDownload = new DataDownload();
		mediaPlayer = MediaPlayer.create(context, R.raw.phonering);
		task = new ShakeTask(context, new ShakeTask.IShake() {

			@Override
			public void doShake() {
				mediaPlayer.start();
				// Stops listening first so further shakes during the request are not handled.
				if(task!=null)
				task.unRegisterListener();
				if(!isSending)
				{
					isSending = true;
					// Uses whatever coordinates were last written to Configs, such as by the map
					// screen's GPS callback.
					dataDownload.sendSake(getUID(), Configs.latitude, Configs.longitude, new AsyncHttpResponseHandler(){
						@Override
						public void onFailure(Throwable throwable, String content) {
							super.onFailure(throwable, content);
							 Toast.makeText(context, "没有找到玩儿的人！", Toast.LENGTH_LONG).show();   
						}
						@Override
						public void onSuccess(String content) {
							
							SakeResultBean sakeResultBean = null;
							Gson gson = new Gson();
							try {
								sakeResultBean  = gson.fromJson(content, new TypeToken<SakeResultBean>(){}.getType());
							} catch (JsonParseException e) {
								e.printStackTrace();
							}
							// An unparsable reply or an empty list shows a toast and opens
							// nothing.
							if(sakeResultBean==null || sakeResultBean.getData()==null || sakeResultBean.getData().size()<=0)
							{
								 Toast.makeText(context, "没有找到与你一起玩儿的人！", Toast.LENGTH_LONG).show();   
								 return;
							}
							Intent intent = new Intent(context,SakeListActivity.class);
							intent.putExtra("data", sakeResultBean.getData());
							intent.putExtra("friendbean", getIntent().getSerializableExtra("friendbean"));
							startActivity(intent);
						}
						
						@Override
						public void onFinish() {
							super.onFinish();
							// Clearing the flag here, which runs after success or failure, lets
							// the next shake send a new request.
							isSending = false;
							if(task!=null && !isPaused)
							task.registerListener();
						}});
				}
			}

			});
	}
	
	 @Override
	    public void onResume() {
		 super.onResume();
		 isPaused = false;
		 if(task!=null)
		 task.registerListener();
	 }

	 /**
	  * 手机处于暂停状态时，停止监听
	  */
	  @Override
	    public void onPause() {
		  super.onPause();
		  isPaused = true;
		  if(task!=null)
		  task.unRegisterListener();
	    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the ring player once the screen is destroyed.
		if(mediaPlayer!=null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	
	
}
