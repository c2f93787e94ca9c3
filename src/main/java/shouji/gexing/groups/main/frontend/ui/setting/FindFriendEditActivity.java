/*
 * Lets the user look up other users by nickname, page through the results and narrow them by one
 * of gender, age or province. A nickname search from the keyboard or the button, a pull-up at the
 * end of the list, and a pick in a filter dialog all end in doSearch. doSearch sends the nickname
 * held in key, the filters and pageid to the server, then merges the returned friends into
 * mFriendList behind the list adapter. It records the filters it was given, so a pull-up reuses
 * them, while a new nickname search or a filter pick resets pageid to 1 and sends at most one
 * filter.
 */
package shouji.gexing.groups.main.frontend.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import shouji.gexing.framework.utils.address.AddressItem;
import shouji.gexing.framework.utils.address.GetAddress;
import shouji.gexing.framework.utils.address.ProvinceItem;
import shouji.gexing.groups.main.application.MainRestClient;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.user.GenderAdapter;
import shouji.gexing.groups.main.frontend.ui.user.PersonalCardActivity;
import shouji.gexing.groups.plugin.treasure.ModelActivity;

public class FindFriendEditActivity extends ModelActivity implements View.OnClickListener {
    /**
     * Dialog type codes passed to showScreeningDialog; the dialog's item handler switches on the
     * same values as the literals 0, 1 and 2.
     */
    private static final int GENDER = 0;
    private static final int AGE = 1;
    private static final int AREA = 2;
    /**
     * Province data read in onCreate; provinces holds only the names, with the no-filter entry
     * placed first.
     */
    private List<ProvinceItem> provinceItems;
    private List<String> provinces;
    private AddressItem addressItem;
    /**
     * Nickname from the last button or keyboard search; every request sends it, including pull-ups
     * and filter picks.
     */
    private String key = "";
    /**
     * Next page to request, starting at 1; onSuccess sets it to the server's page plus one only
     * when that page held rows.
     */
    private int pageid = 1;
    private int size = 20;
    /**
     * Filters last passed to doSearch, as sent to the server; an empty string means that filter is
     * left out of the request.
     */
    private String age = "";
    private String sex = "";
    private String province = "";
    private EditText find_edit;
    private Button friend_btn_search;
    /**
     * Rows from the most recent response only, while mFriendList accumulates pages and is what the
     * adapter and item clicks read.
     */
    private ArrayList<Friend> list = new ArrayList<Friend>();
    private FriendAdapter mAdapter;
    private List<Friend> mFriendList = new ArrayList<Friend>();
    private PullToRefreshListView friend_lv;
    private GenderAdapter mGenderAdapter;
    private GenderAdapter mAgeAdapter;
    private GenderAdapter mAreaAdapter;
    private LinearLayout search_with_gender;
    private LinearLayout search_with_age;
    private LinearLayout search_with_area;
    private TextView search_with_gender_tv;
    private ImageView search_with_gender_iv;
    private ImageView search_with_age_iv;
    private TextView search_with_age_tv;
    private TextView search_with_area_tv;
    private ImageView search_with_area_iv;
    private TextView no_search_friend;
    private LinearLayout friend_content;
    /**
     * Entry 0 means no limit and becomes an empty filter; the other gender labels are mapped to
     * codes in the dialog handler.
     */
    private String mGender[] = {
            "不限", "男", "女", "保密"
    };
    /**
     * Age labels are sent unchanged as the age filter, except entry 0, which clears it.
     */
    private String mAge[] = {"不限", "12", "13", "14", "15", "16", "17", "18"};

    /**
     * Holds the open filter dialog so a new one can close it and the item handler can dismiss it.
     */
    private AlertDialog mAlertDialog;

    /**
     * The layout is set before super.onCreate and initView runs after it, so the views exist
     * before initView and setListener look them up.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.main_find_friend_edit);
        super.onCreate(savedInstanceState);

        initView();
        setListener();
        addressItem = GetAddress.getShortJSON(this);
        provinceItems = addressItem.getAddress();
        provinces = new ArrayList<String>();
        for (ProvinceItem p : provinceItems) {
            provinces.add(p.getProvincename());
        }
        // Inserted after the loop so the area dialog lists the no-filter choice first, matching
        // index 0 of the gender and age lists.
        provinces.add(0, "不限");

        mGenderAdapter = new GenderAdapter(getApplicationContext());
        mGenderAdapter.setList(mGender);
        mAgeAdapter = new GenderAdapter(getApplicationContext());
        mAgeAdapter.setList(mAge);
        mAreaAdapter = new GenderAdapter(getApplicationContext());
        mAreaAdapter.setList(provinces);
    }

    private void initView() {
        find_edit = (EditText) getViewById(R.id.find_edit);
        friend_btn_search = (Button) getViewById(R.id.friend_btn_search);

        main_title_text.setText("找朋友");

        friend_lv = (PullToRefreshListView) getViewById(R.id.friend_lv);

        search_with_gender = (LinearLayout) getViewById(R.id.search_with_gender);
        search_with_age = (LinearLayout) getViewById(R.id.search_with_age);
        search_with_area = (LinearLayout) getViewById(R.id.search_with_area);
        search_with_gender_tv = (TextView) getViewById(R.id.search_with_gender_tv);
        search_with_gender_iv = (ImageView) getViewById(R.id.search_with_gender_iv);
        search_with_age_iv = (ImageView) getViewById(R.id.search_with_age_iv);
        search_with_age_tv = (TextView) getViewById(R.id.search_with_age_tv);
        search_with_area_tv = (TextView) getViewById(R.id.search_with_area_tv);
        search_with_area_iv = (ImageView) getViewById(R.id.search_with_area_iv);
        no_search_friend = (TextView) getViewById(R.id.no_search_friend);
        friend_content = (LinearLayout) getViewById(R.id.friend_content);

        // Only pulling from the list end is enabled, so onPullUpToRefresh is the only refresh
        // callback that runs.
        friend_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    private void setListener() {
        find_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String search = find_edit.getText().toString();

                // Only the search action starts a request. An empty box shows a prompt and returns
                // true to consume the action; every other path returns false and leaves the
                // default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (search.equals("")) {
                        toast("请输入用户昵称");
                        return true;
                    }
                    // A new nickname search starts over at page 1 and clears all three filters.
                    pageid = 1;
                    baseDialog = getDialog();
                    key = find_edit.getText().toString();
                    doSearch("", "", "");
                }

                return false;
            }
        });
        friend_btn_search.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {

                // Same rules as the keyboard search: an empty box only shows a prompt.
                if (find_edit.getText().toString().equals("")) {
                    toast("请输入用户昵称");
                } else {
                    pageid = 1;
                    baseDialog = getDialog();
                    key = find_edit.getText().toString();

                    doSearch("", "", "");
                }
            }
        });

        friend_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Loads the next page with the stored filters; pageid was already advanced by the
                // previous successful response.
                doSearch(sex, age, province);
            }
        });
        friend_lv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView counts header views in position, so the header count is subtracted
                // to index mFriendList.
                int head = friend_lv.getRefreshableView().getHeaderViewsCount();

                Friend mFriend = mFriendList.get(position - head);

                Intent mIntent = new Intent(FindFriendEditActivity.this, PersonalCardActivity.class);
                String uid = mFriend.getUid();
                mIntent.putExtra("uid", uid);

                // Opened for a result with request code 0; the card screen receives only the uid
                // extra.
                FindFriendEditActivity.this.startActivityForResult(mIntent, 0);
                FindFriendEditActivity.this.animationForNew();
            }
        });

        search_with_gender.setOnClickListener(this);
        search_with_age.setOnClickListener(this);
        search_with_area.setOnClickListener(this);
    }

    /**
     * Runs asynchronously. The filters are stored before the request so a later pull-up repeats
     * them. The page sent is the current pageid, which callers reset to 1 for a fresh search.
     */
    protected void doSearch(final String sex, final String age, final String province) {
        // kept for the next page
        this.sex = sex; this.age = age; this.province = province;
        RequestParams params = new RequestParams();
        params.put("abaca_action", "api_search_user");
        params.put("abaca_module", "user");
        params.put("nickname", key);
        // Empty filters are left out of the request rather than sent as empty values.
        if (!province.equals("")) {
            params.put("province", province);
        }
        if (!sex.equals("")) {
            params.put("sex", sex);
        }
        if (!age.equals("")) {
            params.put("age", age);
        }
        params.put("pageid", String.valueOf(pageid));
        params.put("size", String.valueOf(size));

        MainRestClient.get("http://search.example/t/index.php", params, new AsyncHttpResponseHandler() {

            // Also reached from onSuccess when the response cannot be parsed, so both cases show
            // the same failure message.
            public void onFailure(Throwable error, String content) {
                toast("获取数据失败");
            };

            // Runs after success or failure. It closes the dialog that callers stored in
            // baseDialog and ends the pull-up indicator, so neither stays visible when a request
            // fails.
            public void onFinish() {
                if (baseDialog != null && baseDialog.isShowing()) {
                    baseDialog.dismiss();
                    baseDialog = null;
                }

                friend_lv.onRefreshComplete();
            };

            public void onSuccess(String content) {

                try {
                    JSONObject json = new JSONObject(content);
                    // Only code E0000000 counts as success; its data object carries the server's
                    // pageid and a JSON array string in list, which Gson turns into Friend
                    // objects.
                    if (json.getString("code").equals("E0000000")) {
                        json = json.getJSONObject("data");
                        int page_id = json.getInt("pageid");

                        content = json.getString("list");
                        Gson gson = new Gson();
                        list = gson.fromJson(content, new TypeToken<ArrayList<Friend>>() {
                        }.getType());

                        // An empty first page swaps the list for the no-results text; an empty
                        // later page only shows a message that no more data remains, and pageid
                        // stays put, so the next pull-up asks for that page again.
                        if (list.isEmpty() && page_id == 1) {
                            no_search_friend.setVisibility(View.VISIBLE);
                            friend_content.setVisibility(View.GONE);
                        } else if (list.isEmpty() && page_id > 1) {
                            toast("已经没有更多数据...");
                        }

                        // Example: page 1 with 20 rows sets pageid to 2, so the next pull-up asks
                        // for page 2.
                        if (!list.isEmpty()) {
                            pageid = page_id;
                            pageid++;

                            friend_content.setVisibility(View.VISIBLE);
                            no_search_friend.setVisibility(View.GONE);
                        }
                        // A page-1 response replaces the shown rows; later pages are appended.
                        if (page_id == 1) {
                            mFriendList.clear();
                        }
                        // The page is appended unless every row in it is already present, as
                        // judged by Friend.equals, which keeps a repeated page from being added
                        // twice.
                        if (!mFriendList.containsAll(list)) {
                            mFriendList.addAll(list);
                        }

                        // The adapter is created once on the first response and then handed the
                        // same list object on later ones.
                        if (mAdapter == null) {
                            mAdapter = new FriendAdapter(getApplicationContext(), mFriendList);
                            friend_lv.getRefreshableView().setAdapter(mAdapter);
                        } else {
                            mAdapter.setList(mFriendList);
                        }
                    } else {
                        // For any other code the server's msg text is shown and the list is left
                        // as it was.
                        toast(json.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors are printed and then passed to onFailure for the user-facing
                    // message.
                    onFailure(e, content);
                }
            };

        });
    }

    /**
     * Each filter tab opens its choice dialog and then highlights itself; reset's argument matches
     * the GENDER, AGE and AREA values.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_with_gender:
            showScreeningDialog(mGenderAdapter, GENDER);
            reset(0);
            break;
        case R.id.search_with_age:
            showScreeningDialog(mAgeAdapter, AGE);
            reset(1);
            break;
        case R.id.search_with_area:
            showScreeningDialog(mAreaAdapter, AREA);
            reset(2);
            break;
        default:
            break;
        }
    }

    /**
     * Gives the chosen tab the highlight color and pressed icon and returns the other two tabs to
     * the default look; any other value changes nothing.
     */
    public void reset(int type) {
        switch (type) {
        case 0:
            search_with_gender_tv.setTextColor(getResources().getColor(R.color.main_family_name));
            search_with_gender_iv
                    .setBackgroundResource(R.drawable.main_search_screening_pressed);
            search_with_age_tv.setTextColor(getResources()
                    .getColor(R.color.main_personal_list_content));
            search_with_age_iv
                    .setBackgroundResource(R.drawable.main_search_screening_default);
            search_with_area_tv.setTextColor(getResources()
                    .getColor(R.color.main_personal_list_content));
            search_with_area_iv
                    .setBackgroundResource(R.drawable.main_search_screening_default);

            break;
        case 1:
            search_with_age_tv.setTextColor(getResources().getColor(R.color.main_family_name));
            search_with_age_iv
                    .setBackgroundResource(R.drawable.main_search_screening_pressed);
            search_with_gender_tv.setTextColor(getResources()
                    .getColor(R.color.main_personal_list_content));
            search_with_gender_iv
                    .setBackgroundResource(R.drawable.main_search_screening_default);
            search_with_area_tv.setTextColor(getResources()
                    .getColor(R.color.main_personal_list_content));
            search_with_area_iv
                    .setBackgroundResource(R.drawable.main_search_screening_default);

            break;
        case 2:
            search_with_area_tv.setTextColor(getResources().getColor(R.color.main_family_name));
            search_with_area_iv
                    .setBackgroundResource(R.drawable.main_search_screening_pressed);
            search_with_gender_tv.setTextColor(getResources()
                    .getColor(R.color.main_personal_list_content));
            search_with_gender_iv
                    .setBackgroundResource(R.drawable.main_search_screening_default);
            search_with_age_tv.setTextColor(getResources()
                    .getColor(R.color.main_personal_list_content));
            search_with_age_iv
                    .setBackgroundResource(R.drawable.main_search_screening_default);

            break;

        default:
            break;
        }
    }

    private void showScreeningDialog(final ListAdapter adapter, final int type) {
        // Only one filter dialog is shown at a time; an open one is closed first.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        String str = "";
        switch (type) {
        case GENDER:
            str = "选择性别";
            break;
        case AGE:
            str = "选择年龄";
            break;
        case AREA:
            str = "选择所在地";
            break;
        default:
            break;
        }
        // The adapter supplies both the rows and, through getItem, the label read back in the item
        // handler, so its items must be Strings.
        mAlertDialog = new AlertDialog.Builder(this).setTitle(str)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Picking an item starts a fresh search from page 1 using the nickname
                        // already in key.
                        String str = (String) adapter.getItem(which);
                        mAlertDialog.dismiss();
                        baseDialog = getDialog();
                        pageid = 1;

                        // Done before the type switch, so the no-limit entry clears the filter in
                        // every dialog.
                        if (str.equals("不限")) {
                            str = "";
                        }

                        switch (type) {
                        // Gender labels become server codes: male "1", female "0", private "2"; no
                        // limit stays empty. The other two filters are sent empty, so a pick
                        // replaces any earlier filter.
                        case 0:
                            if (str.equals("男")) {
                                str = "1";
                            }
                            if (str.equals("女")) {
                                str = "0";
                            }
                            if (str.equals("保密")) {
                                str = "2";
                            }
                            // The chosen value goes in as the only filter for this request.
                            // doSearch stores what it sends, so later pull-ups send the same.
                            doSearch(str, "", "");

                            sex = str;
                            break;
                        // Age is sent as the label text, such as "15", with gender and area
                        // cleared.
                        case 1:
                            doSearch("", str, "");
                            age = str;
                            break;
                        // The province name from the list is sent unchanged as the only filter.
                        case 2:
                            doSearch("", "", str);
                            province = str;
                            break;

                        default:
                            break;
                        }
                    }
                }).show();

    }

}
