package com.renrilin.advantage;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that darkens while pressed. It clicks on release only if the finger stayed inside the
 * view and no long press fired; a long press fires after 2 seconds.
 */
public class ClickEffectImageView extends ImageView
{
    private boolean touchable;
    private final float density;

    private final Rect hitRect = new Rect();
    private boolean moved = false;
    private boolean longPressed;

    public ClickEffectImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setTouchable(true);
        setSoundEffectsEnabled(true);

        density = getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Returning false passes the event on, so an untouchable or empty view does not react.
        if (!touchable)
        {
            return false;
        }

        if (getDrawable() == null)
        {
            return false;
        }

        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Darken the image while pressed
                getDrawable().setColorFilter(0x30000000, PorterDuff.Mode.SRC_ATOP);
                invalidate();

                // Make a rectangle that surrounds our view, basing it off
                // of where it gets drawn on the screen
                hitRect.set(getLeft(), getTop(), getRight(), getBottom());

                moved = false;

                // After a length of time mark this a long press.
                longPressed = false;
                // The runnable goes through ActivityMain's shared handler, so every exit path must
                // remove it or it would fire later.
                ActivityMain.handler.postDelayed(longPressRunnable, 2000);

                // DOWN must return true, or the MOVE and UP events for this gesture are not
                // delivered here.
                return true; // must eat event

            case MotionEvent.ACTION_CANCEL:
                getDrawable().clearColorFilter();
                invalidate();
                ActivityMain.handler.removeCallbacks(longPressRunnable);
                return true;  // must eat event

            case MotionEvent.ACTION_MOVE:
                // The first MOVE outside the view only sets moved. The long-press callback is
                // removed on the next MOVE or on UP.
                if (moved)
                {
                    ActivityMain.handler.removeCallbacks(longPressRunnable);
                    return false;  // no more need to check (once we move we never invoke click)
                }

                // system only uses ints, so we have to translate our position
                if (!hitRect.contains(getLeft() + (int)ev.getX(), getTop() + (int)ev.getY()))
                {
                    getDrawable().clearColorFilter();
                    invalidate();
                    moved = true;
                }
                return true;

            case MotionEvent.ACTION_UP:
                getDrawable().clearColorFilter();
                invalidate();
                ActivityMain.handler.removeCallbacks(longPressRunnable);

                if ((!longPressed) && (!moved))
                {
                    performClick();
                }
                return true;
        }

        return false;  // do not eat events we dont want
    }

    // Sets whether the view responds to touch
    public void setTouchable(boolean touchable)
    {
        this.touchable = touchable;
    }

    private final Runnable longPressRunnable = new Runnable()
    {
        public void run()
        {
            Log.e("test", "LONG");
            longPressed = true;
            performLongClick();
        }
    };
}
