/*
 * Shows one floor of a topic with its second-level replies in a pull-to-refresh list, and lets the
 * user reply to that floor, open a replier's profile card or delete a reply. loadData sends page
 * requests, and initData parses each answer into a FloorBean plus a page of SubPageReplayBean
 * items for the adapter. A pull from the top replaces the list and a pull from the bottom appends
 * to it. The field p holds the last page the server reported, and isLoadDate blocks a new pull
 * while a load is running. After a successful reply, a delete or a login result, p goes back to 1
 * and the list reloads from the top.
 */
package shouji.gexing.groups.main.frontend.ui.family.itemfinal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.sso.gexing.GeXingLoginActivity;
import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseActivity;
import shouji.gexing.groups.main.frontend.ui.family.adapter.TopicSubPageAdapter;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilyLevelBean;
import shouji.gexing.groups.main.frontend.ui.family.model.FloorBean;
import shouji.gexing.groups.main.frontend.ui.family.model.SubPageReplayBean;
import shouji.gexing.groups.main.frontend.ui.newsfeed.ui.FaceView;
import shouji.gexing.groups.main.frontend.ui.user.PersonalCardActivity;

/**
 * description=========================家族主题详情楼层二级页面==========================
 */
public class TopicSubPageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Receives the floor bean and the current reply list through setData. It is created and bound
     * in onCreate before the first loadData, so the load callbacks can use it.
     */
    private TopicSubPageAdapter adapter;
    /**
     * 加载或提交数据时显示的dialog
     */
    private Dialog dialog;
    /**
     * 键盘管理
     */
    public InputMethodManager mInputMethodManager;
    /**
     * listView
     */
    private PullToRefreshListView listview;
    /**
     * Reply items in list order. A pull from the top swaps in a new list object, a pull from the
     * bottom appends to this one, and item clicks index into it with position minus 2.
     */
    private ArrayList<SubPageReplayBean> arraylist = new ArrayList<SubPageReplayBean>();
    /**
     * 标记是否正在下载或上拉加载
     */
    private boolean isLoadDate = false;

    /**
     * 家族Id
     */
    private String jid = "";
    /**
     * 主题Id
     */
    private String pid = "";
    /**
     * 楼层rid
     */
    private String rid = "";
    /**
     * 用户在家族中的状态，"-1"表示被封禁
     */
    private String jz_userdis = "";
    /**
     * 楼层数
     */
    private String floor = "";
    /**
     * 页数
     */
    private int p = 1;
    /**
     * 回复框的内容
     */
    private String edit_text = "";
    /**
     * 显示楼层数
     */
    public TextView title_tv;
    /**
     * 回复框
     */
    public EditText edittext;
    /**
     * 表情按钮
     */
    private Button face_bt;
    /**
     * 表情布局
     */
    private LinearLayout face_ll;
    /**
     * 楼层实体类
     */
    private FloorBean floorbeen;
    /**
     * 楼层回复总数
     */
    private int sum;

    /**
     * onCreate Methods
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_family_topic_subpage);

        // 获取传入的值
        jid = getIntent().getStringExtra("jid");
        // Values from the launching intent. Any of them is null when its extra is absent, and jid,
        // pid and rid are sent unchanged as request parameters.
        pid = getIntent().getStringExtra("pid");
        floor = getIntent().getStringExtra("floor");
        rid = getIntent().getStringExtra("rid");
        jz_userdis = getIntent().getStringExtra("jz_userdis");
        // 兼容传JSON数据进来情况
        if (getIntent().getStringExtra("data") != null) {
            // When a data extra is present, its jid, pid, floor and rid override the extras read
            // above, while jz_userdis keeps its extra value. A missing key throws and is only
            // printed, so fields assigned before that key keep their new values.
            try {
                JSONObject object = new JSONObject(getIntent().getStringExtra("data"));
                jid = object.getString("jid");
                pid = object.getString("pid");
                floor = object.getString("floor");
                rid = object.getString("rid");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 键盘管理
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // 返回与发送按钮
        findViewById(R.id.main_activity_family_topic_subpage_iv_back).setOnClickListener(this);
        findViewById(R.id.main_activity_family_topic_subpage_ll_back).setOnClickListener(this);
        findViewById(R.id.main_activity_family_topic_subpage_bt_send).setOnClickListener(this);

        // 表情布局
        face_ll = (LinearLayout) findViewById(R.id.main_activity_family_topic_subpage_ll_face);
        // edittext
        edittext = (EditText) findViewById(R.id.main_activity_family_topic_subpage_edittext);
        // Tapping the input while the face panel is open swaps the panel back for the keyboard;
        // see the edittext case in onClick.
        edittext.setOnClickListener(this);
        // The face panel is built with the input field it is tied to.
        face_ll.addView(new FaceView(this, edittext));

        face_bt = (Button) findViewById(R.id.main_activity_family_topic_subpage_bt_face);
        face_bt.setOnClickListener(this);
        title_tv = (TextView) findViewById(R.id.main_activity_family_topic_subpage_tv_title);
        if (floor != null) {
            // Without a floor extra the title keeps its layout text; otherwise it reads like
            // "12楼".
            title_tv.setText(floor + "楼");
        }
        listview = (PullToRefreshListView) findViewById(R.id.main_activity_family_topic_subpage_lv);

        // edittext焦点监听器
        edittext.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the input gains focus, including through the request in onResume, the face
                // panel closes and the keyboard is asked for.
                if (hasFocus) {
                    face_ll.setVisibility(View.GONE);
                    mInputMethodManager.showSoftInput(edittext, 0);
                }
            }
        });
        // listview初始化
        listview.setMode(Mode.BOTH);
        // A pull from the top resets p to 1 and loads page 1. A pull from the bottom asks for p +
        // 1 without changing p, because initData sets p from the curPage the server returns. For
        // example, with p = 2 a pull-up requests page 3, and p becomes 3 only after that page
        // parses. Pulls that arrive while isLoadDate is true are ignored.
        listview.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLoadDate) {
                    if (listview.getCurrentMode() == Mode.PULL_FROM_START) {
                        p = 1;
                        loadData(p);
                    } else if (listview.getCurrentMode() == Mode.PULL_FROM_END) {
                        loadData(p + 1);
                    }
                }
            }
        });
        listview.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 do not map to reply items, so a tap there does nothing.
                // Position 2 is arraylist index 0, so a tap at position 5 opens the menu for
                // arraylist.get(3).
                if (position > 1) {
                    // 在此的位置是positon-2
                    final SubPageReplayBean bean = arraylist.get(position - 2);
                    // The delete entry is offered when the item reports permission or has act_type
                    // 1; otherwise the shorter menu is used. In both menus the last entry, 返回, has
                    // no case and only closes the dialog.
                    if (bean.isPermission() || bean.getAct_type() == 1) {
                        // 族长 族长权限可以删除二级回复
                        String[] menu = new String[]{"回复Ta", "Ta的主页", "删除回复", "返回"};
                        new AlertDialog.Builder(TopicSubPageActivity.this).setItems(menu, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                switch (which) {
                                    case 0:
                                        // 回复
                                        if (GeXingSSOManager.getInstance().getCurrentUserObj() == null
                                                || getUID() == null || "".equals(getUID())) {
                                            // 请先登录
                                            doLogin();
                                        } else {
                                            // When logged in, the input is prefilled with the
                                            // reply prefix and the cursor moved to its end. For a
                                            // nickname abc the text is "回复abc:" and the cursor
                                            // lands at index 6. Sending still goes through the
                                            // send button.
                                            mInputMethodManager.showSoftInput(edittext, 0);
                                            edittext.setText("回复" + bean.getNickname() + ":");
                                            edittext.setSelection(edittext.getText().toString().length());
                                        }
                                        break;
                                    case 1:
                                        // 主页
                                        Intent intent = new Intent(TopicSubPageActivity.this, PersonalCardActivity.class);
                                        // The profile card is opened with the uid of the tapped
                                        // item.
                                        intent.putExtra("uid", bean.getUid());
                                        startActivity(intent);
                                        break;
                                    // Deletion goes through deleteItem with the item's cid; the
                                    // list reloads only after the server answers with the success
                                    // code.
                                    case 2:
                                        // 删除
                                        deleteItem(bean.getCid());
                                        break;
                                }
                            }
                        }).show();
                    } else {
                        // 普通成员
                        String[] menu = new String[]{"回复Ta", "Ta的主页", "返回"};
                        new AlertDialog.Builder(TopicSubPageActivity.this).setItems(menu, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                switch (which) {
                                    case 0:
                                        // 回复
                                        if (GeXingSSOManager.getInstance().getCurrentUserObj() == null || getUID() == null
                                                || "".equals(getUID())) {
                                            // 请先登录
                                            doLogin();
                                        } else {
                                            mInputMethodManager.showSoftInput(edittext, 0);
                                            edittext.setText("回复" + bean.getNickname() + ":");
                                            edittext.setSelection(edittext.getText().toString().length());
                                        }
                                        break;
                                    case 1:
                                        Intent intent = new Intent(TopicSubPageActivity.this, PersonalCardActivity.class);
                                        intent.putExtra("uid", bean.getUid());
                                        startActivity(intent);
                                        break;
                                }
                            }
                        }).show();
                    }

                }

            }
        });
        // Bound to the list before the first loadData, so initData can hand it data whenever the
        // response arrives.
        adapter = new TopicSubPageAdapter(this, this);
        listview.setAdapter(adapter);

        // 加载数据
        loadData(p);
        // dialog is assigned after loadData has started. onFinish dismisses whichever dialog the
        // field holds when it runs.
        dialog = getDialog();
    }

    /**
     * onResume Methods
     */
    @Override
    public void onResume() {
        super.onResume();
        // Requesting focus here lets the focus listener, when focus actually moves to the field,
        // hide the face panel and show the keyboard.
        edittext.requestFocus();
    }

    /**
     * 加载楼层二级回复列表
     */
    private void loadData(int p) {
        // The parameter p shadows the field, so a pull-up can request p + 1 while the field keeps
        // the last parsed page. music is always sent as "1", and the page number is sent as a
        // string.
        RequestParams params = new RequestParams();
        params.put("abaca_action", "api_comment_list");
        params.put("abaca_module", "bbs");
        params.put("jid", jid);
        params.put("pid", pid);
        params.put("rid", rid);
        params.put("music", "1");
        params.put("p", p + "");
        // isLoadDate is set before the request and cleared in onFinish, which the handler runs
        // after both success and failure. In between, the refresh listener ignores pulls.
        isLoadDate = true;
        MainRestClient.get("http://api.example/t/index.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                DebugUtils.error("shouji.gexing.main", "onStart is run");
            }

            @Override
            public void onSuccess(String response) {
                DebugUtils.error("shouji.gexing.main", response);
                // 处理Json
                initData(response);
            }

            @Override
            public void onFailure(Throwable e, String response) {
                // A failed request only logs. p and arraylist stay as they were, and onFinish
                // still completes the refresh.
                DebugUtils.error("shouji.gexing.main", "onFailure is run");
            }

            @Override
            public void onFinish() {
                DebugUtils.error("shouji.gexing.main", "onFinish is run");
                // Completing the refresh hides the pull indicator. The dialog is dismissed only
                // while it is showing and the activity is not finishing.
                listview.onRefreshComplete();
                if (dialog != null && dialog.isShowing() && !isFinishing()) {
                    dialog.dismiss();
                }
                isLoadDate = false;
            }
        });
    }

    /**
     * 解析返回的json数据
     *
     * @param response json数据
     */
    private void initData(String response) {
        // Expects data.reply as a FloorBean, and data.list holding curPage, sum and a data array
        // of replies. A JSONException at any step is printed and the adapter is not updated,
        // though floorbeen, jz_userdis or p may already hold new values.
        try {
            JSONObject object = (JSONObject) new JSONObject(response).get("data");
            Gson gson = new Gson();
            floorbeen = gson.fromJson(object.getString("reply"), new TypeToken<FloorBean>() {
            }.getType());
            // jz_userdis is overwritten from the floor's user on each parse that gets this far, so
            // a value from the intent holds only until the first load answers.
            jz_userdis = floorbeen.getUser().getUserdisplay();
            JSONObject sub_object = object.getJSONObject("list");
            // From here p follows the server's curPage, not the page number that was requested.
            p = Integer.parseInt(sub_object.getString("curPage"));
            sum = Integer.parseInt(sub_object.getString("sum"));
            ArrayList<SubPageReplayBean> datelist = gson.fromJson(sub_object.getString("data"),
                    new TypeToken<ArrayList<SubPageReplayBean>>() {
                    }.getType());
            if (datelist.size() == 0 && p > 1) {
                // The server echoed the requested page as curPage, so an empty page steps p back
                // one. The next pull-up then asks for the same page again. For example, p=3, a
                // pull-up requests 4, nothing comes back, and p returns to 3. An empty later page
                // leaves arraylist unchanged; an empty first page replaces it below.
                p--;
                if (listview.getCurrentMode() == Mode.PULL_FROM_END) {
                    Toast.makeText(this, "没有更多数据..", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Replacing from the top also scrolls back to the first row and returns early, so
                // the setData below does not run a second time.
                if (listview.getCurrentMode() == Mode.PULL_FROM_START) {
                    arraylist = datelist;
                    adapter.setData(floorbeen, arraylist);
                    adapter.notifyDataSetChanged();
                    listview.getRefreshableView().setSelection(0);
                    return;
                } else if (listview.getCurrentMode() == Mode.PULL_FROM_END) {
                    // A pull from the bottom appends the new page to the existing list, which the
                    // setData below passes on.
                    arraylist.addAll(datelist);
                }
            }
            adapter.setData(floorbeen, arraylist);
            adapter.notifyDataSetChanged();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * onDestroy Methods
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.clearFlash();
    }

    /**
     * 事件监听
     */
    @Override
    public void onClick(View v) {
        // Handles the two back controls, the face button, the send button and taps on the input
        // field; other ids do nothing.
        switch (v.getId()) {
            case R.id.main_activity_family_topic_subpage_ll_back:
            case R.id.main_activity_family_topic_subpage_iv_back:
                // 返回
                if (is_to_login) {
                    // is_to_login is set in onActivityResult after a login returned RESULT_OK, so
                    // the caller receives RESULT_OK too.
                    setResult(RESULT_OK);
                }
                // Only a key-down event is dispatched. onKeyDown closes an open face panel first
                // and otherwise passes back to the base class.
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                break;
            case R.id.main_activity_family_topic_subpage_bt_face:
                // face
                if (face_ll.getVisibility() == View.GONE) {
                    // The keyboard is hidden first, and the panel is shown 30 ms later on the
                    // input field's queue, so it appears after the keyboard has started to close.
                    // The face button then takes the board_face drawable.
                    mInputMethodManager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                    edittext.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            face_ll.setVisibility(View.VISIBLE);
                            face_bt.setBackgroundResource(R.drawable.board_face);
                        }
                    }, 30);
                } else {
                    // Closing the panel restores the face icon and brings the keyboard back.
                    face_bt.setBackgroundResource(R.drawable.main_news_btn_face);
                    face_ll.setVisibility(View.GONE);
                    mInputMethodManager.showSoftInput(edittext, 0);
                }
                break;
            case R.id.main_activity_family_topic_subpage_bt_send:
                if (face_ll.getVisibility() == View.VISIBLE) {
                    face_ll.setVisibility(View.GONE);
                }
                // The text is read before the login check, so edit_text holds it even when the
                // login screen opens instead.
                edit_text = edittext.getText().toString();
                if (GeXingSSOManager.getInstance().getCurrentUserObj() == null || getUID() == null || "".equals(getUID())) {
                    // 请先登录
                    doLogin();
                } else {
                    // The block check runs after the login check. "-1" shows a notice whose button
                    // only closes it.
                    if ("-1".equals(jz_userdis)) {
                        new AlertDialog.Builder(this).setTitle("提示").setMessage("你已被族长封禁，暂不能回复")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }

                                }).show();
                    } else {
                        // Whitespace-only input counts as empty, but replyData receives the
                        // untrimmed text.
                        if (edit_text.trim().equals("")) {
                            Toast.makeText(this, "回复内容不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            replyData(edit_text);
                        }
                    }
                }
                break;
            case R.id.main_activity_family_topic_subpage_edittext:
                if (face_ll.getVisibility() == View.VISIBLE) {
                    face_ll.setVisibility(View.GONE);
                    face_bt.setBackgroundResource(R.drawable.main_news_btn_face);
                    mInputMethodManager.showSoftInput(edittext, 0);
                }
                break;
        }

    }

    /**
     * 回复二级内容
     *
     * @param content 回复内容
     */
    private void replyData(String content) {
        // Posts the content to the floor given by jid, pid and rid. It does not set isLoadDate, so
        // the refresh listener still accepts pulls while it runs.
        RequestParams params = new RequestParams();
        params.put("abaca_action", "api_reply_comment");
        params.put("abaca_module", "bbs");
        params.put("jid", jid);
        params.put("pid", pid);
        params.put("rid", rid);
        params.put("content", content);
        // The new dialog goes into the shared field, which this request's onFinish dismisses,
        // along with any load started from onSuccess.
        dialog = getDialog();
        MainRestClient.get("http://api.example/t/index.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                DebugUtils.error("shouji.gexing.main", "onStart is run");
            }

            @Override
            public void onSuccess(String response) {
                DebugUtils.error("shouji.gexing.main", response);
                try {
                    String code = new JSONObject(response).getString("code");
                    // On the success code the input is cleared, p is reset to 1 and the list
                    // reloads from the top. Other codes only toast: a fixed text for E0000012, and
                    // the server's msg for the rest.
                    if (code.equals("E0000000")) {
                        // 回复成功
                        Toast.makeText(TopicSubPageActivity.this, "回复成功..", Toast.LENGTH_SHORT).show();
                        edittext.setText("");
                        face_bt.setBackgroundResource(R.drawable.main_news_btn_face);
                        if (dialog != null && dialog.isShowing() && !isFinishing()) {
                            dialog.dismiss();
                        }
                        p = 1;
                        dialog = getDialog();
                        // Setting the mode to pull-from-start and then back to both leaves the
                        // list's current mode at pull-from-start. initData then takes the replace
                        // branch for this reload instead of appending page 1.
                        listview.setMode(Mode.PULL_FROM_START); listview.setMode(Mode.BOTH);
                        loadData(p);
                    } else if (code.equals("E0000012")) {
                        Toast.makeText(TopicSubPageActivity.this, "非家族成员不能发帖", Toast.LENGTH_SHORT).show();
                    } else {
                        // 回复失败
                        Toast.makeText(TopicSubPageActivity.this, new JSONObject(response).getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                DebugUtils.error("shouji.gexing.main", "onFailure is run");
            }

            @Override
            public void onFinish() {
                DebugUtils.error("shouji.gexing.main", "onFinish is run");
                // This onFinish leaves isLoadDate alone. The reload started on success clears it
                // in its own onFinish.
                listview.onRefreshComplete();
                if (dialog != null && dialog.isShowing() && !isFinishing()) {
                    dialog.dismiss();
                }

            }
        });
    }

    /**
     * 删除楼层回复
     *
     * @param cid 回复的id
     */
    private void deleteItem(String cid) {
        // Unlike the list and reply requests, this one sends cid and omits pid.
        RequestParams params = new RequestParams();
        params.put("abaca_action", "api_delete_comment");
        params.put("abaca_module", "bbs");
        params.put("jid", jid);
        params.put("rid", rid);
        params.put("cid", cid);
        dialog = getDialog();
        MainRestClient.get("http://api.example/t/index.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                DebugUtils.error("shouji.gexing.main", "onStart is run");
            }

            @Override
            public void onSuccess(String response) {
                DebugUtils.error("shouji.gexing.main", response);
                try {
                    // Only the success code reloads. Any other code shows the server's msg, and
                    // the list keeps the item.
                    if (new JSONObject(response).getString("code").equals("E0000000")) {
                        Toast.makeText(TopicSubPageActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        if (dialog != null && dialog.isShowing() && !isFinishing()) {
                            dialog.dismiss();
                        }
                        p = 1;
                        // Same mode reset as after a reply, so the reload replaces the list with
                        // page 1.
                        listview.setMode(Mode.PULL_FROM_START); listview.setMode(Mode.BOTH);
                        dialog = getDialog();
                        loadData(p);
                    } else {
                        Toast.makeText(TopicSubPageActivity.this, new JSONObject(response).getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                DebugUtils.error("shouji.gexing.main", "onFailure is run");
            }

            @Override
            public void onFinish() {
                DebugUtils.error("shouji.gexing.main", "onFinish is run");
                listview.onRefreshComplete();
                if (dialog != null && dialog.isShowing() && !isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 跳转登录界面
     */
    @Override
    public void doLogin() {
        // Opens the login screen with request code 1, which onActivityResult matches. action is
        // sent as "sort".
        Intent mIntent = new Intent(this, GeXingLoginActivity.class);
        mIntent.putExtra("action", "sort");
        startActivityForResult(mIntent, 1);
        // The login screen enters with main_translatey100to0, and this screen gets no exit
        // animation.
        overridePendingTransition(R.anim.main_translatey100to0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 1 acts. It marks is_to_login for the back handler, takes
        // a new dialog, and reloads page 1 with the same mode reset used after a reply.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    is_to_login = true;
                    dialog = getDialog();
                    p = 1;
                    listview.setMode(Mode.PULL_FROM_START); listview.setMode(Mode.BOTH);
                    loadData(p);
                    break;
            }
        }
    }

    /**
     * 把自己添加到群组
     *
     * @param uid
     * @param jid
     */
    private void addfamily(String uid, String jid) {
        // Sends uid and jid to the join action of the user module; the response code decides
        // between a toast and the level dialog.
        RequestParams params = new RequestParams();
        params.put("abaca_action", "api_join_family");
        params.put("abaca_module", "user");
        params.put("jid", jid);
        params.put("uid", uid);
        dialog = getDialog();
        MainRestClient.get("http://api.example/t/index.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response) {
                DebugUtils.error("shouji.gexing.main", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    // E0000001 shows the server's msg in a long toast. Any other code sets
                    // jz_userdis to "1", which lifts the send-button block, and passes data to
                    // getDialogView.
                    if ("E0000001".equals(code)) {
                        // return json msg
                        Toast.makeText(TopicSubPageActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    } else {
                        jz_userdis = "1";
                        String message = jsonObject.getString("data");
                        getDialogView(message);
                    }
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

    /**
     * 显示加入家族后的等级信息对话框
     *
     * @param message 等级信息的json数据
     * @return
     */
    protected AlertDialog getDialogView(String message) {
        // The dialog is shown before its window content is set, because AlertDialog installs its
        // own layout when first shown and would otherwise replace the custom view.
        final AlertDialog myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(TopicSubPageActivity.this).inflate(R.layout.main_activity_family_dialog, null);
        TextView tvnum = (TextView) view.findViewById(R.id.main_family_dialog_text_num);
        TextView tvtitle = (TextView) view.findViewById(R.id.main_family_dialog_tv_title);
        TextView tvlevel = (TextView) view.findViewById(R.id.main_family_dialog_tv_level);
        // A parse failure is swallowed and a null bean is skipped, leaving the three texts as the
        // layout has them; the dialog still opens.
        try {
            Gson gson = new Gson();
            FamilyLevelBean bean = gson.fromJson(message,
                    new TypeToken<FamilyLevelBean>() {
                    }.getType());
            if (bean != null) {
                tvnum.setText(bean.getCount() + "");
                tvtitle.setText(bean.getLevel().getTitle() + "");
                tvlevel.setText(bean.getLevel().getLevel() + "");
            }
        } catch (Exception e) {
        }
        // The button in the inflated layout cancels the dialog; nothing else closes it from here.
        view.findViewById(R.id.main_family_dialog_ikonw).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.cancel();
            }
        });
        myDialog.getWindow().setContentView(view, lp);
        return myDialog;
    }

    /**
     * 事件监听返回键拦截
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open face panel, restores the face icon and consumes the key. Only
        // when the panel is hidden does the base class handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (face_ll.getVisibility() == View.VISIBLE) {
                face_ll.setVisibility(View.GONE);
                face_bt.setBackgroundResource(R.drawable.main_news_btn_face);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
