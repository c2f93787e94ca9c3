/*
 * Builds one card row per family item, showing its logo, name, level id, level name and a tag icon
 * for one membership type. Each row is inflated fresh and convertView is ignored. The item is
 * stored as the row's tag so later handlers can read it back from the view. Logos load through the
 * shared image loader with options built once in the constructor.
 */
package shouji.gexing.groups.main.frontend.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.ArrayListAdapter;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilyListItem;

public class JzAdapterForLinearLayout extends ArrayListAdapter<FamilyListItem> {


	private LayoutInflater mInflater;

	private DisplayImageOptions familyOptions;

	public JzAdapterForLinearLayout(Context ctx, List<FamilyListItem> datalist) {
		super(ctx, datalist);
		mInflater = LayoutInflater.from(mContext);
		// The loading, empty-url and failure states all show the same default image. The current
		// user's verify value is read once here and passed to the downloader as extra data.
		familyOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.main_family_default_big)
				.showImageForEmptyUri(R.drawable.main_family_default_big)
				.showImageOnFail(R.drawable.main_family_default_big)
				.cacheInMemory()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.NONE)
				.extraForDownloader(
						GeXingSSOManager.getInstance().getCurrentUserObj()
								.getUserVerify()).build();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.main_personal_card_my_team_item,
				null);
		final FamilyListItem jzInfo = getItem(position);
		ImageView iv = getViewById(view, R.id.personal_card_my_team_pic);

		ImageView personal_card_avatar_tag = getViewById(view,
				R.id.personal_card_avatar_tag);

		TextView personal_card_team_name = getViewById(view,
				R.id.personal_card_team_name);

		TextView personal_card_level = getViewById(view, R.id.jz_item_tv_level);

		TextView personal_card_glories = getViewById(view,
				R.id.jz_item_tv_level_name);
		bindView(iv, jzInfo.getLogo_url());
		bindView(personal_card_team_name, jzInfo.getName());
		bindView(personal_card_level, jzInfo.getMylevel_id());
		bindView(personal_card_glories, jzInfo.getMylevel());

		// Only type 100 turns the tag visible. Nothing here hides it, so for other types its
		// visibility is whatever the layout declares.
		if(jzInfo.getType_injz()==100){
			personal_card_avatar_tag.setVisibility(View.VISIBLE);

		}
		view.setTag(jzInfo);
		return view;
	}

	/**
	 * Dispatches on the view's type. A text view gets the string, or an empty one for null, and an
	 * image view is handed to the image loader with the family options.
	 */
	public void bindView(View view, String data) {
		if (view instanceof TextView) {
			((TextView) view).setText(data == null ? "" : data.toString());
		}
		if (view instanceof ImageView) {
			// a missing url falls back to the empty-uri image
			ImageLoader.getInstance().displayImage(data == null ? null : data.toString(),
					(ImageView) view,
					familyOptions);
		}
	}
}
