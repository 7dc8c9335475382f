/*
 * Draws an animated ring or pie chart from PieSlice values, with storage and plan text in the
 * centre and, once the first animation ends, leader-line labels for the slices that appear one at
 * a time. initSlices or updateSlices stores the slice list and starts animateToGoalValues through
 * mhandler. Each animator frame moves every slice value from its recorded old value toward its
 * goal and requests a redraw. onDraw rebuilds the slice paths from the current values and calls
 * DrawText to lay out labels into TextList, pushing them apart within each screen quarter; it then
 * draws only the labels whose indices are in sliceToAnimate. onTouchEvent reuses the paths built
 * by onDraw to map touches to slices and report clicks to an OnSliceClickedListener.
 */
package com.echo.holographlibrary;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Random;

/**
 * View for drawing a simple dynamic pie graph
 */
public class PieGraph extends View implements HoloGraphAnimate {

	/**
	 * Receives the index of the tapped slice; onTouchEvent also passes -1 when a tap ends with no
	 * slice selected, for example in the centre hole or outside the pie.
	 */
	public interface OnSliceClickedListener {
		public void onClick(int index);
	}

	/**
	 * Slices in drawing order, clockwise from the top. onDraw, onTouchEvent and the animator all
	 * iterate this list, and initSlices and updateSlices store the caller's list itself rather
	 * than a copy.
	 */
	private ArrayList<PieSlice> mSlices = new ArrayList<PieSlice>();
	/**
	 * Shared paint, reset at the start of every onDraw and then reconfigured by DrawStorageText
	 * and DrawText, so its colour, size and typeface depend on the order of calls within a frame.
	 */
	private Paint mPaint = new Paint(); // initializing the Paint
										// instance
	private int mSelectedIndex = -1;
	/**
	 * Set after the first frame that builds slice paths; onTouchEvent skips slice hit tests until
	 * then, because each slice's path and region are filled only by onDraw.
	 */
	private boolean mDrawCompleted = false;
	/**
	 * Scratch oval reused for both arcs of every slice path; its value only matters inside the
	 * slice loop of onDraw.
	 */
	private RectF mRectF = new RectF();
	private Bitmap mBackgroundImage = null;
	/**
	 * Anchor set by the three-argument setBackgroundBitmap; the one-argument form sets
	 * mBackgroundImageCenter instead and leaves this point unchanged.
	 */
	private Point mBackgroundImageAnchor = new Point(0, 0);
	private boolean mBackgroundImageCenter = false;

	private OnSliceClickedListener mListener;

	/**
	 * Inner hole radius as a share of the outer radius out of 255: 0 gives an inner arc of radius
	 * 0 so slices are full wedges, and 255 makes the hole as large as the pie.
	 */
	private int mInnerCircleRatio;
	/**
	 * Gap between slices; onDraw subtracts it from the radius in pixels and from each start angle
	 * and sweep in degrees.
	 */
	private int mPadding;

	/**
	 * Centre text. StorageText must be a number and a unit separated by a space, and
	 * PlanCapacityText is drawn beneath it; onDraw draws nothing at all while either one is null.
	 */
	private String StorageText;
	private String PlanCapacityText;
	private int StorageTextColor;
	/**
	 * Label layouts rebuilt on every frame, with one entry appended by DrawText for each slice
	 * that gets a path, in slice order. DrawText also reads and moves earlier entries to avoid
	 * overlaps, and onDraw draws the entries afterwards.
	 */
	private ArrayList<TextObject> TextList;
	/**
	 * Canvas of the frame currently being drawn; it is only meaningful during onDraw.
	 */
	private Canvas mCanvas;
	/**
	 * Cached centre text sizes; 0 makes DrawStorageText compute the size again on the next frame.
	 */
	public int StorageTextSize = 0;
	private int StorageUnitSize = 0;
	/**
	 * Compared with PlanCapacityText to decide whether PlanCapacityTextSize must be computed
	 * again.
	 */
	private String OldPlanCapacityText = "";
	public int PlanCapacityTextSize = 0;
	/**
	 * isDrawText turns on label layout in onDraw; it stays false until the first animation ends,
	 * or until animateToGoalValues runs on a platform without animation.
	 */
	public boolean isDrawText = false, isAnimateText = true, DrawRectangle = true;
	/**
	 * Indices into TextList whose labels are already revealed; onDraw draws only these, so labels
	 * appear as indices are added here.
	 */
	ArrayList<Integer> sliceToAnimate = new ArrayList<Integer>();

	/**
	 * Delegates with no attribute set, so inner ratio and padding take their styleable defaults of
	 * 0.
	 */
	public PieGraph(Context context) {
		this(context, null);
	}

	/**
	 * Reads the inner circle ratio and slice padding from XML attributes, each defaulting to 0.
	 */
	public PieGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.PieGraph, 0, 0);
		mInnerCircleRatio = a.getInt(R.styleable.PieGraph_pieInnerCircleRatio,
				0);
		mPadding = a.getDimensionPixelSize(
				R.styleable.PieGraph_pieSlicePadding, 0);
		// Recycling returns the TypedArray to its shared pool, so it must not be read after this
		// call.
		a.recycle();

		// This list has no field initializer, so each constructor must create it before onDraw or
		// the animator touches it.
		remainingSlicesToAnimate = new ArrayList<Integer>();
	}

	/**
	 * Reads the same two attributes as the two-argument constructor.
	 */
	public PieGraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.PieGraph, 0, 0);
		mInnerCircleRatio = a.getInt(R.styleable.PieGraph_pieInnerCircleRatio,
				0);
		mPadding = a.getDimensionPixelSize(
				R.styleable.PieGraph_pieSlicePadding, 0);
		a.recycle();

		remainingSlicesToAnimate = new ArrayList<Integer>();
	}

	/**
	 * Rebuilds every slice path and label layout from scratch on each frame. Starting at the top,
	 * each slice gets a sweep proportional to its share of the total value and is filled as a ring
	 * segment; when labels are on it is also laid out by DrawText. Afterwards the revealed labels
	 * are drawn and one more label is scheduled for reveal.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		mCanvas = canvas;
		mCanvas.drawColor(Color.TRANSPARENT);
		// Reset clears the typeface, text size and stroke width left on the paint by the previous
		// frame.
		mPaint.reset();
		mPaint.setAntiAlias(true);
		// Angles follow the Canvas convention, clockwise with y pointing down, so 270 points
		// straight up and the first slice starts at twelve o'clock.
		float currentAngle = 270; // set 0 for the axis to be on the
									// right-middle of the circle
		float totalValue = 0, angle;
		// getWidth() / 2 is integer division done before widening to float, so an odd width of 301
		// gives midX 150.
		float midX = getWidth() / 2, midY = getHeight() / 2;
		// Radius and RefferenceValue follow the smaller side: a 400 by 300 view has midX 200 >
		// midY 150, so the radius is based on 150 and RefferenceValue becomes 300. When both sides
		// are equal the width is used.
		float radius = midX * MyConstants.RadiusToWidth_Ratio;
		int RefferenceValue = getWidth();
		if (midX > midY) {
			radius = midY * MyConstants.RadiusToWidth_Ratio;
			RefferenceValue = getHeight();
		}

		// Subtracting the padding here also pulls the outer edge in by that many pixels.
		radius -= mPadding;
		// Example: a ratio of 128 and a radius of 200 give an inner radius of about 100.4.
		float innerRadius = mInnerCircleRatio * radius / 255;
		// Nothing is drawn, slices included, until both centre texts are set; ResetGraph nulls
		// them to blank the view.
		if (StorageText != null && PlanCapacityText != null && mSlices != null) {
			// The centre text is drawn before the slices and leaves its own text size and colour
			// on mPaint.
			DrawStorageText(canvas, innerRadius, midX, midY, RefferenceValue);
			// In any case, we need the sum of all data for future use, so we
			// loop through all the slices
			//Find Largest text to fit text in the box
			String LargestString = "### ##";
			// totalValue must be non-zero for the sweeps below. If every value is 0, each sweep
			// becomes NaN, the angle > 0 test fails, and no slice is drawn.
			for (PieSlice s : mSlices) {
				totalValue += s.getValue();

				String text = s.getTitle();
				// Neither getTitle nor getDiscription may return null here, since both lengths are
				// read.
				if (s.getDiscription().length() > s.getTitle().length()) {
					text = s.getDiscription();
				}
				if (text.length() > LargestString.length())
					LargestString = text;
			}
			
			// RefferenceValue / 2 is integer division; the label width budget is half the
			// reference size times the ratio.
			float TextWidth = RefferenceValue  / 2 * MyConstants.TextToWidth_Ratio;
			mPaint.setTextSize(Utils.getMaxTextSize(LargestString, TextWidth));

			// A fresh list each frame, so label positions never carry over between frames and
			// DrawText only resolves overlaps against labels of earlier slices in the same frame.
			TextList = new ArrayList<TextObject>();
			int count = 0;
			for (PieSlice s : mSlices) {
				Path p = s.getPath();
				p.reset();
				// The pressed slice is drawn in its selected colour only while a click listener is
				// set.
				if (mSelectedIndex == count && mListener != null) {
					mPaint.setColor(s.getSelectedColor());
				} else {
					mPaint.setColor(s.getColor());
				}
				// Sweep is the slice's share of 360 degrees: values 1 and 3 give sweeps of 90 and
				// 270.
				float currentSweep = ((s.getValue() / totalValue) * 360);
				// Half of the visible sweep once the padding is removed: a sweep of 90 with
				// padding 2 gives 44. DrawText adds it to the start angle to find the slice's
				// middle direction.
				angle = (currentSweep - mPadding) / 2;
				// A slice whose sweep does not exceed the padding keeps the empty path reset above
				// and gets no region and no label, but the current angle still advances past it.
				if (angle > 0) {
					mRectF.set(midX - radius, midY - radius, midX + radius, midY
							+ radius);
					// The outer arc runs clockwise from the start plus padding over the visible
					// sweep, and the inner arc then runs back counter-clockwise, so the closed
					// path is a ring segment. arcTo joins each arc to the path's last point with a
					// straight line.
					p.arcTo(mRectF, (mPadding + currentAngle),
							(currentSweep - mPadding));
					mRectF.set(midX - innerRadius, midY - innerRadius, midX
							+ innerRadius, midY + innerRadius);
					p.arcTo(mRectF,
							(mPadding + currentAngle + (currentSweep - mPadding)),
							-(currentSweep - mPadding));
					p.close();

					// The region is the pie's bounding square; onTouchEvent combines it with the
					// path through setPath, which needs a clip region.
					Region r = s.getRegion();
					r.set((int) (midX - radius), (int) (midY - radius),
							(int) (midX + radius), (int) (midY + radius));

					mCanvas.drawPath(p, mPaint);

					//Draw Text regarding to slices
					if (isDrawText) {
						// Only adds the label's layout to TextList; drawing happens after the
						// loop, so every label sits on top of every slice.
						DrawText(angle, s, currentAngle, midX, midY, radius,
								innerRadius, mCanvas, RefferenceValue);
					}
				}
				currentAngle += currentSweep;
				// count tracks the slice index, skipped slices included, for the selection colour.
				count++;
			}
			
			if (TextList.size() > 0) {
				int SliceIndex = 0;
				// SliceIndex counts TextList entries, not slices, and is what gets matched against
				// sliceToAnimate.
				for (TextObject t : TextList) {
					if (sliceToAnimate.contains(SliceIndex)) {
						mPaint.setColor(t.getColor());

						// A dot on the ring, then the angled leader line and the horizontal
						// segment, then the two text lines, all in the label's colour.
						canvas.drawCircle(t.getCircleX(), t.getCircleY(),
								RefferenceValue
										* MyConstants.CircleToWidth_Ratio,
								mPaint);

						canvas.drawLine(t.getCircleX(), t.getCircleY(),
								t.getLineEndX(), t.getLineEndY(), mPaint);
						canvas.drawLine(t.getLineEndX(), t.getLineEndY(),
								t.getHorLineEndX(), t.getHorLineEndY(), mPaint);

						// Each label is drawn at the text size computed for it in DrawText.
						mPaint.setTextSize(t.getTextSize());
						canvas.drawText(t.getDiscription(), t.getDesTextX(),
								t.getDesTextY(), mPaint);
						canvas.drawText(t.getTitle(), t.getTitleTextX(),
								t.getTitleTextY(), mPaint);
					}

					SliceIndex++;
				}
				// Reveals one more random label and schedules another frame 250 ms later, so
				// labels appear one by one until the pending list is empty.
				if (remainingSlicesToAnimate.size() > 0) {

					AddTextAnimationIndex();
					postInvalidateDelayed(250);
				}
			}
			// Set only after a full frame drawn with both texts present; onTouchEvent relies on
			// the slice paths built above.
			mDrawCompleted = true;
		}
	}

	/**
	 * Works out where one slice's label goes and appends it to TextList without drawing anything.
	 * The label is a dot at the ring's mid-radius in the slice's middle direction, a radial leader
	 * line, a horizontal run outward, and title and description stacked at its end. Its box is
	 * then kept inside the square of side RefferenceValue around the centre, moved off the pie,
	 * and moved away from earlier labels of the same quarter, sometimes pushing those earlier
	 * labels too.
	 */
	private void DrawText(float angle, PieSlice s, float currentAngle,
			float midX, float midY, float radius, float innerRadius,
			Canvas canvas, int RefferenceValue) {

		/**
		 * 1 first quarter
		 * 
		 * 2 Second quarter
		 * 
		 * 3 Third quarter
		 * 
		 * 4 Forth quarter
		 */
		int QuarterNo;
		float lineAngle, CircleX, CircleY, lineEndX, lineEndY, horLineEndX, horLineEndY, desTextX, desTextY, titleTextX, titleTextY;
		int TextHeigh, TextWidth;
		// Cleared when a cantMove branch has already added this label, so it is not added a second
		// time at the end.
		boolean AddText = true;

		// Text size is computed per label from its longer string, with the placeholder as a
		// minimum length.
		String LargestString = "### ##";
		if (s.getTitle().length() > LargestString.length())
			LargestString = s.getTitle();
		if (s.getDiscription().length() > LargestString.length())
			LargestString = s.getDiscription();

		float MaxTextWidth = RefferenceValue / 2f * MyConstants.TextToWidth_Ratio;
		int TextSize = Utils.getMaxTextSize(LargestString, MaxTextWidth);
		mPaint.setTextSize(TextSize);

		// Middle direction of the visible arc: a start of 270, padding 2 and half sweep 44 give
		// 316 degrees.
		lineAngle = mPadding + currentAngle + angle;

		// For angles below 720 this brings lineAngle into the 0 to 360 range that the quarter
		// tests below rely on.
		if (lineAngle >= 360)
			lineAngle -= 360;
		// The dot sits halfway between the inner and outer radius: with radius 200 and inner
		// radius 100 it is 150 px from the centre along lineAngle.
		CircleX = (float) (midX + ((radius + innerRadius) / 2)
				* Math.cos(Utils.toRadians(lineAngle)));
		CircleY = (float) (midY + ((radius + innerRadius) / 2)
				* Math.sin(Utils.toRadians(lineAngle)));

		// onDraw later draws the leader lines with this stroke width, since mPaint is not reset
		// before they are drawn.
		mPaint.setStrokeWidth(RefferenceValue * MyConstants.LineToWidth_Ratio);

		// The radial segment continues outward along lineAngle for a fixed fraction of
		// RefferenceValue.
		lineEndX = CircleX
				+ (float) (RefferenceValue
						* MyConstants.LineLengthToWidth_Ratio * Math
							.cos(Utils.toRadians(lineAngle)));
		lineEndY = CircleY
				+ (float) (RefferenceValue
						* MyConstants.LineLengthToWidth_Ratio * Math
							.sin(Utils.toRadians(lineAngle)));

		// The horizontal end starts at the radial end; the quarter blocks below extend it
		// sideways.
		horLineEndX = lineEndX;
		horLineEndY = lineEndY;

		// Bounds are measured at the label's text size set above; by default each text line is
		// centred on horLineEndX.
		Rect desBound = new Rect();
		mPaint.getTextBounds(s.getDiscription(), 0, s.getDiscription().length(),
				desBound);
		desTextX = horLineEndX - desBound.width() / 2;
		desTextY = horLineEndY;

		Rect titleBound = new Rect();
		mPaint.getTextBounds(s.getTitle(), 0, s.getTitle().length(), titleBound);
		titleTextX = horLineEndX - titleBound.width() / 2;
		titleTextY = horLineEndY - desBound.height();

		// The label box holds both text heights plus two separators, and the wider of the two text
		// widths, each scaled by the same extra ratio.
		TextHeigh = (int) ((desBound.height() + titleBound.height() + RefferenceValue * 2
				* MyConstants.TextSeperatorToWidth_Ratio) * MyConstants.TextBoundAdditional_Ratio);
		if (titleBound.width() >= desBound.width()) {
			TextWidth = titleBound.width();
		} else {
			TextWidth = desBound.width();
		}
		TextWidth = (int) (TextWidth * MyConstants.TextBoundAdditional_Ratio);

		Rect textBound = null;
		// QuarterNo defaults to 4 and textBound to null; for any lineAngle from 0 up to 360, one
		// of the four range tests below replaces both.
		QuarterNo = 4;

		// Quarter 4 is the upper right, since y grows downward: the horizontal run goes right, the
		// description sits just above the line end, and the title sits above the description.
		if (lineAngle >= 270 && lineAngle < 360) {

			QuarterNo = 4;

			horLineEndX += RefferenceValue
					* MyConstants.Line2LengthToWidth_Ratio;

			// The horizontal run is capped at half the text width, so a short label gets a shorter
			// run; the box is centred on horLineEndX.
			if ((TextWidth / 2) < RefferenceValue
					* MyConstants.Line2LengthToWidth_Ratio)
				horLineEndX = lineEndX + (TextWidth / 2);

			desTextX = horLineEndX - desBound.width() / 2;
			desTextY = horLineEndY - RefferenceValue
					* MyConstants.TextSeperatorToWidth_Ratio;

			titleTextX = horLineEndX - titleBound.width() / 2;
			titleTextY = desTextY - desBound.height() - RefferenceValue
					* MyConstants.TextSeperatorToWidth_Ratio;

			// The box top is the title baseline minus the title height, and the box extends
			// downward from there.
			textBound = new Rect((int) (horLineEndX - TextWidth / 2),
					(int) (titleTextY - titleBound.height()),
					(int) (horLineEndX - TextWidth / 2) + TextWidth,
					(int) (titleTextY - titleBound.height()) + TextHeigh);
		}

		// Quarter 1 is the lower right: the run goes right, the title is placed below the line
		// end, and the description goes below the title; the box starts at the line end.
		if (lineAngle >= 0 && lineAngle < 90) {

			QuarterNo = 1;

			horLineEndX += RefferenceValue
					* MyConstants.Line2LengthToWidth_Ratio;

			if ((TextWidth / 2) < RefferenceValue
					* MyConstants.Line2LengthToWidth_Ratio)
				horLineEndX = lineEndX + (TextWidth / 2);

			titleTextX = horLineEndX - titleBound.width() / 2;
			titleTextY = horLineEndY + titleBound.height() + RefferenceValue
					* MyConstants.TextSeperatorToWidth_Ratio;

			desTextX = horLineEndX - desBound.width() / 2;
			desTextY = titleTextY + desBound.height() + RefferenceValue
					* MyConstants.TextSeperatorToWidth_Ratio;

			textBound = new Rect((int) (horLineEndX - TextWidth / 2),
					(int) (horLineEndY),
					(int) (horLineEndX - TextWidth / 2) + TextWidth,
					(int) (horLineEndY) + TextHeigh);
		}

		// Quarter 2 is the lower left: the run goes left, and the text sits below the line end as
		// in quarter 1.
		if (lineAngle >= 90 && lineAngle < 180) {

			QuarterNo = 2;

			horLineEndX -= RefferenceValue
					* MyConstants.Line2LengthToWidth_Ratio;

			if ((TextWidth / 2) < RefferenceValue
					* MyConstants.Line2LengthToWidth_Ratio)
				horLineEndX = lineEndX - (TextWidth / 2);

			titleTextX = horLineEndX - titleBound.width() / 2;
			titleTextY = horLineEndY + titleBound.height() + RefferenceValue
					* MyConstants.TextSeperatorToWidth_Ratio;

			desTextX = horLineEndX - desBound.width() / 2;
			desTextY = titleTextY + desBound.height() + RefferenceValue
					* MyConstants.TextSeperatorToWidth_Ratio;

			textBound = new Rect((int) (horLineEndX - TextWidth / 2),
					(int) (horLineEndY),
					(int) (horLineEndX - TextWidth / 2) + TextWidth,
					(int) (horLineEndY) + TextHeigh);
		}

		// Quarter 3 is the upper left: the run goes left, and the text sits above the line end as
		// in quarter 4.
		if (lineAngle >= 180 && lineAngle < 270) {

			QuarterNo = 3;

			horLineEndX -= RefferenceValue
					* MyConstants.Line2LengthToWidth_Ratio;

			if ((TextWidth / 2) < RefferenceValue
					* MyConstants.Line2LengthToWidth_Ratio)
				horLineEndX = lineEndX - (TextWidth / 2);

			desTextX = horLineEndX - desBound.width() / 2;
			desTextY = horLineEndY - RefferenceValue
					* MyConstants.TextSeperatorToWidth_Ratio;

			titleTextX = horLineEndX - titleBound.width() / 2;
			titleTextY = desTextY - desBound.height() - RefferenceValue
					* MyConstants.TextSeperatorToWidth_Ratio;

			textBound = new Rect((int) (horLineEndX - TextWidth / 2),
					(int) (titleTextY - titleBound.height()),
					(int) (horLineEndX - TextWidth / 2) + TextWidth,
					(int) (titleTextY - titleBound.height()) + TextHeigh);
		}

		if (textBound != null) {

			// MaxLimitY is the circle's vertical half-chord at a horizontal distance of
			// RefferenceValue/2 minus the box width from the centre, which is where the inner edge
			// of a box pushed against a side lies. A box lying beyond midY plus or minus MaxLimitY
			// clears the circle. When that distance exceeds the radius, sqrt returns NaN and the
			// int cast gives 0.
			int MaxLimitY = (int) Math.sqrt((Math.pow(radius, 2))
					- (Math.pow(RefferenceValue / 2 - textBound.width(), 2)));

			// Left overflow shifts everything right by the amount the box crosses the square's
			// left edge: a left of 10 against an edge at 30 moves the box by 20.
			if (textBound.left < midX - RefferenceValue / 2) {

				lineEndX -= (textBound.left - (midX - RefferenceValue / 2));
				horLineEndX -= (textBound.left - (midX - RefferenceValue / 2));
				desTextX -= (textBound.left - (midX - RefferenceValue / 2));
				titleTextX -= (textBound.left - (midX - RefferenceValue / 2));
				textBound.offset(-(textBound.left - (int) (midX - RefferenceValue / 2)), 0);

				/*
				 * In order to solve text overlapping problem. We need to check
				 * if the text is on circle region or not, and move them into
				 * the safe area if needed
				 */
				int CircleIntersectionX = (int) (midX - Math
						.sqrt((Math.pow(radius, 2)) - (Math.pow(midY
								- textBound.bottom, 2))));
				// CircleIntersectionX is the circle's left edge at the box's bottom row, or at its
				// top row in quarter 2.
				if (QuarterNo == 2)
					CircleIntersectionX = (int) (midX - Math
							.sqrt((Math.pow(radius, 2))
									- (Math.pow(textBound.top - midY, 2))));

				// If the box still reaches into the circle it moves vertically past MaxLimitY,
				// taking the line end and both texts along. The lower quarters 1 and 2 move down,
				// and the upper quarters 3 and 4 move up.
				if (textBound.right > CircleIntersectionX) {
					switch (QuarterNo) {
					case 1:
					case 2:
						if (textBound.top < MaxLimitY + midY) {
							int Displacment = (int) (MaxLimitY + midY - textBound.top);

							lineEndY += Displacment;
							horLineEndY += Displacment;
							desTextY += Displacment;
							titleTextY += Displacment;
							textBound.offset(0, Displacment);
						}
						break;
					case 3:
					case 4:
						if (textBound.bottom > midY - MaxLimitY) {
							int Displacment = (int) (textBound.bottom - (midY - MaxLimitY));

							lineEndY -= Displacment;
							horLineEndY -= Displacment;
							desTextY -= Displacment;
							titleTextY -= Displacment;
							textBound.offset(0, -Displacment);
						}
						break;
					}
				}
			}

			// Right overflow mirrors the left case: the box shifts left by the overhang, then is
			// tested against the circle's right edge at its bottom row, or at its top row in
			// quarter 1.
			if (textBound.right > RefferenceValue / 2 + midX) {

				lineEndX -= (textBound.right - (RefferenceValue / 2 + midX));
				horLineEndX -= (textBound.right - (RefferenceValue / 2 + midX));
				desTextX -= (textBound.right - (RefferenceValue / 2 + midX));
				titleTextX -= (textBound.right - (RefferenceValue / 2 + midX));
				textBound.offset(-(textBound.right - (int) (RefferenceValue / 2 + midX)), 0);

				int CircleIntersectionX = (int) (midX + Math
						.sqrt((Math.pow(radius, 2)) - (Math.pow(midY
								- textBound.bottom, 2))));
				if (QuarterNo == 1)
					CircleIntersectionX = (int) (midX + Math
							.sqrt((Math.pow(radius, 2))
									- (Math.pow(textBound.top - midY, 2))));

				if (textBound.left < CircleIntersectionX) {
					switch (QuarterNo) {
					case 1:
					case 2:
						if (textBound.top < MaxLimitY + midY) {
							int Displacment = (int) (MaxLimitY + midY - textBound.top);

							lineEndY += Displacment;
							horLineEndY += Displacment;
							desTextY += Displacment;
							titleTextY += Displacment;
							textBound.offset(0, Displacment);
						}
						break;
					case 3:
					case 4:
						if (textBound.bottom > midY - MaxLimitY) {
							int Displacment = (int) (textBound.bottom - (midY - MaxLimitY));

							lineEndY -= Displacment;
							horLineEndY -= Displacment;
							desTextY -= Displacment;
							titleTextY -= Displacment;
							textBound.offset(0, -Displacment);
						}
						break;
					}
				}
			}

			// Top and bottom overflow shift only vertically, by the amount of the overhang.
			if (textBound.top < midY - RefferenceValue / 2) {

				lineEndY -= (textBound.top - (midY - RefferenceValue / 2));
				horLineEndY -= (textBound.top - (midY - RefferenceValue / 2));
				desTextY -= (textBound.top - (midY - RefferenceValue / 2));
				titleTextY -= (textBound.top - (midY - RefferenceValue / 2));
				textBound.offset(0, -(textBound.top - (int) (midY - RefferenceValue / 2)));
			}

			if (textBound.bottom > RefferenceValue / 2 + midY) {

				lineEndY -= (textBound.bottom - (RefferenceValue / 2 + midY));
				horLineEndY -= (textBound.bottom - (RefferenceValue / 2 + midY));
				desTextY -= (textBound.bottom - (RefferenceValue / 2 + midY));
				titleTextY -= (textBound.bottom - (RefferenceValue / 2 + midY));
				textBound.offset(0, -(textBound.bottom - (int) (RefferenceValue / 2 + midY)));
			}

			// Collision pass: the box is compared with every earlier label of the same quarter. A
			// copy is intersected because Rect.intersect overwrites its receiver with the overlap.
			if (TextList.size() > 0) {
				for (int i = 0; i < TextList.size(); i++) {
					if (QuarterNo == TextList.get(i).getQuarterNo()) {
						Rect LastTextBounds = TextList.get(i).getTextBounds();
						Rect temp = new Rect(textBound);
						if (temp.intersect(LastTextBounds)) {
							boolean cantMove = false;
							int Displacement;
							switch (QuarterNo) {
							// Quarter 1 first tries to move below the earlier box plus a gap, if
							// it stays inside the bottom edge. Failing that, it moves left past
							// the earlier box's left edge, but not beyond the centre line, and
							// then below the circle's lower edge at its left side. If neither
							// fits, cantMove places it in the bottom corner next to the centre
							// line.
							case 1:

								// Example: an earlier bottom of 300, a current top of 280 and a
								// gap of 5 give a downward shift of 25.
								Displacement = (int) (LastTextBounds.bottom
										- textBound.top + RefferenceValue
										* MyConstants.TextBoundIntersectionSpace_Ratio);

								if (textBound.bottom + Displacement <= RefferenceValue
										/ 2 + midY) {
									lineEndY += Displacement;
									horLineEndY += Displacement;
									desTextY += Displacement;
									titleTextY += Displacement;
									textBound.offset(0, Displacement);

								} else {
									Displacement = (int) (textBound.right
											- LastTextBounds.left + RefferenceValue
											* MyConstants.TextBoundIntersectionSpace_Ratio);

									if (textBound.left - Displacement >= midX) {
										lineEndX -= Displacement;
										horLineEndX -= Displacement;

										// If the horizontal end has passed the radial end after
										// the shift, the radial end is mirrored to the other side
										// of it: a lineEnd of 100 with a horLineEnd of 110 becomes
										// 120.
										if (horLineEndX > lineEndX) {
											lineEndX += 2 * (horLineEndX - lineEndX);
										}

										desTextX -= Displacement;
										titleTextX -= Displacement;
										textBound.offset(-Displacement, 0);

										// The circle's lower edge at the box's left x; a box whose
										// top is above this row overlaps the pie.
										int CircleIntersectionY = (int) (midY + Math
												.sqrt((Math.pow(radius, 2))
														- (Math.pow(textBound.left
																- midX, 2))));

										if (textBound.top < CircleIntersectionY) {
											Displacement = CircleIntersectionY
													- textBound.top;

											if (textBound.top + Displacement <= RefferenceValue
													/ 2 + midY) {
												lineEndY += Displacement;
												horLineEndY += Displacement;
												desTextY += Displacement;
												titleTextY += Displacement;
												textBound.offset(0, Displacement);
											} else {
												cantMove = true;
											}
										}

									} else {
										cantMove = true;
									}

								}

								if (cantMove) {

									// Moves the box's left edge onto the centre line and its
									// bottom onto the square's bottom edge.
									Displacement = (int) (textBound.left - midX);
									lineEndX -= Displacement;
									horLineEndX -= Displacement;

									// The same mirroring, applied here only when the horizontal
									// end lies between the dot and the radial end.
									if (horLineEndX > CircleX && horLineEndX < lineEndX) {
										lineEndX -= 2 * (lineEndX - horLineEndX);
									}

									desTextX -= Displacement;
									titleTextX -= Displacement;
									textBound.offset(-Displacement, 0);

									Displacement = (int) (RefferenceValue / 2 + midY - textBound.bottom);
									lineEndY += Displacement;
									horLineEndY += Displacement;
									desTextY += Displacement;
									titleTextY += Displacement;
									textBound.offset(0, Displacement);

									TextObject Text = new TextObject(CircleX,
											CircleY, lineEndX, lineEndY,
											horLineEndX, horLineEndY, desTextX,
											desTextY, titleTextX, titleTextY,
											QuarterNo, s.getTitle(),
											s.getDiscription(),
											Utils.darkenColor(s.getColor()),
											textBound, TextSize);

									// Added right away so the backward pass below treats it as the
									// newest label.
									TextList.add(Text);

									AddText = false;

									// Walks back from the newest label. For each label of this
									// quarter, its box is widened on the right by the gap and
									// tested against the entry just before it in TextList. On
									// overlap, that entry moves right if it still fits inside the
									// square; otherwise it moves vertically by this box's top
									// minus that box's bottom plus the gap.
									for (int j = TextList.size() - 1; j >= 0; j--) {
										if (QuarterNo == TextList.get(j)
												.getQuarterNo()) {
											// textBound is reused for each list entry; the label
											// being placed is already stored, so its final box is
											// not lost.
											textBound = TextList.get(j)
													.getTextBounds();

											Rect temp1 = new Rect(textBound);
											temp1.right += RefferenceValue
													* MyConstants.TextBoundIntersectionSpace_Ratio;

											if (j > 0) {
												LastTextBounds = TextList.get(j - 1)
														.getTextBounds();
												if (temp1.intersect(LastTextBounds)) {

													Displacement = (int) (textBound.right - (LastTextBounds.left - RefferenceValue
															* MyConstants.TextBoundIntersectionSpace_Ratio));

													if (LastTextBounds.right
															+ Displacement <= RefferenceValue
															/ 2 + midX) {
														TextObject text = TextList
																.get(j - 1);
														text.lineEndX += Displacement;
														text.horLineEndX += Displacement;

														if (text.horLineEndX > CircleX
																&& text.horLineEndX < text.lineEndX) {
															text.lineEndX -= 2 * (text.lineEndX - text.horLineEndX);
														}

														text.desTextX += Displacement;
														text.titleTextX += Displacement;
														text.bound.offset(
																Displacement,
																0);

														TextList.set(j-1, text);
														
													} else {
														Displacement = (int) (textBound.top - (LastTextBounds.bottom - RefferenceValue
																* MyConstants.TextBoundIntersectionSpace_Ratio));

														TextObject text = TextList
																.get(j - 1);
														text.lineEndY -= Displacement;
														text.horLineEndY -= Displacement;

														if (text.horLineEndX > CircleX
																&& text.horLineEndX < text.lineEndX) {
															text.lineEndX -= 2 * (text.lineEndX - text.horLineEndX);
														}
														
														text.desTextY -= Displacement;
														text.titleTextY -= Displacement;
														text.bound.offset(0,
																-Displacement);

														TextList.set(j-1, text);
														
													}

												}
											}
										}
									}
								}

								break;
							// Quarter 2 first tries to move left past the earlier box if it stays
							// inside the left edge. Failing that, it moves up, but no higher than
							// midY plus MaxLimitY, and then left, clear of the circle's left edge
							// at its top row. If that fails, cantMove pins it at that height
							// against the left edge.
							case 2:

								Displacement = (int) (textBound.right
										- LastTextBounds.left + RefferenceValue
										* MyConstants.TextBoundIntersectionSpace_Ratio);

								if (textBound.left - Displacement >= midX
										- RefferenceValue / 2) {
									lineEndX -= Displacement;
									horLineEndX -= Displacement;
									desTextX -= Displacement;
									titleTextX -= Displacement;
									textBound.offset(-Displacement, 0);

								} else {
									Displacement = (int) (textBound.bottom
											- LastTextBounds.top + RefferenceValue
											* MyConstants.TextBoundIntersectionSpace_Ratio);

									if (textBound.top - Displacement >= MaxLimitY
											+ midY) {
										lineEndY -= Displacement;
										horLineEndY -= Displacement;

										desTextY -= Displacement;
										titleTextY -= Displacement;
										textBound.offset(0, -Displacement);

										/*
										 * To see whether the text is
										 * intersecting with Circle or not. If it
										 * is, we'll move it safe
										 */

										int CircleIntersectionX = (int) (midX - Math
												.sqrt((Math.pow(radius, 2))
														- (Math.pow(
																textBound.top
																		- midY,
																2))));

										if (textBound.right > CircleIntersectionX) {
											Displacement = textBound.right
													- CircleIntersectionX;

											if (textBound.left - Displacement >= midX
													- RefferenceValue / 2) {
												lineEndX -= Displacement;
												horLineEndX -= Displacement;
												desTextX -= Displacement;
												titleTextX -= Displacement;
												textBound.offset(-Displacement, 0);

											} else {
												cantMove = true;
											}

										}

									} else {

										cantMove = true;
									}

								}

								if (cantMove) {

									Displacement = (int) (textBound.top - (MaxLimitY + midY));
									lineEndY -= Displacement;
									horLineEndY -= Displacement;

									desTextY -= Displacement;
									titleTextY -= Displacement;
									textBound.offset(0, -Displacement);

									Displacement = (int) (textBound.left - (midX - RefferenceValue / 2));

									lineEndX -= Displacement;
									horLineEndX -= Displacement;

									desTextX -= Displacement;
									titleTextX -= Displacement;
									textBound.offset(-Displacement, 0);

									TextObject Text = new TextObject(CircleX,
											CircleY, lineEndX, lineEndY,
											horLineEndX, horLineEndY, desTextX,
											desTextY, titleTextX, titleTextY,
											QuarterNo, s.getTitle(),
											s.getDiscription(),
											Utils.darkenColor(s.getColor()),
											textBound, TextSize);

									TextList.add(Text);

									AddText = false;

									// Backward pass as in quarter 1, but boxes are widened at the
									// bottom, and the earlier entry moves down if it stays inside
									// the square, otherwise right.
									for (int j = TextList.size() - 1; j >= 0; j--) {
										if (QuarterNo == TextList.get(j)
												.getQuarterNo()) {
											textBound = TextList.get(j)
													.getTextBounds();
											Rect temp1 = new Rect(textBound);
											temp1.bottom += RefferenceValue
													* MyConstants.TextBoundIntersectionSpace_Ratio;

											if (j > 0) {
												LastTextBounds = TextList.get(j - 1)
														.getTextBounds();
												if (temp1.intersect(LastTextBounds)) {
													Displacement = (int) (textBound.bottom - (LastTextBounds.top - RefferenceValue
															* MyConstants.TextBoundIntersectionSpace_Ratio));

													if (LastTextBounds.bottom
															+ Displacement <= RefferenceValue
															/ 2 + midY) {
														TextObject text = TextList
																.get(j - 1);
														text.lineEndY += Displacement;
														text.horLineEndY += Displacement;

														text.desTextY += Displacement;
														text.titleTextY += Displacement;
														text.bound.offset(0,
																Displacement);

														TextList.set(j-1, text);
														
													} else {
														Displacement = (int) (textBound.right - (LastTextBounds.left - RefferenceValue
																* MyConstants.TextBoundIntersectionSpace_Ratio));

														TextObject text = TextList
																.get(j - 1);
														text.lineEndX += Displacement;
														text.horLineEndX += Displacement;

														text.desTextX += Displacement;
														text.titleTextX += Displacement;
														text.bound.offset(
																Displacement,
																0);

														TextList.set(j-1, text);
														
													}
												}
											}
										}
									}
								}

								break;
							// Quarter 3 first tries to move up above the earlier box if it stays
							// inside the top edge. Failing that, it moves right, but not past the
							// centre line, and then is lifted above the circle's upper edge at its
							// right side when the check allows. If that fails, cantMove pins it
							// against the centre line and the top edge.
							case 3:

								Displacement = (int) (textBound.bottom
										- LastTextBounds.top + RefferenceValue
										* MyConstants.TextBoundIntersectionSpace_Ratio);

								if (textBound.top - Displacement >= midY
										- RefferenceValue / 2) {
									lineEndY -= Displacement;
									horLineEndY -= Displacement;

									desTextY -= Displacement;
									titleTextY -= Displacement;
									textBound.offset(0, -Displacement);

								} else {
									Displacement = (int) (LastTextBounds.right
											- textBound.left + RefferenceValue
											* MyConstants.TextBoundIntersectionSpace_Ratio);

									if (textBound.right + Displacement <= midX) {
										lineEndX += Displacement;
										horLineEndX += Displacement;

										desTextX += Displacement;
										titleTextX += Displacement;
										textBound.offset(Displacement, 0);

										/*
										 * To see whether the text is
										 * intersecting with Circle or not. If it
										 * is, we'll move it safe
										 */

										int CircleIntersectionY = (int) (midY - Math
												.sqrt((Math.pow(radius, 2))
														- (Math.pow(midX
																- textBound.right,
																2))));

										// The circle's upper edge at the box's right x; a box
										// whose bottom is below this row overlaps the pie.
										if (textBound.bottom > CircleIntersectionY) {
											Displacement = textBound.bottom
													- CircleIntersectionY;

											if (textBound.bottom - Displacement >= midY
													- RefferenceValue / 2) {
												lineEndY -= Displacement;
												horLineEndY -= Displacement;

												desTextY -= Displacement;
												titleTextY -= Displacement;
												textBound.offset(0, -Displacement);

											} else {
												cantMove = true;
											}

										}

									} else {
										cantMove = true;
									}

								}

								if (cantMove) {

									Displacement = (int) (midX - textBound.right);
									lineEndX += Displacement;
									horLineEndX += Displacement;

									desTextX += Displacement;
									titleTextX += Displacement;
									textBound.offset(Displacement, 0);

									Displacement = (int) (textBound.top - (midY - RefferenceValue / 2));
									lineEndY -= Displacement;
									horLineEndY -= Displacement;

									desTextY -= Displacement;
									titleTextY -= Displacement;
									textBound.offset(0, -Displacement);

									TextObject Text = new TextObject(CircleX,
											CircleY, lineEndX, lineEndY,
											horLineEndX, horLineEndY, desTextX,
											desTextY, titleTextX, titleTextY,
											QuarterNo, s.getTitle(),
											s.getDiscription(),
											Utils.darkenColor(s.getColor()),
											textBound, TextSize);

									TextList.add(Text);

									AddText = false;

									// Backward pass with boxes widened on the left: the earlier
									// entry moves left if it stays inside the square, otherwise
									// down.
									for (int j = TextList.size() - 1; j >= 0; j--) {
										if (QuarterNo == TextList.get(j)
												.getQuarterNo()) {

											textBound = TextList.get(j).getTextBounds();
											Rect temp1 = new Rect(textBound);
											temp1.left -= RefferenceValue
													* MyConstants.TextBoundIntersectionSpace_Ratio;

											if (j > 0) {
												LastTextBounds = TextList.get(j - 1).getTextBounds();
												if (temp1.intersect(LastTextBounds)) {
													Displacement = (int) (LastTextBounds.right - (textBound.left - RefferenceValue
															* MyConstants.TextBoundIntersectionSpace_Ratio));

													if (LastTextBounds.left
															- Displacement >= midX
															- RefferenceValue / 2) {
														TextObject text = TextList.get(j - 1);
														text.lineEndX -= Displacement;
														text.horLineEndX -= Displacement;

														text.desTextX -= Displacement;
														text.titleTextX -= Displacement;
														text.bound.offset(-Displacement, 0);

														TextList.set(j-1, text);
														
													} else {
														Displacement = (int) (LastTextBounds.bottom - (textBound.top - RefferenceValue
																* MyConstants.TextBoundIntersectionSpace_Ratio));

														TextObject text = TextList.get(j - 1);
														text.lineEndY += Displacement;
														text.horLineEndY += Displacement;

														text.desTextY += Displacement;
														text.titleTextY += Displacement;
														text.bound.offset(0,
																Displacement);

														TextList.set(j-1, text);											
														}
												}
											}
										}
									}
								}

								break;
							// Quarter 4 first tries to move right past the earlier box if it stays
							// inside the right edge. Failing that, it moves down, but no lower
							// than midY minus MaxLimitY, and then right, clear of the circle's
							// right edge at its bottom row. If that fails, cantMove pins it at
							// that height against the right edge.
							case 4:

								Displacement = (int) (LastTextBounds.right
										- textBound.left + RefferenceValue
										* MyConstants.TextBoundIntersectionSpace_Ratio);

								if (textBound.right + Displacement <= RefferenceValue
										/ 2 + midX) {
									lineEndX += Displacement;
									horLineEndX += Displacement;

									desTextX += Displacement;
									titleTextX += Displacement;
									textBound.offset(Displacement, 0);

								} else {

									Displacement = (int) (LastTextBounds.bottom
											- textBound.top + RefferenceValue
											* MyConstants.TextBoundIntersectionSpace_Ratio);

									if (textBound.bottom + Displacement <= midY
											- MaxLimitY) {
										lineEndY += Displacement;
										horLineEndY += Displacement;

										desTextY += Displacement;
										titleTextY += Displacement;
										textBound.offset(0, Displacement);

										/*
										 * To see whether the text is
										 * intersecting with Circle or not. If it
										 * is, we'll move it safe
										 */

										int CircleIntersectionX = (int) (midX + Math
												.sqrt((Math.pow(radius, 2))
														- (Math.pow(midY
																- textBound.bottom,
																2))));

										if (textBound.left < CircleIntersectionX) {
											Displacement = CircleIntersectionX
													- textBound.left;

											if (textBound.right + Displacement <= RefferenceValue
													/ 2 + midX) {
												lineEndX += Displacement;
												horLineEndX += Displacement;

												desTextX += Displacement;
												titleTextX += Displacement;
												textBound.offset(
														Displacement, 0);
											} else {
												cantMove = true;
											}
										}

									} else {
										cantMove = true;
									}

								}

								if (cantMove) {
									Displacement = (int) (midY - MaxLimitY - textBound.bottom);

									lineEndY += Displacement;
									horLineEndY += Displacement;

									desTextY += Displacement;
									titleTextY += Displacement;
									textBound.offset(0, Displacement);

									Displacement = (int) (RefferenceValue / 2 + midX - textBound.right);

									lineEndX += Displacement;
									horLineEndX += Displacement;

									desTextX += Displacement;
									titleTextX += Displacement;
									textBound.offset(Displacement, 0);

									TextObject Text = new TextObject(CircleX,
											CircleY, lineEndX, lineEndY,
											horLineEndX, horLineEndY, desTextX,
											desTextY, titleTextX, titleTextY,
											QuarterNo, s.getTitle(),
											s.getDiscription(),
											Utils.darkenColor(s.getColor()),
											textBound, TextSize);

									TextList.add(Text);

									AddText = false;

									// Backward pass with boxes widened at the top: the earlier
									// entry moves up if it stays inside the square, otherwise
									// left.
									for (int j = TextList.size() - 1; j >= 0; j--) {
										if (QuarterNo == TextList.get(j)
												.getQuarterNo()) {
											textBound = TextList.get(j)
													.getTextBounds();
											Rect temp1 = new Rect(textBound);
											temp1.top -= RefferenceValue
													* MyConstants.TextBoundIntersectionSpace_Ratio;

											if (j > 0) {
												LastTextBounds = TextList.get(
														j - 1).getTextBounds();
												if (temp1
														.intersect(LastTextBounds)) {
													Displacement = (int) (LastTextBounds.bottom - (textBound.top - RefferenceValue
															* MyConstants.TextBoundIntersectionSpace_Ratio));

													if (LastTextBounds.top
															- Displacement >= midY
															- RefferenceValue / 2) {
														TextObject text = TextList
																.get(j - 1);
														text.lineEndY -= Displacement;
														text.horLineEndY -= Displacement;

														text.desTextY -= Displacement;
														text.titleTextY -= Displacement;
														text.bound.offset(0,
																-Displacement);

														TextList.set(j-1, text);
														
													} else {
														Displacement = (int) (LastTextBounds.right - (textBound.left - RefferenceValue
																* MyConstants.TextBoundIntersectionSpace_Ratio));

														TextObject text = TextList
																.get(j - 1);
														text.lineEndX -= Displacement;
														text.horLineEndX -= Displacement;

														text.desTextX -= Displacement;
														text.titleTextX -= Displacement;
														text.bound.offset(
																-Displacement,
																0);

														TextList.set(j-1, text);
														
													}
												}
											}
										}
									}
								}

								break;
							}
						}
					}
				}
			}
		}

		// The label is appended here with its final positions, unless a cantMove branch has
		// already added it.
		if (AddText) {
			// The stored colour is what Utils.darkenColor returns for the slice colour, and onDraw
			// uses it for the dot, the lines and the text.
			TextObject Text = new TextObject(CircleX, CircleY, lineEndX,
					lineEndY, horLineEndX, horLineEndY, desTextX, desTextY,
					titleTextX, titleTextY, QuarterNo, s.getTitle(),
					s.getDiscription(), Utils.darkenColor(s.getColor()),
					textBound, TextSize);

			TextList.add(Text);
		}
	}

	/**
	 * Draws the centre text inside the hole. The number part of StorageText is drawn in bold with
	 * its unit beside it, and PlanCapacityText goes below, either on one line or split so that its
	 * last words get their own line. All widths are fractions of innerRadius, so an inner ratio of
	 * 0 gives zero widths.
	 */
	private void DrawStorageText(Canvas canvas, float innerRadius, float midX,
			float midY, int RefferenceValue) {
		Rect StorageBound = new Rect(), StorageUnitBound = new Rect(), PlanCapacityBound = new Rect(), PlanBound = new Rect();
		String Plan = "", PlanCapacity;

		// Width budgets as fractions of the inner diameter: with innerRadius 100 they are 140 for
		// the plan text, 120 for the number and 20 for the unit.
		float PlanTextWidth = 2 * (0.7f * innerRadius);
		float StorageTextWidth = 2 * (0.6f * innerRadius);
		float StorageUnitWidth = 2 * (0.1f * innerRadius);

		String Storage = StorageText;
		// StorageText must contain a space: "1.5 GB" gives Storage "1.5" and StorageUnit " GB".
		// Without a space, reading index 1 throws ArrayIndexOutOfBoundsException. Only the first
		// two space-separated tokens are used.
		String StorageUnit = " " + Storage.split(" ")[1];
		Storage = Storage.split(" ")[0];

		mPaint.setTypeface(Typeface
				.create(Typeface.DEFAULT, Typeface.BOLD));
		// The number size is cached and computed again only when unset or when the number has more
		// than three characters. A number shorter than three characters is measured as "###", so
		// "7" and "70" get the size a three-character value would.
		if (StorageTextSize == 0 || Storage.length() > 3) {
			if (Storage.length() < 3)
				StorageTextSize = Utils.getMaxTextSize("###",
						StorageTextWidth);
			else
				StorageTextSize = Utils.getMaxTextSize(Storage,
						StorageTextWidth);
		}

		mPaint.setTextSize(StorageTextSize);
		mPaint.getTextBounds(Storage, 0, Storage.length(), StorageBound);

		float TextShiftSpace = 0;
		// When the number is drawn it is shifted left by 2.5 percent of its width, or by 5.5
		// percent when it starts with 1.
		if (!Storage.contains(" ")) {
			TextShiftSpace = StorageBound.width() * .025f;
			if (Storage.startsWith("1")) {
				TextShiftSpace = StorageBound.width() * .055f;
			}
		}
		// The unit size is computed once and kept until StorageUnitSize is set back to 0.
		if (StorageUnitSize == 0) {
			StorageUnitSize = Utils.getMaxTextSize(StorageUnit,
					StorageUnitWidth);
		}

		mPaint.setTextSize(StorageUnitSize);
		mPaint.getTextBounds(StorageUnit, 0, StorageUnit.length(),
				StorageUnitBound);

		// The plan text size is computed again when unset or when the text differs from
		// OldPlanCapacityText.
		if (PlanCapacityTextSize == 0
				|| !PlanCapacityText.equals(OldPlanCapacityText)) {

			PlanCapacityTextSize = Utils.getMaxTextSize(PlanCapacityText,
					PlanTextWidth);
		}
		/*
		 * If the plan capacity text would be too small compared to the
		 * storage text, the plan (e.g. "3,900 GB") is split off and drawn on
		 * its own line below the rest of the plan capacity text.
		 */

		if ((StorageTextWidth / PlanCapacityTextSize) <= 7.9) {

			// One-line case: with a number width of 120, a plan size of 20 gives a ratio of 6,
			// which is at most 7.9, so the whole text is measured as one line; a size of 10 gives
			// 12 and takes the split branch.
			PlanCapacity = PlanCapacityText;
			mPaint.setTextSize(PlanCapacityTextSize);
			mPaint.getTextBounds(PlanCapacityText, 0,
					PlanCapacityText.length(), PlanCapacityBound);
		} else {

			// Plan is the last word, extended back to the word before it when the last word has
			// four characters or fewer. For "used of 3,900 GB" the last word "GB" is too short, so
			// the space search restarts before it and yields "3,900 GB". With no space,
			// lastIndexOf returns -1 and Plan is the whole text.
			Plan = PlanCapacityText.substring(PlanCapacityText
					.lastIndexOf(" ") + 1);
			if (Plan.length() <= 4) {
				Plan = PlanCapacityText.substring(PlanCapacityText.lastIndexOf(
						" ", PlanCapacityText.length() - Plan.length() - 2) + 1);
			}

			// Plan gets the full plan width budget and its own text size.
			PlanCapacityTextSize = Utils.getMaxTextSize(Plan,
					PlanTextWidth);
			mPaint.setTextSize(PlanCapacityTextSize);
			mPaint.getTextBounds(Plan, 0, Plan.length(), PlanBound);

			// The remainder is drawn smaller by the ratio of the two lengths: an 8-character plan
			// with a 16-character remainder halves the size. replace removes every occurrence of
			// Plan, not only the last one.
			PlanCapacity = PlanCapacityText.replace(Plan, "").trim();
			mPaint.setTextSize(PlanCapacityTextSize
					* ((float) Plan.length() / PlanCapacity.length()));
			mPaint.getTextBounds(PlanCapacity, 0, PlanCapacity.length(),
					PlanCapacityBound);
		}

		mPaint.setColor(StorageTextColor);
		// Plan is empty only in the one-line case, which uses two rows; the split case uses three.
		if (Plan.length() == 0) {

			// The block is centred vertically: its top is at midY minus half the total height, so
			// the number's baseline is that top plus the number height, and the plan baseline is
			// midY plus half the total.
			float TotalHeight = StorageBound.height()
					+ PlanCapacityBound.height() + RefferenceValue
					* MyConstants.StorageTextMargin_Ratio;

			mPaint.setTextSize(StorageTextSize);
			canvas.drawText(Storage, midX - StorageBound.width() / 2
					- TextShiftSpace, midY - TotalHeight / 2
					+ StorageBound.height(), mPaint);
			// The unit uses the regular typeface; the paint reset at the next onDraw means the
			// bold typeface is set again on every frame.
			mPaint.setTypeface(Typeface.DEFAULT);
			mPaint.setTextSize(StorageUnitSize);
			// Gap between number and unit: 1.7 percent of RefferenceValue minus 5.5 percent of the
			// number width, floored at 0. With RefferenceValue 300 and a width of 100 this is 5.1
			// minus 5.5, so the gap is 0.
			float UnitSpace = RefferenceValue * .017f - StorageBound.width()
					* .055f;
			if (UnitSpace < 0)
				UnitSpace = 0;
			canvas.drawText(StorageUnit, StorageBound.width() / 2 + midX
					+ UnitSpace, midY - TotalHeight / 2
					+ StorageBound.height(), mPaint);
			mPaint.setTextSize(PlanCapacityTextSize);
			canvas.drawText(PlanCapacity, midX
					- PlanCapacityBound.width() / 2, TotalHeight / 2 + midY,
					mPaint);
		} else {

			// Three rows plus two margins: the remainder sits one margin below the number, and the
			// plan baseline closes the block at midY plus half the total.
			float TotalHeight = StorageBound.height()
					+ PlanCapacityBound.height() + PlanBound.height()
					+ RefferenceValue * 2
					* MyConstants.StorageTextMargin_Ratio;

			mPaint.setTextSize(StorageTextSize);
			float StorageY = midY - TotalHeight / 2 + StorageBound.height();
			canvas.drawText(Storage, midX - StorageBound.width() / 2
					- TextShiftSpace, StorageY, mPaint);
			mPaint.setTypeface(Typeface.DEFAULT);
			mPaint.setTextSize(StorageUnitSize);
			float UnitSpace = RefferenceValue * .017f - StorageBound.width()
					* .055f;
			if (UnitSpace < 0)
				UnitSpace = 0;
			canvas.drawText(StorageUnit, StorageBound.width() / 2 + midX
					+ UnitSpace, StorageY, mPaint);

			// Uses the same scaled size as when PlanCapacityBound was measured, so the measured
			// width centres the line.
			mPaint.setTextSize(PlanCapacityTextSize
					* ((float) Plan.length() / PlanCapacity.length()));
			canvas.drawText(PlanCapacity, midX
					- PlanCapacityBound.width() / 2, StorageY
					+ RefferenceValue * MyConstants.StorageTextMargin_Ratio
					+ PlanCapacityBound.height(), mPaint);

			mPaint.setTextSize(PlanCapacityTextSize);
			canvas.drawText(Plan, midX - PlanBound.width() / 2, TotalHeight / 2
					+ midY, mPaint);
		}
	}

	/**
	 * @return a bitmap that was assigned using setBackgroundBitmap
	 */
	public Bitmap getBackgroundBitmap() {
		return mBackgroundImage;
	}

	/**
	 * Stores the bitmap and its anchor; mBackgroundImageCenter keeps whatever value it already
	 * had.
	 */
	public void setBackgroundBitmap(Bitmap backgroundBitmap, int pos_x,
			int pos_y) {
		mBackgroundImage = backgroundBitmap;
		mBackgroundImageAnchor.set(pos_x, pos_y);
	}

	/**
	 * Stores the bitmap and marks it for centring; the anchor point is left unchanged.
	 */
	public void setBackgroundBitmap(Bitmap backgroundBitmap) {
		mBackgroundImageCenter = true;
		mBackgroundImage = backgroundBitmap;
	}

	/**
	 * @return always true, the touch event is consumed
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hit tests use the paths and regions built by onDraw, so they are skipped until a frame
		// has been drawn. ACTION_DOWN remembers the slice under the finger, and ACTION_UP reports
		// it to the listener only if the finger is still inside that same slice.
		if (mDrawCompleted) {
			Point point = new Point();

			point.x = (int) event.getX();
			point.y = (int) event.getY();

			int count = 0;
			Region r = new Region();
			for (PieSlice s : mSlices) {
				// setPath turns the slice path into a region clipped to the pie's bounding square;
				// a slice skipped in onDraw has an empty path and never contains the point.
				r.setPath(s.getPath(), s.getRegion());

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (r.contains(point.x, point.y)) {
						mSelectedIndex = count;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (count == mSelectedIndex && mListener != null) {
						if (r.contains(point.x, point.y)) {
							mListener.onClick(mSelectedIndex);
						}
					}
				case MotionEvent.ACTION_CANCEL:
					break;
				}
				count++;
			}
		}

		// Test if clicked in the middle
		if (MotionEvent.ACTION_UP == event.getAction()
				&& mSelectedIndex == -1 && mListener != null) {
			// A tap that ends with nothing selected, the centre hole included, reports -1; this
			// check runs even before the first frame is drawn.
			mListener.onClick(mSelectedIndex);
		}

		if (MotionEvent.ACTION_UP == event.getAction()
				|| MotionEvent.ACTION_CANCEL == event.getAction()) {
			// Selection always ends on release or cancel, and the redraw drops the highlight
			// colour.
			mSelectedIndex = -1;
			postInvalidate();
		}
		return true;
	}

	/**
	 * Expected as a number and a unit separated by a space; DrawStorageText splits it at the
	 * space.
	 */
	public void setStorageText(String Storage) {
		StorageText = Storage;
	}

	public void setPLanCapacityText(String PLanCapacity) {
		PlanCapacityText = PLanCapacity;
	}

	/**
	 * @param padding
	 *            set the padding between pie slices
	 */
	public void setPadding(int padding) {
		// No redraw is requested here; the new value is read on the next onDraw.
		mPadding = padding;
	}

	/**
	 * @param innerCircleRatio
	 *            set how large the pie's inner circle is, as a ratio (out of
	 *            255) of the pie radius
	 */
	public void setInnerCircleRatio(int innerCircleRatio) {
		mInnerCircleRatio = innerCircleRatio;
	}

	/**
	 * @return List of slices used to generate the graph
	 */
	public ArrayList<PieSlice> getSlices() {
		// Returns the live list, not a copy, so changes to it show up on the next draw.
		return mSlices;
	}

	/**
	 * Appends a transparent placeholder slice with value 1 and goal 0 to the caller's own list, so
	 * the placeholder takes a share of the ring until the animation shrinks it to 0. About 200 ms
	 * later mhandler starts the first animation, and onAnimationEnd then removes the last slice,
	 * which must still be this placeholder.
	 */
	public void initSlices(ArrayList<PieSlice> slices) {
		mSlices = slices;
		PieSlice slice = new PieSlice();
		slice.setColor(Color.TRANSPARENT);
		slice.setValue(1.0f);
		slice.setGoalValue(0f);
		slice.setTitle("");
		slice.setDiscription("");
		mSlices.add(slice);
		postInvalidate();
		mhandler.sendEmptyMessageDelayed(0, 200);
	}

	/**
	 * Replaces the slices without a placeholder, marks every label index as revealed at once, and
	 * starts the animation right away with the same duration and curve as the first one. Indices
	 * are appended without clearing, so repeated calls add duplicates, which leave the drawn
	 * result unchanged.
	 */
	public void updateSlices(ArrayList<PieSlice> slices) {
		mSlices = slices;
		for (int i = 0; i < mSlices.size(); i++) {
			sliceToAnimate.add(i);
		}
		mhandler.sendEmptyMessage(0);
	}

	/**
	 * @return the slice at the given index
	 */
	public PieSlice getSlice(int index) {
		// Throws IndexOutOfBoundsException for an index outside the list.
		return mSlices.get(index);
	}

	/**
	 * A slice has been added to the graph and will be rendered on the next draw
	 * call.
	 * 
	 * @param slice
	 *            a {@link PieSlice} to be added to the graph
	 */
	public void addSlice(PieSlice slice) {
		mSlices.add(slice);
	}

	/**
	 * @param listener
	 *            a {@link OnSliceClickedListener} used to notify any interested
	 *            parties that a slice on the pie has been clicked.
	 */
	public void setOnSliceClickedListener(OnSliceClickedListener listener) {
		mListener = listener;
	}

	public void removeSlices() {
		// Clears the list in place, so a list passed to initSlices or updateSlices is emptied as
		// well.
		mSlices.clear();
	}

	/**
	 * One laid-out label: the dot, the two line end points, the two text baselines, its quarter,
	 * strings, colour, box and text size. DrawText reads and writes the fields of earlier entries
	 * directly when it pushes them aside.
	 */
	private class TextObject {
		private float CircleX, CircleY, lineEndX, lineEndY, horLineEndX,
				horLineEndY, desTextX, desTextY, titleTextX, titleTextY;
		private String Title, Discription;
		private int QuarterNo, color, textSize;
		private Rect bound;

		public TextObject(float circleX, float circleY, float lineEndX,
				float lineEndY, float horLineEndX, float horLineEndY,
				float desTextX, float desTextY, float titleTextX,
				float titleTextY, int QuarterNo, String title,
				String discription, int color, Rect bound, int textSize) {
			super();
			CircleX = circleX;
			CircleY = circleY;
			this.lineEndX = lineEndX;
			this.lineEndY = lineEndY;
			this.horLineEndX = horLineEndX;
			this.horLineEndY = horLineEndY;
			this.desTextX = desTextX;
			this.desTextY = desTextY;
			this.titleTextX = titleTextX;
			this.titleTextY = titleTextY;
			this.QuarterNo = QuarterNo;
			Title = title;
			Discription = discription;
			this.color = color;
			// The box is stored without copying, so offsetting it through text.bound in DrawText
			// moves the stored box itself.
			this.bound = bound;
			this.textSize = textSize;
		}

		public int getTextSize() {
			return textSize;
		}

		public Rect getTextBounds() {
			return bound;
		}

		public int getColor() {
			return color;
		}

		public String getTitle() {
			return Title;
		}

		public String getDiscription() {
			return Discription;
		}

		public float getCircleX() {
			return CircleX;
		}

		public float getCircleY() {
			return CircleY;
		}

		public float getLineEndX() {
			return lineEndX;
		}

		public float getLineEndY() {
			return lineEndY;
		}

		public float getHorLineEndX() {
			return horLineEndX;
		}

		public float getHorLineEndY() {
			return horLineEndY;
		}

		public float getDesTextX() {
			return desTextX;
		}

		public float getDesTextY() {
			return desTextY;
		}

		public float getTitleTextX() {
			return titleTextX;
		}

		public float getTitleTextY() {
			return titleTextY;
		}

		public int getQuarterNo() {
			return QuarterNo;
		}

	}

	/**
	 * The Handler is bound to the looper of the thread that constructs the view. Message 0 starts
	 * the animation with the first-animation duration and an accelerate-decelerate curve,
	 * overriding any duration or interpolator set before.
	 */
	Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				setDuration(MyConstants.FirstAnimationTime);
				setInterpolator(new AccelerateDecelerateInterpolator());
				animateToGoalValues();
			}

		}
	};

	/**
	 * Animation length in milliseconds until setDuration or a message 0 changes it.
	 */
	int mDuration = 300;

	@Override
	public int getDuration() {
		return mDuration;
	}

	@Override
	public void setDuration(int duration) {
		mDuration = duration;
	}

	Interpolator mInterpolator;

	@Override
	public Interpolator getInterpolator() {
		return mInterpolator;
	}

	@Override
	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	/**
	 * Moves every slice from its current value to its goal. Before HONEYCOMB_MR1, values jump
	 * straight to their goals and all labels switch on at once. Otherwise a 0-to-1 animator
	 * interpolates each value, and when the first animation ends the placeholder is removed and
	 * labels start to appear.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void animateToGoalValues() {

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			isDrawText = true;
			for (int i = 0; i < mSlices.size(); i++) {
				sliceToAnimate.add(i);
			}
			for (PieSlice s : mSlices) {
				s.setValue(s.getGoalValue());
			}
			postInvalidate();
			Log.e("HoloGraphLibrary compatibility error", "Animation not supported on api level 12 and below. Returning without animating.");
		} else {

			// Each value's starting point is recorded so every frame interpolates from it rather
			// than from the value already moved.
			for (PieSlice s : mSlices) {
				s.setOldValue(s.getValue());
			}

			ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
			va.setDuration(getDuration());

			// A linear curve is used and kept when none has been set.
			if (mInterpolator == null) {
				mInterpolator = new LinearInterpolator();
			}
			va.setInterpolator(mInterpolator);

			if (mAnimationListener != null) {
				va.addListener(mAnimationListener);
			}

			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {

					// The fraction is floored at 0.01, so even the first frame moves one percent
					// of the way: an old value of 10 with a goal of 50 gives 10.4.
					float f = Math.max(animation.getAnimatedFraction(), 0.01f);
					for (PieSlice s : mSlices) {
						float x = (s.getGoalValue() - s.getOldValue());
						s.setValue(s.getOldValue() + x * f);

					}
					postInvalidate();
				}
			});

			va.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {

					// Runs only while labels are still off, which is after the first animation. It
					// removes the last slice, the initSlices placeholder, turns labels on, queues
					// every slice index for random reveal and reveals one now; onDraw reveals the
					// rest one per frame.
					if (!isDrawText && mSlices.size() > 0) {
						mSlices.remove(mSlices.size() - 1);
						isDrawText = true;
						for (int i = 0; i < mSlices.size(); i++) {
							remainingSlicesToAnimate.add(i);
						}

						if (remainingSlicesToAnimate.size() > 0) {
							AddTextAnimationIndex();
						}
					}
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationStart(Animator animation) {

				}
			});
			va.start();
		}
	}

	/**
	 * Optional extra listener attached to each animator started after it is set.
	 */
	Animator.AnimatorListener mAnimationListener;

	@Override
	public void setAnimationListener(Animator.AnimatorListener animationListener) {
		mAnimationListener = animationListener;
	}

	/**
	 * Slice indices whose labels are not yet revealed; AddTextAnimationIndex moves one of them at
	 * random into sliceToAnimate.
	 */
	ArrayList<Integer> remainingSlicesToAnimate;

	/**
	 * The pending list must not be empty, since Random.nextInt(0) throws IllegalArgumentException;
	 * both callers check its size first.
	 */
	private void AddTextAnimationIndex() {
		Random r = new Random();
		int index = r.nextInt(remainingSlicesToAnimate.size());
		int slice = remainingSlicesToAnimate.get(index);
		remainingSlicesToAnimate.remove(index);
		sliceToAnimate.add(slice);
	}

	public int getStorageTextColor() {
		return StorageTextColor;
	}

	public void setStorageTextColor(int storageTextColor) {
		StorageTextColor = storageTextColor;
	}

	/**
	 * Nulling both centre texts makes onDraw draw nothing; the slices, the label switch and the
	 * revealed indices are cleared too, and no redraw is requested here.
	 */
	public void ResetGraph() {
		setStorageText(null);
		setPLanCapacityText(null);
		removeSlices();
		isDrawText = false;
		sliceToAnimate.clear();
	}
}
