/*
 * Binds NewsBean entries to rows of the news home list and reuses convertView, so every call first
 * resets the shared widgets to a single-icon state. Each row shows a title, a time, a description
 * and an unread badge; the description goes through FaceUtils and getter when it holds bracketed
 * markup. The typeid picks the icon: fixed drawables for some types, a grid of up to four avatars
 * for others, and the first icon URL or a default avatar for the rest. URLs load asynchronously
 * through the shared ImageLoader with options_header.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import shouji.gexing.framework.utils.FaceUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.newsfeed.model.NewsBean;

public class NewsListAdapter extends MyBaseAdapter {
    /**
     * Must be non-null; getCount and getView read it without checks.
     */
    private ArrayList<NewsBean> list;
    private Context context;
    private SharedPreferences sp;
    /**
     * Widget fields are looked up again from convertView on every getView call and only refer to
     * the row currently being bound.
     */
    private TextView tvTitle;
    // 时间
    private TextView tvTime;
    // 数字
    private TextView tvNum;
    // 内容
    private TextView tvDesc;
    // 单个头像
    private ImageView ivheader;
    /**
     * The code treats ivheader3 and ivheader4 as the row inside ll_layout2, since it shows that
     * layout whenever either of them is used.
     */
    private ImageView ivheader1;
    private ImageView ivheader2;
    private ImageView ivheader3;
    private ImageView ivheader4;
    /**
     * Gets the same border drawable on every row.
     */
    private ImageView ivkeepon;
    private LinearLayout llHeaders;
    private LinearLayout ll_layout2;
    /**
     * Dividers inside the avatar grid; only the multi-avatar branch changes their visibility.
     */
    private View line1;
    private View line2;

    // 网络图片
    DisplayImageOptions options_header = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.main_avatar_default)
            .showImageForEmptyUri(R.drawable.main_avatar_default)
            .showImageOnFail(R.drawable.main_avatar_default)
            .cacheInMemory()
            .cacheOnDisc()
            .imageScaleType(ImageScaleType.NONE).build();
    private String UID = "";

    public NewsListAdapter(Context mContext, ArrayList<NewsBean> _list, String uid) {
        this.list = _list;
        this.context = mContext;
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        this.UID = uid;
    }

    // 更新adapter数据
    public void setData(ArrayList<NewsBean> _list) {
        // Only swaps the reference; nothing here notifies the list view, so the caller must
        // trigger the refresh.
        this.list = _list;
    }


    @Override
    public int getCount() {
        return list.size();
    }


    @Override
    public Object getItem(int position) {
        return list.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are added or removed.
        return position;
    }


    /**
     * Turns an img source into a drawable by parsing it as a resource id, at its intrinsic size. A
     * non-numeric source or an unknown id throws, and the catch leaves d null.
     */
    public Html.ImageGetter getter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable d = null;
            try {
                int id = Integer.parseInt(source);// source 是表情资源的id
                d = context.getResources().getDrawable(id);
                d.setBounds(0, 0, d.getIntrinsicWidth(),
                        d.getIntrinsicHeight());
            } catch (Exception e) {
                // source 不是资源id时返回 null
            }
            return d;
        }
    };


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps every visibility and image left by its previous item, which is why
        // the block below resets them before binding.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.main_fragment_news_home_item, null);
        }

        tvTitle = (TextView) getViewById(convertView, R.id.main_fragement_news_item_tv_title);// 名字
        tvTime = (TextView) getViewById(convertView, R.id.main_fragement_news_item_tv_time);// 时间
        tvNum = (TextView) getViewById(convertView, R.id.main_fragement_news_item_tv_num);// 数字
        tvDesc = (TextView) getViewById(convertView, R.id.main_fragement_news_item_tv_desc);// 内容
        line1 = (View) getViewById(convertView, R.id.news_line1);
        line2 = (View) getViewById(convertView, R.id.news_line2);
        ivheader = (ImageView) getViewById(convertView, R.id.main_fragement_news_item_iv_header);// 单个头像
        ll_layout2 = (LinearLayout) getViewById(convertView, R.id.layout_list2);
        llHeaders = (LinearLayout) getViewById(convertView, R.id.main_fragement_news_item_ll_headers);// 多个头像
        ivheader1 = (ImageView) getViewById(convertView, R.id.main_fragement_news_item_iv_header1);
        ivheader2 = (ImageView) getViewById(convertView, R.id.main_fragement_news_item_iv_header2);
        ivheader3 = (ImageView) getViewById(convertView, R.id.main_fragement_news_item_iv_header3);
        ivheader4 = (ImageView) getViewById(convertView, R.id.main_fragement_news_item_iv_header4);
        ivkeepon = (ImageView) getViewById(convertView, R.id.main_fragement_news_item_iv_keepon);
        // Default state: the single icon is shown and the grid with its second row is hidden; the
        // multi-avatar branch switches away from this.
        ivheader.setVisibility(View.VISIBLE);
        ll_layout2.setVisibility(View.GONE);
        llHeaders.setVisibility(View.GONE);
        ivheader1.setVisibility(View.GONE);
        ivheader2.setVisibility(View.GONE);
        ivheader3.setVisibility(View.GONE);
        ivheader4.setVisibility(View.GONE);
            NewsBean bean = list.get(position);
            // For a null entry only the resets above apply. The description goes through FaceUtils
            // and Html only when it has a "[" anywhere and a "]" after index 0: "hi[smile]"
            // qualifies, while "hello" is set as plain text.
            if (bean != null) {
                // 标题
                tvTitle.setText(bean.getTitle());
                // 时间
                tvTime.setText("" + bean.getTime());
                // 内容
                if (bean.getDesc() != null && bean.getDesc().indexOf("[") >= 0 && bean.getDesc().indexOf("]") > 0)
                    tvDesc.setText(Html.fromHtml(FaceUtils.getCharSequence(bean.getDesc()), getter, null));
                else
                    tvDesc.setText(bean.getDesc());
                // 未读数量
                if (!"0".equals(bean.getNum())) {
                    // Any value other than the string "0" shows the badge; the concatenation turns
                    // the value into text whatever its type.
                    tvNum.setText("" + bean.getNum());
                    tvNum.setVisibility(View.VISIBLE);
                } else {
                    tvNum.setVisibility(View.GONE);
                }
                // ICON
                ivkeepon.setImageResource(R.drawable.main_family_avatar_bg);// 边框
                // Cancels any load still pending for this recycled view, so that a late result
                // cannot replace the icon set below.
                ImageLoader.getInstance().cancelDisplayTask(ivheader);
                // typeid is compared as a string: "50", "60" and "90" get fixed drawables, and
                // "70", "80", "4" and "5" get the avatar grid. Any other value, null included,
                // uses the first icon URL.
                if ("50".equals(bean.getTypeid()))
                    ivheader.setImageResource(R.drawable.main_news_icon1);// 加载系统图标信息
                else if ("60".equals(bean.getTypeid())) {
                    ivheader.setImageResource(R.drawable.main_news_icon2);// 加载系统图标信息
                } else if ("90".equals(bean.getTypeid())) {
                    // 公告
                    ivheader.setImageResource(R.drawable.main_news_notice_icon);
                } else if ("70".equals(bean.getTypeid()) || "80".equals(bean.getTypeid()) || "4".equals(bean.getTypeid())
                        || "5".equals(bean.getTypeid())) {
                    // 多个头像
                    ivheader.setVisibility(View.GONE);
                    // line1 and line2 start hidden here, and only the cases with three or more
                    // icons turn them back on.
                    llHeaders.setVisibility(View.VISIBLE);
                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                    ll_layout2.setVisibility(View.GONE);
                    // getIcon() must not be null; a size of 0 leaves the grid container visible
                    // with every image in it hidden.
                    int size = bean.getIcon().size();
                    // Resets ivheader1 from CENTER_CROP, which a one-icon row may have left on
                    // this recycled view.
                    ivheader1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // A single icon fills ivheader1, cropped to the view.
                    if (size == 1) {
                        ivheader1.setVisibility(View.VISIBLE);
                        ivheader1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImageLoader.getInstance().displayImage(bean.getIcon().get(0), ivheader1, options_header);
                    } else if (size == 2) {
                        // With two icons only the top row is used; ll_layout2 stays hidden.
                        ImageLoader.getInstance().displayImage(bean.getIcon().get(0), ivheader1, options_header);
                        ImageLoader.getInstance().displayImage(bean.getIcon().get(1), ivheader2, options_header);
                        ivheader1.setVisibility(View.VISIBLE);
                        ivheader2.setVisibility(View.VISIBLE);
                    } else if (size == 3) {
                        // Three icons: the first goes on top and the next two go in ivheader3 and
                        // ivheader4, so ivheader2 stays hidden and only line2 is shown.
                        ImageLoader.getInstance().displayImage(bean.getIcon().get(0), ivheader1, options_header);
                        ImageLoader.getInstance().displayImage(bean.getIcon().get(1), ivheader3, options_header);
                        ImageLoader.getInstance().displayImage(bean.getIcon().get(2), ivheader4, options_header);
                        ll_layout2.setVisibility(View.VISIBLE);
                        line2.setVisibility(View.VISIBLE);
                        ivheader1.setVisibility(View.VISIBLE);
                        ivheader3.setVisibility(View.VISIBLE);
                        ivheader4.setVisibility(View.VISIBLE);
                    } else if (size > 3) {
                        // Four or more: only the first four URLs are used, so six icons still fill
                        // just ivheader1 to ivheader4.
                        ImageLoader.getInstance().displayImage(bean.getIcon().get(0), ivheader1, options_header);
                        ImageLoader.getInstance().displayImage(bean.getIcon().get(1), ivheader2, options_header);
                        ImageLoader.getInstance().displayImage(bean.getIcon().get(2), ivheader3, options_header);
                        ImageLoader.getInstance().displayImage(bean.getIcon().get(3), ivheader4, options_header);
                        ll_layout2.setVisibility(View.VISIBLE);
                        line1.setVisibility(View.VISIBLE);
                        line2.setVisibility(View.VISIBLE);
                        ivheader1.setVisibility(View.VISIBLE);
                        ivheader2.setVisibility(View.VISIBLE);
                        ivheader3.setVisibility(View.VISIBLE);
                        ivheader4.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Any other type shows the first icon URL, or the default avatar when the list
                    // is empty; getIcon() must not be null here either.
                    int size = (bean.getIcon()).size();
                    if (size > 0) {
                        ivheader.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(bean.getIcon().get(0), ivheader, options_header);
                    } else {
                        ivheader.setImageResource(R.drawable.main_avatar_default);
                    }
                }
            }

        return convertView;

    }

}
