/*
 * Feeds a list view of hot topics: each row shows a topic's title and time plus up to four entries
 * from its content list, the first with its own placeholder image and the rest with title, author
 * and thumbnail. getView looks up every subview into shared fields and hides all four entry
 * blocks. It then reopens one block per available entry and loads that entry's image through the
 * shared ImageLoader. Tapping an entry block goes through intentActivity, which opens the topic
 * screen for that entry's jid and pid.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.family.itemfinal.TopicActivity;
import shouji.gexing.groups.main.frontend.ui.newsfeed.model.NewsHotTopicBean;
import shouji.gexing.groups.main.frontend.ui.newsfeed.model.NewsHotTopicDetailBean;

/**
 * 热门话题列表
 * 
 */
public class HotTopicListAdapter extends MyBaseAdapter {
	/**
	 * Rows come from this list: each NewsHotTopicBean fills one row, and its getContent() list
	 * feeds up to four entry blocks.
	 */
	private ArrayList<NewsHotTopicBean> data;
	private Context context;
	
	// 此4个是content的
	private RelativeLayout layoutItem1, layoutItem2, layoutItem3, layoutItem4;
	/**
	 * These view fields are reassigned at the start of every getView call, so they only refer to
	 * the row being built; click listeners capture the bean entry, not these fields.
	 */
	private ImageView ivSrc1, ivSrc2, ivSrc3, ivSrc4;
	
	
	private LinearLayout llTitle;
	private TextView tvtitle1, tvtitle2, tvtitle3, tvtitle4, tvcontent,
			tvtime1, tvauthor2, tvauthor3, tvauthor4;

	public HotTopicListAdapter(ArrayList<NewsHotTopicBean> data, Context context) {
		super();
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only a null convertView inflates a new item layout.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_news_hot_topic_item, null);
		layoutItem1 = getViewById(convertView,
				R.id.main_fragement_news_hot_topic_lltop1);
		layoutItem2 = getViewById(convertView,
				R.id.main_fragement_news_hot_topic_lltop2);
		layoutItem3 = getViewById(convertView,
				R.id.main_fragement_news_hot_topic_lltop3);
		layoutItem4 = getViewById(convertView,
				R.id.main_fragement_news_hot_topic_lltop4);
		llTitle = getViewById(convertView, R.id.main_fragement_news_hot_topic_lltop);
		tvcontent = getViewById(convertView,
				R.id.main_fragement_news_item_tv_content1);
		tvtitle1 = getViewById(convertView,
				R.id.main_fragement_news_hot_topic_tv_title1);
		tvtitle2 = getViewById(convertView,
				R.id.main_fragement_news_hot_topic_tv_title2);
		tvtitle3 = getViewById(convertView,
				R.id.main_fragement_news_hot_topic_tv_title3);
		tvtitle4 = getViewById(convertView,
				R.id.main_fragement_news_hot_topic_tv_title4);
		tvtime1 = getViewById(convertView, R.id.main_news_hot_topic_tv_time1);
		tvauthor2 = getViewById(convertView,
				R.id.main_fragement_news_hot_topic_tv_author2);
		tvauthor3 = getViewById(convertView,
				R.id.main_fragement_news_hot_topic_tv_author3);
		tvauthor4 = getViewById(convertView,
				R.id.main_fragement_news_hot_topic_tv_author4);
		ivSrc1 = getViewById(convertView, R.id.main_fragement_news_hot_topic_iv1);
		ivSrc2 = getViewById(convertView, R.id.main_fragement_news_hot_topic_iv2);
		ivSrc3 = getViewById(convertView, R.id.main_fragement_news_hot_topic_iv3);
		ivSrc4 = getViewById(convertView, R.id.main_fragement_news_hot_topic_iv4);
		// All four blocks are hidden and the time cleared first, so a recycled row shows nothing
		// left over from its earlier bean; blocks are then reopened one by one. Old titles and
		// images inside hidden blocks are hidden, not cleared.
		tvtime1.setText("");
		layoutItem1.setVisibility(View.GONE);
		layoutItem2.setVisibility(View.GONE);
		layoutItem3.setVisibility(View.GONE);
		layoutItem4.setVisibility(View.GONE);
		// Block k (k = 1..4) is shown only when content has more than k-1 entries: a bean with 2
		// entries shows blocks 1 and 2 and leaves 3 and 4 hidden, and entries past the fourth are
		// ignored. A null bean or null content leaves every block hidden and the old title text in
		// place.
		if (data != null && data.size() > position) {
			NewsHotTopicBean bean = data.get(position);
			if (bean != null && bean.getContent() != null) {
				tvtitle1.setText(bean.getTopic_title());
				tvtime1.setText("" + bean.getTopic_atime());
				if (bean.getContent().size() > 0) {
					layoutItem1.setVisibility(View.VISIBLE);
					final NewsHotTopicDetailBean item = bean.getContent().get(0);
					tvcontent.setText(item.getTitle());
					String src1 = item.getImg();
					// The first entry uses options, with the hot-topic placeholder, while entries
					// 2 to 4 use options_header.
					ImageLoader.getInstance().displayImage(src1, ivSrc1,
							options);
					// The listener is set again on every bind, replacing the one from the row's
					// earlier bean.
					layoutItem1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							intentActivity(item.getJid(),item.getPid());
						}
					});
				}
				if (bean.getContent().size() > 1) {
					layoutItem2.setVisibility(View.VISIBLE);
					final NewsHotTopicDetailBean item = bean.getContent().get(1);
					tvtitle2.setText(item.getTitle());
					// Entries 2 to 4 show the author nickname wrapped in 【】 brackets; the first
					// entry shows no author.
					tvauthor2.setText("【" + item.getNickname() + "】");
					String src2 = item.getImg();
					ImageLoader.getInstance().displayImage(src2, ivSrc2,
							options_header);
					layoutItem2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							intentActivity(item.getJid(),item.getPid());
						}
					});
				}
				if (bean.getContent().size() > 2) {
					layoutItem3.setVisibility(View.VISIBLE);
					final NewsHotTopicDetailBean item = bean.getContent().get(2);
					tvtitle3.setText(item.getTitle());
					tvauthor3.setText("【" + item.getNickname() + "】");
					String src3 = item.getImg();
					ImageLoader.getInstance().displayImage(src3, ivSrc3,
							options_header);
					layoutItem3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							intentActivity(item.getJid(),item.getPid());
						}
					});
				}
				if (bean.getContent().size() > 3) {
					layoutItem4.setVisibility(View.VISIBLE);
					final NewsHotTopicDetailBean item = bean.getContent().get(3);
					tvtitle4.setText(item.getTitle());
					tvauthor4.setText("【" + item.getNickname() + "】");
					String src4 = item.getImg();
					ImageLoader.getInstance().displayImage(src4, ivSrc4,
							options_header);
					layoutItem4.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							intentActivity(item.getJid(),item.getPid());
						}
					});
				}
			}
		}
		return convertView;
	}

	/**
	 * Starts TopicActivity with jid and pid as extras and plays a slide transition; the cast
	 * requires context to be an Activity, otherwise a ClassCastException is thrown after the
	 * activity has already been started.
	 */
	private void intentActivity(String jid,String pid){
		Intent intent = new Intent();
		intent.putExtra("jid", jid);
		intent.putExtra("pid", pid);
		intent.setClass(context, TopicActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.main_translatex100to0,
				R.anim.main_translatex0tof100);		
	}

	/**
	 * Only swaps the list reference; the caller must still call notifyDataSetChanged for the list
	 * view to redraw.
	 */
	public void setData(ArrayList<NewsHotTopicBean> data) {
		this.data = data;
	}

	/**
	 * Image options for the first entry: the same hot-topic drawable stands in while loading, for
	 * an empty URI and on failure; images are cached in memory and on disc and are not scaled.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.main_news_hot_default_pic)
			.showImageForEmptyUri(R.drawable.main_news_hot_default_pic)
			.showImageOnFail(R.drawable.main_news_hot_default_pic)
			.cacheInMemory().cacheOnDisc()
			.imageScaleType(ImageScaleType.NONE)
			.build();

	/**
	 * Same settings as options, but with the general default image as placeholder; used for
	 * entries 2 to 4.
	 */
	DisplayImageOptions options_header = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.main_default_image)
			.showImageForEmptyUri(R.drawable.main_default_image)
			.showImageOnFail(R.drawable.main_default_image).cacheInMemory()
			.cacheOnDisc()
			.imageScaleType(ImageScaleType.NONE)
			.build();

}
