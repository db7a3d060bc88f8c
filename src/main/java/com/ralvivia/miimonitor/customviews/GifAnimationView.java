/*
 * Plays a list of frame-animation drawables one after another, in a loop, inside an ImageView.
 * setAnimationDrawables supplies the resource ids, and startAnimation begins with the first one.
 * Each drawable is wrapped in a CustomAnimationDrawable built with mListener, which moves on to
 * the next id when called and wraps back to the first after the last.
 */
package com.ralvivia.miimonitor.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.utility.CustomAnimationDrawable;

@Deprecated
public class GifAnimationView extends LinearLayout {

    ImageView img;
    private int[] mIds = null;
    private int mPlayingFrame = 0;

    /**
     * Advances the index and wraps it: with three ids, finishing index 2 gives 3, which reaches
     * the length, so playback returns to index 0.
     */
    private CustomAnimationDrawable.OnFinishAnimation mListener = new CustomAnimationDrawable.OnFinishAnimation() {
        @Override
        public void onFinishAnimation() {
            mPlayingFrame++;
            if (mPlayingFrame >= mIds.length) {
                mPlayingFrame = 0;
            }
            startAnimation(mPlayingFrame);
        }
    };

    public GifAnimationView(Context context) {
        super(context);
        init(context);
    }

    public GifAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GifAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GifAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_gif_view, this, true);
        img = (ImageView) findViewById(R.id.imageView3);
    }

    // セットするアニメーションの画像リストをセット
    public void setAnimationDrawables(@DrawableRes int[] ids) {
        // The array is stored without copying and is read each time the next drawable starts.
        mIds = ids;
    }

    // アニメーション開始
    public void startAnimation() {
        // Does nothing until ids have been set. Calling it again restarts playback from the first
        // id.
        if (null == mIds) {
            return;
        }
        mPlayingFrame = 0;
        startAnimation(mPlayingFrame);
    }

    /**
     * The loaded drawable is cast to AnimationDrawable. When it is non-null, the ImageView's
     * drawable is replaced by the wrapper, so the wrapper is what gets displayed and started.
     */
    private void startAnimation(int num) {
        img.setImageResource(mIds[num]);
        AnimationDrawable anim = (AnimationDrawable) img.getDrawable();
        if (anim != null) {
            CustomAnimationDrawable cusAnim = new CustomAnimationDrawable(anim, mListener);
            img.setImageDrawable(cusAnim);
            cusAnim.start();
        }
    }
}
