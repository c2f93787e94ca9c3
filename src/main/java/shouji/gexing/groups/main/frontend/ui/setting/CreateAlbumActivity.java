/*
 * Creates a new album, or edits one passed in as the "album" extra, letting the user type a name
 * and pick one of three visibility levels. check keeps visit_allow as the index of the chosen
 * level and shows its tick. The finish button sends the name and level to the server. A success
 * response finishes the activity with RESULT_OK and, when editing, carries the updated album and
 * its index back.
 */
package shouji.gexing.groups.main.frontend.ui.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.StringUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;

public class CreateAlbumActivity extends BaseActivity implements OnClickListener{
	
	private Dialog dialog;
	private ImageView iv_all,iv_fans,iv_self;
	private TextView tv_title;
	private EditText et_name;//专辑名称的输入控件
	/**
	 * Index into visits; only check changes it, and only to 0, 1 or 2.
	 */
	private int visit_allow=0;//默认是全站可访问
	private boolean isEditing;//是否是编辑
	private Album album;
	private String[] visits = {"all","fans","none"};//按 visit_allow 下标取值
	private String album_name;
	/**
	 * Position of the edited album in the caller's list, echoed back in the result; -1 when the
	 * extra is missing.
	 */
	private int album_index;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_create_album);
		
		iv_all = (ImageView) findViewById(R.id.main_activity_create_album_iv_all);
		iv_fans = (ImageView) findViewById(R.id.main_activity_create_album_iv_fans);
		iv_self = (ImageView) findViewById(R.id.main_activity_create_album_iv_self);
		tv_title = (TextView) findViewById(R.id.main_activity_create_album_tv_title);
		
		findViewById(R.id.main_activity_create_album_ll_all).setOnClickListener(this);
		findViewById(R.id.main_activity_create_album_ll_fans).setOnClickListener(this);
		findViewById(R.id.main_activity_create_album_ll_self).setOnClickListener(this);
		findViewById(R.id.main_activity_create_album_ib_back).setOnClickListener(this);
		findViewById(R.id.main_activity_create_album_bt_finish).setOnClickListener(this);
		
		et_name = (EditText) findViewById(R.id.main_activity_create_album_et_name);
		
		album = (Album) getIntent().getSerializableExtra("album");
		if(album!=null){
			isEditing=true;
			tv_title.setText("编辑相册");
			et_name.setText(album.getZhuanji_name());
			// Maps the stored visibility string back to its index; any other value leaves the
			// default 0 (all) selected.
			if(album.getZhuanji_allow_visit().equals("all")){
				check(0);
			}else if(album.getZhuanji_allow_visit().equals("none")){
				check(2);
			}else if(album.getZhuanji_allow_visit().equals("fans")){
				check(1);
			}
			album_index = getIntent().getIntExtra("album_index", -1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_activity_create_album_ib_back:
			finish();
			animationForOld();
			break;
		case R.id.main_activity_create_album_bt_finish:
			// Names that StringUtils treats as blank are rejected with a toast. Otherwise the
			// dialog is kept in a field so onFinish can dismiss it when the request ends.
			if(StringUtils.isNotBlank(et_name.getText().toString())){
				dialog = getDialog();
				createAlbum(et_name.getText().toString(),visit_allow);
			}else{
				Toast.makeText(CreateAlbumActivity.this, "请输入专辑名称", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.main_activity_create_album_ll_all:
			check(0);
			break;
		case R.id.main_activity_create_album_ll_fans:
			check(1);
			break;
		case R.id.main_activity_create_album_ll_self:
			check(2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Values other than 0, 1 and 2 change neither visit_allow nor the ticks.
	 */
	private void check(int which){
		if(which==0){
			visit_allow=which;
			iv_all.setVisibility(View.VISIBLE);
			iv_fans.setVisibility(View.GONE);
			iv_self.setVisibility(View.GONE);
		}else if(which==1){
			visit_allow=which;
			iv_all.setVisibility(View.GONE);
			iv_fans.setVisibility(View.VISIBLE);
			iv_self.setVisibility(View.GONE);
		}else if(which==2){
			visit_allow=which;
			iv_all.setVisibility(View.GONE);
			iv_fans.setVisibility(View.GONE);
			iv_self.setVisibility(View.VISIBLE);
		}
	}
	
	private void createAlbum(final String name,final int visit){
		// The lock covers only building and dispatching the request; the response is handled later
		// in the handler.
		synchronized (this) {
			RequestParams params = new RequestParams();
			params.put("abaca_module", "album");
			// The action selects edit or save; only an edit also sends albumId.
			if(isEditing){
				params.put("abaca_action", "api_editalbum");
			}else{
				params.put("abaca_action", "api_savealbum");
			}
			params.put("name", name);
			params.put("allow_visit", visits[visit]);
			if(isEditing){
				params.put("albumId", album.getZhuanji_id());
			}
			String url="http://app.example/t/";
			MainRestClient.getInstance().get(url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						// Runs after both success and failure, so the dialog closes either way.
						@Override
						public void onFinish() {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							try {
								JSONObject json = new JSONObject(content);
								// Any other code shows the server's msg and keeps the activity
								// open for another try; a malformed body is only logged.
								if (json.getString("code").equals("E0000000")) {
									// When editing, the passed-in album is updated locally with
									// the new name and visibility string before it is returned;
									// for example, index 1 gives "fans".
									if(isEditing){
										Toast.makeText(CreateAlbumActivity.this,"编辑专辑成功", Toast.LENGTH_SHORT).show();
										//回传专辑信息
										album.setZhuanji_name(name);
										album.setZhuanji_allow_visit(visits[visit]);
										Intent intent = new Intent();
										intent.putExtra("album", album);
										intent.putExtra("album_index", album_index);
										setResult(RESULT_OK,intent);
									}else{
										Toast.makeText(CreateAlbumActivity.this,"新建专辑成功", Toast.LENGTH_SHORT).show();
										setResult(RESULT_OK);
									}
									//返回
									finish();
									animationForOld();
								} else {
									String msg = json.getString("msg");
									Toast.makeText(CreateAlbumActivity.this,
											msg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							// Failure only toasts and logs; the activity stays open.
							if(isEditing){
								Toast.makeText(CreateAlbumActivity.this,"编辑相册失败", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(CreateAlbumActivity.this,"新建相册失败", Toast.LENGTH_SHORT).show();
							}
							error.printStackTrace();
						}
					});
		}		
	}
}
