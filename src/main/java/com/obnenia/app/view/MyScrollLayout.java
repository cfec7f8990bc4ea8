/*
 * Lays its children side by side, each one page as wide as this view, and pages through them with
 * horizontal drags and flings. Touches go first to onInterceptTouchEvent, which takes over once a
 * drag is clearly horizontal. onTouchEvent then scrolls with the finger, and on release
 * snapToScreen starts a Scroller animation that computeScroll plays out frame by frame. mCurScreen
 * is the page being shown or animated to, and onLayout re-aligns the scroll to it after size
 * changes.
 */
package com.obnenia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页：每个子 View 占一页（本控件的宽度），并排摆放。
 * 拖动或快速滑动一次只翻一页，松手后不足半页则弹回；Scroller 做动画。
 * 每次翻到（或回到）某页后回调 OnViewChangeListener.OnViewChange(page)。
 */
public class MyScrollLayout extends ViewGroup {

	private static final int SNAP_VELOCITY = 600; // dp/s，超过即算快速滑动

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private OnViewChangeListener mOnViewChangeListener;

	private int mCurScreen = 0;
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	private int mSnapVelocity;
	private float mLastMotionX;
	private float mLastMotionY;

	public MyScrollLayout(Context context) {
		this(context, null);
	}

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Converted to pixels once: at density 3.0 a fling must exceed 1800 px/s.
		mSnapVelocity = (int) (SNAP_VELOCITY * context.getResources().getDisplayMetrics().density);
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// 每页的宽度都等于本控件的宽度
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// Height follows the child's own layout height against this view's height spec, with
			// no padding taken off.
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height);
			child.measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int childWidth = child.getMeasuredWidth();
			child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
			childLeft += childWidth;
		}
		// 尺寸变化后保持停在当前页
		if (mScroller.isFinished()) {
			// For example, on page 2 a width change from 720 to 1080 moves the scroll from 1440 to
			// 2160.
			scrollTo(pageLeft(mCurScreen), 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Requests another frame, so this method runs again until the Scroller finishes.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// Once a drag has started, later moves go straight to onTouchEvent without being recorded
		// here.
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}
		final float x = ev.getX();
		final float y = ev.getY();
		addMovement(ev);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A touch during a running animation is taken at once, so onTouchEvent can stop the
			// animation under the finger.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			int xDiff = (int) Math.abs(mLastMotionX - x);
			int yDiff = (int) Math.abs(mLastMotionY - y);
			// 横向移动超过 slop 且大于纵向，才截获
			if (xDiff > mTouchSlop && xDiff > yDiff) {
				mTouchState = TOUCH_STATE_SCROLLING;
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			// A tap that never became a drag ends here, so the tracker is freed for the next
			// touch.
			releaseVelocityTracker();
			break;
		}
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		final float x = event.getX();
		addMovement(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			mLastMotionY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta, scrolling toward later pages.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// 不拖出第一页和最后一页
			int target = getScrollX() + deltaX;
			// With width 1080 and three pages the limit is 2160; with no children pageLeft(-1)
			// gives 0.
			int max = pageLeft(getChildCount() - 1);
			if (target < 0) {
				target = 0;
			} else if (target > max) {
				target = max;
			}
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
			int velocityX = 0;
			if (mVelocityTracker != null) {
				// Velocity is in pixels per second, and a positive value means the finger moved
				// right.
				mVelocityTracker.computeCurrentVelocity(1000);
				velocityX = (int) mVelocityTracker.getXVelocity();
			}
			if (velocityX > mSnapVelocity && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1); // 向右快滑：上一页
			} else if (velocityX < -mSnapVelocity && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1); // 向左快滑：下一页
			} else {
				// Slow releases, and flings past the first or last page, settle by position
				// instead.
				snapToDestination();
			}
			releaseVelocityTracker();
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			releaseVelocityTracker();
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	// 回到离当前位置最近的页，但一次最多移动一页
	private void snapToDestination() {
		int width = getWidth();
		int dest = mCurScreen;
		if (width > 0) {
			// Rounds to the nearest page: with width 1080 and scroll 1700, (1700 + 540) / 1080
			// gives 2, and from page 0 the clamp below makes it 1.
			dest = (getScrollX() + width / 2) / width;
		}
		if (dest > mCurScreen + 1) {
			dest = mCurScreen + 1;
		} else if (dest < mCurScreen - 1) {
			dest = mCurScreen - 1;
		}
		snapToScreen(dest);
	}

	private void snapToScreen(int whichScreen) {
		// Clamps to a valid page; with no children both bounds collapse to page 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = pageLeft(whichScreen) - getScrollX();
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		if (delta != 0) {
			// The duration is twice the distance in milliseconds, capped at 600: 200 px takes 400
			// ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 600));
			invalidate();
		}
		// Set and reported even when delta is 0, so a snap back to the same page still notifies
		// the listener.
		mCurScreen = whichScreen;
		if (mOnViewChangeListener != null) {
			mOnViewChangeListener.OnViewChange(mCurScreen);
		}
	}

	private int pageLeft(int page) {
		if (page <= 0) {
			return 0;
		}
		return page * getWidth();
	}

	private void addMovement(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		} else if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			mVelocityTracker.clear(); // 新的一次触摸，DOWN 不重复记录
		}
		mVelocityTracker.addMovement(ev);
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
