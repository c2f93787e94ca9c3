/*
 * Shows one family forum thread as a paged, pull-to-refresh list of floors, and lets the user
 * reply with text, an uploaded image and a located address, delete replies, flip the sort order,
 * jump to a page and share. Every page comes from loadData, whose response handler passes the JSON
 * to initData; initData replaces the list on a pull from the top or when the list was cleared,
 * appends on a pull from the bottom, then hands the rows to the adapter. The fields p, pagenum and
 * jz_userdis are rewritten from each response and reused by the next request, and isLoadDate
 * blocks new pulls while a request is running. The bottom reply bar switches between the emoji
 * panel, the address bar and the soft keyboard through the ishide and isface flags, which
 * dispatchTouchEvent sets before the tapped view's click handler runs. Child screens for replying,
 * login, a single floor and page skipping report back through onActivityResult, which reloads from
 * page 1 or from the chosen page.
 */
package shouji.gexing.groups.main.frontend.ui.family.itemfinal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.gps.GPSTask;
import shouji.gexing.framework.gps.IGpsCallBack;
import shouji.gexing.framework.sso.gexing.GeXingLoginActivity;
import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.TimeUtils;
import shouji.gexing.groups.main.application.GeXingApplication;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.BaseUploadActivity;
import shouji.gexing.groups.main.frontend.ui.family.FamilyInfoActivity;
import shouji.gexing.groups.main.frontend.ui.family.KeyboardListenRelativeLayout;
import shouji.gexing.groups.main.frontend.ui.family.KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener;
import shouji.gexing.groups.main.frontend.ui.family.TopicReplyActivity;
import shouji.gexing.groups.main.frontend.ui.family.adapter.TopicActivityAdapter;
import shouji.gexing.groups.main.frontend.ui.family.model.FloorBean;
import shouji.gexing.groups.main.frontend.ui.newsfeed.ui.FaceView;
import shouji.gexing.groups.plugin.treasure.ShowKeyListener;
import shouji.gexing.groups.plugin.treasure.TreasureKey;

/**
 * Activity for a single thread; it is the click listener for the views wired in onCreate and
 * initReplay, and the ShowKeyListener whose showKey changes the pull label.
 */
public class TopicActivity extends BaseUploadActivity implements  View.OnClickListener, ShowKeyListener {
    /**
     * Passed with this activity to TreasureKey.showKey at the end of onCreate.
     */
    private static final  int FLAG = 4;
    private Button face_bt;// 表情发送按
    private ImageView pic_iv;// 图片发送按钮
    private ImageView pic_iv_top;
    private LinearLayout face_bt_ll;// LinearLayout--表情
    private LinearLayout face_ll;// 表情
    public LinearLayout address_ll;
    private TextView address_tv;
    private ImageView address_iv;
    /**
     * Shared by loadData, deleteItem, replyData and uploadImage; each takes a fresh one from
     * getDialog before or around its request, and their onFinish handlers dismiss whatever this
     * field holds at that moment.
     */
    private Dialog dialog;
    private PullToRefreshListView listview;
    private TopicActivityAdapter adapter;// 评论adapter
    /**
     * Floors in display order, backing the adapter; list row n maps to index n - 2.
     * onActivityResult sets it to null so that the next initData replaces it instead of appending.
     */
    private ArrayList<FloorBean> Arraylist = new ArrayList<FloorBean>();
    private RelativeLayout reply_rl;// 回复按钮
    private EditText reply_et;
    private RelativeLayout title_rl;// 标题
    private ImageView host_iv;// 只看楼主
    private RelativeLayout host_rl;
    private RelativeLayout more_rl;
    private GPSTask task;
    private InputMethodManager mInputMethodManager;
    /**
     * Overwritten by the "data" JSON extra in onCreate when that extra is present.
     */
    private String jid = "";// 家族ID
    private String pid = "";// 帖子ID
    /**
     * Refreshed from "userdisplay" on every loaded page; "-1" stops sending and opening the reply
     * screen, while "100" or "110" enable the delete menu on long click.
     */
    private String jz_userdis = "";// 判断是否封号
    private String uid = "";
    /**
     * Overwritten by the server's curpage after every page that parses, and decremented when a
     * page comes back with no replies; pulls derive needp from it.
     */
    private int p = 1;// 第几页
    private int needp = 1;// 查看第几页
    /**
     * Kept as a string because it goes straight into the request parameters.
     */
    private String size = "30";// 分页内容数 分页条数
    private String share_url = "";
    /**
     * Only toggled between 1 and 2 in this class, and reset to 1 by onActivityResult; loadData's
     * success handler also maps 3 and 4 to icons.
     */
    private int order = 1;// 1为正序，楼1到第N楼循环展示，2为逆序，楼N到第1楼循环展示
    /**
     * Total page count as a string from the last response; it caps the page chosen on the skip
     * screen and is forwarded to that screen.
     */
    private String pagenum = "";// 总页数
    /**
     * Set by loadData before it sends and cleared in onFinish, so pulls started while a page is
     * loading are ignored.
     */
    private boolean isLoadDate = false;// 是否在加载数据 默认为：false(否) 如果（true）加载数据中，不加载
    private LinearLayout popHeaderView = null;
    /**
     * First visible list row, written by the scroll listener; the gesture detector treats 0 as
     * being at the top.
     */
    protected int curPosition = 0;
    /**
     * Set by dispatchTouchEvent when a finger-up collapses part of the reply bar; the next click
     * or item click consumes it, so the tap that closed the panel does not also open a floor.
     */
    public boolean ishide = false;// 是否隐藏，即是前面是否点击了表情，或者地点
    /**
     * Set only when dispatchTouchEvent closes an open emoji panel; the face and address handlers
     * in the ishide branch of onClick read it to decide whether to show the keyboard or the panel
     * again.
     */
    public boolean isface = false;// 前面是否点了表情
    /**
     * Image source returned by uploadImage; empty means no image. It is sent with the reply, and a
     * send with empty text and an empty image is refused.
     */
    private String imagestr = "";
    private String contentstr = "";
    /**
     * Filled by the GPS callback set up in onResume and sent with each reply; cleared when
     * locating fails or neither network flag is set.
     */
    private String address = "";
    private double Longitude = 0;
    private double Latitude = 0;
    /*
     * 以下为界面头部，中部， 底部评论，地点，表情加和显示ID赋值
     */
    private ImageView end_iv;// 正负序
    private TextView end_tv;// 正负序
    private TextView title_tv;// 标题
    private TextView topic_num_tv;// 回帖数
    private TextView list_title_tv;// 列表头标题
    private TextView list_topic_num;// 列表头回帖数
    private LinearLayout menu_ll;// 弹出菜单
    /**
     * Fed every touch on the list by the list's touch listener, so ChangeGestureDetector can show
     * or hide the floating header.
     */
    private GestureDetector gestureDetector;
    /**
     * The more-menu popup; it is null when not shown and is set back to null whenever it is
     * dismissed from this class.
     */
    private PopupWindow mPopupWindow;
    int width;

    /**
     * Content of the more menu, inflated once in onCreate and reused by every popup showPopWindow
     * creates; the sort, skip and share items live inside it.
     */
    LinearLayout ll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_family_topic);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
        // The plain extras supply both ids; a "data" JSON extra overrides them, and if parsing
        // fails part way the values assigned so far are kept.
        jid = getIntent().getStringExtra("jid");
        pid = getIntent().getStringExtra("pid");
        if (getIntent().getStringExtra("data") != null) {
            try {
                JSONObject getObject = new JSONObject(getIntent().getStringExtra("data"));
                jid = getObject.getString("jid");
                pid = getObject.getString("pid");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        gestureDetector = new GestureDetector(new ChangeGestureDetector());// 创建GestureDetector
        // The popup layout is not part of the content view, so its views must be looked up through
        // ll rather than findViewById.
        ll = (LinearLayout) inflate(R.layout.main_family_pop);
        // Floating bar at the top of the screen, hidden when the list is at its first row and
        // shown or hidden by scroll gestures.
        popHeaderView = ((LinearLayout) findViewById(R.id.headerView));// 最上面的 留言 只看楼主 更多 title
        findViewById(R.id.main_activity_family_topic_iv_back).setOnClickListener(this);
        findViewById(R.id.main_activity_family_topic_ll_back).setOnClickListener(this);
        reply_rl = ((RelativeLayout) findViewById(R.id.main_activity_family_topic_rl_reply));// 回复
        host_rl = ((RelativeLayout) findViewById(R.id.main_activity_family_topic_rl_host));
        more_rl = ((RelativeLayout) findViewById(R.id.main_activity_family_topic_rl_more));
        title_rl = ((RelativeLayout) findViewById(R.id.mian_activity_family_topic_rl_title));
        host_iv = ((ImageView) findViewById(R.id.main_activity_family_topic_iv_host));
        end_iv = (ImageView) ll.findViewById(R.id.main_family_pop_iv);
        end_tv = (TextView) ll.findViewById(R.id.main_activity_family_topic_tv_end);
        title_tv = (TextView) findViewById(R.id.mian_activity_family_topic_tv_title);
        topic_num_tv = (TextView) findViewById(R.id.main_activity_family_topic_title_tv_count);
        ll.findViewById(R.id.main_activity_family_topic_ll_end).setOnClickListener(this);
        ll.findViewById(R.id.main_activity_family_topic_tv_skip).setOnClickListener(this);
        ll.findViewById(R.id.main_activity_family_topic_tv_share).setOnClickListener(this);
        reply_rl.setOnClickListener(this);// 回复点击
        host_rl.setOnClickListener(this);// 只看楼主点击
        more_rl.setOnClickListener(this);// 更多点击

        // dispatchTouchEvent, onKeyDown and onClick use the reply bar views wired here, so this
        // must run during onCreate before any touch arrives.
        initReplay();// 回复初始化

        listview = ((PullToRefreshListView) findViewById(R.id.main_activity_family_topic_lv_topic));
        // BOTH enables the pull from the top, which loads the previous page, and the pull from the
        // bottom, which loads the next.
        listview.setMode(Mode.BOTH);
        // This list header repeats the title and reply count shown in the top bar; initData
        // updates both copies.
        View headerList = LayoutInflater.from(this).inflate(R.layout.main_activity_family_topic_header_list, null);
        list_title_tv = (TextView) headerList.findViewById(R.id.mian_activity_family_topic_tv_title);
        list_topic_num = (TextView) headerList.findViewById(R.id.main_activity_family_topic_title_tv_count);
        listview.getRefreshableView().addHeaderView(headerList);
        // Every list touch goes through the gesture detector first, and its return value decides
        // whether the list still sees the touch.
        listview.getRefreshableView().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);// 委托给Gesture检测
            }
        });
        listview.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull while a request is running starts nothing.
                if (!isLoadDate) {
                    if (listview.getCurrentMode() == Mode.PULL_FROM_START) {
                        // Previous page, clamped at 1: with p = 3 this asks for page 2, with p = 1
                        // it asks for page 1 again.
                        needp = p - 1;
                        if (needp < 1) {
                            needp = 1;
                        }
                        loadData(uid, jid, pid, needp, size, order);
                    } else if (listview.getCurrentMode() == Mode.PULL_FROM_END) {
                        // No upper bound is checked here; if the page comes back empty, initData
                        // steps p back and shows a toast.
                        needp = p + 1;
                        loadData(uid, jid, pid, needp, size, order);
                    }
                }
            }
        });

        listview.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Positions 0 and 1 are not data rows, so position 3 reads Arraylist index 1;
                // floor "1" rows never open the floor screen.
                if (arg2 > 1) {
                    if (!Arraylist.get(arg2 - 2).getFloor().equals("1")) {
                        // A tap that only closed the reply bar is swallowed here instead of
                        // opening the floor.
                        if (ishide) {
                            ishide = false;
                        } else {
                            intoSubPage(arg2 - 2);
                        }
                    }
                }
            }
        });
        listview.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Uses the same position-to-index mapping and floor "1" exclusion as the click
                // listener above.
                if (arg2 > 1) {
                    if (!Arraylist.get(arg2 - 2).getFloor().equals("1")) {
                        if (ishide) {
                            ishide = false;
                        } else {
                            // Only the first entry, delete, has an action; choosing the second
                            // just closes the dialog.
                            final String[] menu = {
                                    "删除", "返回"
                            };
                            final String rid = Arraylist.get(arg2 - 2).getRid();
                            String reply_uid = Arraylist.get(arg2 - 2).getUser().getUid();
                            String master_uid = Arraylist.get(0).getUser().getUid();

                            // For any jz_userdis other than "100" or "110" the long click is still
                            // consumed, but no menu appears.
                            if (jz_userdis.equals("100") || jz_userdis.equals("110")) {
                                new AlertDialog.Builder(TopicActivity.this).setItems(menu, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface adialog, int which) {
                                        switch (which) {
                                            case 0:
                                                // The request goes out first, then the dialog is
                                                // taken; deleteItem's handlers later dismiss
                                                // whatever dialog the field holds.
                                                deleteItem(rid);
                                                dialog = getDialog();
                                                break;
                                        }
                                    }
                                }).show();
                            }
                        }
                    }
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire for the same press.
                return true;
            }
        });
        listview.getRefreshableView().setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                curPosition = firstVisibleItem;
                // At the first row the floating header is hidden, since the list header already
                // shows the same title.
                if (firstVisibleItem == 0) {
                    popHeaderView.setVisibility(View.GONE);
                }
            }
        });
        adapter = new TopicActivityAdapter(this, this);
        listview.setAdapter(adapter);
        // uid must be read before the first load, because loadData sends it with the request.
        uid = getUID();
        // First load: page 1 in order 1, both from the field defaults.
        loadData(uid, jid, pid, p, size, order);
        dialog = getDialog();
        TreasureKey.showKey(FLAG, this);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every touch before any child view handles it, so the reply bar state and the
        // ishide flag are settled before the tapped view's click handler runs on this finger-up.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Address bar open with the emoji panel closed: the keyboard is hidden and ishide
            // marks this tap as one that only closed the input.
            if (address_ll.getVisibility() == View.VISIBLE && face_ll.getVisibility() == View.GONE) {
                mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                Log.e("ontouch---", "----------");
                ishide = true;
            }
            // Both open: both panels close, the face icon is restored, and isface tells the face
            // handler in onClick that the panel was just closed by this same tap.
            if (address_ll.getVisibility() == View.VISIBLE && face_ll.getVisibility() == View.VISIBLE) {
                ishide = true;
                isface = true;
                address_ll.setVisibility(View.GONE);
                face_ll.setVisibility(View.GONE);
                face_bt.setBackgroundResource(R.drawable.main_news_btn_face);
            }
        }
        // The event always continues to the normal dispatch, so the click still reaches its view.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Wires the reply bar: the emoji, picture, send and address controls, the text field, and the
     * layout that reports keyboard changes.
     */
    public void initReplay() {
        face_bt = (Button) findViewById(R.id.topic_btn_addface);// 表情
        pic_iv = (ImageView) findViewById(R.id.topic_btn_addpic);// 图片
        pic_iv_top = (ImageView) findViewById(R.id.topic_reply_iv_pic_top);
        face_bt_ll = (LinearLayout) findViewById(R.id.topic_layout_face);
        address_ll = (LinearLayout) findViewById(R.id.topic_reply_ll_address);
        address_ll.setOnClickListener(this);
        face_bt_ll.setOnClickListener(this);
        findViewById(R.id.topic_layout_addpic).setOnClickListener(this);
        findViewById(R.id.topic_btn_send).setOnClickListener(this);
        reply_et = (EditText) findViewById(R.id.topic_etMsg);
        mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        pic_iv.setOnClickListener(this);
        face_bt.setOnClickListener(this);
        address_tv = (TextView) findViewById(R.id.topic_reply_tv_address);
        address_iv = (ImageView) findViewById(R.id.topic_reply_iv_address);
        face_ll = (LinearLayout) findViewById(R.id.topic_chat_ll_face);
        // The emoji panel content is created once and tied to reply_et.
        face_ll.addView(new FaceView(this, reply_et));
        uid = getUID();

        // Tapping the text field while the emoji panel is open switches back to the keyboard;
        // otherwise it just shows the address bar.
        reply_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (face_ll.getVisibility() == View.VISIBLE) {
                    face_ll.setVisibility(View.GONE);
                    mInputMethodManager.showSoftInput(reply_et, 0);
                } else {
                    address_ll.setVisibility(View.VISIBLE);
                }
            }
        });
        reply_et.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus always closes the emoji panel and asks for the keyboard.
                if (hasFocus) {
                    face_ll.setVisibility(View.GONE);
                    mInputMethodManager.showSoftInput(face_bt, 0);
                }
            }
        });
        KeyboardListenRelativeLayout topic_rl = (KeyboardListenRelativeLayout) findViewById(R.id.topic_rl_id);
        topic_rl.setOnKeyboardStateChangedListener(new IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                // The layout reports keyboard changes as ints: -3 shows the address bar; -2 hides
                // it only when the emoji panel is closed, so hiding the keyboard to reveal the
                // panel keeps the bar.
                switch (state) {
                    case -3:
                        address_ll.setVisibility(View.VISIBLE);
                        break;
                    case -2:
                        if (face_ll.getVisibility() == View.GONE)
                            address_ll.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    /**
     * Opens the floor screen with request code 33; the thread ids, the floor's rid and floor
     * number, and jz_userdis travel with it, and an OK result reloads page 1.
     */
    public void intoSubPage(int position) {
        Intent subPage_intent = new Intent(this, TopicSubPageActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("pid", pid);
        mBundle.putString("jid", jid);
        mBundle.putString("rid", Arraylist.get(position).getRid());
        mBundle.putString("jz_userdis", jz_userdis);
        mBundle.putString("floor", Arraylist.get(position).getFloor());
        subPage_intent.putExtras(mBundle);
        startActivityForResult(subPage_intent, 33);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus on the text field triggers its focus listener, which closes the emoji panel.
        reply_et.requestFocus();
        // A new task is built on every resume with auto-stop set; it only runs when the address
        // bar is tapped, and its getLocation callback writes address and coordinates.
        task = new GPSTask(this, false);
        task.setIsAutoStop(true);
        task.addLocationLister(new IGpsCallBack() {
            @Override
            public void receivePoi(BDLocation poiLocation) {
            }

            @Override
            public void notifyLocation(BDLocation mlocation, float distance) {
            }

            @Override
            public void getLocation(BDLocation location) {
                // A missing location or one without an address string clears address and shows the
                // gray tag with a prompt to locate again.
                if (location == null || location.getAddrStr() == null) {
                    address = "";
                    address_tv.setText("重新定位?");
                    address_iv.setBackgroundResource(R.drawable.main_address_gray_tag);
                } else {
                    address = location.getAddrStr();
                    Longitude = location.getLongitude();
                    Latitude = location.getLatitude();
                    address_iv.setBackgroundResource(R.drawable.main_address_blue_tag);
                    address_tv.setText(address);
                }

            }

            @Override
            public void positionFail() {

            }
        });
    }

    /**
     * Sends one page request and sets isLoadDate until the response finishes. The success handler
     * picks the icons from the order field, not from orderId; every call in this class passes that
     * field, so the two match.
     */
    private void loadData(String uid, String familyId, String pid, int p, String size, int orderId) {
        final RequestParams params = new RequestParams();
        params.put("abaca_action", "api_get_bbs_detail");
        params.put("abaca_module", "bbs");
        params.put("jid", familyId);
        params.put("pid", pid);
        params.put("uid", uid);
        params.put("p", p + "");
        params.put("size", size);
        params.put("music", "1");
        params.put("order", orderId + "");
        isLoadDate = true;
        MainRestClient.get("http://app.example/t/index.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // the request is about to start
            }

            @Override
            public void onSuccess(String response) {
                DebugUtils.error("shouji.gexing.main", response);
                // Orders 1 and 2 show one host icon, 3 and 4 the other; end_iv, which marks the
                // sort item, is visible only for orders 2 and 4.
                if (order == 1 || order == 2) {
                    host_iv.setBackgroundResource(R.drawable.main_host);
                } else if (order == 3 || order == 4) {
                    host_iv.setBackgroundResource(R.drawable.main_all);
                }
                if (order == 2 || order == 4) {
                    end_iv.setVisibility(View.VISIBLE);
                } else if (order == 1 || order == 3) {
                    end_iv.setVisibility(View.GONE);
                }
                try {
                    JSONObject result = new JSONObject(response);
                    // Only this code means success; any other code shows the server's msg text.
                    if (result.getString("code").equals("E0000000")) {
                        initData(response);
                    } else {
                        Toast.makeText(TopicActivity.this, new JSONObject(response).getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors, including ones thrown from initData, reuse onFailure's toast.
                    onFailure(e, response);
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                toast("数据获取异常，请稍后重试");
            }

            @Override
            public void onFinish() {
                // onFinish runs after either outcome: it ends the pull animation, dismisses the
                // dialog and clears isLoadDate so the next pull can start.
                listview.onRefreshComplete();
                if (dialog != null && dialog.isShowing() && !isFinishing()) {
                    dialog.dismiss();
                }
                isLoadDate = false;
            }
        });
    }

    /**
     * Rewrites paging and header fields from the post object, then merges the reply array into
     * Arraylist and refreshes the adapter.
     */
    private void initData(String response) {
        try {
            org.json.JSONObject result = new org.json.JSONObject(response);// 最原始Json
            org.json.JSONObject object = (JSONObject) result.get("data");
            org.json.JSONObject post_object = object.getJSONObject("post");
            Gson gson = new Gson();

            // The server's page number replaces p, which may differ from the page that was asked
            // for.
            p = Integer.parseInt(post_object.getString("curpage"));
            pagenum = post_object.getString("pagenum");
            // Refreshed on every page, so the ban and delete rules always follow the latest
            // response.
            jz_userdis = post_object.getString("userdisplay");// 判断封号 -1为封号
            title_tv.setText(post_object.getString("title"));
            list_title_tv.setText(post_object.getString("title"));
            topic_num_tv.setText("回帖数: " + post_object.getString("reply_num"));
            list_topic_num.setText("回帖数: " + post_object.getString("reply_num"));
            share_url = post_object.getString("share_url");

            // An empty reply string means the page has no rows.
            if (!object.getString("reply").equals("")) {
                ArrayList<FloorBean> datelist = gson.fromJson(object.getString("reply"), new TypeToken<ArrayList<FloorBean>>() {
                }.getType());
                // A null list or a pull from the top replaces the rows; a pull from the bottom
                // appends. In any other mode with a non-null list, neither branch runs and the
                // adapter is given the existing rows again.
                if (Arraylist == null || listview.getCurrentMode() == Mode.PULL_FROM_START) {
                    Arraylist = datelist;
                } else if (Arraylist != null && listview.getCurrentMode() == Mode.PULL_FROM_END) {
                    Arraylist.addAll(Arraylist.size(), datelist);
                }
                adapter.setList(Arraylist, post_object.getString("title"), post_object.getString("reply_num"));
                adapter.notifyDataSetChanged();
                if (Arraylist != null && datelist != null) {
                    // Selects the first newly added row: 30 rows plus 30 appended gives 60 - 30 =
                    // 30; after a replace it is size - size = 0, the top.
                    listview.getRefreshableView().setSelection(Arraylist.size() - datelist.size());
                }
            } else {
                // p already holds curpage here, so curpage 4 with no replies leaves p at 3, and
                // the next pull from the bottom asks for page 4 again.
                p--;
                Toast.makeText(TopicActivity.this, "没有更多数据..", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one reply by rid; on success it resets to page 1 and reloads, on a server error it
     * shows the returned msg.
     */
    private void deleteItem(final String rid) {
        final RequestParams params = new RequestParams();
        params.put("abaca_action", "api_delete_reply");
        params.put("abaca_module", "bbs");
        params.put("jid", jid);
        params.put("rid", rid);
        MainRestClient.get("http://app.example/t/index.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // the request is about to start
            }

            @Override
            public void onSuccess(String response) {
                DebugUtils.error("shouji.gexing.main", response);
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getString("code").equals("E0000000")) {
                        Toast.makeText(TopicActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        // The current dialog is dismissed and a new one taken before the reload,
                        // so loadData's onFinish has one to dismiss.
                        if (dialog != null && dialog.isShowing() && !isFinishing()) {
                            dialog.dismiss();
                        }
                        p = 1;
                        dialog = getDialog();
                        // initData picks replace or append from the list view's current mode, so
                        // the mode is reset before reloading page 1.
                        listview.setMode(Mode.PULL_FROM_START); listview.setMode(Mode.BOTH);
                        loadData(uid, jid, pid, p, size, order);
                    } else {
                        Toast.makeText(TopicActivity.this, new JSONObject(response).getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                toast("删除失败，请稍后重试");
            }

            @Override
            public void onFinish() {
                if (dialog != null && dialog.isShowing() && !isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.clearFlash();
    }

    /**
     * Back closes open panels before leaving: with the emoji panel open, the first back closes it
     * and the address bar; with only the address bar open, it closes that; only a back press with
     * both closed reaches the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("soft_______", "----------------");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (face_ll.getVisibility() == View.VISIBLE) {
                face_ll.setVisibility(View.GONE);
                address_ll.setVisibility(View.GONE);
                face_bt.setBackgroundResource(R.drawable.main_news_btn_face);
                return true;
            }
            if (address_ll.getVisibility() == View.VISIBLE) {
                address_ll.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onClick(View v) {
        // Two branches: when the tap only collapsed the reply bar, ishide is consumed and the
        // reply bar controls behave differently; otherwise every control takes its normal action.
        if (ishide) {
            ishide = false;
            switch (v.getId()) {
                case R.id.topic_layout_face:
                case R.id.topic_btn_addface:
                    // Example: with the emoji panel open, dispatchTouchEvent closed it and set
                    // isface, so this tap clears isface and shows the keyboard instead of
                    // reopening the panel. If the panel was closed by an earlier tap, it opens.
                    address_ll.setVisibility(View.VISIBLE);
                    if (face_ll.getVisibility() == View.GONE) {
                        if (isface) {
                            isface = false;
                            face_bt.setBackgroundResource(R.drawable.main_news_btn_face);
                            face_ll.setVisibility(View.GONE);
                            mInputMethodManager.showSoftInput(reply_et, 0);

                        } else {
                            face_ll.setVisibility(View.VISIBLE);
                            face_bt.setBackgroundResource(R.drawable.board_face);
                            mInputMethodManager.hideSoftInputFromWindow(reply_et.getWindowToken(), 0); // 隐藏,id即为发表页面上面的输入框

                        }
                    } else {
                        face_bt.setBackgroundResource(R.drawable.main_news_btn_face);
                        face_ll.setVisibility(View.GONE);
                        mInputMethodManager.showSoftInput(reply_et, 0);

                    }
                    break;
                // With no image yet, the short picker is used; once an image exists, a menu adds a
                // delete entry, with a live-filter entry first only when canUseFilter is set,
                // which shifts every index by one.
                case R.id.topic_layout_addpic:
                case R.id.topic_btn_addpic:
                    mInputMethodManager.hideSoftInputFromWindow(reply_et.getWindowToken(), 0); // 隐藏,id即为发表页面上面的输入框
                    if (imagestr.trim().equals("")) {
                        modifyPicture(new IUploadCall() {
                            @Override
                            public void gpuback(File file) {
                                if (file.exists()) {
                                    uploadImage(file);
                                }
                            }
                        }, false, true);
                    } else {
                        if (canUseFilter) {
                            modifyPicture(options_title, new String[]{"实时滤镜", "从相册选择", "拍照", "删除", "取消"}, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            goToCameraFilter();
                                            break;
                                        case 1:
                                            getPicFromContent();
                                            break;
                                        case 2:
                                            getPicFromCapture();
                                            break;
                                        case 3:
                                            // Delete clears the stored image source and resets
                                            // both thumbnails; this is index 3 with the filter
                                            // entry and index 2 without.
                                            imagestr = "";
                                            pic_iv.setImageBitmap(null);
                                            pic_iv.setBackgroundResource(R.drawable.main_news_btn_photo_bg);
                                            pic_iv_top.setVisibility(View.GONE);
                                            break;
                                    }
                                }
                            }, new IUploadCall() {
                                @Override
                                public void gpuback(File file) {
                                    if (file.exists()) {
                                        uploadImage(file);
                                    }
                                }
                            }, false, true);
                        } else {
                            modifyPicture(options_title, new String[]{"从相册选择", "拍照", "删除", "取消"}, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            getPicFromContent();
                                            break;
                                        case 1:
                                            getPicFromCapture();
                                            break;
                                        case 2:
                                            imagestr = "";
                                            pic_iv.setImageBitmap(null);
                                            pic_iv.setBackgroundResource(R.drawable.main_news_btn_photo_bg);
                                            pic_iv_top.setVisibility(View.GONE);
                                            break;
                                    }
                                }
                            }, new IUploadCall() {
                                @Override
                                public void gpuback(File file) {
                                    if (file.exists()) {
                                        uploadImage(file);
                                    }
                                }
                            }, false, true);
                        }
                    }

                    break;
                case R.id.topic_btn_send:
                    // Sending needs a current user with a non-empty uid; otherwise the login
                    // screen opens with request code 22 and nothing is sent.
                    if (GeXingSSOManager.getInstance().getCurrentUserObj() != null) {
                        if (getUID() == null || "".equals(getUID())) {
                            doLogin();
                            return;
                        }
                    } else {
                        doLogin();
                        return;
                    }
                    // A banned user gets an informational dialog and the reply is not sent.
                    if (jz_userdis.equals("-1")) {
                        new AlertDialog.Builder(TopicActivity.this).setTitle("提示").setMessage("你已被族长封禁，暂不能回复").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }

                        }).show();
                        return;
                    }
                    contentstr = reply_et.getText().toString();
                    // Text or an uploaded image is enough; only when both are empty is the send
                    // refused.
                    if (contentstr.equals("") && imagestr.equals("")) {
                        Toast.makeText(TopicActivity.this, "回复内容不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    replyData(uid, jid, pid);
                    break;
                case R.id.topic_reply_ll_address:
                    // If this tap just closed the emoji panel, the panel is reopened instead of
                    // the keyboard.
                    address_ll.setVisibility(View.VISIBLE);
                    if (isface) {
                        isface = false;
                        face_ll.setVisibility(View.VISIBLE);
                    } else {
                        mInputMethodManager.showSoftInput(reply_et, 0);
                    }
                    // Locating starts only when one of the inherited network flags is set;
                    // otherwise the address is cleared and the gray tag shown.
                    if (wifi | internet) {
                        address_tv.setText("正在定位..");
                        task.startGPS();
                    } else {
                        address_tv.setText("重新定位?");
                        address_iv.setBackgroundResource(R.drawable.main_address_gray_tag);
                        address = "";
                    }
                    break;
            }
        } else {
            switch (v.getId()) {
                case R.id.main_activity_family_home_rl_family:
                    Intent intent = new Intent(this, FamilyInfoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.topic_layout_face:
                case R.id.topic_btn_addface:
                    address_ll.setVisibility(View.VISIBLE);
                    // Without a prior collapse the face button is a plain toggle between the emoji
                    // panel and the keyboard, and the address bar stays visible either way.
                    if (face_ll.getVisibility() == View.GONE) {
                        face_ll.setVisibility(View.VISIBLE);

                        face_bt.setBackgroundResource(R.drawable.board_face);
                        mInputMethodManager.hideSoftInputFromWindow(reply_et.getWindowToken(), 0); // 隐藏,id即为发表页面上面的输入框
                    } else {
                        face_bt.setBackgroundResource(R.drawable.main_news_btn_face);
                        face_ll.setVisibility(View.GONE);
                        mInputMethodManager.showSoftInput(reply_et, 0);
                    }
                    break;
                case R.id.topic_layout_addpic:
                case R.id.topic_btn_addpic:
                    mInputMethodManager.hideSoftInputFromWindow(reply_et.getWindowToken(), 0); // 隐藏,id即为发表页面上面的输入框
                    if (imagestr.trim().equals("")) {
                        modifyPicture(new IUploadCall() {
                            @Override
                            public void gpuback(File file) {
                                if (file.exists()) {
                                    uploadImage(file);
                                }
                            }
                        }, false, true);
                    } else {
                        if (canUseFilter) {
                            modifyPicture(options_title, new String[]{"实时滤镜", "从相册选择", "拍照", "删除", "取消"}, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            goToCameraFilter();
                                            break;
                                        case 1:
                                            getPicFromContent();
                                            break;
                                        case 2:
                                            getPicFromCapture();
                                            break;
                                        case 3:
                                            imagestr = "";
                                            pic_iv.setImageBitmap(null);
                                            pic_iv.setBackgroundResource(R.drawable.main_news_btn_photo_bg);
                                            pic_iv_top.setVisibility(View.GONE);
                                            break;
                                    }
                                }
                            }, new IUploadCall() {
                                @Override
                                public void gpuback(File file) {
                                    if (file.exists()) {
                                        uploadImage(file);
                                    }
                                }
                            }, false, true);
                        } else {
                            modifyPicture(options_title, new String[]{"从相册选择", "拍照", "删除", "取消"}, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            getPicFromContent();
                                            break;
                                        case 1:
                                            getPicFromCapture();
                                            break;
                                        case 2:
                                            imagestr = "";
                                            pic_iv.setImageBitmap(null);
                                            pic_iv.setBackgroundResource(R.drawable.main_news_btn_photo_bg);
                                            pic_iv_top.setVisibility(View.GONE);
                                            break;
                                    }
                                }
                            }, new IUploadCall() {
                                @Override
                                public void gpuback(File file) {
                                    if (file.exists()) {
                                        uploadImage(file);
                                    }
                                }
                            }, false, true);
                        }
                    }

                    break;
                case R.id.topic_btn_send:
                    if (GeXingSSOManager.getInstance().getCurrentUserObj() != null) {
                        if (getUID() == null || "".equals(getUID())) {
                            doLogin();
                            return;
                        }
                    } else {
                        doLogin();
                        return;
                    }
                    if (jz_userdis.equals("-1")) {
                        new AlertDialog.Builder(TopicActivity.this).setTitle("提示").setMessage("你已被族长封禁，暂不能回复").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }

                        }).show();
                        return;
                    }
                    contentstr = reply_et.getText().toString();
                    if (contentstr.equals("") && imagestr.equals("")) {
                        Toast.makeText(TopicActivity.this, "回复内容不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    replyData(uid, jid, pid);
                    break;
                case R.id.topic_reply_ll_address:
                    // In this branch tapping the address bar only starts locating; it does not
                    // change the emoji panel or keyboard.
                    if (wifi | internet) {
                        address_tv.setText("正在定位..");
                        task.startGPS();
                    } else {
                        address_tv.setText("重新定位?");
                        address_iv.setBackgroundResource(R.drawable.main_address_gray_tag);
                        address = "";
                    }
                    break;
                case R.id.main_activity_family_topic_iv_back:
                case R.id.main_activity_family_topic_ll_back:
                    // After a login or a return from the floor screen, the caller receives
                    // RESULT_OK when this screen closes.
                    if (is_to_login) {
                        TopicActivity.this.setResult(RESULT_OK);
                    }
                    // Sending a synthetic back key-down routes through onKeyDown, so open panels
                    // are closed before the screen leaves.
                    TopicActivity.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    break;
                case R.id.main_activity_family_topic_rl_more:
                    // The popup is positioned from the more button's on-screen coordinates.
                    int[] xy = new int[2];
                    more_rl.getLocationOnScreen(xy);
                    showPopWindow(ll, more_rl, xy);
                    break;

                case R.id.main_activity_family_topic_rl_host:
                    Toast.makeText(TopicActivity.this, "暂未开放", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.main_activity_family_topic_rl_reply:
                    // Opening the reply screen has the same login and ban checks as sending; its
                    // OK result (request 11) reloads page 1 in order 1.
                    if (GeXingSSOManager.getInstance().getCurrentUserObj() != null) {
                        if (getUID() == null || "".equals(getUID())) {
                            doLogin();
                            return;
                        }
                    } else {
                        doLogin();
                        return;
                    }
                    if (jz_userdis.equals("-1")) {
                        new AlertDialog.Builder(TopicActivity.this).setTitle("提示").setMessage("你已被族长封禁，暂不能回复").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }

                        }).show();
                        return;
                    }
                    Intent reply_intent = new Intent(this, TopicReplyActivity.class);
                    reply_intent.putExtra("pid", pid);
                    reply_intent.putExtra("jid", jid);
                    reply_intent.putExtra("jz_userdis", jz_userdis);
                    startActivityForResult(reply_intent, 11);
                    break;
                case R.id.main_activity_family_topic_ll_end:
                    // Flips between orders 1 and 2; any other order value is left unchanged.
                    if (order == 1) {
                        order = 2;
                    } else if (order == 2) {
                        order = 1;
                    }
                    p = 1;
                    // The reload starts from page 1, with the mode reset so that initData replaces
                    // the rows rather than appending.
                    listview.setMode(Mode.PULL_FROM_START); listview.setMode(Mode.BOTH);
                    loadData(uid, jid, pid, p, size, order);
                    dialog = getDialog();
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                        mPopupWindow = null;
                    }
                    break;
                case R.id.main_activity_family_topic_tv_skip:
                    Intent skip_intent = new Intent(this, TopicSkipActivity.class);
                    // The skip screen receives the current and total pages; it returns a chosen
                    // page under request code 99.
                    skip_intent.putExtra("curpage", p + "");
                    skip_intent.putExtra("pagenum", pagenum);
                    startActivityForResult(skip_intent, 99);
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                        mPopupWindow = null;
                    }
                    break;
                case R.id.main_activity_family_topic_tv_share:
                    // The shared text is the thread title followed by share_url and a download
                    // link, sent as plain text through the system chooser.
                    String title_temp = title_tv.getText().toString() + "来源于:" + share_url + " 客户端下载: http://app.example";
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain"); // 纯文本
                    i.putExtra(Intent.EXTRA_SUBJECT, "个性家族分享");
                    i.putExtra(Intent.EXTRA_TEXT, title_temp);
                    startActivity(Intent.createChooser(i, getTitle()));
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                        mPopupWindow = null;
                    }
                    break;
            }
        }
    }

    /**
     * Posts a reply. The text, image source, address and coordinates are read from fields, so
     * contentstr must be filled before this call, as the send handlers do.
     */
    private void replyData(String uuid, String familyId, String ppid) {
        final RequestParams params = new RequestParams();
        params.put("abaca_action", "api_publish_reply");
        params.put("abaca_module", "bbs");
        params.put("jid", familyId);
        params.put("pid", pid);
        params.put("uid", uid);
        params.put("content", contentstr);
        params.put("image", imagestr);
        params.put("address", address);
        params.put("latitude", Latitude + "");
        params.put("longitude", Longitude + "");
        dialog = getDialog();
        MainRestClient.get("http://app.example/t/index.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // the request is about to start
            }

            @Override
            public void onSuccess(String response) {
                DebugUtils.error("shouji.gexing.main", response);
                try {
                    JSONObject result = new JSONObject(response);
                    String code = result.getString("code");
                    // On success the caller will get RESULT_OK, the panels and thumbnails are
                    // reset, the text and image are cleared, and the current page p is reloaded
                    // with the mode reset so that its rows replace the list.
                    if (code.equals("E0000000")) {
                        Toast.makeText(TopicActivity.this, "回复成功..", Toast.LENGTH_SHORT).show();
                        TopicActivity.this.setResult(RESULT_OK);
                        face_ll.setVisibility(View.GONE);
                        address_ll.setVisibility(View.GONE);
                        mInputMethodManager.showSoftInput(face_bt, 0);
                        face_bt.setBackgroundResource(R.drawable.main_news_btn_face);
                        pic_iv_top.setVisibility(View.GONE);
                        pic_iv.setImageResource(R.drawable.main_news_btn_photo_bg);
                        reply_et.setText("");
                        imagestr = "";
                        listview.setMode(Mode.PULL_FROM_START); listview.setMode(Mode.BOTH);
                        loadData(uid, jid, pid, p, size, order);
                    } else if (code.equals("E0000012")) {
                        Toast.makeText(TopicActivity.this, "非家族成员不能发帖", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(TopicActivity.this, new JSONObject(response).getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                toast("回复失败，请稍后重试");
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
     * Start of the current upload, used to tag its elapsed time in analytics.
     */
    long starttime;

    /**
     * Uploads a chosen image file; on success it shows the thumbnail, deletes the local file and
     * stores the returned src in imagestr for the next reply.
     */
    private void uploadImage(final File file) {
        if (file != null && file.exists()) {
            dialog = getDialog();
            starttime = System.currentTimeMillis();
            MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_count");

            RequestParams params = new RequestParams();
            params.put("action", "uploadFile");
            params.put("type", "jz_post");
            params.put("verify", getVerify());
            try {
                params.put("upfile", file);
                // The bitmap is decoded before posting, so the thumbnail can still be shown after
                // the file is deleted on success.
                final Bitmap photo = BitmapFactory.decodeFile(file.getAbsolutePath());
                MainRestClient.post("http://pic.example/index.dfs.php", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            pic_iv.setImageBitmap(photo);
                            pic_iv_top.setVisibility(View.VISIBLE);
                            // The file is deleted before the response is parsed, so it is removed
                            // even when the parsing below fails.
                            file.delete();
                            JSONObject result = new JSONObject(content);
                            JSONObject jsonObject = (JSONObject) result.get("data");
                            imagestr = jsonObject.getString("src");
                            // The analytics event name carries a tag derived from the upload's
                            // elapsed milliseconds.
                            MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_" + TimeUtils.getTag(System.currentTimeMillis() - starttime));
                            MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_success");
                            DebugUtils.error("image_src", imagestr + "---------");
                            if (dialog != null && dialog.isShowing() && !isFinishing()) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            // Parsing errors go to onFailure, which records the failure event and
                            // defers to the superclass.
                            onFailure(e, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        MobclickAgent.onEvent(GeXingApplication.getInstance(), "upload_image_failed");
                        super.onFailure(error, content);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (dialog != null && dialog.isShowing() && !isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            toast("请选择上传文件");
        }
    }

    @Override
    public void doLogin() {
        // Login opens with request code 22; an OK result sets is_to_login and reloads page 1.
        Intent mIntent = new Intent(this, GeXingLoginActivity.class);
        mIntent.putExtra("action", "sort");
        startActivityForResult(mIntent, 22);
        overridePendingTransition(R.anim.main_translatey100to0, 0);
    }

    // 回调触发的函数
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled child screens change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Back from the reply screen: page 1, order 1, and a null list so that initData
                // replaces the rows.
                case 11:
                    p = 1;
                    order = 1;
                    Arraylist = null;
                    loadData(uid, jid, pid, p, size, order);
                    dialog = getDialog();
                    break;
                case 22:
                    // After login the flag makes the back buttons return RESULT_OK to this
                    // screen's caller.
                    is_to_login = true;
                    p = 1;
                    order = 1;
                    Arraylist = null;
                    loadData(uid, jid, pid, p, size, order);
                    dialog = getDialog();
                    break;
                case 33:
                    // Back from the floor screen, handled the same way as after login.
                    is_to_login = true;
                    p = 1;
                    order = 1;
                    Arraylist = null;
                    loadData(uid, jid, pid, p, size, order);
                    dialog = getDialog();
                    break;
                case 99:
                    // The chosen page is capped at pagenum: "12" with 8 pages loads page 8. The
                    // list is cleared after the request is issued, which still comes before
                    // initData runs from the response callback.
                    int np = Integer.parseInt(data.getStringExtra("num"));
                    if (np > Integer.parseInt(pagenum)) {
                        np = Integer.parseInt(pagenum);
                    }
                    loadData(uid, jid, pid, np, size, order);
                    dialog = getDialog();
                    Arraylist = null;
                    break;
            }
        }
    }

    // Gesture检测
    public class ChangeGestureDetector extends SimpleOnGestureListener {
        /**
         * At the first row the header is hidden. Elsewhere, a move of more than 10 px upward hides
         * it, and a total downward drag of more than 100 px shows it: a press at y 400 dragged to
         * y 520 gives 120 and shows the header.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (curPosition == 0) {
                popHeaderView.setVisibility(View.GONE);
                return super.onScroll(e1, e2, distanceX, distanceY);
            } else {
                if (Math.abs(distanceY) > 10 && e1 != null && e2 != null) {
                    if (e1.getY() > e2.getY()) {
                        popHeaderView.setVisibility(View.GONE);
                    }
                    if ((e2.getY() - e1.getY()) > 100) {
                        popHeaderView.setVisibility(View.VISIBLE);
                    }
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        }
    }

    /**
     * Toggles the more menu: a second tap while it is showing dismisses it; otherwise a new popup
     * wraps the shared content view.
     */
    public void showPopWindow(View contentView, View view, int[] array) {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        } else {
            // Fixed width of 220 px, height wrapping the content.
            mPopupWindow = new PopupWindow(contentView, 220, WindowManager.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.update();
            mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_family_more_menu_bg));
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
            array[1]++;
            mPopupWindow.update();
            // Placed 100 px left of the anchor's x, and 45 px below its y after the increment
            // above.
            mPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, array[0] - 100, array[1] + 45);
        }
    }

    @Override
    public void showKey() {
        // The pull label is changed only when the application's key is not empty.
        if (!GeXingApplication.getInstance().key.equals("")) {
            listview.getLoadingLayoutProxy(true, false).setPullLabel("宝箱密码: " + GeXingApplication.getInstance().key);
        }
    }

}
