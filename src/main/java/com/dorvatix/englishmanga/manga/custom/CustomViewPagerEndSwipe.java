/*
 * Raises a one-time callback when the user drags past either end of the pager. A touch-down
 * records the start x and clears the fired flag. Each later move compares the finger with that
 * start on the first or last page, calls the listener once, and then hands the event back to
 * ViewPager.
 */
package com.dorvatix.englishmanga.manga.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPagerEndSwipe extends ViewPager {
    /**
     * Must be set through setOnSwipeOutListener before any drag reaches an end page, since the
     * move branch calls it without a check.
     */
    OnSwipeOutListener mListener;
    SwipeAction mSwipeAction;
    float mStartDragX;
    /**
     * Limits the callback to once per gesture. Only a new ACTION_DOWN clears it.
     */
    boolean callHappened = false;

    public CustomViewPagerEndSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeOutListener(CustomViewPagerEndSwipe.OnSwipeOutListener listener) {
        this.mListener = listener;
    }

    public enum SwipeAction {
        BEFORE_START_PAGE, AFTER_LAST_PAGE
    };

    public interface OnSwipeOutListener {
        public void onSwipe(SwipeAction action);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        try {
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                mStartDragX = x;
                callHappened = false;
            } else if (action == MotionEvent.ACTION_MOVE) {
                if (!callHappened) {
                    // The finger moved right of its start on page 0. Example: a start x of 300 and
                    // a current x of 320 on item 0 give BEFORE_START_PAGE.
                    if (mStartDragX < x && getCurrentItem() == 0) {
                        mSwipeAction = SwipeAction.BEFORE_START_PAGE;
                        mListener.onSwipe(mSwipeAction);
                        callHappened = true;
                    } else if (mStartDragX > x && getCurrentItem() == getAdapter().getCount() -1) {
                        mSwipeAction = SwipeAction.AFTER_LAST_PAGE;
                        mListener.onSwipe(mSwipeAction);
                        callHappened = true;
                    }
                }
            }
            // The end-swipe check never consumes the event. Interception is still decided by
            // ViewPager. Any exception instead returns false, so the pager does not take the
            // gesture.
            return super.onInterceptTouchEvent(motionEvent);
        } catch (Exception ex) {
        }
        return false;
    }
}
