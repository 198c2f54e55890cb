package com.dralatix.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.dralatix.conference.activityfeed.adapter.QMSwipeRefreshListener;

/**
 * SwipeRefreshLayout that also tells a QMSwipeRefreshListener when a pull starts
 * (onActivitySwipeRefreshing) and when the finger is lifted or the pull is cancelled
 * (onActivitySwipeReset). A pull released far enough still calls onRefresh first.
 */
public class QMSwipeRefreshLayout extends SwipeRefreshLayout {

    private QMSwipeRefreshListener mSwipeRefreshListener;
    private final int mTouchSlop;
    private float mDownY;
    private boolean mPulling = false;

    public QMSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public QMSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener refreshListener, QMSwipeRefreshListener swipeRefreshListener) {
        mSwipeRefreshListener = swipeRefreshListener;
        setOnRefreshListener(refreshListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            mPulling = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (!mPulling && mSwipeRefreshListener != null && isEnabled() && !isRefreshing()
                    && !canChildScrollUp() && event.getY() - mDownY > mTouchSlop) {
                mPulling = true;
                mSwipeRefreshListener.onActivitySwipeRefreshing();
            }
        }
        boolean handled = super.dispatchTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mPulling) {
            mPulling = false;
            mSwipeRefreshListener.onActivitySwipeReset();
        }
        return handled;
    }

    /**
     * While a pull is in progress the pull itself shows the indicator, so a request to show it
     * is ignored (it would end the gesture before it could trigger the refresh).
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        if (mPulling && refreshing) {
            return;
        }
        super.setRefreshing(refreshing);
    }
}
