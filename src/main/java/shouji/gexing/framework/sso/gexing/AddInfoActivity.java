/*
 * Completes a QQ joint login by collecting an email, a password and, for new users, a nickname. A
 * radio group chooses between binding an existing account (doBind) and registering a new one
 * (doRegist), and it also shows or hides the nickname fields. onClick validates the input, checks
 * that the openid extra is present, opens a progress dialog and dispatches. Both flows share the
 * same callback shape: on success they open MainActivity with action "toMsg" and finish, and on
 * error or timeout they close the dialog and show a toast.
 */
package shouji.gexing.framework.sso.gexing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import shouji.gexing.groups.main.frontend.ui.MainActivity;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.plugin.treasure.ModelActivity;

public class AddInfoActivity extends ModelActivity implements View.OnClickListener {
    private TextView tishi1;// 用户名提示
    private EditText user_regist_mail, user_regist_password;// email和password
    private EditText user_regist_nickname;
    private TextView add_over;// 完成注册
    private RadioGroup qq_change_user;// 是新用户还是老用户
    private LinearLayout nick_ll;// 昵称布局
    /**
     * Identifier from the QQ login, passed in through the "openid" intent extra; both requests
     * send it, and onClick aborts when it is null or empty.
     */
    private String openid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with this
        // layout already attached.
        setContentView(R.layout.add_info);
        super.onCreate(savedInstanceState);
        openid = getIntent().getStringExtra("openid");

        add_over = (TextView) getViewById(R.id.add_over);
        add_over.setOnClickListener(this);
        user_regist_mail = (EditText) getViewById(R.id.user_regist_mail);
        user_regist_password = (EditText) getViewById(R.id.user_regist_password);
        user_regist_nickname = (EditText) getViewById(R.id.user_regist_nickname);
        qq_change_user = (RadioGroup) getViewById(R.id.qq_change_user);
        nick_ll = (LinearLayout) getViewById(R.id.nick_ll);
        tishi1 = (TextView) getViewById(R.id.tishi1);
        // 切换新用户和老用户
        qq_change_user.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.qq_old_user:
                        showOrGone(false);
                        break;
                    case R.id.qq_new_user:
                        showOrGone(true);
                        break;
                }
            }
        });
        // Checking programmatically fires the listener above, so the screen opens in new-user mode
        // with the nickname fields visible.
        qq_change_user.check(R.id.qq_new_user);
        main_title_text.setText("完善资料");
    }

    /**
     * 显示和隐藏昵称
     */
    public void showOrGone(boolean isnew) {
        nick_ll.setVisibility((isnew) ? View.VISIBLE : View.GONE);
        tishi1.setVisibility((isnew) ? View.VISIBLE : View.GONE);
    }

    /**
     * Registers a new account tied to the openid; the dialog opened in onClick is dismissed in
     * every callback path.
     */
    public void doRegist(String mail, String nickname, String pwd) {
        GeXingSSOManager.getInstance().do_regist(mail, nickname, pwd, openid,
            new GeXingSSOManager.Callback() {
                @Override
                public void RequestSuccessful(String message, GeXingSSO_UserObject usr) throws Exception {
                    dismissDialog();
                    loginOver();
                }

                @Override
                public void RequestTimedOut() throws Exception {
                    // A timeout is routed through RequestError, so it also dismisses the dialog
                    // and shows a toast.
                    RequestError("完善个人信息超时");
                }

                @Override
                public void RequestError(String message) throws Exception {
                    dismissDialog();
                    toast(message);
                }
            });
    }

    /**
     * Binds an existing account (email and password) to the openid; it needs no nickname.
     */
    public void doBind(String mail, String pwd) {
        GeXingSSOManager.getInstance().do_bind(mail, pwd, openid,
            new GeXingSSOManager.Callback() {
                @Override
                public void RequestSuccessful(String message, GeXingSSO_UserObject usr) throws Exception {
                    dismissDialog();
                    loginOver();
                }

                @Override
                public void RequestTimedOut() throws Exception {
                    RequestError("绑定用户超时");
                }

                @Override
                public void RequestError(String message) throws Exception {
                    dismissDialog();
                    toast(message);
                }
            });
    }

    /**
     * Opens MainActivity with action "toMsg" and finishes this screen, so Back does not return
     * here.
     */
    private void loginOver() {
        String action = "toMsg";
        Intent mIntent = new Intent(this, MainActivity.class);
        mIntent.putExtra("action", action);
        startActivity(mIntent);
        animationForNew();
        finish();
    }

    @Override
    public void onClick(View v) {
        String email = user_regist_mail.getText().toString().trim();
        // The password is not trimmed, unlike the email and nickname, so leading and trailing
        // spaces count toward it.
        String psw = user_regist_password.getText().toString();
        String username = user_regist_nickname.getText().toString().trim();
        if (!checkEmail(email)) {
            toast("请输入有效的电子邮箱");
            focus(user_regist_mail);
        } else if (!checkPassword(psw)) {
            toast("请输入6-12位密码");
            focus(user_regist_password);
        } else {
            // A missing openid cannot be fixed on this screen, so the activity closes instead of
            // sending a request.
            if (openid == null || openid.equals("")) {
                toast("QQ联合登录失败,请返回重新登录");
                finish();
                return;
            }
            // The dialog is opened before the mode is known, so the nickname-failure branch must
            // dismiss it itself.
            baseDialog = getDialog();
            int id = qq_change_user.getCheckedRadioButtonId();
            switch (id) {
                case R.id.qq_old_user:
                    doBind(email, psw);
                    break;
                case R.id.qq_new_user:
                    if (!checkNickname(username)) {
                        dismissDialog();
                        toast("请输入4-24位昵称");
                        focus(user_regist_nickname);
                    } else {
                        doRegist(email, username, psw);
                    }
                    break;
            }
        }
    }
}
