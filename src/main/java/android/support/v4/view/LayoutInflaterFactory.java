/*
 * Declares the one callback every wrapper in this package forwards to. The parent is null below
 * level 11 and the inflater's parent view from level 11.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Factory that LayoutInflaterCompat installs on a LayoutInflater. It gets the parent view as
 * well, like the platform's LayoutInflater.Factory2, and returns null to let the inflater create
 * the view.
 */
public interface LayoutInflaterFactory {
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs);
}
