/*
 * Draws a horizontal battery icon whose fill width and colors follow a charge level from 0 to 100.
 * setCapacity clamps the level, picks a color pair from BatteryState and asks for a redraw. onDraw
 * then outlines the body with its right-hand terminal and fills a gradient bar in proportion to
 * the level. The view size is cached when window focus changes, or on a draw while either
 * dimension is still zero.
 */
package com.ralvivia.miimonitor.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.ralvivia.miimonitor.R;

public class BatteryView extends View {

    /**
     * Maps a level to a pair of color resource IDs. checkCapacity gives ROW up to 25, MIDDLE from
     * 26 to 50 and HIGH above 50, so 50 is MIDDLE and 51 is HIGH.
     */
    private enum BatteryState {
        ROW(R.color.battery_low_primary, R.color.battery_low_secondary),
        MIDDLE(R.color.battery_medium_primary, R.color.battery_medium_secondary),
        HIGH(R.color.battery_high_primary, R.color.battery_high_secondary);
        public static final int CAPACITY_ROW = 25;
        public static final int CAPACITY_MIDDLE = 50;

        int primaryColor;
        int secondaryColor;

        BatteryState(int primary, int secondary) {
            primaryColor = primary;
            secondaryColor = secondary;
        }

        public static BatteryState checkCapacity(int capacity) {
            if (capacity <= CAPACITY_ROW) {
                return ROW;
            } else if (capacity <= CAPACITY_MIDDLE) {
                return MIDDLE;
            } else {
                return HIGH;
            }
        }
    }

    private int capacity = 0;
    private int mPrimalyColor;
    private int mSecondaryColor;
    private Paint paintCp = null;
    private Paint outline = null;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private float outline_width = 4;
    /**
     * Field initializer order derives this from outline_width, giving 3 with the default stroke of
     * 4. It insets the path so the stroke stays inside the view.
     */
    private float outline_harf = outline_width - 1;


    public BatteryView(Context context) {
        super(context);
        initView(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fallback for when no focus change has supplied a size yet. Once both values are
        // non-zero, a later size change is only picked up at the next focus change.
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
        doDraw(canvas);
    }

    private void doDraw(Canvas canvas) {
        float edgeWidth;        // Right side : terminal width
        float terminalTop;         // Right side : top
        float terminalBottom;         // Right side : buttom
        float drawWidth;
        float fillFactor = capacity / 100.0f;

        // The terminal takes the rightmost 7% of the width and the middle half of the height. For
        // a width of 200, edgeWidth is 14, so drawWidth is (186 - 8 - 6) times the fill factor:
        // 172 at level 100 and 86 at level 50.
        edgeWidth = viewWidth * 0.07f;
        terminalTop = viewHeight * 0.25f;
        terminalBottom = viewHeight * 0.75f;
        drawWidth = ((viewWidth - edgeWidth) - outline_width * 2 - outline_harf*2) * fillFactor;

        outline.setColor(mPrimalyColor);
        Path path = new Path();
        path.moveTo(outline_harf, outline_harf);
        path.lineTo((viewWidth-edgeWidth), outline_harf);
        path.lineTo((viewWidth-edgeWidth), terminalTop);
        path.lineTo(viewWidth-outline_harf, terminalTop);
        path.lineTo(viewWidth-outline_harf, terminalBottom);
        path.lineTo((viewWidth-edgeWidth), terminalBottom);
        path.lineTo((viewWidth-edgeWidth), viewHeight-outline_harf);
        path.lineTo(outline_harf, viewHeight-outline_harf);
        path.lineTo(outline_harf, (outline_harf/2));
        canvas.drawPath(path, outline);

        // Vertical gradient from the primary color at the top to the secondary color at the
        // bottom, rebuilt on every draw from the current colors.
        Shader shader = new LinearGradient(viewWidth / 2.0f, 0.0f, viewWidth / 2.0f,
                viewHeight,
                mPrimalyColor, mSecondaryColor, Shader.TileMode.CLAMP);
        paintCp.setShader(shader);

        float rectTop = outline_width + outline_harf;
        float rectBottom = viewHeight - outline_width - outline_harf;
        float rectLeft = outline_width + outline_harf;
        // At level 0 the right edge equals the left edge of 7, so the rectangle is empty; at level
        // 50 with width 200 it is 86 + 9.6 = 95.6.
        float rectRight = (capacity == 0) ? outline_harf + outline_width : drawWidth + outline_width*2.4f;

        canvas.drawRect(new RectF(rectLeft, rectTop, rectRight, rectBottom), paintCp);
    }

    private void initView(Context context, AttributeSet attrs) {
        paintCp = new Paint(Paint.ANTI_ALIAS_FLAG);
        outline = new Paint();
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(outline_width);
        // Sets the starting level to full, which also resolves the colors before the first draw.
        // It must come after the paints are created.
        setCapacity(100);
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * Out-of-range values are clamped, not rejected, so -5 is stored as 0 and 120 as 100.
     */
    public void setCapacity(int capacity) {
        if (capacity < 0) {
            capacity = 0;
        } else if (capacity > 100) {
            capacity = 100;
        }
        this.capacity = capacity;

        BatteryState batteryState = BatteryState.checkCapacity(capacity);
        // The enum holds resource IDs; here they are resolved to actual color values against the
        // view's context.
        mPrimalyColor = ContextCompat.getColor(getContext(), batteryState.primaryColor);
        mSecondaryColor = ContextCompat.getColor(getContext(), batteryState.secondaryColor);
        invalidate();
    }

    /**
     * Returns the resolved primary color of the current level.
     */
    public int getTextColor() {
        return mPrimalyColor;
    }
}
