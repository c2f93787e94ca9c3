/*
 * Binds a list of AppInfo items to rows that show an app's name, icon, short description and one
 * action button, and handles taps on that button. getView fills each row, preferring the label and
 * icon read through a context for the app's package and otherwise using the item's own name and
 * remote icon URL. The button carries its AppInfo as its tag, so the one shared onClick can either
 * download from the item's URL or start its package.
 */
package shouji.gexing.groups.main.frontend.ui.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import shouji.gexing.framework.utils.ContextUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.ArrayListAdapter;

public class AppAdapter extends ArrayListAdapter<AppInfo> implements
		OnClickListener {
	private LayoutInflater mInflater;
	private boolean download = true;

	public AppAdapter(Context context, List<AppInfo> list) {
		super(context, list);
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Every placeholder case (loading, empty URI, failed load) shows the same default icon;
	 * decoded images are cached both in memory and on disc.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.defult_icon)
			.showImageForEmptyUri(R.drawable.defult_icon)
			.showImageOnFail(R.drawable.defult_icon).cacheInMemory()
			.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.build();

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a row is inflated and its views stored in a ViewHolder tag only once,
		// and later calls reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.main_app_item, null);
			holder.app_iv = (ImageView) getViewById(convertView, R.id.app_iv);
			holder.app_name = (TextView) getViewById(convertView, R.id.app_name);
			holder.app_short_info = (TextView) getViewById(convertView,
					R.id.app_short_info);
			holder.downOrlaunch = (TextView) getViewById(convertView,
					R.id.downOrlaunch);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppInfo info = (AppInfo) getItem(position);

		Context context = ContextUtils.getContext(mContext,
				info.getPackagename());
		// A non-null context means the label and icon can be read locally; otherwise the name and
		// icon URL stored on the item are used.
		if (context != null) {
			holder.app_name.setText(ContextUtils.getAppLabel(context));
			holder.app_iv.setImageDrawable(ContextUtils.getAppIcon(context));
		} else {
			holder.app_name.setText(info.getAppname());
			ImageLoader.getInstance()
					.displayImage(info.getIcon(), holder.app_iv, options);
		}
		
		holder.app_short_info.setText(info.getDesc());
		if (info.isDownOrStart()) {
			holder.downOrlaunch.setText("下载");
			holder.downOrlaunch
					.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.load, 0, 0);
		} else {
			holder.downOrlaunch.setText("启动");
			holder.downOrlaunch.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.start, 0, 0);
		}
		// Runs after the download/launch choice, so an update flag overrides that label and icon;
		// a tap still follows isDownOrStart.
		if (info.isUpdate()) {
			holder.downOrlaunch.setText("更新");
			holder.downOrlaunch.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.update, 0, 0);
		}
		holder.downOrlaunch.setTag(info);
		holder.downOrlaunch.setOnClickListener(this);

		return convertView;
	}

	static class ViewHolder {
		ImageView app_iv;
		TextView app_name;
		TextView app_short_info;
		TextView downOrlaunch;
	}

	@Override
	public void onClick(View v) {
		AppInfo info = (AppInfo) v.getTag();
		if (info.isDownOrStart()) {
			ContextUtils.loadApp(mContext, info.getUrl());
		} else {
			ContextUtils.startApp(mContext, info.getPackagename());
		}
	}
}
