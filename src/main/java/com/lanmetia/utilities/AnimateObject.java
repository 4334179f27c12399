/*
 * Runs short fade and slide animations on views and sets each view's visibility to match the end
 * state. Most methods attach an AnimationListener whose onAnimationEnd clears the animation and
 * sets VISIBLE or GONE, so visibility, not the animation, holds the final state. Fades last 500 ms
 * unless noted. The slides load animation resources and set their duration to 1000 ms.
 */
package com.lanmetia.utilities;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetia.radio.R;

public class AnimateObject {
    public AnimateObject() {
    }

    /**
     * Fades currentView out over 500 ms; its end callback then hides it with GONE, shows newView
     * and fades that in over another 500 ms, about one second in all.
     */
    public void animateSwitchView(LinearLayout currentView, LinearLayout newView) {
        final LinearLayout viewToHide = currentView;
        final LinearLayout viewToShow = newView;
        AlphaAnimation alphaAnimationHide = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimationHide.setDuration(500);
        alphaAnimationHide.setRepeatCount(0);
        viewToHide.startAnimation(alphaAnimationHide);

        final AlphaAnimation alphaAnimationShow = new AlphaAnimation(.0f, 1.0f);
        alphaAnimationShow.setDuration(500);
        alphaAnimationShow.setRepeatCount(0);

        // Attaching the listener after startAnimation still works, because the animation begins on
        // a later drawn frame, not during that call.
        alphaAnimationHide.setAnimationListener((new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewToHide.setVisibility(View.GONE);
                viewToShow.setVisibility(View.VISIBLE);
                // Starting the fade-in from the hide animation's end callback is what makes the
                // two fades run one after the other.
                viewToShow.startAnimation(alphaAnimationShow);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }));
    }

    /**
     * The view is made INVISIBLE when the animation starts and VISIBLE once it ends. Clearing the
     * animation first drops the finished animation from the view.
     */
    public void startAnimateLayoutShow(final LinearLayout ll) {
        Animation animation = new AlphaAnimation(0.0f, 2.0f);
        animation.setDuration(500);
        animation.setStartOffset(0);
        animation.setAnimationListener((new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ll.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ll.clearAnimation();
                ll.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }));
        ll.startAnimation(animation);
    }

    /**
     * Fades the layout out over 500 ms, then takes it out of the layout with GONE.
     */
    public void startAnimateLayoutHide(final LinearLayout ll) {
        Animation animation = new AlphaAnimation(2.0f, 0.0f);
        animation.setDuration(500);
        animation.setStartOffset(0);
        animation.setAnimationListener((new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ll.clearAnimation();
                ll.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }));
        ll.startAnimation(animation);
    }

    /**
     * Uses the same sequence as startAnimateLayoutShow, applied to a TextView.
     */
    public void startAnimateTextShow(final TextView tv) {
        Animation animation = new AlphaAnimation(0.0f, 2.0f);
        animation.setDuration(500);
        animation.setStartOffset(0);
        animation.setAnimationListener((new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tv.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv.clearAnimation();
                tv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }));
        tv.startAnimation(animation);
    }

    /**
     * Uses the same sequence as startAnimateLayoutHide, applied to a TextView.
     */
    public void startAnimateTextHide(final TextView tv) {
        Animation animation = new AlphaAnimation(2.0f, 0.0f);
        animation.setDuration(500);
        animation.setStartOffset(0);
        animation.setAnimationListener((new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv.clearAnimation();
                tv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }));
        tv.startAnimation(animation);
    }

    /**
     * Fades the view to transparent over one second with no listener, so its visibility is not
     * changed.
     */
    public void animateHideView(View view) {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(1000);
        animation.setRepeatCount(0);
        view.startAnimation(animation);
    }

    /**
     * Fades the view in from 40% to full opacity over one second, with no listener.
     */
    public void animateShowHideView(View view) {
        AlphaAnimation animation = new AlphaAnimation(0.4f, 1.0f);
        animation.setDuration(1000);
        animation.setRepeatCount(0);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    public void startAnimateLayoutUp(Context context, final LinearLayout ll) {
        // The layout is set GONE before the slide starts and is shown only when it ends.
        ll.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_swipeup_50px);
        // Setting the duration here overrides whatever duration the animation resource defines.
        animation.setDuration(1000);
        animation.setStartOffset(0);
        animation.setAnimationListener((new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ll.setVisibility(View.VISIBLE);
                ll.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }));
        ll.startAnimation(animation);
    }

    public void startAnimateLayoutDown(Context context, final LinearLayout ll) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_swipedown_50px);
        animation.setDuration(1000);
        // The slide starts after a 100 ms offset, and the layout is set GONE when it finishes.
        animation.setStartOffset(100);
        animation.setAnimationListener((new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ll.clearAnimation();
                ll.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }));
        ll.startAnimation(animation);
    }

}
