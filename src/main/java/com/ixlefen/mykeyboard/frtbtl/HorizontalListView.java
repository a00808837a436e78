/*
 * A horizontal list that inflates a view for every adapter item on setAdapter and keeps them all
 * as children, with no recycling. onMeasure lets each child take its natural width, onLayout
 * places the children side by side shifted left by offset, and onTouchEvent changes offset through
 * scrollRow, which clamps it and asks for a new layout. contentWidth from the last layout bounds
 * the scrolling.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows all items of its adapter in one row, each as wide as its content, scrolled sideways by
 * dragging; a tap on an item goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * offset is the scroll distance in pixels from the start of the row; contentWidth is the
	 * summed width of all children at the last layout.
	 */
	private int offset, contentWidth;
	private float downX, lastX;
	private boolean dragging;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		// Reset so a new list starts at its first item.
		offset = 0;
		removeAllViewsInLayout();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			// addViewInLayout with true does not request a layout per child; the single
			// requestLayout below covers them all.
			addViewInLayout(child, -1, child.getLayoutParams() != null ? child.getLayoutParams()
					: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	// Scrolls the row so that the item at position starts at the left edge.
	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			// getLeft already includes the -offset shift, so adding offset gives the item's
			// position in the row: an item at 300 while offset is 120 has left 180.
			scrollRow(getChildAt(position).getLeft() + offset);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// An exact or at-most height becomes at-most for the children; the width is unspecified,
		// so each child takes its content width.
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			height = Math.max(height, getChildAt(i).getMeasuredHeight());
		}
		// Height is the exact size when one is given, otherwise the tallest child.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = -offset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Centres each child vertically.
			int y = (bottom - top - child.getMeasuredHeight()) / 2;
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// x ends at the sum of the widths minus offset, so adding offset back gives the full width
		// of the row.
		contentWidth = x + offset;
	}

	private void scrollRow(int x) {
		// With contentWidth 900 and a view 400 wide, offset stays within 0 to 500; a row narrower
		// than the view, or one not yet laid out, keeps offset at 0.
		offset = Math.max(0, Math.min(x, contentWidth - getWidth()));
		requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag starts only once the finger has moved more than the touch slop from the down
			// point.
			if (Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
				dragging = true;
			if (dragging)
				scrollRow(offset + (int) (lastX - event.getX()));
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Only a tap, not the end of a drag, selects an item, chosen by x alone.
			for (int i = 0; !dragging && i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (event.getX() >= child.getLeft() && event.getX() < child.getRight()) {
					performItemClick(child, i, adapter.getItemId(i));
					break;
				}
			}
			break;
		}
		// Consumes every event, so parent views never receive these touches.
		return true;
	}
}
