/*
 * Layout that relays its own touches to a separate adjustView. It mirrors the pressed state on
 * that view and clicks it on release, unless the finger left this layout first. Without an
 * adjustView it declines every touch.
 */
package com.renrilin.advantage;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class TextAreaClickView extends LinearLayout {
    private Rect bounds;
    private View adjustView;
    private boolean cancelled =false;

    public TextAreaClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setSoundEffectsEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(adjustView ==null) return false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                adjustView.setPressed(true);
                // Bounds are in parent coordinates while event coordinates are local, so the move
                // check adds getLeft and getTop to compare both in the same space.
                bounds = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
                cancelled = false;
                return true;

            case MotionEvent.ACTION_UP:
                adjustView.setPressed(false);
                // The click fires only if the drag never left the bounds since the last down.
                if(!cancelled) adjustView.performClick();
                return true;

            case MotionEvent.ACTION_MOVE:
                if(cancelled) return false;
                if(!bounds.contains(this.getLeft()+(int)ev.getX(), this.getTop()+(int)ev.getY())) {
                    adjustView.setPressed(false);
                    cancelled =true;
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                // A cancel clears the pressed state without a click; the next down resets
                // cancelled.
                adjustView.setPressed(false);
                return true;
           default:
               return false;
        }
    }
        /**
         * Passing null makes onTouchEvent decline all touches again.
         */
        public void setAdjustView(View view) {
            adjustView = view;
        }

}
