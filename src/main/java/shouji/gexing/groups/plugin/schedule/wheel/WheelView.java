/*
 * Draws visibleItems rows centred on currentItem, with the middle row shaded and in black and the
 * others in grey. A GestureDetector takes the touches: scrolls build up in dragY and move by whole
 * rows, flings move by rows worked out from the velocity, and taps move by the tapped row's offset
 * from the centre. Every move goes through moveBy, which clamps to the adapter's range, and then
 * setCurrentItem, which ignores no-op changes and notifies the listeners. dragY also offsets the
 * drawing, so the text follows the finger until the gesture ends.
 */
package shouji.gexing.groups.plugin.schedule.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: shows the current item in the middle row with its neighbours above and
 * below. Dragging or flinging moves the current item by whole rows, a tap on a row above or
 * below the middle selects that row. Every change of the current item is told to the
 * changing listeners.
 */
public class WheelView extends View {
	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint paint;
	private int itemHeight;
	/** drag distance not yet turned into whole rows */
	private float dragY;
	private GestureDetector detector;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Row height and text size are in dp: at density 2 they give 72-pixel rows and 36-pixel
		// text.
		itemHeight = (int) (36 * density);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(18 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Each gesture starts from a zero remainder, so drag left from an earlier gesture
				// does not carry over.
				dragY = 0;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// finger up: later items come to the middle
				dragY += distanceY;
				// The cast truncates toward zero, so a row changes only after a full row's drag.
				// With itemHeight 72 and dragY 150, rows is 2 and 6 stays in dragY; with -150,
				// rows is -2 and -6 remains.
				int rows = (int) (dragY / itemHeight);
				if (rows != 0) {
					dragY -= rows * itemHeight;
					moveBy(rows);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// An upward fling has a negative velocityY, so the minus sign moves to later
				// items. With itemHeight 72, a velocity of -2000 gives 2000 / 576, truncated to 3
				// rows.
				moveBy((int) (-velocityY / (itemHeight * 8)));
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Rounds the tap's distance from the centre to whole rows. With height 360 and
				// itemHeight 72, a tap at y 260 is 80 below centre, 1.11 rows, so it moves one
				// item down.
				moveBy(Math.round((e.getY() - getHeight() / 2f) / itemHeight));
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Indexes outside the adapter are ignored; a real change notifies the listeners. */
	public void setCurrentItem(int index) {
		// Also drops index == currentItem, so listeners hear only real changes.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void moveBy(int rows) {
		if (adapter == null || adapter.getItemsCount() == 0 || rows == 0) {
			return;
		}
		// Clamps to [0, count - 1], so moveBy(-5) from item 2 of 10 goes to item 0.
		int index = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + rows));
		setCurrentItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is at least 80 dp, and widens to the longest item text plus one itemHeight of
		// padding.
		float width = 80 * getResources().getDisplayMetrics().density;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				String item = adapter.getItem(i);
				if (item != null) {
					width = Math.max(width, paint.measureText(item) + itemHeight);
				}
			}
		}
		// The height asks for visibleItems whole rows; resolveSize lets the parent's spec cap or
		// fix both dimensions.
		setMeasuredDimension(resolveSize((int) width, widthMeasureSpec),
				resolveSize(visibleItems * itemHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		paint.setColor(0x33000000);
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		if (adapter == null) {
			return;
		}
		// Because ascent is negative, this offset puts the text's vertical centre on each row's
		// centre.
		float baseline = -(paint.ascent() + paint.descent()) / 2f;
		// With 5 visible items half is 2, so rows -2 to 2 around the current item are drawn, and
		// indexes outside the adapter are skipped.
		int half = visibleItems / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			String item = adapter.getItem(index);
			if (item == null) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// -dragY shifts every row by the drag not yet turned into rows, so the text moves with
			// the finger.
			canvas.drawText(item, getWidth() / 2f, centerY + i * itemHeight - dragY + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		int action = event.getAction();
		// When the gesture ends the leftover drag is dropped, so the rows snap back to their slots
		// on the next draw.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragY = 0;
		}
		invalidate();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
