/*
 * Builds one row per stored account for the account list: the email, an avatar loaded from a
 * locally saved URL, and a marker showing whether the row is the logged-in account. Each row is
 * tagged with its position, which UserActivity reads back on click and long press. The two
 * bindView overloads pick their action by view type: text, an image loaded by URI, or a drawable
 * background.
 */
package shouji.gexing.groups.main.frontend.ui.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import shouji.gexing.framework.sso.gexing.GeXingSSOManager;
import shouji.gexing.framework.sso.gexing.GeXingSSO_UserObject;
import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.ArrayListAdapter;

public class UserAdapter extends ArrayListAdapter<GeXingSSO_UserObject> {

	/**
	 * Shows the default avatar while loading, for an empty URI and on failure; images are cached
	 * in memory and on disk, scaled exactly and drawn with corners rounded by 8.
	 */
	DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.main_avatar_default)
			.showImageForEmptyUri(R.drawable.main_avatar_default)
			.showImageOnFail(R.drawable.main_avatar_default).cacheInMemory()
			.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new RoundedBitmapDisplayer(8)).cacheInMemory().build();

	LayoutInflater mInflater ;

	public UserAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(mContext);
	}

	public UserAdapter(Context context, List<GeXingSSO_UserObject> list) {
		super(context, list);
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View view = mInflater.inflate(R.layout.main_user_item, null);
		GeXingSSO_UserObject mObject = (GeXingSSO_UserObject) getItem(position);
		ImageView isUsing = (ImageView) getViewById(view, R.id.isUsing);
		TextView user_item_name = (TextView) getViewById(view,
				R.id.user_item_name);
		ImageView avatar = (ImageView) getViewById(view, R.id.avatar);
		// The row is compared with the user held by GeXingSSOManager to choose the in-use or
		// not-in-use marker.
		if (mObject.getUserID().equals(
				GeXingSSOManager.getInstance().getCurrentUserObj().getUserID()))
			bindView(isUsing, R.drawable.item_isuse);
		else
			bindView(isUsing, R.drawable.item_unuse);

		// The avatar URL is read from local storage by the user ID, with an empty default, so an
		// account without one gets the default avatar via showImageForEmptyUri.
		String avatar_url = SpUtils.getFromLocal(mContext, "avatar_url", mObject.getUserID(), "");
		bindView(user_item_name, mObject.getUserEmail());
		bindView(avatar, avatar_url);
		// The position tag lets UserActivity's click handlers index mUserObjects.
		view.setTag(position);
		return view;
	}

	/**
	 * A null string shows as empty text; for an ImageView the string is used as the image URI.
	 */
	public void bindView(View view, String data) {
		if (view instanceof TextView)
			((TextView) view).setText(data == null ? "" : data.toString());
		if (view instanceof ImageView) {
			ImageLoader.getInstance().displayImage(data, (ImageView) view, avatarOptions);
		}
	}

	/**
	 * The resource is set as the background, not the image; views other than ImageView are left
	 * unchanged.
	 */
	public void bindView(View view, int data) {
		if (view instanceof ImageView) {
			view.setBackgroundResource(data);
		}
	}
}
