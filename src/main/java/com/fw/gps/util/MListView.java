/*
 * Handles a pull-down gesture on a list. onTouchEvent tracks a finger that starts at the top, or
 * reaches it, and grows a header row to half the finger travel. On release it either calls
 * onRefresh or closes the header. The refreshing flag passes all touches to the list until
 * onRefreshComplete clears it.
 */
package com.fw.gps.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.skdz.R;

/**
 * List that loads more on a pull-down at its top. The header row follows the finger; let go past
 * the threshold, it shows the loading text and onRefresh is called once. The header stays until
 * onRefreshComplete.
 */
public class MListView extends ListView {
	private TextView header;
	private OnRefreshListener refreshListener;
	private boolean refreshing = false;
	private boolean pulling = false;
	private float startY;
	private int threshold;

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 50 dp converted to pixels and rounded; at a density of 2 this is 100 px.
		threshold = (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		setHeaderHeight(0);
		// The header is added unselectable and at height 0, so it takes no taps and stays
		// invisible until a pull.
		addHeaderView(header, null, false);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * Closes the header after a load, so the next pull can load again.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	private boolean atTop() {
		// An empty list counts as at the top; otherwise the first row must be fully shown, with no
		// part scrolled off.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pulling = atTop();
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && atTop()) {
				pulling = true;
				// A pull that starts mid-scroll is measured from the point where the list reached
				// the top, not from the touch down.
				startY = ev.getY();
			}
			// Half the finger travel: a 250 px drag gives a 125 px header, which is past a 100 px
			// threshold.
			int distance = (int) (ev.getY() - startY) / 2;
			if (pulling && distance > 0) {
				if (header.getLayoutParams().height == 0) {
					// The list itself stops tracking this touch, so no row gets a tap or long press.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				header.setText(distance >= threshold ? R.string.mlist_release : R.string.mlist_pull);
				setHeaderHeight(distance);
				return true;
			}
			// Dragging back above the start closes the header and still consumes the move, so the
			// list doesn't scroll under it.
			if (pulling && header.getLayoutParams().height > 0) {
				setHeaderHeight(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean pulled = pulling && header.getLayoutParams().height > 0;
			pulling = false;
			// A load starts only when the header is at least threshold tall and a listener is set.
			// The header then settles at threshold height and shows the loading text.
			if (pulled && header.getLayoutParams().height >= threshold && refreshListener != null) {
				refreshing = true;
				header.setText(R.string.loading);
				setHeaderHeight(threshold);
				refreshListener.onRefresh();
			} else {
				setHeaderHeight(0);
			}
			// The release of a pull is consumed, so the list doesn't treat it as the end of a tap.
			if (pulled) {
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
