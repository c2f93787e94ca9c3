/*
 * Shows a family's profile, taken from the launching Intent's extras, and lets the user change its
 * avatar, tags and description, saving each change to the server. onClick sends tag and
 * description edits to separate editor activities; their results return through onActivityResult,
 * which stores the new value and calls sendData. An avatar change goes from modifyPicture to
 * uploadImage, which posts the file to an upload server and then passes the returned image URL to
 * savaLogo. All three requests share the dialog field, and uploadImage also uses starttime to time
 * the upload.
 */
package shouji.gexing.groups.main.frontend.ui.family;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.TimeUtils;
import shouji.gexing.groups.main.application.GeXingApplication;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseUploadActivity;

public class ManagerFamilyActivity extends BaseUploadActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_family_askfor_create);
        // jid identifies the family in every request below; a missing extra makes getStringExtra
        // return null, which replaces the "" field default.
        jid = getIntent().getStringExtra("jid");

        avatar = getIntent().getStringExtra("avatar");
        fname = getIntent().getStringExtra("fname");
        ftype = getIntent().getStringExtra("ftype");
        flabel = getIntent().getStringExtra("flabel");
        fdomain = getIntent().getStringExtra("fdomain");
        fdes = getIntent().getStringExtra("fdes");
        DebugUtils.error("flabel---------", flabel);
        findViewById(R.id.main_activity_family_askfor_create_iv_back).setOnClickListener(this);
        // The create-family layout is reused for editing: the create and apply buttons and the
        // name, type and domain edit icons are hidden, so only the avatar, tags and description
        // rows take clicks.
        findViewById(R.id.main_activity_family_askfor_create_bt_sure).setVisibility(View.GONE);
        findViewById(R.id.main_activity_family_askfor_create_bt_apply).setVisibility(View.GONE);
        findViewById(R.id.main_activity_family_askfor_create_ll_avatar).setOnClickListener(this);
        findViewById(R.id.main_activity_family_askfor_create_rl_label).setOnClickListener(this);
        findViewById(R.id.main_activity_family_askfor_create_ll_fdes).setOnClickListener(this);
        findViewById(R.id.main_activity_family_askfor_create_iv_name_et).setVisibility(View.GONE);
        findViewById(R.id.main_activity_family_askfor_create_iv_type_et).setVisibility(View.GONE);
        findViewById(R.id.main_activity_family_askfor_create_iv_domain_et).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.main_activity_family_askfor_create_tv_title)).setText("编辑家族资料");

        avatar_iv = (ImageView) findViewById(R.id.main_activity_family_askfor_create_iv_avatar);
        name_tv = (TextView) findViewById(R.id.main_activity_family_askfor_create_tv_name);
        type_tv = (TextView) findViewById(R.id.main_activity_family_askfor_create_tv_type);
        label_tv = (TextView) findViewById(R.id.main_activity_family_askfor_create_tv_label);
        domain_tv = (TextView) findViewById(R.id.main_activity_family_askfor_create_tv_domain);
        fdes_tv = (TextView) findViewById(R.id.main_activity_family_askfor_create_tv_des);

        findViewById(R.id.main_activity_family_askfor_create_ll_avatar).setVisibility(View.VISIBLE);
        findViewById(R.id.main_activity_family_askfor_create_rl_cb).setVisibility(View.GONE);

        // The avatar extra is treated as an image URI and loaded by ImageLoader, so the picture
        // may appear after the rest of the view.
        ImageLoader.getInstance().displayImage(avatar, avatar_iv);
        name_tv.setText(fname);
        type_tv.setText(ftype);
        label_tv.setText(flabel);
        domain_tv.setText(fdomain);
        // The description extra is rendered as HTML here, whereas an edited description is later
        // shown as plain text in onActivityResult.
        fdes_tv.setText(Html.fromHtml(fdes));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static final int NONE = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_activity_family_askfor_create_iv_back:
                finish();
                // The transition animation from the base class runs after finish() so it applies
                // to this activity's exit.
                animationForOld();
                break;
            case R.id.main_activity_family_askfor_create_ll_avatar:// 修改图片
                // options_title is an inherited field, set just before modifyPicture is called.
                options_title = "编辑家族图标";
                // The callback receives the chosen picture file, and only a file that exists on
                // disk is passed to uploadImage.
                modifyPicture(new IUploadCall() {
                    @Override
                    public void gpuback(File file) {
                        if (file.exists()) {
                            uploadImage(file);
                        }
                    }
                });
                break;
            case R.id.main_activity_family_askfor_create_rl_label:// 添加家族标签
                Intent label_intent = new Intent(this, FamilyLabelEditActivity.class);
                // The editor starts with the current tag text under the "string" extra and returns
                // its result under "data", which onActivityResult reads.
                label_intent.putExtra("string", label_tv.getText().toString());
                startActivityForResult(label_intent, FAMILY_LABEL);
                break;
            case R.id.main_activity_family_askfor_create_ll_fdes:// 家族宣言
                Intent des_intent = new Intent(this, FamilyEditActivity.class);
                des_intent.putExtra("string", fdes_tv.getText().toString());
                startActivityForResult(des_intent, FAMILY_DES);
                break;
        }
    }

    /**
     * Description and tags are always posted together, so saving one also resends the current
     * value of the other. Each call assigns a fresh dialog from getDialog, and onFinish dismisses
     * it.
     */
    private void sendData() {
        RequestParams params = new RequestParams();
        params.put("abaca_action", "api_jz_update_family");
        params.put("abaca_module", "admin");
        params.put("uid", getUID());
        params.put("jid", jid);
        params.put("description", fdes);
        params.put("tags", flabel);
        dialog = getDialog();
        MainRestClient.post("http://app.example/t/index.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response) {
                DebugUtils.error("shouji.gexing.main", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // The server's "msg" is shown whatever the outcome; a body that is not valid
                    // JSON or has no "msg" key only logs a stack trace.
                    Toast.makeText(ManagerFamilyActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                toast("保存失败，请重试");
            }

            @Override
            public void onFinish() {
                // Dismissal is skipped once the activity is finishing, and also when the dialog is
                // not showing.
                if (dialog != null && dialog.isShowing() && !isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that carry an Intent are handled, and super.onActivityResult is also called
        // only in that case. The value under "data" replaces the field that sendData reads before
        // the request is posted.
        if (data != null) {
            switch (requestCode) {
                case FAMILY_LABEL:
                    flabel = data.getStringExtra("data");
                    label_tv.setText(flabel);
                    sendData();
                    break;
                case FAMILY_DES:
                    fdes = data.getStringExtra("data");
                    fdes_tv.setText(fdes);
                    sendData();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void uploadImage(final File file) {
        if (file == null || !file.exists()) {
            toast("请选择上传文件");
            return;
        }
        dialog = getDialog();
        // The start time is later subtracted from the success time, and TimeUtils.getTag turns the
        // difference into the suffix of the "upload_image_" event name.
        starttime = System.currentTimeMillis();
        MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_count");
        RequestParams params = new RequestParams();
        params.put("action", "uploadFile");
        params.put("type", "jz_logo");
        params.put("verify", getVerify());
        try {
            // Adding the file can throw FileNotFoundException; the catch at the bottom only prints
            // it, so no request is sent, and the dialog assigned above is not dismissed here.
            params.put("upfile", file);
            // The bitmap is decoded from the local file before the upload, so the preview shown on
            // success comes from that file and not from the server's copy.
            final Bitmap photo = BitmapFactory.decodeFile(file.getAbsolutePath());
            MainRestClient.post("http://upload.example/index.dfs.php", params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            try {
                                avatar_iv.setImageBitmap(photo);
                                // The local picture file is deleted once the upload succeeds, so
                                // the same File cannot be re-uploaded.
                                file.delete();

                                // The response is expected to hold a "data" object with a "src"
                                // string; any exception in this block, including a missing key, is
                                // routed to onFailure, which records the failure event.
                                JSONObject jsonObject = (JSONObject) (new JSONObject(content)).get("data");
                                if (dialog != null && dialog.isShowing() && !isFinishing()) {
                                    dialog.dismiss();
                                }
                                MobclickAgent.onEvent(
                                        GeXingApplication.getInstance(),
                                        "upload_image_" +
                                                TimeUtils.getTag(System.currentTimeMillis() - starttime)
                                );

                                MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_success");

                                // Uploading only stores the image; this second request sets the
                                // stored image as the family's logo.
                                savaLogo(jsonObject.getString("src"));
                            } catch (Exception e) {
                                onFailure(e, e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_failed");
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Unlike the other handlers, this one does not check isFinishing
                            // before dismissing.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the uploaded image URL as the family logo for jid; a failure produces no message, and
     * a success shows the server's "msg".
     */
    private void savaLogo(String logo_url) {
        RequestParams params = new RequestParams();
        params.put("abaca_action", "api_jz_set_logo");
        params.put("abaca_module", "admin");
        params.put("uid", getUID());
        params.put("jid", jid);
        params.put("logo", logo_url);
        // This replaces the dialog reference, so the upload's dialog must already be dismissed,
        // which the success path above does before calling this.
        dialog = getDialog();
        MainRestClient.post("http://app.example/t/index.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response) {
                DebugUtils.error("shouji.gexing.main", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    Toast.makeText(ManagerFamilyActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {

            }

            @Override
            public void onFinish() {
                if (dialog != null && dialog.isShowing() && !isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    private ImageView avatar_iv;
    private TextView name_tv;
    private TextView label_tv;
    private TextView domain_tv;
    private TextView fdes_tv;
    private TextView type_tv;
    /**
     * Defaults hold only until onCreate, which overwrites each field with its Intent extra.
     */
    private String jid = "";
    private String avatar = "";
    private String fname = "";
    private String ftype = "";
    private String flabel = "";
    private String fdomain = "";
    private String fdes = "";

    /**
     * Shared by sendData, uploadImage and savaLogo; each request overwrites it with a new dialog,
     * so onFinish dismisses whichever one was assigned last.
     */
    private Dialog dialog;
    long starttime = 0;

    public static final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * Request codes for startActivityForResult; onActivityResult handles only FAMILY_LABEL (6) and
     * FAMILY_DES (8).
     */
    public static final int FAMILY_LABEL = 6;

    public static final int FAMILY_DOMAIN = 7;
    // 家族宣言
    public static final int FAMILY_DES = 8;
    // 家族名字
    public static final int FAMILY_NAME = 4;
    // 家族类型
    public static final int FAMILY_TYPE = 5;
}
