/*
 * Draws a one-day horizontal timeline (00 to 24 hours) with half-hour ticks, hour labels, up to
 * two timer bars and an optional blinking current-time marker. Setup in initDrawable creates the
 * paints and the two TimerData/PaintTimer pairs; onSizeChanged then derives the tick path and bar
 * geometry from the view size, and onDraw only paints those cached shapes. setDayTimer updates the
 * two TimerData from schedule data and recomputes the bar rectangles. A daemon java.util.Timer,
 * started and stopped by the show-current flag and by window attach/detach, toggles the marker's
 * alpha on the UI thread to make it blink.
 */
package com.ralvivia.miimonitor.customviews.timer.weekly;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.timer.weekly.data.ScheduleTimerData;
import com.ralvivia.miimonitor.customviews.timer.weekly.data.ScheduleTimerDatas;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * タイマー設定バーの表示View
 */

public class CvDayTimerBar extends View
{
	private int LINE_COLOR = Color.rgb(255, 255, 255);
	private int TEXT_COLOR = Color.rgb(255, 255, 255);
	/**
	 * Hours between consecutive time labels, so four steps span the day: 00, 06, 12, 18, 24.
	 */
	private static final int RANGE_HOUR = 6;
	private static final String FORMAT_DEC_2DIGIT = "%02d";
	private static final int TIMER_OUT_COLOR = Color.rgb(255, 255, 255);
	private Paint paintLine, paintText, mPaintCurrent;
	private float mScaleDensity = 1.0f;
	private PaintTimer pnTimer1, pnTimer2;
	private TimerData tdTimer1, tdTimer2;
	private Path pathLineScale;
	/**
	 * When true, onDraw paints the current-time marker and a blink timer is kept running while
	 * attached.
	 */
	private boolean mIsShowCurrent = false;
	/**
	 * Non-null only while the blink timer runs; wakeTimer and stopTimer use null as the "not
	 * running" test.
	 */
	private Timer mTimerCurrent;

	public CvDayTimerBar(Context context)
	{
		super(context);
		init();
	}

	public CvDayTimerBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public CvDayTimerBar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CvDayTimerBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init()
	{
		initDrawable();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Restarts blinking after reattachment if the marker is enabled, since detaching cancels
		// the timer.
		checkTimer();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Cancels the blink timer so no tasks keep invalidating a view that has left the window.
		stopTimer();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		mScaleDensity = getResources().getDisplayMetrics().density;
		int wValuePosition = getWidth();
		int hValuePosition = getHeight();
		int midHeight = hValuePosition / 2;
		// タイマーのOuterRect算出
		pnTimer1.onSizeChanged(wValuePosition, hValuePosition);
		// Must run before respecRectFTimer below, because the bar rectangles read the thumb top
		// and bottom computed here.
		pnTimer2.onSizeChanged(wValuePosition, hValuePosition);
		// 目盛り線のPATH算出
		float strokeWidth = 1.0f * mScaleDensity;
		// For a width of 480 px each half-hour slot is 10 px wide.
		float stepScaleX = wValuePosition / 48.0f; // 48は24時間を30分刻みで区切る数
		pathLineScale = new Path();
		// Builds 49 ticks (i = 0..48) so both the 0:00 and 24:00 edges get one.
		for (int i = 0; i <= 48.0f; i++) {
			float startX = stepScaleX * i;
			// Edge ticks are moved inward by half the stroke so they are not half clipped by the
			// view bounds.
			if (startX == 0) {
				startX = strokeWidth / 2;
			} else if (startX >= wValuePosition) {
				startX = wValuePosition - strokeWidth / 2;
			}
			// Tick length by slot: i*30 is a multiple of 360 when i is a multiple of 12 (every 6
			// hours, 8dp), a multiple of 60 when i is even (every hour, 3dp), otherwise 2dp for
			// the half hour.
			float angle = i * 30f;
			float length = 2.0f;
			if (angle % 360f == 0.0f) length = 8.0f; // 6時間ごと
			else if (angle % 60f == 0.0f) length = 3.0f; // 1時間ごと
			float stopY = midHeight + length * mScaleDensity;
			float startY = midHeight - length * mScaleDensity;
			pathLineScale.moveTo(startX, startY);
			pathLineScale.lineTo(startX, stopY);
		}
		pathLineScale.close();

		// タイマーのInnerRect算出
		respecRectFTimer();
	}

	private void initDrawable()
	{
		paintLine = new Paint();
		paintLine.setColor(LINE_COLOR);
		paintLine.setStyle(Paint.Style.STROKE);
		paintText = new Paint();
		paintText.setAntiAlias(true);
		paintText.setColor(TEXT_COLOR);
		mPaintCurrent = new Paint();
		mPaintCurrent.setAntiAlias(true);
		mPaintCurrent.setStyle(Paint.Style.STROKE);
		mPaintCurrent.setColor(Color.RED);

		// タイマー描画用ペイント初期化
		pnTimer1 = new PaintTimer(getContext(), TimerKind.TIMER1);
		pnTimer2 = new PaintTimer(getContext(), TimerKind.TIMER2);

		// In the layout editor, sample bars (0:00–6:00 and 12:00–18:00, half filled) are shown.
		if (isInEditMode()) {
			// タイマーの表示確認用ダミーデータ設定
			tdTimer1 = new TimerData(true, 0, 0, 6, 0, 50);
			tdTimer2 = new TimerData(true, 12, 0, 18, 0, 50);
		} else {
			if (tdTimer1 == null) {
				tdTimer1 = new TimerData();
			}
			if (tdTimer2 == null) {
				tdTimer2 = new TimerData();
			}
		}
		// The fill fraction of both bars comes from the current month's Seasonal value; set()
		// never changes it, so it stays fixed for the view's lifetime.
		MiimoCanPageTable.Seasonal seasonal = MiimoCanPageTable.Seasonal.getFromMonth(Calendar.getInstance().get(Calendar.MONTH) + 1);
		if (seasonal != null) {
			tdTimer1.season = seasonal.val;
			tdTimer2.season = seasonal.val;
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		mScaleDensity = metrics.density;
		paintLine.setStrokeWidth(1.0f * mScaleDensity);
		paintText.setTextSize(8.0f * mScaleDensity);
		mPaintCurrent.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int wValueMax = getWidth();
		int hValueMax = getHeight();
		int midWidth = wValueMax / 2;
		int midHeight = hValueMax / 2;
		float strokeWidth = 1.0f * mScaleDensity;

		canvas.drawLine(0, midHeight, wValueMax, midHeight, paintLine);

		// 時間ラベル表示
		int hourDraw = 0;
		// With width 480 the step is 120, so labels go at x = 0, 120, 240, 360, 480 reading 00,
		// 06, 12, 18, 24.
		int wTextS = wValueMax / 4;

		for (int i = 0; i <= wValueMax; i += wTextS) {
			float wValuePointRaw = i - 4 * mScaleDensity;
			float hValuePointRaw = midHeight - 11 * mScaleDensity;
			final String hour = String.format(FORMAT_DEC_2DIGIT, hourDraw);
			hourDraw += RANGE_HOUR;

			// The first label starts at the left edge and the last one is pinned 8dp from the
			// right edge; the others are shifted 4dp left to sit roughly centred on their tick.
			float wValuePoint = i == 0 ? 0 : wValuePointRaw;
			// 最後のラベルは右端に収める
			if (i + wTextS > wValueMax) wValuePoint = wValueMax - 8 * mScaleDensity;
			canvas.drawText(hour, wValuePoint, hValuePointRaw, paintText);
		}

		// 目盛り線の表示
		canvas.drawPath(pathLineScale, paintLine);

		// タイマー設定の表示
		float rectAngle = 3 * mScaleDensity; // 角丸Rectの半径
		// Each bar is three layered rounded rectangles: the primary-coloured frame, a white
		// rectangle inset by the frame size, then the gradient fill inset twice as far, which
		// leaves a coloured border and a white gap around the fill.
		if (tdTimer1.isTimer) {
			canvas.drawRoundRect(pnTimer1.rectFOuterFrame, rectAngle, rectAngle, pnTimer1.paintOuterFrame);
			canvas.drawRoundRect(pnTimer1.rectFOuter, rectAngle, rectAngle, pnTimer1.paintOuter);
			canvas.drawRoundRect(pnTimer1.rectFInner, rectAngle, rectAngle, pnTimer1.paintInner);
		}
		if (tdTimer2.isTimer) {
			canvas.drawRoundRect(pnTimer2.rectFOuterFrame, rectAngle, rectAngle, pnTimer2.paintOuterFrame);
			canvas.drawRoundRect(pnTimer2.rectFOuter, rectAngle, rectAngle, pnTimer2.paintOuter);
			canvas.drawRoundRect(pnTimer2.rectFInner, rectAngle, rectAngle, pnTimer2.paintInner);
		}

		// 現在時刻線の表示(0:00から24:00)
		if (mIsShowCurrent) {
			Calendar now = Calendar.getInstance();
			float stepScaleX = wValueMax / 48.0f; // 48は30分刻みの数
			int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
			// The marker snaps down to its half-hour slot: 13:47 is 827 minutes, floor(827 / 30) =
			// 27, so x = 27 * step.
			float startX = stepScaleX * (float) (Math.floor(minute / 30.0f));
			if (startX == 0) {
				startX = strokeWidth / 2;
			} else if (startX >= wValueMax) {
				startX = wValueMax - strokeWidth / 2;
			}
			float stopX = startX;
			// The marker reaches 16dp above and below the centre line, twice the tallest tick.
			float stopY = midHeight + 8.0f * 2.0f * mScaleDensity;
			float startY = midHeight - 8.0f * 2.0f * mScaleDensity;
			canvas.drawLine(startX, startY, stopX, stopY, mPaintCurrent);
		}
	}

	/**
	 * タイマーを設定
	 *
	 * @param timerDatas タイマーデータ
	 */
	public void setDayTimer(ScheduleTimerDatas timerDatas)
	{
		// タイマーを設定
		for (MiimoCanPageTable.Schedule.TimerSelect timer : timerDatas.keySet()) {
			// Keys other than TIMER1 all update the second timer; only isEnable and the start and
			// end hour and minute are taken.
			ScheduleTimerData timerData = timerDatas.get(timer);
			int startHour = timerData.startTime.get(Calendar.HOUR_OF_DAY);
			int startMin = timerData.startTime.get(Calendar.MINUTE);
			int endHour = timerData.endTime.get(Calendar.HOUR_OF_DAY);
			int endMin = timerData.endTime.get(Calendar.MINUTE);
			boolean isTimer = timerData.isEnable;
			if (timer == MiimoCanPageTable.Schedule.TimerSelect.TIMER1) {
				if (tdTimer1 == null) {
					tdTimer1 = new TimerData();
				}
				tdTimer1.set(isTimer, startHour, startMin, endHour, endMin);
			} else {
				if (tdTimer2 == null) {
					tdTimer2 = new TimerData();
				}
				tdTimer2.set(isTimer, startHour, startMin, endHour, endMin);
			}
		}
		// If called before layout, getWidth is 0 and the rectangles collapse to x = 0;
		// onSizeChanged recomputes them once a real size is known.
		respecRectFTimer();
		invalidate();
	}

	private void respecRectFTimer()
	{
		int plotWidth = getWidth();
		if (pnTimer1 != null) {
			pnTimer1.respecRectFTimer(tdTimer1, plotWidth);
		}
		if (pnTimer2 != null) {
			pnTimer2.respecRectFTimer(tdTimer2, plotWidth);
		}
	}

	/**
	 * 現在時刻線を表示するかを設定
	 *
	 * @param isShowCurrent trueは現在時刻線を表示する
	 */
	public void setIsShowCurrentTime(boolean isShowCurrent)
	{
		mIsShowCurrent = isShowCurrent;
		checkTimer();
	}

	private void checkTimer()
	{
		if (mIsShowCurrent) wakeTimer();
		else stopTimer();
	}

	private void wakeTimer()
	{
		// Returns early so repeated calls never start a second timer.
		if (mTimerCurrent != null) return;
		// A daemon timer, so it never keeps the process alive on its own.
		mTimerCurrent = new Timer(getClass().getSimpleName(), true);
		mTimerCurrent.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				((Activity)getContext()).runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						long mills = System.currentTimeMillis();
						// Every 200 ms the alpha is 0 during the first 200 ms of each wall-clock
						// second and 255 otherwise, and the view is redrawn only when that value
						// changes.
						int alpha = (0 <= mills % 1000 && 200 > mills % 1000) ?
								0 : 255;
						if (alpha != mPaintCurrent.getAlpha()) {
							mPaintCurrent.setAlpha(alpha);
							invalidate();
						}
					}
				});
			}
		}, 0, 200);
	}

	private void stopTimer()
	{
		if (mTimerCurrent == null) return;
		// Cancel stops future ticks, purge drops queued tasks, and clearing the field lets
		// wakeTimer start a fresh timer later.
		mTimerCurrent.cancel();
		mTimerCurrent.purge();
		mTimerCurrent = null;
	}

	/**
	 * Pairs each timer with its frame/gradient-top colour resource and its gradient-bottom colour
	 * resource.
	 */
	private enum TimerKind
	{
		TIMER1(R.color.weekly_timer1_primary, R.color.weekly_timer1_secondary),
		TIMER2(R.color.weekly_timer2_primary, R.color.weekly_timer2_secondary),;

		final int primaryColor, secondaryColor;

		TimerKind(int primaryColor, int secondaryColor)
		{
			this.primaryColor = primaryColor;
			this.secondaryColor = secondaryColor;
		}

		public int getPrimaryColor()
		{
			return primaryColor;
		}

		public int getSecondaryColor()
		{
			return secondaryColor;
		}
	}

	private static class TimerEntry
	{
		private TimerData paintData;
		private PaintTimer paintTimer;

		void init(Context context, TimerKind primaryColor)
		{
			paintTimer = new PaintTimer(context, primaryColor);
		}
	}

	/**
	 * Holds the paints and cached rectangles for one timer bar; onSizeChanged must run before
	 * respecRectFTimer so the vertical bounds are set.
	 */
	private static class PaintTimer
	{
		private Context context;
		private Paint paintInner;
		private Paint paintOuter;
		private Paint paintOuterFrame;
		private RectF rectFInner;
		private RectF rectFOuter;
		private RectF rectFOuterFrame;
		private float mThumbTop;
		private float mThumbBottom;
		private float mThumbFrameSize;
		private float density;
		private TimerKind timerKind;

		PaintTimer(Context context, TimerKind colorKind)
		{
			this.timerKind = colorKind;
			this.context = context;
			paintInner = new Paint();
			paintInner.setAntiAlias(true);
			paintInner.setStyle(Paint.Style.FILL);

			paintOuter = new Paint();
			paintOuter.setAntiAlias(true);
			paintOuter.setStyle(Paint.Style.FILL);
			paintOuter.setColor(TIMER_OUT_COLOR);

			paintOuterFrame = new Paint();
			paintOuterFrame.setAntiAlias(true);
			paintOuterFrame.setStyle(Paint.Style.FILL);
			paintOuterFrame.setColor(ContextCompat.getColor(context, colorKind.getPrimaryColor()));

			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			density = metrics.density;
			// Frame thickness of 2dp, used once to inset the white layer and twice to inset the
			// fill.
			mThumbFrameSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
		}

		public void onSizeChanged(int width, int height)
		{
			int hValuePosition = height;
			// タイマーのThumbのバー高さを算出(中心は目盛り線と同じ、高さは14dp)
			int midHeight = hValuePosition / 2;
			// The bar is 14dp tall and centred on the scale line.
			mThumbTop = midHeight - 7 * density;
			mThumbBottom = midHeight + 7 * density;
			// InnerのSHADER設定
			float shaderStop = mThumbTop + mThumbFrameSize;
			float shaderStart = mThumbBottom - mThumbFrameSize;
			int primaryColor = ContextCompat.getColor(context, timerKind.getPrimaryColor());
			int secondaryColor = ContextCompat.getColor(context, timerKind.getSecondaryColor());
			// The vertical gradient runs from the top to the bottom of the fill band, primary to
			// secondary, and is clamped beyond those bounds.
			Shader shader = new LinearGradient(0, shaderStop, 0, shaderStart, primaryColor, secondaryColor, Shader.TileMode.CLAMP);
			paintInner.setShader(shader);
		}

		/**
		 * RectFタイマーを算出
		 */
		public void respecRectFTimer(@NonNull TimerData timerData, int plotWidth)
		{
			// When the timer is off nothing is recomputed and the older rectangles remain, but
			// onDraw skips disabled timers.
			if (timerData.isTimer) {
				// Pixels per minute of the day; a width of 480 px gives 1/3 px per minute, so
				// 06:00–09:00 (360–540 minutes) spans x = 120 to 180.
				float scaleXMin = (float)plotWidth / (24 * 60);
				float startOuter = timerData.getStartMin() * scaleXMin;
				float stopOuter = timerData.getEndMin() * scaleXMin;

				rectFOuter = new RectF(startOuter + mThumbFrameSize, mThumbTop + mThumbFrameSize, stopOuter - mThumbFrameSize, mThumbBottom - mThumbFrameSize);
				rectFOuterFrame = new RectF(startOuter, mThumbTop, stopOuter, mThumbBottom);
				float startInner = startOuter + mThumbFrameSize * 2;
				float stopInner = stopOuter - mThumbFrameSize * 2;
				float allWidth = stopInner - startInner;
				// The fill is shortened to the season percentage: with a 4 px frame the fill runs
				// 128 to 172 for the example above, and season 50 ends it at 128 + 44 * 0.5 = 150.
				stopInner = startInner + allWidth * (timerData.season / 100.0f);
				rectFInner = new RectF(startInner, mThumbTop + mThumbFrameSize * 2, stopInner, mThumbBottom - mThumbFrameSize * 2);
			}
		}
	}

	/**
	 * One timer's enabled flag, start and end time of day, and the season percentage that sets the
	 * fill width.
	 */
	private static class TimerData
	{
		private boolean isTimer = false;
		private int startHour = 0;
		private int startMin = 0;
		private int endHour = 0;
		private int endMin = 0;
		private int season = 0;

		TimerData()
		{
		}

		TimerData(boolean isTimer, int startHour, int startMin, int endHour, int endMin, int season)
		{
			this.isTimer = isTimer;
			this.startHour = startHour;
			this.startMin = startMin;
			this.endHour = endHour;
			this.endMin = endMin;
			this.season = season;
		}

		/**
		 * Converts to minutes since midnight, for example 6:30 becomes 390.
		 */
		public int getStartMin()
		{
			return startHour * 60 + startMin;
		}

		public int getEndMin()
		{
			return endHour * 60 + endMin;
		}

		/**
		 * Leaves season untouched, so the value set in initDrawable survives schedule updates.
		 */
		public void set(boolean isTimer, int startHour, int startMin, int endHour, int endMin)
		{
			this.startHour = startHour;
			this.startMin = startMin;
			this.endHour = endHour;
			this.endMin = endMin;
			this.isTimer = isTimer;
		}
	}
}
