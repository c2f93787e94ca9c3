/*
 * Renders each gender string in the list as a row with an icon and a text label, reusing a
 * recycled row when one is given. The icon depends on an exact match of the item: 男 picks the boy
 * drawable, 女 the girl drawable, and any other string gets the girl drawable but hides it.
 */
package shouji.gexing.groups.main.frontend.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.ArrayListAdapter;

public class GenderAdapter extends ArrayListAdapter<String> {

	/**
	 * Set in the field initializer, which runs after super(context), so it relies on the base
	 * constructor having already assigned mContext.
	 */
	LayoutInflater mInflater = LayoutInflater.from(mContext);

	public GenderAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.main_gender_adapter, null);
		}

		ImageView gender_iv = getViewById(convertView, R.id.gender_iv);
		TextView gender_tv = getViewById(convertView, R.id.gender_tv);

		if (getItem(position).equals("男")) {
			gender_iv.setBackgroundResource(R.drawable.main_personal_card_boy);
			gender_iv.setVisibility(View.VISIBLE);
		} else if (getItem(position).equals("女")) {
			gender_iv.setBackgroundResource(R.drawable.main_personal_card_girl);
			gender_iv.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so the labels line up with the
			// labelled gender rows.
			gender_iv.setBackgroundResource(R.drawable.main_personal_card_girl);
			gender_iv.setVisibility(View.INVISIBLE);
		}
		gender_tv.setText(getItem(position).toString());
		return convertView;
	}

}
