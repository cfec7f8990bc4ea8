/*
 * Wraps a vertical layout holding a list and turns a downward drag at the list's top into a pull
 * that moves the content down with the finger. onInterceptTouchEvent watches moves and takes over
 * once startPull sees such a drag. onTouchEvent then follows the finger and, on release, either
 * enters the refreshing state or snaps back. While mRefreshing is true, touches pass to the
 * children untouched until finishRefresh is called.
 */
package com.obnenia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * 下拉刷新：里面的列表在顶部时，向下拖动由本控件接管，内容跟着手指下移。
 * 松手时超过阈值（60dp）就回调一次 onRefresh，并停在刷新状态直到 finishRefresh()；
 * 不到阈值则直接弹回原位。
 */
public class ObneniaPullRefreshView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(ObneniaPullRefreshView view);
	}

	private static final int THRESHOLD_DP = 60;

	private RefreshListener mRefreshListener;
	private int mThreshold;
	private int mTouchSlop;
	private float mDownY;
	private float mDownX;
	private boolean mPulling = false;
	private boolean mRefreshing = false;

	public ObneniaPullRefreshView(Context context) {
		this(context, null);
	}

	public ObneniaPullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// Rounded to pixels: at density 2.0, 60 * 2 + 0.5 gives 120.
		mThreshold = (int) (THRESHOLD_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	/** 刷新结束，内容回到原位 */
	public void finishRefresh() {
		mRefreshing = false;
		mPulling = false;
		// Jumps back to the rest position without animation.
		scrollTo(0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// During a refresh the children keep all touches.
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a pull starts, the rest of the gesture is delivered to onTouchEvent.
			if (startPull(ev)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 没有子 View 接收时（如空列表区域）也要收到后面的事件
			mDownX = event.getX();
			mDownY = event.getY();
			mPulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling) {
				startPull(event);
			}
			if (mPulling) {
				// Measured from the down point, so the slop already travelled counts: a 150 px
				// drag moves the content 150 px.
				int distance = (int) (event.getY() - mDownY);
				if (distance < 0) {
					distance = 0;
				}
				scrollTo(0, -distance); // 内容跟着手指向下
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mPulling) {
				mPulling = false;
				int distance = (int) (event.getY() - mDownY);
				// With a 120 px threshold, releasing at 150 refreshes and holds the content 120 px
				// down, while releasing at 80 snaps back.
				if (distance >= mThreshold) {
					mRefreshing = true;
					scrollTo(0, -mThreshold); // 刷新中停在阈值处
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh(this);
					}
				} else {
					scrollTo(0, 0);
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			scrollTo(0, 0);
			return true;
		}
		return true;
	}

	// 向下拖动超过 slop、以纵向为主、且列表在顶部时开始下拉
	private boolean startPull(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		float dx = Math.abs(ev.getX() - mDownX);
		// dy must be positive, so upward drags never start a pull.
		if (dy > mTouchSlop && dy > dx && isListAtTop()) {
			mPulling = true;
		}
		return mPulling;
	}

	private boolean isListAtTop() {
		AbsListView list = findList(this);
		if (list == null) {
			// With no list found, or an empty one, any downward drag counts as being at the top.
			return true;
		}
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			return true;
		}
		// At the top means item 0 is the first visible item and its top is not above the list's
		// top padding.
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	private AbsListView findList(ViewGroup group) {
		// Searches depth-first in child order, and the first AbsListView found wins.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof AbsListView) {
				return (AbsListView) child;
			}
			if (child instanceof ViewGroup) {
				AbsListView list = findList((ViewGroup) child);
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}
}
