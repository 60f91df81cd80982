/*
 * Lays adapter items out in one row and scrolls them sideways by dragging. Data changes, from
 * setAdapter or from the adapter's observer, set dataChanged and request a layout; the next
 * onLayout rebuilds the children from the adapter. Every layout then measures and places all
 * children left to right and stores their total width in contentWidth, which bounds the scrolling
 * done in the gesture listener. All touch events go to the GestureDetector, which turns drags into
 * scrollTo calls and taps into item clicks.
 */
package com.nortetia.flyme.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Adapter view that lays its items out left to right, scrolls sideways by dragging and reports a
 * tap on an item to the OnItemClickListener. Every item gets a view; none are recycled.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Set by setAdapter and by the observer; onLayout clears it after rebuilding the children, so
     * unchanged data keeps the existing views.
     */
    private boolean dataChanged;
    /**
     * Sum of the children's measured widths from the last layout; onScroll never lets scrollX
     * exceed contentWidth minus the view's width.
     */
    private int contentWidth;
    private GestureDetector gestureDetector;

    /**
     * Registered only on the current adapter, so that adapter's notifyDataSetChanged leads to a
     * rebuild at the next layout.
     */
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector see the rest of the gesture, because
                // onTouchEvent returns its result.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Example: 900 px of content in a 400 px view gives max 500, and the new scrollX
                // is clamped to 0..500. distanceX is positive when the finger moves left, which
                // scrolls further right. Content narrower than the view gives max 0, so nothing
                // scrolls.
                int max = Math.max(0, contentWidth - getWidth());
                scrollTo(Math.min(Math.max(getScrollX() + (int) distanceX, 0), max), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Children are laid out from x 0 whatever the scroll, so the scroll offset is
                // added to the tap. Example: a tap at 50 with scrollX 300 hits the child spanning
                // 300..
                float x = e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // The child index is used as the adapter position; this holds because
                        // onLayout adds exactly one child per position, in order.
                        performItemClick(child, i, adapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer is moved from the old adapter to the new one, so an adapter that was
        // replaced no longer triggers rebuilds.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        // Forces a rebuild even though the new adapter has reported no change.
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With no adapter, the existing children are neither rebuilt nor moved.
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            dataChanged = false;
            // The old views are handed back to the adapter as convertViews, one per position.
            View[] oldViews = new View[getChildCount()];
            for (int i = 0; i < oldViews.length; i++) {
                oldViews[i] = getChildAt(i);
            }
            // The InLayout variants add and remove children without requesting another layout pass
            // from inside onLayout.
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, i < oldViews.length ? oldViews[i] : null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // A child without params wraps its width and fills the view's height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }

        int height = bottom - top;
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A fixed width or height is exact; a wrapped width is unspecified, so the child takes
            // its natural width; a MATCH_PARENT height is exactly the view's height, and a wrapped
            // height is at most that.
            int widthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec = params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, params.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            child.measure(widthSpec, heightSpec);
            // Children sit edge to edge from the top; scrolling is applied by scrollTo, not by
            // these positions.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        contentWidth = x;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
