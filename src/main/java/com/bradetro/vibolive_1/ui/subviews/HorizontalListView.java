/*
 * Builds every adapter item as a child, lays the children end to end and slides them all by one
 * horizontal offset. An adapter change only sets a stale flag; the next measure or layout pass
 * rebuilds the children from the adapter. onMeasure sums the child widths, and onLayout turns that
 * sum into the largest allowed offset, clamps the current offset and places the children. Drags
 * move the offset directly; flings run a Scroller that computeScroll steps once per frame.
 */
package com.bradetro.vibolive_1.ui.subviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list whose items stand side by side from left to right. A drag or fling scrolls it
 * sideways; a tap on an item calls the OnItemClickListener with that item's position. All the
 * adapter's items are made as children (help lists are short).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Starts true so the first measure builds the children.
     */
    private boolean data_changed = true;
    /**
     * Pixels of content hidden past the left padding edge, kept between 0 and max_scroll_x.
     */
    private int scroll_x = 0;
    /**
     * Set in onLayout: for example, children 900 wide inside a 600-wide inner area give 300.
     */
    private int max_scroll_x = 0;
    /**
     * Set by onScroll and cleared by onDown; onInterceptTouchEvent returns it to decide who owns
     * the gesture.
     */
    private boolean dragging = false;
    private final Scroller scroller;
    private final GestureDetector gesture_detector;

    /**
     * Any adapter change only marks the children stale and asks for a new layout; the rebuild
     * waits for the next measure or layout pass.
     */
    private final DataSetObserver data_observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            data_changed = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gesture_detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling so a touch catches the list, and returns true so the
                // detector follows the rest of the gesture.
                scroller.forceFinished(true);
                dragging = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                dragging = true;
                // distanceX is the previous x minus the current x, so a finger moving left gives a
                // positive value and raises the offset.
                scroll_to(scroll_x + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A leftward fling has negative velocityX, so it is negated to make the offset
                // grow; the fling is bounded to 0..max_scroll_x and computeScroll applies it.
                scroller.fling(scroll_x, 0, (int) -velocityX, 0, 0, max_scroll_x, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child index equals adapter position because make_children adds every item in
                // order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter new_adapter) {
        // Detaching the old observer stops the old adapter from marking this list stale.
        if (adapter != null) adapter.unregisterDataSetObserver(data_observer);
        adapter = new_adapter;
        if (adapter != null) adapter.registerDataSetObserver(data_observer);
        // A new adapter starts at the far left, and onChanged forces the rebuild.
        scroll_x = 0;
        data_observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the item at position starts at the left edge, as far as the list allows.
     */
    @Override
    public void setSelection(int position) {
        // Positions with no child are ignored. With zero padding, a child whose left is 250 while
        // the offset is 100 gives scroll_to(350), clamped to max_scroll_x.
        if (position >= 0 && position < getChildCount()) {
            scroller.forceFinished(true);
            scroll_to(getChildAt(position).getLeft() + scroll_x);
        }
    }

    private void make_children() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Passing null as the convertView makes the adapter create a fresh view for each
                // item on every rebuild.
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items without params wrap their width and fill the height.
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // Adding in layout with the request suppressed avoids starting another layout pass
                // from inside measure or layout.
                addViewInLayout(child, -1, params, true);
            }
        }
        data_changed = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (data_changed) make_children();
        int height_mode = MeasureSpec.getMode(heightMeasureSpec);
        int height_size = MeasureSpec.getSize(heightMeasureSpec);
        // An exact parent height, less padding, is forced on children; any other mode leaves them
        // unconstrained.
        int child_height_spec = height_mode == MeasureSpec.EXACTLY
                ? MeasureSpec.makeMeasureSpec(height_size - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int tallest = 0;
        int total_width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Only a positive explicit size is used exactly; WRAP_CONTENT and MATCH_PARENT are
            // negative constants, so they fall back to the unconstrained or shared spec.
            int child_width_spec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(child_width_spec, params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : child_height_spec);
            tallest = Math.max(tallest, child.getMeasuredHeight());
            total_width += child.getMeasuredWidth();
        }
        // The parent spec can cap the width below the content width; the rest is reached by
        // scrolling.
        int width = resolveSize(total_width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = height_mode == MeasureSpec.EXACTLY ? height_size
                : resolveSize(tallest + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (data_changed) {
            make_children();
            // If the data changed after the last measure, the new children are measured at the
            // current size before they are placed.
            measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        }
        int total_width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total_width += getChildAt(i).getMeasuredWidth();
        }
        max_scroll_x = Math.max(0, total_width - (getWidth() - getPaddingLeft() - getPaddingRight()));
        // Clamping keeps the offset valid after the content shrinks.
        scroll_x = Math.max(0, Math.min(scroll_x, max_scroll_x));
        position_children();
    }

    private void position_children() {
        int x = getPaddingLeft() - scroll_x;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private void scroll_to(int x) {
        // For example, with a max of 300, x of -20 gives 0 and x of 340 gives 300.
        scroll_x = Math.max(0, Math.min(x, max_scroll_x));
        position_children();
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the fling runs, each frame moves to the scroller's current x and asks for another
        // frame.
        if (scroller.computeScrollOffset()) {
            scroll_to(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children see taps; once the finger drags, the list takes the gesture over.
        gesture_detector.onTouchEvent(ev);
        // This stays false until onScroll fires, so children receive taps; after that the list
        // takes the gesture.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gesture_detector.onTouchEvent(event);
        // Always consuming the event keeps the whole gesture flowing to the detector.
        return true;
    }
}
