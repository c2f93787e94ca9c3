/*
 * Base for the feed adapters; getViewById casts the result of findViewById to whatever type the
 * caller assigns it to.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.adapter;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * 类作用描述 baseadapter 利用findViewbyId(int id)方法将不需要再强转了
 * 
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	/**
	 * 描述：将findViewById封装进去
	 */
	@SuppressWarnings("unchecked")
	protected <T> T getViewById(View view, int id) {
		return (T) view.findViewById(id);
	}

}
