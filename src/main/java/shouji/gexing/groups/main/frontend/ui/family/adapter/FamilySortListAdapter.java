/*
 * Shows a plain list of families taken from list, which is supplied through setList; a null list
 * counts as zero rows. getView reuses a recycled row when one is given, loads the logo through the
 * shared image loader, fills in post count, member count and name, and makes the edit icon visible
 * on each row.
 */
package shouji.gexing.groups.main.frontend.ui.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilySortListItem;

public class FamilySortListAdapter extends BaseAdapter {

	private Context context;// 上下文
	private ArrayList<FamilySortListItem> list;

	/**
	 * The same placeholder is used while loading, for an empty URI and on failure; images are
	 * cached in memory and on disc and drawn unscaled.
	 */
	DisplayImageOptions options_header = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.main_family_default_big)
			.showImageForEmptyUri(R.drawable.main_family_default_big)
			.showImageOnFail(R.drawable.main_family_default_big)
			.cacheInMemory()
			.cacheOnDisc()
			.imageScaleType(ImageScaleType.NONE)
			.build();

	public FamilySortListAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Keeps the caller's list itself, so later changes to it show up on the next redraw.
	 */
	public void setList(ArrayList<FamilySortListItem> list) {
		this.list = list;
	}
	
	@Override
	public int getCount() {
		// list stays null until setList is called, so the count is zero until then.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws on an out-of-range position, and also while list is null.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Only one row layout exists, so any recycled view can be refilled as is.
		if (convertView == null) {
			
			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_activity_family_sort_list_item, null);
		}
		
		FamilySortListItem item = list.get(position);

		ImageView avatar_iv = (ImageView) convertView
				.findViewById(R.id.main_activity_family_sort_list_item_iv_avatar);
		TextView topic_num = (TextView) convertView
				.findViewById(R.id.main_activity_family_sort_list_item_tv_topic_num);
		TextView member_num = (TextView) convertView
				.findViewById(R.id.main_activity_family_sort_list_item_tv_mem_num);
		TextView name = (TextView) convertView
				.findViewById(R.id.main_activity_family_sort_list_item_tv_name);
		ImageView is_add = (ImageView) convertView
				.findViewById(R.id.main_activity_family_sort_list_item_iv_edit);

		ImageLoader.getInstance().displayImage(
				item.getFamilyLogo(), avatar_iv, options_header);

		topic_num.setText("帖子 " + item.getFamilyPostnum());
		member_num.setText("成员数 " + item.getFamilyMembernum());
		name.setText(item.getFamilyName());

		// Set on each bind, so a reused row never keeps a hidden icon.
		is_add.setVisibility(View.VISIBLE);

		return convertView;
	}
	
}
