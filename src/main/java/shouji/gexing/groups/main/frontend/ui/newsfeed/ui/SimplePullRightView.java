/*
 * Container that lets the user drag a refresh bar in from the left edge while the ViewPager slides
 * right with it, and that calls a listener to refresh. dispatchTouchEvent feeds every event to a
 * GestureDetector whose onScroll calls move, which offsets both children and stores the bar's left
 * edge in mPading for onLayout. On finger up or cancel, release picks scrollToUpdate or
 * scrollToClose, and each drives FlingRunnable, which reposts itself every frame and calls move in
 * auto mode until its Scroller finishes. Reaching the refresh position switches mState to
 * STATE_REFRESH and calls onRefresh; onRefreshComplete then closes the bar and returns mState to
 * -1.
 */
package shouji.gexing.groups.main.frontend.ui.newsfeed.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;

import java.util.Date;

import shouji.gexing.groups.main.frontend.ui.R;

/**
 * 向右拉出刷新栏的容器：第一个子视图为刷新栏，第二个子视图为ViewPager
 */
public class SimplePullRightView extends FrameLayout implements
		GestureDetector.OnGestureListener, Animation.AnimationListener {

	public interface OnRefreshListioner {
		public void onRefresh();
		
		public void onLoadMore();
	}


	/**
	 * Animates the bar by feeding per-frame Scroller deltas into move; only one run is pending at
	 * a time because every start removes earlier posts.
	 */
	class FlingRunnable implements Runnable {
		private Scroller mScroller;
		private int mLastFlingX;
		private void startCommon() {
			SimplePullRightView.this.removeCallbacks(this);
		}
		
		public void run() {
			boolean noFinish = this.mScroller.computeScrollOffset();
			int curX = this.mScroller.getCurrX();
			// Scroller positions are cumulative, so subtracting the last X gives this frame's
			// step: for example, 0, 30 and then 55 give steps of 30 and 25.
			int deltaX = curX - this.mLastFlingX;
			if (noFinish) {
				SimplePullRightView.this.move(deltaX, true);
				this.mLastFlingX = curX;
				SimplePullRightView.this.post(this);
			} else {
				SimplePullRightView.this.removeCallbacks(this);
				// Only a close that follows a refresh ends in state -1 with the arrow shown again;
				// other scrolls leave mState unchanged.
				if (SimplePullRightView.this.mState == 2) {
					SimplePullRightView.this.mState = -1;
					SimplePullRightView.this.mArrow.setVisibility(View.VISIBLE);
				}
			}

		}

		public void startUsingDistance(int distance, int duration) {
			// A zero distance starts nothing, so the end-of-scroll step in run does not happen
			// either.
			if (distance != 0) {
				startCommon();
				this.mLastFlingX = 0;
				this.mScroller.startScroll(0, 0, distance, 0, duration);
				SimplePullRightView.this.post(this);
			}
		}

		public FlingRunnable() {
			mScroller = new Scroller(SimplePullRightView.this.getContext());
		}
	}
	

	/**
	 * 提拉长度
	 */
	public static int MAX_LENGHT = 0;

	/**
	 * Set equal to MAX_LENGHT in init, so the refresh threshold and destination MAX_REFRESH_LENGHT
	 * - MAX_LENGHT work out to 0, meaning the bar is fully in view.
	 */
	public static int MAX_REFRESH_LENGHT = 0;

	/**
	 * 每次移动的比率
	 */
	public static final double SCALE = 0.9;

	/**
	 * 每次回弹的时长
	 */
	private static final int CLOSEDELAY = 300;
	private static final int REFRESHDELAY = 300;

	/**
	 * 状态
	 */
	private int mState;

	/**
	 * 每次move时 持有View的left
	 */
	private int mPading, mDestPading, mLastLeft;

	/**
	 * Values of mState: 3 while animating to the refresh position, 1 while refreshing, 2 while
	 * closing after a refresh, and 0 initially or -1 once that close ends; move,
	 * dispatchTouchEvent and FlingRunnable branch on them.
	 */
	public static final int SCROLL_TO_REFRESH = 3;

	public static final int SCROLL_TO_CLOSE = 2;

	public static final int STATE_REFRESH = 1;

	/**
	 * 手势监听
	 */
	private GestureDetector mDetector;
	private FlingRunnable mFlinger;

	/**
	 * 箭头
	 */
	private ImageView mArrow;


	/**
	 * The refresh bar, always child 0 because the constructors add it before any XML children.
	 */
	private LinearLayout mFirstChild;
	private String releasetorefresh;
	private String pulldowntorefresh;
	private String update_time;
	private String loading;
	private Date lastDate;
	private String mDate;
	private ViewGroup mUpdateContent;
	ViewPager mViewPager;
	private OnRefreshListioner mRefreshListioner;
	private float lastX;
	Rect r = new Rect();


	String tag = "SimplePullRightView";

	public SimplePullRightView(Context context) {
		super(context);
		mDetector = new GestureDetector(context, this);
		mFlinger = new FlingRunnable();
		// init must run after mDetector exists because it disables long press on it.
		init();
		View view = LayoutInflater.from(getContext()).inflate(R.layout.main_face_refresh_bar, null);
		addView(view);
		mFirstChild = (LinearLayout) view;
		mUpdateContent = (ViewGroup) view.findViewById(R.id.head_contentLayout);
		mArrow = (ImageView) view.findViewById(R.id.head_arrowImageView);
		mProgressBar = (ProgressBar) view.findViewById(R.id.head_progressBar);
	}

	public SimplePullRightView(Context context, AttributeSet att) {
		super(context, att);
		mDetector = new GestureDetector(this);
		mFlinger = new FlingRunnable();
		init();
		View view = LayoutInflater.from(getContext()).inflate(R.layout.main_face_refresh_bar, null);
		addView(view);
		mFirstChild = (LinearLayout) view;
		mUpdateContent = (ViewGroup) view.findViewById(R.id.head_contentLayout);
		mArrow = (ImageView) view.findViewById(R.id.head_arrowImageView);
		mProgressBar = (ProgressBar) view.findViewById(R.id.head_progressBar);
	}

	private void init() {
		 // These are static, so every new instance resets them for all instances; the value is
		 // used directly as pixel offsets in layout and move.
		 MAX_LENGHT = 62;
		 MAX_REFRESH_LENGHT = MAX_LENGHT;
		setDrawingCacheEnabled(false);
		setBackgroundDrawable(null);
		setClipChildren(false);

		mDetector.setIsLongpressEnabled(false);
		// Starting at -62 places the 62-wide bar entirely off the left edge with the ViewPager at
		// 0.
		mPading = -MAX_LENGHT;
		mLastLeft = -MAX_LENGHT;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first child declared in XML becomes child 1 and must be a ViewPager, or this cast
		// throws.
		mViewPager = (ViewPager) getChildAt(1);
	}

	
	/* 移动刷新栏和ViewPager */
	private boolean move(float deltaX, boolean auto) {
		
		// A leftward step while the bar is already fully hidden moves nothing; auto steps during a
		// close also stop here once it reaches -62.
		if (deltaX > 0 && mFirstChild.getLeft() == -MAX_LENGHT) {
			mPading = -MAX_LENGHT;
		} else if (auto) {
			// Clamps the step so the bar stops exactly at mDestPading: for example, left 10 with
			// destination 0 and a step of 25 becomes a step of 10.
			if (mFirstChild.getLeft() - deltaX < mDestPading) {
				deltaX = mFirstChild.getLeft() - mDestPading;
			}
			mFirstChild.offsetLeftAndRight((int) -deltaX);
			mViewPager.offsetLeftAndRight((int) -deltaX);
			mPading = mFirstChild.getLeft();
			// Fires once on arrival at the refresh position, because onRefresh changes mState from
			// SCROLL_TO_REFRESH to STATE_REFRESH.
			if (mDestPading == MAX_REFRESH_LENGHT - MAX_LENGHT
					&& mFirstChild.getLeft() == MAX_REFRESH_LENGHT
							- MAX_LENGHT && mState == SCROLL_TO_REFRESH)
				onRefresh();
			invalidate();
		} else {
			if (mState == STATE_REFRESH) {
				// While refreshing, only rightward drags are followed, and they are clamped so the
				// bar's left edge never passes 0.
				if (mState == STATE_REFRESH && deltaX < 0
						&& mFirstChild.getLeft() <= 0) {
					if (mFirstChild.getLeft() - deltaX > 0) {
						deltaX = mFirstChild.getLeft();
					}
					mFirstChild.offsetLeftAndRight((int) -deltaX);
					mViewPager.offsetLeftAndRight((int) -deltaX);
					mPading = mFirstChild.getLeft();
				}
			} else {
				mFirstChild.offsetLeftAndRight((int) -deltaX);
				mViewPager.offsetLeftAndRight((int) -deltaX);
				mPading = mFirstChild.getLeft();
			}

			// Snaps back if a leftward drag overshot: for example, left -70 gives an offset of +8,
			// back to -62.
			if (deltaX > 0 && mFirstChild.getLeft() <= -MAX_LENGHT) {
				mPading = -MAX_LENGHT;
				deltaX = -MAX_LENGHT - mFirstChild.getLeft();
				mFirstChild.offsetLeftAndRight((int) deltaX);
				mViewPager.offsetLeftAndRight((int) deltaX);
				mPading = mFirstChild.getLeft();
				invalidate();
			} else {
				invalidate();
			}
		}
		
		return true;
	}

	/**
	 * 松开之后的操作
	 */
	private boolean release() {
		boolean flag = false;
		if (listviewDoScroll) {
			listviewDoScroll = false;
			flag = true;
		} else {
			// The bar must be dragged past a left edge of 0, i.e. fully shown, to trigger a
			// refresh; anything less closes it.
			if (mFirstChild.getLeft() > MAX_REFRESH_LENGHT - MAX_LENGHT) {
				scrollToUpdate();
			} else {
				scrollToClose();
			}
			invalidate();
		}

		return flag;
	}



	private void scrollToClose() {
		this.mDestPading = -MAX_LENGHT;
		// The distance is how far the bar sits right of the hidden position: left 20 gives 82 px
		// over 300 ms.
		this.mFlinger.startUsingDistance(MAX_LENGHT + mFirstChild.getLeft(),
				CLOSEDELAY);
	}

	
	private void scrollToUpdate() {
		this.mState = SCROLL_TO_REFRESH;
		this.mDestPading = MAX_REFRESH_LENGHT - MAX_LENGHT;
		// The distance is deliberately long; move clamps each step at mDestPading 0, so the bar
		// stops there and triggers onRefresh.
		this.mFlinger.startUsingDistance(mFirstChild.getLeft()
				+ mFirstChild.getWidth() - mUpdateContent.getLeft(), REFRESHDELAY);
	}
	private void onRefresh() {
		this.mState = STATE_REFRESH;
		mProgressBar.setVisibility(View.VISIBLE);
		mArrow.setVisibility(View.INVISIBLE);
		if (mRefreshListioner != null) {
			mRefreshListioner.onRefresh();
		}
	}

	public void onRefreshComplete() {
		onRefreshCompleteStop();
	}
	public void onRefreshCompleteStop() {
		// The arrow stays hidden during the close and is shown again by FlingRunnable when the
		// scroll ends.
		SimplePullRightView.this.mState = SCROLL_TO_CLOSE;
		mArrow.setVisibility(View.INVISIBLE);
		scrollToClose();
	}

	private ProgressBar mProgressBar;
	
	/**
	 * 事件分发
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		boolean result = true;

		float nowx = e.getX();
		int action = e.getAction();
		// Every event reaches the detector first; its onScroll result decides below whether
		// children see the event.
		boolean handled = mDetector.onTouchEvent(e);
		switch (action) {
		case MotionEvent.ACTION_UP:
			boolean viewPageScroll = mViewPager.getLeft() <= e.getX()
					&& e.getX() <=  mViewPager.getRight();
			// Finger-up goes to the children when the bar is hidden, the gesture was not consumed
			// and the touch lies over the ViewPager, and also throughout a refresh, so the bar
			// stays open; otherwise release settles the bar.
			if ((!handled && mFirstChild.getLeft() == -MAX_LENGHT) && viewPageScroll
					|| mState == STATE_REFRESH) {
				super.dispatchTouchEvent(e);
			} else {
				release();
			}
			break;
		case MotionEvent.ACTION_DOWN:
			
			super.dispatchTouchEvent(e);
			break;

		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left, matching the sign convention of onScroll's
			// distanceX.
			float deltaX = lastX - nowx;
			lastX = nowx;
			if (!handled && mFirstChild.getLeft() == -MAX_LENGHT) {
				try {
					// An exception thrown by a child is printed, and the event then counts as
					// consumed through result.
					return super.dispatchTouchEvent(e);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (handled) {
				// While the ViewPager is shifted right and the finger keeps moving right, this
				// event is changed to CANCEL so the children abandon their own gesture.
				if (mViewPager.getLeft() > 0 && deltaX < 0) {

					e.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(e);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture settles the bar just as a finger-up would.
			release();
			super.dispatchTouchEvent(e);
			break;
		}
		return result;
	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Layout rebuilds positions from mPading, which is why move keeps it equal to the bar's
		// left edge; otherwise a relayout would snap the views back.
		int pading = this.mPading;

		int w = getMeasuredWidth();
		int h = getMeasuredHeight();

		mFirstChild.layout(pading, 0, pading + MAX_LENGHT, h);
		// The ViewPager starts right where the bar ends, so with mPading -62 the bar spans -62 to
		// 0 and the pager spans 0 to the full width.
		mViewPager.layout(pading + MAX_LENGHT, 0, pading + MAX_LENGHT + w, h);
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	private boolean listviewDoScroll = false;

	@Override
	public boolean onScroll(MotionEvent curdown, MotionEvent cur,
			float distanceX, float distanceY) {
		boolean isMoved = false;
		// Drags are scaled down: 10 px of finger travel moves the views 9 px.
		distanceX = (float) (distanceX * SCALE);
		boolean faceWidgetListTop = false;
		// The bar can open only when the ViewPager is empty or sits on its first page with no
		// scroll offset.
		if (mViewPager.getChildCount() == 0) {
			faceWidgetListTop = true;
		} else if (mViewPager.getCurrentItem() == 0
				&& mViewPager.getScrollX() == 0) {
			faceWidgetListTop = true;
		}
		
		// Moves when dragging right at that first page, or in either direction once the bar is
		// partly visible.
		if (distanceX < 0 && faceWidgetListTop
				|| (getChildAt(0).getLeft() > -MAX_LENGHT)) {
			isMoved = move(distanceX, false);
		}

		return isMoved;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void setOnRefreshListioner(
			OnRefreshListioner RefreshListioner) {
		this.mRefreshListioner = RefreshListioner;

	}

}
