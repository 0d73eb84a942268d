// A small stand-in for the Android support library, written for this project (not the library's own code).
// The support Fragment, on top of the platform's android.app.Fragment.
package android.support.v4.app;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Unlike the library, whose support Fragment does not extend the platform Fragment, this class
 * runs on the platform's fragment lifecycle.
 */
public class Fragment extends android.app.Fragment {

    /**
     * The platform FragmentManager loads custom transaction animations only as animators and fails
     * on a tween (res/anim, such as R.anim.slide_out_left). Such a tween is played here on this
     * fragment's view, and a plain animator of the same length is returned, so that the manager
     * keeps a leaving view on screen until the tween has finished.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (nextAnim == 0 || !"anim".equals(getResources().getResourceTypeName(nextAnim))) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        getView().startAnimation(animation);
        return ValueAnimator.ofFloat(0f, 1f).setDuration(animation.computeDurationHint());
    }
}
