/*
 * Generic BaseAdapter over a List: it provides the count, item and id methods and a typed
 * findViewById, and subclasses only supply getView.
 */
package shouji.gexing.groups.main.frontend.ui.base;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 以List为数据的适配器基类,子类只写getView
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mList;

	public ArrayListAdapter(Context context) {
		// Starts with an empty list rather than null.
		this(context, new ArrayList<T>());
	}

	public ArrayListAdapter(Context context, List<T> list) {
		mContext = context;
		mList = list;
	}

	/** 持有传入的列表(不复制)并刷新 */
	public void setList(List<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void setList(T[] array) {
		// Copies the array into a new ArrayList, so later changes to the array do not reach the
		// adapter.
		setList(new ArrayList<T>(Arrays.asList(array)));
	}

	@Override
	public int getCount() {
		// A null list shows as empty rather than throwing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		// position must be below getCount().
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable across list changes.
		return position;
	}

	@SuppressWarnings("unchecked")
	protected <V> V getViewById(View v, int resId) {
		// Unchecked cast to the type the caller assigns to; a wrong type fails at that assignment.
		return (V) v.findViewById(resId);
	}
}
