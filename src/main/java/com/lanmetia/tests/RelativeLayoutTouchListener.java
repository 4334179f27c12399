/*
 * Detects swipe gestures on a view by recording where a touch went down and comparing it with
 * where it came up. A move longer than MIN_DISTANCE picks one of the four swipe methods. Those
 * methods log and show a toast, except top-to-bottom, which does nothing. Horizontal movement is
 * checked first, so a diagonal swipe long enough on both axes counts as horizontal.
 */
package com.lanmetia.tests;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.lanmetia.players.RadioPlayerActivity;

public class RelativeLayoutTouchListener implements View.OnTouchListener{

    static final String logTag = "ActivitySwipeDetector";

    private float downX;
    private float upX;
    private float downY;
    private float upY;

    private Activity activity;
    /**
     * This is the minimum travel along an axis, in the event's pixel coordinates, for a swipe to
     * count; a move of exactly 100 is not enough.
     */
    static final int MIN_DISTANCE = 100;

    public RelativeLayoutTouchListener(RadioPlayerActivity activity) {
        this.activity = activity;
    }


    public void onRightToLeftSwipe(){
        Log.i(logTag, "RightToLeftSwipe!");
        Toast.makeText(activity, "RightToLeftSwipe", Toast.LENGTH_SHORT).show();
    }

    public void onLeftToRightSwipe(){
        Log.i(logTag, "LeftToRightSwipe!");
        Toast.makeText(activity, "LeftToRightSwipe", Toast.LENGTH_SHORT).show();
    }

    public void onTopToBottomSwipe(){
    }

    public void onBottomToTopSwipe(){
        Log.i(logTag, "onBottomToTopSwipe!");
        Toast.makeText(activity, "onBottomToTopSwipe", Toast.LENGTH_SHORT).show();
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                // Returning true on ACTION_DOWN claims the gesture, so the later ACTION_UP is
                // delivered here.
                return true;
            }
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();

                // Positive deltas mean the finger moved left or up. For example, down at x=300 and
                // up at x=120 gives deltaX=180, a right-to-left swipe.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // swipe horizontal?
                if(Math.abs(deltaX) > MIN_DISTANCE){
                    // left or right
                    if(deltaX < 0) { this.onLeftToRightSwipe(); return true; }
                    if(deltaX > 0) { this.onRightToLeftSwipe(); return true; }
                }
                else {
                    Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long horizontally, need at least " + MIN_DISTANCE);
                }

                // swipe vertical?
                if(Math.abs(deltaY) > MIN_DISTANCE){
                    // top or down
                    if(deltaY < 0) { this.onTopToBottomSwipe(); return true; }
                    if(deltaY > 0) { this.onBottomToTopSwipe(); return true; }
                }
                else {
                    Log.i(logTag, "Swipe was only " + Math.abs(deltaY) + " long vertically, need at least " + MIN_DISTANCE);
                    return false; // We don't consume the event
                }
            }
        }
        // Other actions, such as ACTION_MOVE, are not consumed.
        return false;
    }

}
