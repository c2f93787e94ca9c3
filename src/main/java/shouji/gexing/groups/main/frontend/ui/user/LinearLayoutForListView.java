package shouji.gexing.groups.main.frontend.ui.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that shows every row of an adapter (for lists inside a ScrollView).
 * The click listeners go to each row view; rows carry their own tags.
 */
public class LinearLayoutForListView extends LinearLayout {
	private OnClickListener onClickListener;
	private OnLongClickListener onLongClickListener;

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** Rebuilds the rows from the adapter. */
	public void setAdapter(Adapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, this);
			if (onClickListener != null) {
				view.setOnClickListener(onClickListener);
			}
			if (onLongClickListener != null) {
				view.setOnLongClickListener(onLongClickListener);
			}
			addView(view);
		}
	}

	public void setOnclickLinstener(OnClickListener listener) {
		onClickListener = listener;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(listener);
		}
	}

	public void setOnItemLongClickListener(OnLongClickListener listener) {
		onLongClickListener = listener;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnLongClickListener(listener);
		}
	}
}
