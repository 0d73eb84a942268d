/*
 * Frame layout that turns a horizontal one-finger drag into next-page or previous-page callbacks,
 * while leaving taps and short drags to its children. onInterceptTouchEvent watches each gesture
 * and takes it over once the finger has moved more than touchSlop. From then on onTouchEvent
 * compares the drag distance with swipeThreshold and fires the listener at most once per gesture.
 * Both thresholds are set from the view width in onSizeChanged.
 */
package com.renrilin.advantage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeView extends FrameLayout {

    public interface PageChangeListener {
        void onNextPage();
        void onPreviousPage();
    }

    private static final String TAG;

    static {
        TAG = "com.renrilin.advantage.SwipeView";
    }

    private PageChangeListener pageListener;

    /**
     * True from a down event until a page change fires, or until an up or cancel arrives.
     */
    private boolean swiping = false;
    private float downX = 0;
    /**
     * downX minus the current x, so it is positive when the finger has moved left.
     */
    private float deltaX = 0;

    // Single finger drag needs to travel this many pixels before we
    // start acting on it.
    private float touchSlop = 0;

    // Distance single finger drag must travel to trigger a swipe
    private float swipeThreshold = 0;

    public SwipeView(Context context) {
        super(context);
        initTouchSlop();
    }

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public SwipeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop();
    }

    private void initTouchSlop() {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        // Holds only until the view is sized; onSizeChanged then replaces it with a width-based
        // value.
        touchSlop = android.support.v4.view.ViewConfigurationCompat.getScaledPagingTouchSlop(vc);

    }

    @SuppressWarnings("deprecation")
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            // User touching ui for first time
                swiping = true;
                downX = ev.getX();
                deltaX = 0;

            // Return false here so we dont steal up.down events from child views
                return false;

            case MotionEvent.ACTION_MOVE:
            // Only start intercepting events once a swipe is detected, else handled by child views
                if (swiping) {
                    float x = ev.getX();
                    deltaX = downX - x;
                    // Either direction counts; once this returns true the child gets a cancel, and
                    // later events of the gesture go to onTouchEvent.
                    if(Math.abs(deltaX) > touchSlop) {
                        // Only logs; the page change itself happens in onTouchEvent.
                        if (deltaX > swipeThreshold) {
                            Log.d(TAG, "Swipey");
                        }
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL: // Break through - no more swipey till next touch
            case MotionEvent.ACTION_UP:
                 swiping = false;
                 break;
        }

        // Return false here so we dont steal up.down events from child views
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Set touch slop quite low
        touchSlop = w / 16;
        swipeThreshold = w / 8;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // User touching ui for first time
                swiping = true;
                downX = ev.getX();
                deltaX = 0;

                // Returning true on down keeps the rest of a gesture that no child consumed.
                return true;

            case MotionEvent.ACTION_CANCEL: // Break through
            case MotionEvent.ACTION_UP:
                swiping = false;
                return false;
            
            default:
                // Horizontal drag distance
                float x = ev.getX();
                deltaX = downX - x;
                float deltaXAbs = Math.abs(deltaX);
                // Example with a width of 800: down at x 500, then a move to x 390 gives deltaX
                // 110, which is above 100, so onNextPage fires; a move to x 610 would fire
                // onPreviousPage instead.
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE && swiping && (deltaXAbs > swipeThreshold)) {
                    // Notify listener of the page change
                    if (deltaX > 0) {
                        if (pageListener != null) {
                            pageListener.onNextPage();
                        }
                    } else {
                        if (pageListener != null) {
                            pageListener.onPreviousPage();
                        }
                    }
                    // Clearing swiping allows only one page change per gesture until the next
                    // down, and resetting downX makes later deltas relative to this point.
                    swiping = false;
                    downX = x;
                    deltaX = 0;
                }
                return false;
        }
    }

    public void setPageChangeListener(final PageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

}
