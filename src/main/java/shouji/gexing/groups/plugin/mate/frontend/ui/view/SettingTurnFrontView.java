/*
 * Inflates the mate home front layout into this RelativeLayout and keeps its background image view
 * so callers can replace the shown bitmap through setSrc.
 */
package shouji.gexing.groups.plugin.mate.frontend.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import shouji.gexing.groups.main.frontend.ui.R;

public class SettingTurnFrontView extends RelativeLayout {
	private ImageView ivTestBg;
	
	/**
	 * The context must be an Activity, because its layout inflater is used.
	 */
	public SettingTurnFrontView(final Context context) {
		super(context);
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.mate_home_front, this);
		this.ivTestBg = (ImageView) findViewById(R.id.mate_home_front_iv_testbg);
	}
	
	public void setSrc(Bitmap bm) {
		ivTestBg.setImageBitmap(bm);
	}
}
