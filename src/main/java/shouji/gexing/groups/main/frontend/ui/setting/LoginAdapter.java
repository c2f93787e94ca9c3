/*
 * Backs the saved-accounts list in the login popup: each row shows a rounded avatar, the account
 * email and a delete icon. The avatar URL comes from the avatar_url preference store, keyed by
 * user ID. The row whose user ID matches userObj gets a highlighted background. userObj starts as
 * the database's last-login user and can be replaced with setObject. A tap on the delete icon asks
 * for confirmation, then removes the account from the database and the list, passes the shorter
 * list to the DeleteListener and redraws. A listener should be set before any delete is confirmed.
 */
package shouji.gexing.groups.main.frontend.ui.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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

import shouji.gexing.framework.sso.gexing.GeXingSSO_UserDB;
import shouji.gexing.framework.sso.gexing.GeXingSSO_UserObject;
import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.base.ArrayListAdapter;

public class LoginAdapter extends ArrayListAdapter<GeXingSSO_UserObject>
		implements android.view.View.OnClickListener {

	/**
	 * Called on every confirmed delete with the updated list and the removed account, so
	 * setListener must run before rows can be tapped.
	 */
	DeleteListener mListener ;
	LayoutInflater mInflater;
	GeXingSSO_UserDB mDb;
	/**
	 * Account used for highlighting; a new value from setObject shows up as rows are next bound.
	 */
	GeXingSSO_UserObject userObj ;
	public LoginAdapter(Context context) {
		super(context);
	}

	/**
	 * getView and deletion use the inflater and account database that this constructor prepares.
	 */
	public LoginAdapter(Context context,List<GeXingSSO_UserObject> list) {
		super(context,list);
		mInflater=LayoutInflater.from(mContext);
		mDb=new GeXingSSO_UserDB();
		userObj = mDb.findLastLoginUser();
	}
	 /**
	  * Shows the default avatar while loading, for an empty URL and on failure; images are scaled
	  * exactly and drawn with corners rounded by 6.
	  */
	 DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()  
     .showStubImage(R.drawable.main_avatar_default)  
     .showImageForEmptyUri(R.drawable.main_avatar_default)  
     .showImageOnFail(R.drawable.main_avatar_default)  
     .cacheInMemory().cacheOnDisc()  
     .imageScaleType(ImageScaleType.EXACTLY)  
     .displayer(new RoundedBitmapDisplayer(6))  
     .cacheInMemory() 
     .build(); 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// A recycled row already carries its ViewHolder as a tag, so the child lookups run only
		// when a row is first inflated.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.main_login_pop_item,null);
			holder.user_avatar=getViewById(convertView, R.id.user_avatar);
			holder.user_delete=getViewById(convertView, R.id.user_delete);
			holder.user_id=getViewById(convertView, R.id.user_id);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		GeXingSSO_UserObject mObject=getItem(position);
		// highlight the account that logged in last
		if(userObj!=null){
			// Rows are matched by user ID, not by object identity, so a separately loaded copy of
			// the same account is still highlighted.
			if(mObject.getUserID().equals(userObj.getUserID())){
				convertView.setBackgroundColor(Color.parseColor("#ACEAFF"));
			}else{
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
		}else{
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		// An account with no stored URL gets the empty default, so the loader shows the empty-URI
		// image.
		String avatar_url=SpUtils.getFromLocal(mContext, "avatar_url",mObject.getUserID(), "");
		ImageLoader.getInstance().displayImage(avatar_url, holder.user_avatar, avatarOptions);
		
		holder.user_id.setText(mObject.getUserEmail());
		// The position is rewritten on every bind because a recycled row can now stand for a
		// different item; onClick reads it back.
		holder.user_delete.setTag(position);
		holder.user_delete.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Position tagged in getView: the delete icon in the third row gives 2.
		int position=(Integer) v.getTag();
		final GeXingSSO_UserObject mObject=(GeXingSSO_UserObject) getItem(position);
		getDialog(mContext, "删除账号", "从列表中删除账号"+mObject.getUserEmail()+"?").setPositiveButton("删除",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Order matters: the database row goes first, then the in-memory list, so the
				// listener receives the list without the account before the view redraws.
				mDb.deleteUserObject(mObject);
				mList.remove(mObject);
				mListener.clear(mList, mObject);
				notifyDataSetChanged();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
	
	/**
	 * Returns a builder with no buttons yet; the caller adds them and calls show.
	 */
	protected AlertDialog.Builder getDialog(Context context, String title, String msg) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
	}
	
	public void setObject(GeXingSSO_UserObject userObj) {
		this.userObj = userObj;
	}

	static class ViewHolder{
		ImageView user_avatar;
		ImageView user_delete;
		TextView user_id;
	}
	
	
	public interface DeleteListener{
		public void clear(List<GeXingSSO_UserObject> mList,GeXingSSO_UserObject mObject);
	}
	public void setListener(DeleteListener mListener) {
		this.mListener = mListener;
	}
}
