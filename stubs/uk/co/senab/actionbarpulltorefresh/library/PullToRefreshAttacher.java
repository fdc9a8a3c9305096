/*
 * Stand-in for the ActionBar-PullToRefresh library's PullToRefreshAttacher: the only served
 * release (0.5) lacks the members that the app calls. Written from the app's callers: a downward
 * drag on a registered view whose first row shows at the top starts a refresh, and a progress
 * bar over the activity's content shows while it runs.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.HashMap;

public class PullToRefreshAttacher implements View.OnTouchListener {

	public interface OnRefreshListener {
		void onRefreshStarted(View view);
	}

	private final ProgressBar progressBar;
	private final HashMap<View, OnRefreshListener> listeners = new HashMap<View, OnRefreshListener>();
	// y of the touch that began at the top of a view, or NaN when no pull is under way
	private float pullStartY = Float.NaN;

	public static PullToRefreshAttacher get(Activity activity) {
		return new PullToRefreshAttacher(activity);
	}

	private PullToRefreshAttacher(Activity activity) {
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(progressBar,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	public void addRefreshableView(View view, OnRefreshListener listener) {
		listeners.put(view, listener);
		view.setOnTouchListener(this);
	}

	public void setRefreshing(boolean refreshing) {
		progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	public void setRefreshComplete() {
		setRefreshing(false);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pullStartY = isScrolledToTop(view) ? event.getY() : Float.NaN;
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull of a quarter of the view's height starts the refresh, once a pull.
			if (event.getY() - pullStartY > view.getHeight() / 4f) {
				pullStartY = Float.NaN;
				if (progressBar.getVisibility() != View.VISIBLE) {
					setRefreshing(true);
					listeners.get(view).onRefreshStarted(view);
				}
			}
			break;
		default:
			pullStartY = Float.NaN;
		}
		// The view still scrolls and takes taps as usual.
		return false;
	}

	private static boolean isScrolledToTop(View view) {
		if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return view.getScrollY() == 0;
	}
}
