package com.raltenex.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A refreshable view between a header and a footer. A drag down past the top (mode permitting the
 * start) or up past the bottom (mode permitting the end) shows the header or the footer, and on
 * release calls the listener; onRefreshComplete hides them again. Children given in a layout go
 * into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** how far, in pixels, a drag must go before it counts */
	private static final int PULL_DISTANCE = 60;

	private T mRefreshableView;
	private TextView header, footer;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener = null;
	private float downY;
	private boolean headerShown = false;
	private boolean refreshing = false;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = newlabel(context);
		footer = newlabel(context);
		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		onRefreshComplete();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private TextView newlabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setPadding(0, 20, 0, 20);
		return label;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public void setMode(Mode _mode) {
		mode = _mode;
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/**
	 * Whether the refresh under way came from the header, a pull from the start.
	 */
	public boolean isHeaderShown() {
		return headerShown;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setText("松开刷新");
		footer.setText("松开加载更多");
		header.setVisibility(View.GONE);
		footer.setVisibility(View.GONE);
	}

	/**
	 * The direction a drag by dy may pull: 1 the start, -1 the end, 0 neither.
	 */
	private int pulldirection(float dy) {
		if (dy > PULL_DISTANCE && mode != Mode.PULL_FROM_END && !mRefreshableView.canScrollVertically(-1)) {
			return 1;
		}
		if (dy < -PULL_DISTANCE && mode != Mode.PULL_FROM_START && !mRefreshableView.canScrollVertically(1)) {
			return -1;
		}
		return 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		}
		return !refreshing && event.getAction() == MotionEvent.ACTION_MOVE && pulldirection(event.getY() - downY) != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing) {
			return false;
		}
		int direction = pulldirection(event.getY() - downY);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			header.setVisibility(direction == 1 ? View.VISIBLE : View.GONE);
			footer.setVisibility(direction == -1 ? View.VISIBLE : View.GONE);
			return true;
		case MotionEvent.ACTION_UP:
			if (direction == 0) {
				onRefreshComplete();
			} else {
				refreshing = true;
				headerShown = direction == 1;
				(headerShown ? header : footer).setText("正在加载...");
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(this);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
