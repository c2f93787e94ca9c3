/*
 * Lazily created singleton that builds a transparent loading dialog from main_dialog, closes it on
 * an outside touch, starts animations on three of its images and shows it when the context is a
 * live Activity. Each getDialog call replaces the stored baseDialog with a new dialog and reuses a
 * cached inflater.
 */
package shouji.gexing.groups.main.frontend.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import shouji.gexing.groups.main.frontend.ui.R;

public class DialogUtil {

	private DialogUtil() {
		
	}
	
	public LayoutInflater mInflater;
	public static DialogUtil mUtil;
	
	public static DialogUtil getInstance(){
		// Not synchronized; the first caller creates the shared instance.
		if(mUtil==null)
			mUtil = new DialogUtil();
		return mUtil;
	}
	
	public Dialog baseDialog;
	public Dialog getDialog(Context context){
		// Created from the context passed and recreated whenever a different context is passed.
		if(mInflater==null||mInflater.getContext()!=context)
			mInflater = LayoutInflater.from(context);
		if(baseDialog!=null)
			baseDialog=null;
		baseDialog = new Dialog(context,R.style.Transparent);
		baseDialog.setCanceledOnTouchOutside(true);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout mLayout = (RelativeLayout)mInflater.inflate(R.layout.main_dialog,null);
		baseDialog.getWindow().setContentView(mLayout, lp);
		startAnim(context, mLayout);
		Activity a=null;
		if(context instanceof Activity)
			a = (Activity) context;
		// Shown only for an Activity context that is not finishing; any other context gets the
		// dialog back unshown.
		if(a!=null&&!a.isFinishing()&&!baseDialog.isShowing())
		    baseDialog.show();
		return baseDialog;
	}
	
	public void startAnim(Context context,RelativeLayout mLayout){
		ImageView loading1 = (ImageView) mLayout.findViewById(R.id.loading4);
		ImageView loading2 = (ImageView) mLayout.findViewById(R.id.loading2);
		ImageView loading3 = (ImageView) mLayout.findViewById(R.id.loading3);
		// The first two images each get their own instance of the dialog_first animation, and the
		// third uses dialog_thd; all three share a single interpolator.
		Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_first);
	    AccelerateDecelerateInterpolator lin = new AccelerateDecelerateInterpolator();
	    operatingAnim.setInterpolator(lin);
	    Animation operatingAnim2 = AnimationUtils.loadAnimation(context, R.anim.dialog_first);
	    operatingAnim2.setInterpolator(lin);
	    Animation operatingAnim3 = AnimationUtils.loadAnimation(context, R.anim.dialog_thd);
	    operatingAnim3.setInterpolator(lin);
	    if (operatingAnim != null) {
	        loading1.startAnimation(operatingAnim);  
	    }
	    if (operatingAnim != null) {
	        loading2.startAnimation(operatingAnim2);  
	    }
	    if (operatingAnim != null) {
	        loading3.startAnimation(operatingAnim3);  
	    }
	}
}
