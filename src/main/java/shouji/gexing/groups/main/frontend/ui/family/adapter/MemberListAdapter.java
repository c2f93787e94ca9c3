/*
 * Feeds a list with one header row showing the member count text, followed by one row per family
 * member. Position 0 is always the header, and position n maps to list index n - 1. Member rows
 * show the avatar, nickname, title, level and designation, plus an identity badge for type 100.
 * Tapping a member row opens the personal card screen for that member's uid. setList must be
 * called before any rows appear, because a null list reports zero rows.
 */
package shouji.gexing.groups.main.frontend.ui.family.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilyMemberListItem;
import shouji.gexing.groups.main.frontend.ui.user.PersonalCardActivity;

/**
 * 家族成员列表界面适配器
 * 
 * @filename：MemberListAdapter.java
 * 
 */
public class MemberListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<FamilyMemberListItem> list;
	/**
	 * Text put into the header row as it is given, with no formatting.
	 */
	private String num;

	
	public MemberListAdapter(Context context) {
		this.context = context;
	}

	//设置数据
	public void setList(ArrayList<FamilyMemberListItem> list, String num) {
		this.list = list;
		this.num = num;
	}

	@Override
	public int getCount() {
		// The extra row is the header, so 3 members give a count of 4. A null list gives 0, so no
		// header appears either.
		return list == null ? 0 : list.size() + 1;
	}
	

	@Override
	public Object getItem(int position) {
		// The header has no backing item. Position 3 returns list element 2.
		return position == 0 ? null : list.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The header is always inflated fresh and never reuses convertView, because its layout
		// differs from a member row.
		if (position == 0) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_activity_family_member_item0, null);
			TextView tvnum = (TextView) convertView
					.findViewById(R.id.main_activity_family_info_item0_membernum);
			tvnum.setText(num);
		} else {

			// A recycled view may be a header. A missing avatar view shows that, and a member
			// layout is inflated in its place.
			if (convertView == null || convertView.findViewById(R.id.main_activity_family_member_item_iv_avatar) == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.main_activity_family_member_item, null);
			}

			// Final so that the click listener below keeps this row's member.
			final FamilyMemberListItem item = list.get(position - 1);
			TextView identity_tv = (TextView) convertView
					.findViewById(R.id.main_activity_family_memeber_item_tv_identity);
			ImageView avatar_iv = (ImageView) convertView
					.findViewById(R.id.main_activity_family_member_item_iv_avatar);
			TextView name_tv = (TextView) convertView
					.findViewById(R.id.main_activity_family_member_item_tv_name);
			TextView level_name_tv = (TextView) convertView
					.findViewById(R.id.main_activity_family_member_item_tv_level_name);
			TextView level_tv = (TextView) convertView
					.findViewById(R.id.main_activity_family_member_item_tv_level);
			TextView signature_tv = (TextView) convertView
					.findViewById(R.id.main_activity_family_member_item_tv_signature);
			
			ImageLoader.getInstance().displayImage(item.getAvatar(), avatar_iv);
			name_tv.setText(item.getNickname());
			level_name_tv.setText(item.getTitle());
			level_tv.setText(item.getLevel() + "");
			signature_tv.setText(item.getDesignation());
			// Only type 100 shows the badge. Every other type sets it to GONE, so a recycled row
			// never keeps a badge from an earlier member.
			if(item.getType() == 100){
				identity_tv.setVisibility(View.VISIBLE);
			}else{
				identity_tv.setVisibility(View.GONE);
			}
			// A new listener is set on each bind and replaces the one left on a recycled row, so a
			// tap opens the member now shown.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PersonalCardActivity.class);
					intent.putExtra("uid", item.getUid());
					context.startActivity(intent);
				}
			});

		}

		return convertView;
	}
}
