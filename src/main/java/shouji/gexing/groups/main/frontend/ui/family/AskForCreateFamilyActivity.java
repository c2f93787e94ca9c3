/*
 * Collects the fields of a family-creation request, checks them and submits them to the server.
 * Each row opens an editor screen started for result under one of the FAMILY_* request codes.
 * onActivityResult copies the returned value into both a field and its text view, so the fields,
 * not the labels, are what gets validated and sent. The apply button checks the fields in a fixed
 * order, then the agreement checkbox, and only then calls sendData. sendData posts everything and,
 * on the server's success code, shows a dialog that returns to MainActivity.
 */
package shouji.gexing.groups.main.frontend.ui.family;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.MainActivity;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.universal.Action;
import shouji.gexing.groups.main.frontend.ui.universal.WebViewActivity;

public class AskForCreateFamilyActivity extends BaseActivity implements
	View.OnClickListener {

    private TextView name_tv, type_tv, label_tv, domain_tv, fdes_tv;
    private CheckBox agree_cb;
    private Dialog dialog;

    /**
     * Empty strings mark a field the user has not filled yet; the apply check compares each one
     * against "" and reports the first missing one.
     */
    private String name = "", type = "", label = "", domain = "", des = "";

    /**
     * Index of the chosen category, -1 until FamilySelectSort returns one. It is passed back to
     * that screen when it reopens and is sent to the server shifted by one.
     */
    private int type_position = -1;

    public static final String IMAGE_UNSPECIFIED = "image/*";
    public static final int NONE = 0;
    /**
     * Request codes for the editor screens; onActivityResult uses them to tell which field a
     * returned value belongs to.
     */
    public static final int FAMILY_NAME = 4;
    public static final int FAMILY_TYPE = 5;
    public static final int FAMILY_LABEL = 6;
    public static final int FAMILY_DOMAIN = 7;
    public static final int FAMILY_DES = 8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.main_activity_family_askfor_create);
	findViewById(R.id.main_activity_family_askfor_create_iv_back)
		.setOnClickListener(this);
	findViewById(R.id.main_activity_family_askfor_create_bt_apply)
		.setOnClickListener(this);
	findViewById(R.id.main_activity_family_askfor_create_ll_avatar)
		.setOnClickListener(this);
	findViewById(R.id.main_activity_family_askfor_create_rl_name)
		.setOnClickListener(this);
	findViewById(R.id.main_activity_family_askfor_create_rl_type)
		.setOnClickListener(this);
	findViewById(R.id.main_activity_family_askfor_create_rl_label)
		.setOnClickListener(this);
	findViewById(R.id.main_activity_family_askfor_create_rl_domain)
		.setOnClickListener(this);
	findViewById(R.id.main_activity_family_askfor_create_ll_fdes)
		.setOnClickListener(this);
	findViewById(R.id.main_activity_family_askfor_create_rule)
		.setOnClickListener(this);
	findViewById(R.id.main_activity_family_askfor_create_statement)
		.setOnClickListener(this);
	findViewById(R.id.main_activity_family_askfor_create_ll_agree)
		.setOnClickListener(this);

	name_tv = (TextView) findViewById(R.id.main_activity_family_askfor_create_tv_name);
	type_tv = (TextView) findViewById(R.id.main_activity_family_askfor_create_tv_type);
	label_tv = (TextView) findViewById(R.id.main_activity_family_askfor_create_tv_label);
	domain_tv = (TextView) findViewById(R.id.main_activity_family_askfor_create_tv_domain);
	fdes_tv = (TextView) findViewById(R.id.main_activity_family_askfor_create_tv_des);

	agree_cb = (CheckBox) findViewById(R.id.main_activity_family_askfor_create_cb_agree);
	// The layout's confirm button has no role on this screen, so only the apply button submits.
	findViewById(R.id.main_activity_family_askfor_create_bt_sure)
		.setVisibility(View.GONE);// 确认按钮隐藏
    }

    @Override
    public void onResume() {
	super.onResume();
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.main_activity_family_askfor_create_iv_back:
	    // Sends a back key press through the activity's own key handling, so the header icon acts
	    // like the device back key.
	    this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
		    KeyEvent.KEYCODE_BACK));
	    break;

	case R.id.main_activity_family_askfor_create_rl_name:// 修改家族名称
	    Intent name_intent = new Intent(this, FamilyNameEditActivity.class);
	    // The current text is passed so the editor opens prefilled with the value already chosen.
	    name_intent.putExtra("string", name_tv.getText().toString());
	    startActivityForResult(name_intent, FAMILY_NAME);
	    this.animationForNew();
	    break;

	case R.id.main_activity_family_askfor_create_rl_type:// 修改家族分类
	    Intent type_intent = new Intent(this, FamilySelectSort.class);
	    type_intent.putExtra("postion", type_position);
	    startActivityForResult(type_intent, FAMILY_TYPE);
	    this.animationForNew();
	    break;

	case R.id.main_activity_family_askfor_create_rl_label:// 修改家族标签
	    Intent label_intent = new Intent(this,
		    FamilyLabelEditActivity.class);
	    label_intent.putExtra("string", label_tv.getText().toString());
	    startActivityForResult(label_intent, FAMILY_LABEL);
	    this.animationForNew();
	    break;

	case R.id.main_activity_family_askfor_create_rl_domain:// 修改家族个性域名
	    // The label shows the domain behind its host prefix, so the editor must get the bare part.
	    // For example, "jzweb.example/abc" yields "abc", and an empty label yields "" without
	    // calling substring.
	    String domain_str = "";
	    if (!domain_tv.getText().toString().equals("")) {
		// strip the 14-character host prefix shown before the domain
		domain_str = domain_tv.getText().toString().substring(14);
	    }
	    Intent domainintent = new Intent(this, FamilyDomainEditActivity.class);
	    domainintent.putExtra("name", "个性域名");
	    domainintent.putExtra("string", domain_str);
	    domainintent.putExtra("id", 2);
	    startActivityForResult(domainintent, FAMILY_DOMAIN);
	    this.animationForNew();
	    break;

	case R.id.main_activity_family_askfor_create_ll_fdes:// 修改家族简介
	    Intent des_intent = new Intent(this, FamilyEditActivity.class);
	    des_intent.putExtra("string", fdes_tv.getText().toString());
	    startActivityForResult(des_intent, FAMILY_DES);
	    this.animationForNew();
	    break;

	case R.id.main_activity_family_askfor_create_ll_agree:
	    // The whole row toggles the checkbox, so tapping the text beside it also changes
	    // agreement.
	    if (agree_cb.isChecked()) {
		agree_cb.setChecked(false);
	    } else {
		agree_cb.setChecked(true);
	    }
	    break;

	case R.id.main_activity_family_askfor_create_rule:
	    Intent wIntent = new Intent(this, WebViewActivity.class);
	    wIntent.putExtra("mode",
		    Action.gexing_rule);
	    startActivityForNew(wIntent);
	    break;
	case R.id.main_activity_family_askfor_create_statement:
	    Intent Intent1 = new Intent(this, WebViewActivity.class);
	    Intent1.putExtra("mode",
		    Action.disclaimer);
	    startActivityForNew(Intent1);
	    break;
	case R.id.main_activity_family_askfor_create_bt_apply://申请按钮
	    // Only the first missing item is reported per tap; the request goes out only once all five
	    // fields are non-empty and the box is checked.
	    if (name.equals("")) {
		Toast.makeText(this, "家族名称不能为空", Toast.LENGTH_SHORT).show();
	    } else if (type.equals("")) {
		Toast.makeText(this, "家族类别不能为空", Toast.LENGTH_SHORT).show();
	    } else if (label.equals("")) {
		Toast.makeText(this, "家族标签不能为空", Toast.LENGTH_SHORT).show();
	    } else if (domain.equals("")) {
		Toast.makeText(this, "家族个性域名不能为空", Toast.LENGTH_SHORT).show();
	    } else if (des.equals("")) {
		Toast.makeText(this, "家族简介不能为空", Toast.LENGTH_SHORT).show();
	    } else if (!agree_cb.isChecked()) {
		Toast.makeText(this, "需要同意《社区原则》和《免责声明》", Toast.LENGTH_SHORT)
			.show();
	    } else {
		sendData();
	    }
	    break;
	}
    }

    private void sendData() {// 发送数据
	RequestParams params = new RequestParams();
	params.put("abaca_action", "api_create_family");
	params.put("abaca_module", "family");
	params.put("uid", getUID());
	params.put("name", name);
	params.put("alias", domain);
	// Categories are sent one-based: a selected position of 0 goes out as "1".
	params.put("category", (type_position + 1) + "");
	params.put("description", des);
	params.put("tags", label);

	// Kept in a field so that onFinish can dismiss it once the request completes, whether it
	// succeeded or failed.
	dialog = getDialog();

	MainRestClient.post("http://api.example/t/index.php", params,
		new AsyncHttpResponseHandler() {
		    @Override
		    public void onStart() {
		    }

		    @Override
		    public void onSuccess(String thread) {
			// The raw response body is logged before it is parsed.
			DebugUtils.error("shouji.gexing.main", thread);
			try {
			    // Only the code "E0000000" counts as success; any other code shows the server's
			    // msg field as a toast.
			    if (new JSONObject(thread).getString("code")
				    .equals("E0000000")) {
				new AlertDialog.Builder(
					AskForCreateFamilyActivity.this)
					.setTitle("提交成功")
					.setMessage(
						"您的申请已经提交,我们会在审核通过后通知你,请关注您的系统通知~")
					.setPositiveButton(
						"知道了",
						new DialogInterface.OnClickListener() {
						    public void onClick(
							    DialogInterface dialog,
							    int whichButton) {
							// Confirming the dialog opens MainActivity with action "toGroup" and
							// then finishes this form.
							Intent mIntent = new Intent(
								AskForCreateFamilyActivity.this,
								MainActivity.class);
							mIntent.putExtra(
								"action",
								"toGroup");
							startActivity(mIntent);
							animationForNew();
							finish();
						    }
						}).show();
			    } else {
				Toast.makeText(
					AskForCreateFamilyActivity.this,
					new JSONObject(thread)
						.getString("msg"),
					Toast.LENGTH_SHORT).show();
			    }
			} catch (JSONException e) {
			    // A malformed response is logged and reported to the user as a failed submission.
			    e.printStackTrace();
			    Toast.makeText(AskForCreateFamilyActivity.this,
				    "提交失败,请稍后重试", Toast.LENGTH_SHORT).show();
			}

		    }

		    @Override
		    public void onFailure(Throwable e, String thread) {
			// Network or HTTP failures get the same generic retry message as a reply that cannot
			// be parsed.
			Toast.makeText(AskForCreateFamilyActivity.this,
				"提交失败,请稍后重试", Toast.LENGTH_SHORT).show();
		    }

		    @Override
		    public void onFinish() {
			// Runs after onSuccess or onFailure; the dialog is left alone once the activity is
			// finishing.
			if (dialog != null && dialog.isShowing()) {
			    if (!isFinishing()) {
				dialog.dismiss();
			    }
			}
		    }
		});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Results without data, such as a cancelled editor, leave every field unchanged; resultCode
	// itself is not checked.
	if (data == null) {
	    return;
	}
	switch (requestCode) {
	case FAMILY_NAME:
	    // Each text editor returns its value under "data", while the category screen returns
	    // "position" and "type" instead.
	    name = data.getStringExtra("data");
	    name_tv.setText(name);
	    break;
	case FAMILY_TYPE:
	    type_position = data.getIntExtra("position", -1);
	    type = data.getStringExtra("type");
	    type_tv.setText(type);
	    break;
	case FAMILY_LABEL:
	    label = data.getStringExtra("data");
	    label_tv.setText(label);
	    break;
	case FAMILY_DOMAIN:
	    domain = data.getStringExtra("data");
	    // The label shows the domain after a 14-character prefix, which the domain click handler
	    // strips again before opening the editor.
	    domain_tv.setText("jzweb.example/" + domain);
	    break;
	case FAMILY_DES:
	    des = data.getStringExtra("data");
	    fdes_tv.setText(des);
	}
	super.onActivityResult(requestCode, resultCode, data);
    }

}
