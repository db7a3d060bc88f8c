/*
 * Copies the frames and per-frame durations of an existing AnimationDrawable into this one and, on
 * start, posts a delayed callback timed to the summed duration. The callback runs on the Handler
 * of the thread that called start. It is skipped when no listener was given.
 */
package com.ralvivia.miimonitor.utility;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

@Deprecated
public class CustomAnimationDrawable extends AnimationDrawable {

    public interface OnFinishAnimation {
        void onFinishAnimation();
    }

    /**
     * Sum of all frame durations in milliseconds, used as the callback delay; frames of 100, 150
     * and 50 give 300.
     */
    private int mTotalDuration = 0;

    private OnFinishAnimation mListener;

    public CustomAnimationDrawable(AnimationDrawable aniDrawable, OnFinishAnimation callback) {
        /* Add each frame to our animation drawable */
        mTotalDuration = 0;
        for (int i = 0; i < aniDrawable.getNumberOfFrames(); i++) {
            int duration = aniDrawable.getDuration(i);
            this.addFrame(aniDrawable.getFrame(i), duration);
            mTotalDuration += duration;
        }

        mListener = callback;
    }

    @Override
    public void start() {
        super.start();

        // The delay counts from this start call, so each start yields one callback even if the
        // animation keeps looping afterwards.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onFinishAnimation();
                }
            }
        }, mTotalDuration);
    }
}
