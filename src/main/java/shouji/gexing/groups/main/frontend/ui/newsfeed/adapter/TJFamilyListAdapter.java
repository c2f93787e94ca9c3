/*
 * Feeds an ExpandableListView with a two-level list: each NewsFamilyBean in the data list is a
 * group row showing a category name and time, and the FamilyBean entries from its getList() are
 * its children, each showing a family name, post and member counts and a logo. Both view methods
 * reuse convertView, look up the row's subviews on every call and bind values from the bean at the
 * same positions. Positions serve as ids, so ids shift whenever the data changes. setData only
 * swaps the list reference, so callers must notify the list view afterwards.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.newsfeed.model.FamilyBean;
import shouji.gexing.groups.main.frontend.ui.newsfeed.model.NewsFamilyBean;

/**
 * 家族
 */
public class TJFamilyListAdapter extends BaseExpandableListAdapter {

	/**
	 * These view fields are overwritten by every getGroupView or getChildView call and refer only
	 * to the most recently bound row, not to any particular one.
	 */
	private LinearLayout lltitle;
	private Context context;
	private List<NewsFamilyBean> data;
	private ImageView ivchildHeader;
	private TextView tvchildUserNum;
	private TextView tvchildTopicNum;
	private View tvheight;
	private View tvtitleheight;
	private TextView tvchildTitle;
	private TextView tvparentTime;
	private TextView tvparentTitle;
	private TextView tvdivider;

	/**
	 * Shared by every child row: the small family placeholder shows while loading, for an empty
	 * URI and on failure; images are cached in memory and on disk and are not scaled.
	 */
	DisplayImageOptions options_header = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.main_family_default_small)
			.showImageForEmptyUri(R.drawable.main_family_default_small)
			.showImageOnFail(R.drawable.main_family_default_small)
			.cacheInMemory()
			.cacheOnDisc().imageScaleType(ImageScaleType.NONE).build();

	public TJFamilyListAdapter(List<NewsFamilyBean> data, Context context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		// Throws NullPointerException if data is null, since neither the constructor nor setData
		// rejects null.
		return data.size();
	}

	/**
	 * Replaces the reference only; the list view redraws after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<NewsFamilyBean> data) {
		this.data = data;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Requires the group's getList() to be non-null here, even though getChildView checks it.
		return data.get(groupPosition).getList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// The child id repeats across groups (child 0 of every group has id 0), which hasStableIds
		// returning false allows.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_news_tj_family_parent, null);
		}
		lltitle = (LinearLayout) convertView
				.findViewById(R.id.main_news_tj_family_parent_ll_title);
		tvparentTitle = (TextView) convertView
				.findViewById(R.id.main_news_tj_family_parent_tv_title);
		tvparentTime = (TextView) convertView
				.findViewById(R.id.main_news_tj_family_parent_tv_time);
		tvdivider = (TextView) convertView
				.findViewById(R.id.main_news_tj_child_divider);
		tvheight = convertView
				.findViewById(R.id.main_news_tj_child_divider_height);
		tvtitleheight = convertView.findViewById(R.id.main_news_tj_child_divider_title_height);
		// Guards only against a null or empty list; groupPosition must still be in range.
		if (data != null && data.size() > 0) {
			NewsFamilyBean bean = data.get(groupPosition);
			if (bean != null) {
				// The title spacer is always hidden; only the divider and spacer below depend on
				// position.
				tvtitleheight.setVisibility(View.GONE);
				// The first group hides the divider and spacer so the list starts with no gap
				// above it, while every later group shows them to separate it from the previous
				// one.
				if (groupPosition == 0) {
					tvdivider.setVisibility(View.GONE);
					tvheight.setVisibility(View.GONE);
				} else {
					tvdivider.setVisibility(View.VISIBLE);
					tvheight.setVisibility(View.VISIBLE);
				}
				// 奇偶分组交替标题背景色
				if (groupPosition % 2 == 1) {
					// For example, groups 1 and 3 (3 % 2 = 1) get main_family_floor_bg, while
					// groups 0 and 2 get main_family_des.
					lltitle.setBackgroundColor(context.getResources().getColor(
							R.color.main_family_floor_bg));
				} else {
					lltitle.setBackgroundColor(context.getResources().getColor(
							R.color.main_family_des));
				}
				tvparentTitle.setText(bean.getCategoryName());
				tvparentTime.setText(bean.getAddTime());
			}

		}
		return convertView;

	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// 二级条目
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_news_tj_family_child, null);
		}
		ivchildHeader = (ImageView) convertView
				.findViewById(R.id.main_news_tj_family_child_ivheader);
		tvchildTitle = (TextView) convertView
				.findViewById(R.id.main_news_tj_family_child_tvtitle);
		tvchildTopicNum = (TextView) convertView
				.findViewById(R.id.main_news_tj_family_child_tvTopicNum);
		tvchildUserNum = (TextView) convertView
				.findViewById(R.id.main_news_tj_family_child_tvUserNum);
		// Checks the list, the group and its child list for null, but childPosition is still
		// assumed to be within the child list.
		if (data != null && data.get(groupPosition) != null && data.get(groupPosition).getList()!=null) {
			FamilyBean bean = data.get(groupPosition).getList()
					.get(childPosition);

			if (bean != null) {
				tvchildTitle.setText(bean.getFamilyName());
				// The counts are prefixed with the labels for posts and members, with a space
				// before the number.
				tvchildTopicNum.setText("帖子 "+bean.getPostNum());
				tvchildUserNum.setText("成员 "+bean.getMemberNum());
				// A null or empty logo first cancels any pending load on this recycled ImageView,
				// so an earlier request for another row cannot replace the placeholder afterwards.
				if (bean.getFamilyLogo() != null && !"".equals(bean.getFamilyLogo())) {
					ImageLoader.getInstance().displayImage(bean.getFamilyLogo(), ivchildHeader,
							options_header);
				} else {
					ImageLoader.getInstance().cancelDisplayTask(ivchildHeader);
					ivchildHeader.setImageResource(R.drawable.main_family_default_small);
				}
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Every child row accepts clicks.
		return true;
	}

}
