// Stand-in for jingchen's PullToRefreshLayout (not served by any registry): wraps one list child declared in XML;
// a pull down at the top calls onRefresh, a pull up at the bottom calls onLoadMore.
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

public class PullToRefreshLayout extends RelativeLayout {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnPullListener onPullListener;
    private boolean pullDownEnable = true;
    private boolean pullUpEnable = true;
    // a refresh or load is running until refreshFinish/loadmoreFinish
    private boolean busy;
    // 1 = pulling down, -1 = pulling up, 0 = no drag
    private int dragDirection;
    private float downX;
    private float downY;
    private final float triggerDistance;
    private final int touchSlop;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        triggerDistance = 80 * context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public View getPullableView() {
        return getChildAt(0);
    }

    public void setOnPullListener(OnPullListener listener) {
        onPullListener = listener;
    }

    public void setPullDownEnable(boolean enable) {
        pullDownEnable = enable;
    }

    public void setPullUpEnable(boolean enable) {
        pullUpEnable = enable;
    }

    /**
     * In this stub the result is ignored and the method only clears busy so the next pull can
     * fire; loadmoreFinish does the same. In jingchen's library both methods show the succeed or
     * fail state in the header or footer before hiding it.
     */
    public void refreshFinish(int result) {
        busy = false;
    }

    public void loadmoreFinish(int result) {
        busy = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                startDrag(ev);
                break;
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getPullableView();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    startDrag(ev);
                }
                if (dragDirection != 0 && child != null) {
                    float dy = ev.getY() - downY;
                    if (dy * dragDirection < 0) {
                        dy = 0;
                    }
                    child.setTranslationY(dy / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (child != null) {
                    child.setTranslationY(0);
                }
                float distance = (ev.getY() - downY) * dragDirection;
                int direction = dragDirection;
                dragDirection = 0;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && direction != 0
                        && distance > triggerDistance && !busy && onPullListener != null) {
                    busy = true;
                    if (direction > 0) {
                        onPullListener.onRefresh(this);
                    } else {
                        onPullListener.onLoadMore(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        View child = getPullableView();
        if (busy || child == null || Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(ev.getX() - downX)) {
            return;
        }
        if (dy > 0 && pullDownEnable && !canScroll(child, -1)) {
            dragDirection = 1;
        } else if (dy < 0 && pullUpEnable && !canScroll(child, 1)) {
            dragDirection = -1;
        }
    }

    private static boolean canScroll(View view, int direction) {
        if (!(view instanceof AbsListView)) {
            return view.canScrollVertically(direction);
        }
        AbsListView list = (AbsListView) view;
        int count = list.getChildCount();
        if (count == 0) {
            return false;
        }
        if (direction < 0) {
            return list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < list.getPaddingTop();
        }
        return list.getLastVisiblePosition() < list.getCount() - 1
                || list.getChildAt(count - 1).getBottom() > list.getHeight() - list.getPaddingBottom();
    }
}
