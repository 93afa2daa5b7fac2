/*
 * Stand-in for the modified SlidingUpPanelLayout library (com.sothree.slidinguppanel), which is not
 * served by any registry. Only the members the app calls: a layout whose first child is the main
 * content and whose second child is a panel that slides up from the bottom. The panel is hidden,
 * collapsed (its top bar shows), anchored (at the anchor point) or expanded. The show, hide and
 * collapse calls move it at once, without animation. A vertical drag on the panel moves it to
 * the next state up or down and reports that state to the listener. setChangeState keeps named states
 * (such as "tour" or "audio"): while one is on, the panel's bar holds its controls, so neither
 * hidePanel nor a drag hides the panel: they collapse it.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class SlidingUpPanelLayout extends ViewGroup {

	/** Listener for the states the panel reaches through a drag. */
	public interface PanelSlideListener {
		public void onPanelSlide(View panel, float slideOffset);

		public void onPanelCollapsed(View panel);

		public void onPanelExpanded(View panel);

		public void onPanelAnchored(View panel);

		public void onPanelHidden(View panel);
	}

	private enum State {
		HIDDEN, COLLAPSED, ANCHORED, EXPANDED
	}

	private static final int DEFAULT_PANEL_HEIGHT_DP = 68;

	private final int mPanelHeight;
	private final int mTouchSlop;
	private float mAnchorPoint = 1.0f;
	private boolean mDragViewTouchEvents;
	private State mState = State.COLLAPSED;
	private PanelSlideListener mListener;
	private final Map<String, Boolean> mChangeStates = new HashMap<String, Boolean>();
	private float mDownY;
	private boolean mDragging;

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPanelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		mListener = listener;
	}

	/** Fraction (0..1) of the sliding range at which the anchored panel stops. */
	public void setAnchorPoint(float anchorPoint) {
		if (anchorPoint > 0 && anchorPoint <= 1) {
			mAnchorPoint = anchorPoint;
		}
	}

	/** When true, taps on the panel reach its children; only a drag beyond the touch slop moves it. */
	public void setEnableDragViewTouchEvents(boolean enabled) {
		mDragViewTouchEvents = enabled;
	}

	public void setChangeState(String state, boolean on) {
		mChangeStates.put(state, on);
	}

	public void showPanel() {
		if (mState == State.HIDDEN) {
			moveTo(State.COLLAPSED);
		}
	}

	public void hidePanel() {
		moveTo(mChangeStates.containsValue(Boolean.TRUE) ? State.COLLAPSED : State.HIDDEN);
	}

	public void collapsePanel() {
		moveTo(State.COLLAPSED);
	}

	public boolean isPanelExpanded() {
		return mState == State.EXPANDED;
	}

	public boolean isPanelCollapsed() {
		return mState == State.COLLAPSED;
	}

	private View getPanel() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private void moveTo(State state) {
		mState = state;
		View panel = getPanel();
		if (panel != null) {
			panel.setVisibility(state == State.HIDDEN ? View.INVISIBLE : View.VISIBLE);
		}
		requestLayout();
	}

	/** Top of the panel for a state: the panel's bar sits at the bottom when collapsed. */
	private int panelTop(State state) {
		int height = getMeasuredHeight();
		int range = height - mPanelHeight;
		switch (state) {
		case HIDDEN:
			return height;
		case EXPANDED:
			return 0;
		case ANCHORED:
			return (int) (range * (1 - mAnchorPoint));
		default:
			return range;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() > 0) {
			getChildAt(0).layout(0, 0, r - l, b - t);
		}
		View panel = getPanel();
		if (panel != null) {
			int top = panelTop(mState);
			panel.layout(0, top, r - l, top + (b - t));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View panel = getPanel();
		if (panel == null || mState == State.HIDDEN || ev.getY() < panel.getTop()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragging = false;
			return !mDragViewTouchEvents;
		case MotionEvent.ACTION_MOVE:
			mDragging = Math.abs(ev.getY() - mDownY) > mTouchSlop;
			return mDragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View panel = getPanel();
		if (panel == null || mState == State.HIDDEN) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float range = Math.max(1, getMeasuredHeight() - mPanelHeight);
			float top = Math.max(0, Math.min(panelTop(mState) + ev.getY() - mDownY, range));
			if (mListener != null) {
				mListener.onPanelSlide(panel, 1 - top / range);
			}
			return true;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - mDownY;
			if (Math.abs(dy) > mTouchSlop) {
				endDrag(panel, dy < 0);
			}
			mDragging = false;
			return true;
		default:
			return true;
		}
	}

	/**
	 * A drag up goes to the anchor point (or the top, from it); a drag down collapses the panel, or
	 * hides it when it was collapsed already.
	 */
	private void endDrag(View panel, boolean up) {
		State next;
		if (up) {
			next = (mState == State.COLLAPSED && mAnchorPoint < 1) ? State.ANCHORED : State.EXPANDED;
		} else if (mState == State.COLLAPSED) {
			next = State.HIDDEN;
		} else {
			next = State.COLLAPSED;
		}
		if (next == State.HIDDEN) {
			hidePanel();
		} else {
			moveTo(next);
		}
		if (mListener == null) {
			return;
		}
		if (next == State.EXPANDED) {
			mListener.onPanelExpanded(panel);
		} else if (next == State.ANCHORED) {
			mListener.onPanelAnchored(panel);
		} else if (mState == State.HIDDEN) {
			mListener.onPanelHidden(panel);
		} else {
			mListener.onPanelCollapsed(panel);
		}
	}
}
