package com.fenlara.m2acore.helpers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;

import com.fenlara.m2acore.R;

/**
 * Utility class for animation.
 *
 */

public class M2AAnimationHelper {


    /**
     * Shows or hides the view with a scale animation
     *
     * @param view            the view
     * @param durationInMills the animation duration in Milliseconds
     * @param toShow          define if we have to show or hide the view
     */
    public static void showHideWithScaleAnimation(@NonNull final View view, int durationInMills, final boolean toShow) {

        // The duration argument overrides any duration set in the animation resource.
        int animRes = toShow ? R.anim.scale_up : R.anim.scale_down;
        Animation scaleUpAnimation = AnimationUtils.loadAnimation(view.getContext(), animRes);
        scaleUpAnimation.setDuration(durationInMills);

        scaleUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // When showing, the view becomes visible at the start, so the scale-up is drawn.
                if (toShow)
                    view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When hiding, the view becomes GONE only at the end, so the scale-down stays
                // visible while it runs.
                if (!toShow) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        view.startAnimation(scaleUpAnimation);
    }
}
