/*
 * Plays an animated image from a raw resource by decoding it into a Movie and redrawing itself
 * continuously. setImage loads the frames. onDraw picks a frame from the wall-clock time elapsed
 * since the first drawn frame, scales it to the view width, and invalidates itself to schedule the
 * next draw. stopGif clears the movie, so the next onDraw returns early and the redraw loop ends.
 */
package com.ralvivia.miimonitor.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifAnimationImageView extends View {

    private Movie mMovie;
    private int mImageResId = 0;
    private long mTimeMovieStart;

    private void init() {
        // Uses a software layer, so the Movie is drawn on a software canvas rather than a
        // hardware-accelerated one.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setImage(Context context, int resId) {
        InputStream is = context.getResources().openRawResource(resId);
        try {
            // If decoding fails the result is null and onDraw draws nothing. The stream is closed
            // either way, and errors on close are ignored.
            mMovie = Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        mImageResId = resId;
    }

    public void stopGif() {
        mMovie = null;
    }

    public int getImageResourceId() {
        return mImageResId;
    }

    public GifAnimationImageView(Context context) {
        super(context);
        init();
    }

    public GifAnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GifAnimationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GifAnimationImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null == mMovie) {
            return;
        }

        canvas.drawColor(0);
        long nowTime = System.currentTimeMillis();
        // Set once, on the first frame drawn with a movie; all elapsed time is measured from this
        // point.
        if (mTimeMovieStart == 0) {
            mTimeMovieStart = nowTime;
        }

        if (mMovie.duration() > 0) {
            // Loops playback: with a duration of 1000 ms and 2350 ms elapsed, the movie is
            // positioned at 350 ms. A zero duration skips this step and leaves the movie at its
            // current time.
            int relTime = (int) (nowTime - mTimeMovieStart) % mMovie.duration();
            mMovie.setTime(relTime);
        }

        // Scales the movie to fill the canvas width. In scaled units the canvas width equals the
        // movie width, so x works out to about zero.
        float wRatio = (float) canvas.getWidth() / (float) mMovie.width();
        canvas.save();
        canvas.scale(wRatio, wRatio);
        float tw = (canvas.getWidth() / wRatio) - mMovie.width();
        float x = tw / 2;
        // Bottom-aligns the movie when the scaled canvas is taller than it. A 400x800 canvas and a
        // 200x300 movie give a ratio of 2, a scaled height of 400, and y of 100. Otherwise y is 0.
        float y = canvas.getHeight() / wRatio - mMovie.height() > 0 ? canvas.getHeight() / wRatio - mMovie.height() : 0;
        mMovie.draw(canvas, x, y);
        canvas.restore();
        this.invalidate();
    }
}
