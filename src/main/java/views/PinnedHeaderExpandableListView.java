/*
 * Draws a copy of the top group's header over an ExpandableListView after its children, and routes
 * taps on that copy. dispatchDraw asks the listener to fill the header for the group at the first
 * visible row, measures it at full width, and shifts it up when the next group's row reaches it.
 * It records headerGroup and headerTop, which dispatchTouchEvent then uses to decide whether a
 * gesture belongs to the header. setOnHeaderUpdateListener must supply the header before anything
 * is drawn.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the header of the first visible group pinned at its top; the next
 * group's row pushes it up. The header view and its content come from an OnHeaderUpdateListener.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

    public interface OnHeaderUpdateListener {
        /** The view drawn as the pinned header (created once per listener). */
        View getPinnedHeader();

        /** Fills the pinned header for the group shown at the top. */
        void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
    }

    private OnHeaderUpdateListener headerUpdateListener;
    private View headerView;
    private int headerTop;
    /**
     * -1 means no header was drawn in the last pass, which makes dispatchTouchEvent treat every
     * touch as an ordinary list touch.
     */
    private int headerGroup = -1;
    private boolean isHeaderGroupClickable;
    private OnGroupClickListener groupClickListener;
    private boolean headerTouched;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        headerUpdateListener = listener;
        // The header view is fetched only here, so a later change in what getPinnedHeader returns
        // is not picked up unless the listener is set again.
        headerView = listener == null ? null : listener.getPinnedHeader();
        invalidate();
    }

    /**
     * Like setOnGroupClickListener; with isHeaderGroupClickable a tap on the pinned header counts
     * as a click on its group (unless the header view handles clicks itself).
     */
    public void setOnGroupClickListener(OnGroupClickListener listener, boolean isHeaderGroupClickable) {
        super.setOnGroupClickListener(listener);
        groupClickListener = listener;
        this.isHeaderGroupClickable = isHeaderGroupClickable;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ExpandableListAdapter adapter = getExpandableListAdapter();
        // Reset before the early returns, so that a pass which draws no header also turns off
        // header touches.
        headerGroup = -1;
        if (headerView == null || adapter == null || getChildCount() == 0) {
            return;
        }
        int firstPos = getFirstVisiblePosition();
        int group = getPackedPositionGroup(getExpandableListPosition(firstPos));
        if (group < 0 || group >= adapter.getGroupCount()) {
            return;
        }
        headerUpdateListener.updatePinnedHeader(headerView, group);
        headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = headerView.getMeasuredHeight();
        headerView.layout(0, 0, getWidth(), height);

        headerTop = 0;
        if (group + 1 < adapter.getGroupCount()) {
            int next = getFlatListPosition(getPackedPositionForGroup(group + 1)) - firstPos;
            if (next >= 0 && next < getChildCount()) {
                int nextTop = getChildAt(next).getTop();
                // Example: with a header 60px tall and the next group's row top at 20, headerTop
                // is -40, so only the header's bottom 20px stay visible above that row.
                if (nextTop < height) {
                    headerTop = nextTop - height;
                }
            }
        }
        headerGroup = group;
        canvas.save();
        canvas.translate(0, headerTop);
        headerView.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean clickable = headerView != null && (headerView.isClickable() || isHeaderGroupClickable);
        boolean inHeader = headerGroup >= 0 && ev.getY() >= headerTop
                && ev.getY() < headerTop + headerView.getHeight();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Decided only on ACTION_DOWN; the rest of the gesture follows that choice even if the
            // finger leaves the header.
            headerTouched = clickable && inHeader;
        }
        if (!headerTouched) {
            return super.dispatchTouchEvent(ev);
        }
        // A click fires only when the finger is lifted inside the header; lifting outside still
        // consumes the gesture, without a click.
        if (ev.getAction() == MotionEvent.ACTION_UP && inHeader) {
            if (headerView.isClickable()) {
                headerView.performClick();
            } else if (groupClickListener != null) {
                groupClickListener.onGroupClick(this, headerView, headerGroup,
                        getExpandableListAdapter().getGroupId(headerGroup));
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            headerTouched = false;
        }
        // Every event of a header gesture is swallowed, so the rows under the header never see it.
        return true;
    }

}
