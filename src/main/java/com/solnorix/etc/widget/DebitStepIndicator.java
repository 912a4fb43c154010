/*
 * Draws a horizontal row of step circles joined by lines, with a wrapped label under each circle,
 * and marks the steps up to the current one as done. Styling comes from XML attributes or from
 * setters. onMeasure builds one StaticLayout per label and sizes the view from them, then caches
 * the circle centres, the label top and the segment ends that onDraw only reads. Segments before
 * mCurrentStep are solid and later ones dashed. go moves the current step, and a one-step move
 * runs a 200 ms animation whose fraction onDraw uses to grow or shrink the solid part of one
 * segment. Positions mirror under a right-to-left configuration.
 */
package com.solnorix.etc.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.solnorix.phantom.plugin.etc.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 还款流程提示控件.
 */
public class DebitStepIndicator extends View {

    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }

    /**
     * mState value while go's animator runs; onDraw then splits one segment into a solid part and
     * a dashed part.
     */
    static final int TRANSITION = 0;
    
    /**
     * Resting state: every segment is drawn fully solid or fully dashed according to mCurrentStep.
     */
    static final int IDLE = 1;

    /**
     * Dash pattern for segments after the current step: 8 px drawn, 8 px skipped, starting at
     * phase 0.
     */
    private static final float LENGTH_ON = 8.0f;
    private static final float LENGTH_OFF = 8.0f;

    /**
     * Centre x of each circle, one per step, filled by measureAttributes after measuring;
     * mCirclesY is the centre y they all share.
     */
    private int[] mCirclesX;
    private int mCirclesY;

    /**
     * One label per step; matchStepsToCount keeps its size equal to mStepCount, and setSteps may
     * replace it with the caller's own list, which is then padded or trimmed in place.
     */
    private List<String> mSecondaryTextList = new ArrayList<>();
    /**
     * Built in measureSecondaryText, one per label, and indexed by step when drawing; mTextY is
     * the top of every label.
     */
    private StaticLayout[] mTextLayouts;
    private int mTextY;

    private Paint mBorderPaint;
    private Paint mCirclePaint;

    /**
     * Ends of the segment between step i and step i+1, stored at index i; each end is offset from
     * a circle centre by mRadius.
     */
    private int[] mStartLinesX, mEndLinesX;
    private Paint mLinePaint;
    private DashPathEffect mDashPathEffect;

    private TextPaint mSecondaryTextPaint;

    private int mStepCount;
    // 圆圈半径
    private int mRadius;
    // 圆圈描边宽度
    private int mCircleBorderWidth;

    // 文字字号
    private int mSecondaryTextSize;

    // 圆圏描边颜色
    private int mCircleBorderColor;
    // 未完成步骤，圆圈内部颜色
    private int mCircleFilledColor;
    // 已完成步骤，圆圈内部颜色
    private int mDoneStepCircleFilledColor;
    // 未完成步骤，文字颜色
    private int mSecondaryTextColor;
    // 已完成步骤，文字颜色
    private int mDoneStepSecondaryTextColor;

    // 步骤间连接线宽度
    private int mLineWidth;
    // 步骤间连接线高度
    private int mLineHeight;

    // 文字距离圆圈下沿间距
    private int mSecondaryTextPaddingTop;

    /**
     * TRANSITION from an animated go until the animator's end callback, IDLE otherwise.
     */
    @State
    int mState = IDLE;
    /**
     * Index of the committed step; steps up to and including it draw as done. During an animated
     * move it still holds the old step until the animation ends.
     */
    int mCurrentStep = 0;
    /**
     * Target of the running one-step move, compared with mCurrentStep in onDraw to pick which
     * segment animates.
     */
    int mNextAnimatedStep;
    /**
     * Animator fraction from 0 to 1, read by onDraw to place the boundary between the solid part
     * and the dashed part.
     */
    float mAnimatedFraction;
    private ValueAnimator mAnimator;
    private final Rect mBounds = new Rect();

    public DebitStepIndicator(final Context context) {
        this(context, null);
    }

    public DebitStepIndicator(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DebitStepIndicator(final Context context, final AttributeSet attrs,
                                    final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        init(context, attrs, defStyleAttr);
    }

    private void init(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        final Resources resources = getResources();
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DebitStepIndicator, defStyleAttr, 0);

        // Indices 0..12 below are attribute positions in R.styleable.DebitStepIndicator. Each
        // default from resources applies only when the attribute is absent.
        final CharSequence[] secondaryTextArr = ta.getTextArray(12);
        // Labels are read before the step count so that matchStepsToCount can fit one to the
        // other.
        if (secondaryTextArr != null) {
            for (final CharSequence secondaryText : secondaryTextArr) {
                mSecondaryTextList.add(secondaryText.toString());
            }
        }
        // A count of 0 means the count follows the number of labels.
        mStepCount = ta.getInt(11, 0);
        matchStepsToCount();

        mRadius = ta.getDimensionPixelSize(7,
                resources.getDimensionPixelSize(R.dimen.dimen_4));
        mCircleBorderWidth = ta.getDimensionPixelSize(1,
                resources.getDimensionPixelSize(R.dimen.dimen_1));
        mSecondaryTextSize = ta.getDimensionPixelSize(10,
                resources.getDimensionPixelSize(R.dimen.hcb_font_caption_2));

        mCircleBorderColor = ta.getColor(0,
                resources.getColor(com.xiwei.ymm.widget.R.color.white));
        mCircleFilledColor = ta.getColor(2,
                resources.getColor(com.lorvonix.biz.advertisement.R.color.transparent));
        mDoneStepCircleFilledColor = ta.getColor(3,
                resources.getColor(com.lorvonix.biz.advertisement.R.color.transparent));
        mSecondaryTextColor = ta.getColor(8,
                resources.getColor(com.xiwei.ymm.widget.R.color.white));
        mDoneStepSecondaryTextColor = ta.getColor(4,
                resources.getColor(com.xiwei.ymm.widget.R.color.white));

        mLineWidth = ta.getDimensionPixelSize(6,
                resources.getDimensionPixelSize(R.dimen.indicator_line_width));
        mLineHeight = ta.getDimensionPixelSize(5,
                resources.getDimensionPixelSize(R.dimen.indicator_line_height));

        mSecondaryTextPaddingTop = ta.getDimensionPixelSize(9,
                resources.getDimensionPixelSize(R.dimen.indicator_secondary_text_padding_top));
        ta.recycle();

        // Border and fill use separate paints: the fill is drawn first, then a stroked ring at the
        // full radius over it.
        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setStrokeWidth(0f);

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mSecondaryTextPaint = new TextPaint();
        mSecondaryTextPaint.setAntiAlias(true);
        mSecondaryTextPaint.setTextAlign(Paint.Align.CENTER);

        mDashPathEffect = new DashPathEffect(new float[]{LENGTH_ON, LENGTH_OFF}, 0.0f);
    }

    // 若未设定步骤个数，按步骤文字的个数添加，否则按步骤个数规划文字
    private void matchStepsToCount() {
        // With no text list, the count is left as given. An empty list is padded like a short
        // one, so there is still one StaticLayout per step.
        if (mSecondaryTextList == null) {
            return;
        }

        // Example: count 0 with three labels becomes 3; count 4 with two labels appends two empty
        // labels; count 2 with three labels drops the third.
        if (mStepCount <= 0) {
            mStepCount = mSecondaryTextList.size();
        } else {
            if (mStepCount > mSecondaryTextList.size()) {
                for (int i = mSecondaryTextList.size(); i < mStepCount; i++) {
                    mSecondaryTextList.add("");
                }
            } else if (mStepCount < mSecondaryTextList.size()) {
                // Removes from the end backwards so the remaining indices stay valid while the
                // list shrinks.
                for (int i = mSecondaryTextList.size() - 1; i >= mStepCount; i--) {
                    mSecondaryTextList.remove(i);
                }
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);

        // With no width or no steps the height collapses to 0 and no layout work is done; onDraw
        // then returns early on the zero height or step count.
        if (width == 0 || mStepCount == 0) {
            setMeasuredDimension(width, 0);
            return;
        }

        // The width from an earlier pass is preferred for sizing labels; on the first pass the
        // spec size is used.
        int measuredWidth = getMeasuredWidth();
        if (measuredWidth == 0) {
            measuredWidth = width;
        }

        // Order matters: labels must exist before width and height read their line widths and
        // heights, and measureAttributes reads the measured size, so it runs after
        // setMeasuredDimension.
        measureSecondaryText(measuredWidth);
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        measureAttributes();
    }

    private void measureSecondaryText(final int measuredWidth) {
        if (mSecondaryTextList.isEmpty()) {
            return;
        }

        // Rebuilt on every measure, so changes to text, size or width take effect.
        mTextLayouts = new StaticLayout[mSecondaryTextList.size()];
        mSecondaryTextPaint.setTextSize(mSecondaryTextSize);

        // Under right-to-left the layout alignment flips to the opposite side.
        Layout.Alignment alignment = isRtl() ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
        // 预留12左右间距
        int textWidth = Math.max(0, measuredWidth / mSecondaryTextList.size() - 12);
        // Each label wraps within an equal share of the width minus 12, floored at 0. Example: 360
        // px and 4 labels give 360 / 4 - 12 = 78 px per line.
        for (int i = 0; i < mSecondaryTextList.size(); i++) {
            mTextLayouts[i] = new StaticLayout(
                    mSecondaryTextList.get(i), mSecondaryTextPaint, textWidth, alignment, 1, 0, true);
        }

    }

    // 计算View宽度
    private int measureWidth(final int measureSpec) {
        int result;
        final int specSize = MeasureSpec.getSize(measureSpec);
        final int specMode = MeasureSpec.getMode(measureSpec);

        if (mStepCount <= 0) {
            result = getPaddingLeft() + getPaddingRight();
        } else {
            // View宽度取值规则：
            // 宽度 = 左内边距 + 步骤圆圈所占宽度 + 文字超出步骤圆圈部分宽度 + 右内边距
            result = getPaddingLeft() + getPaddingRight()
                    + 2 * mRadius * (mStepCount - 1)
                    + mCircleBorderWidth * mStepCount // 步骤圆描边所占宽度
                    + (mStepCount - 1) * mLineWidth // 步骤圆间距
                    + Math.max(mRadius, getMaxTextLineWidth(mTextLayouts[0]) >> 1) // 起始步骤圆左（RTL下右）侧文字超出宽度
                    + Math.max(mRadius, getMaxTextLineWidth(mTextLayouts[mTextLayouts.length - 1]) >> 1); // 结尾步骤圆右（RTL下左）侧文字超出宽度
        }

        // EXACTLY takes the spec size, AT_MOST caps the desired size by it, UNSPECIFIED keeps the
        // desired size, and any other mode yields 0.
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(result, specSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    // 计算View高度
    private int measureHeight(final int measureSpec) {
        // Desired height stacks the circle diameter plus border, the label gap, the tallest label
        // and the vertical padding. Example: radius 4, border 1, gap 6, tallest label 20 and no
        // padding give 8 + 1 + 6 + 20 = 35.
        int result;
        final int specSize = MeasureSpec.getSize(measureSpec);
        final int specMode = MeasureSpec.getMode(measureSpec);

        // View高度取值规则：
        // 高度 = 上内边距 + 步骤圆圈所占高度 + 文字上间距 + 文字高度 + 下内边距
        result = getPaddingTop() + getPaddingBottom()
                + 2 * mRadius + mCircleBorderWidth
                + mSecondaryTextPaddingTop
                + getMaxTextHeight();

        // Same mode handling as measureWidth.
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(result, specSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Reads the layout direction from the resource configuration, not from the view; before API 17
     * the result is always false.
     */
    private boolean isRtl() {
        return Build.VERSION.SDK_INT >= 17
                && getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Caches the values onDraw reads; the label tops sit mSecondaryTextPaddingTop below the bottom
     * of the radius.
     */
    private void measureAttributes() {
        mCirclesY = getCircleY();
        mCirclesX = getCirclePositions();

        mTextY = mCirclesY + mRadius + mSecondaryTextPaddingTop;
        measureLines();
    }

    /**
     * Splits the height left after padding and a block of radius, label gap and tallest label
     * evenly above and below, then adds the radius to reach the centre. Example: height 60, no
     * padding, label 20, radius 4, gap 6 give (60 - 30) / 2 = 15, plus 4, so 19.
     */
    private int getCircleY() {
        return getPaddingTop()
                + ((getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - (getMaxTextHeight() + mRadius + mSecondaryTextPaddingTop)) >> 1)
                + mRadius;
    }

    /**
     * 多个步骤文字中高度最大的高度
     *
     * @return 文字高度
     */
    private int getMaxTextHeight() {
        int maxHeight = 0;
        // Returns 0 when no label layouts have been built.
        if (mTextLayouts == null || mTextLayouts.length == 0) {
            return maxHeight;
        }

        for (StaticLayout textLayout : mTextLayouts) {
            maxHeight = Math.max(textLayout.getHeight(), maxHeight);
        }

        return maxHeight;
    }

    /**
     * 单个文字多行中每行总宽度中最宽的行宽
     *
     * @param layout 单个文字layout
     * @return 每行总宽度中最宽的行宽
     */
    private int getMaxTextLineWidth(final StaticLayout layout) {
        int maxWidth = 0;
        // Uses the real width of each wrapped line, not the layout width, so the end insets follow
        // the actual text; fractions are truncated.
        for (int i = 0, lineCount = layout.getLineCount(); i < lineCount; i++) {
            maxWidth = (int) Math.max(layout.getLineWidth(i), maxWidth);
        }
        return maxWidth;
    }

    // 各步骤圆圈位置
    private int[] getCirclePositions() {
        // Only the first and last centres depend on the labels and the middle ones are spaced
        // evenly between them, so mLineWidth affects the desired width but not the spacing that is
        // drawn.
        final int[] circlePositions = new int[mStepCount];

        if (mStepCount == 0) {
            return circlePositions;
        }

        circlePositions[0] = getStartCirclePosition();

        // 只有1个步骤，只显示1个圆圈，只用1个起始圆圈位置就行
        if (mStepCount == 1) {
            return circlePositions;
        }

        circlePositions[mStepCount - 1] = getEndCirclePosition();

        // 有2个步骤，不需要重新排列步骤圆圈
        if (mStepCount < 3) {
            return circlePositions;
        }

        int startCircleX;
        int endCircleX;

        // In either direction the larger centre minus the smaller one gives a positive interval:
        // LTR runs left to right, RTL runs right to left.
        if (isRtl()) {
            startCircleX = circlePositions[0];
            endCircleX = circlePositions[mStepCount - 1];
        } else {
            startCircleX = circlePositions[mStepCount - 1];
            endCircleX = circlePositions[0];
        }

        // The interval is truncated, and each middle centre adds it to the previous one while the
        // last centre stays fixed, so any remainder falls into the final gap. Example: first 20,
        // last 320, 4 steps give interval 100 and centres 20, 120, 220, 320.
        final int stepIntervalX = (int) ((startCircleX - endCircleX) / (float) (mStepCount - 1));

        if (isRtl()) {
            for (int i = 1; i < mStepCount - 1; i++) {
                circlePositions[i] = circlePositions[i - 1] - stepIntervalX;
            }
        } else {
            for (int i = 1; i < mStepCount - 1; i++) {
                circlePositions[i] = circlePositions[i - 1] + stepIntervalX;
            }
        }

        return circlePositions;
    }

    /**
     * The first step sits at the leading edge, inset by the padding plus the larger of the radius
     * and half its label's widest line, matching the end allowance in measureWidth.
     */
    private int getStartCirclePosition() {
        int startCirclePosition;

        if (isRtl()) {
            startCirclePosition = getMeasuredWidth() - getPaddingRight()
                    - Math.max(getMaxTextLineWidth(mTextLayouts[0]) >> 1, mRadius);
        } else {
            startCirclePosition = getPaddingLeft()
                    + Math.max(getMaxTextLineWidth(mTextLayouts[0]) >> 1, mRadius);
        }

        return startCirclePosition;
    }

    /**
     * Mirror of the start position, using the last label on the trailing edge.
     */
    private int getEndCirclePosition() {
        int endCirclePosition;

        if (isRtl()) {
            endCirclePosition = getPaddingLeft()
                    + Math.max(getMaxTextLineWidth(mTextLayouts[mTextLayouts.length - 1]) >> 1, mRadius);
        } else {
            endCirclePosition = getMeasuredWidth() - getPaddingRight()
                    - Math.max(getMaxTextLineWidth(mTextLayouts[mTextLayouts.length - 1]) >> 1, mRadius);
        }

        return endCirclePosition;
    }

    /**
     * 计算各个连接位置
     */
    private void measureLines() {
        // One segment per pair of neighbours; mStepCount is at least 1 here because onMeasure
        // returns early on 0.
        mStartLinesX = new int[mStepCount - 1];
        mEndLinesX = new int[mStepCount - 1];

        // Each segment runs between the facing edges of two circles, at radius distance from their
        // centres, with the signs flipped under RTL. Example LTR: centres 20 and 120 with radius 4
        // give a segment from 24 to 116.
        for (int i = 1; i < mStepCount; i++) {
            if (isRtl()) {
                mStartLinesX[i - 1] = mCirclesX[i - 1] - mRadius;
                mEndLinesX[i - 1] = mCirclesX[i] + mRadius;
            } else {
                mStartLinesX[i - 1] = mCirclesX[i - 1] + mRadius;
                mEndLinesX[i - 1] = mCirclesX[i] - mRadius;
            }
        }

    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (getHeight() == 0 || mStepCount == 0) {
            return;
        }

        // Circles and labels are drawn first, then all segments along the same row.
        for (int i = 0; i < mStepCount; i++) {
            drawStep(canvas, i, mCirclesX[i], mCirclesY);
        }

        for (int i = 0; i < mStartLinesX.length; i++) {
            // Forward move by one: the segment leading into the target grows a solid part from its
            // start toward its end, and the rest stays dashed. Example: start 100, end 300,
            // fraction 0.25 give stopX 150.
            if (mState == TRANSITION && i == mNextAnimatedStep - 1 && mNextAnimatedStep > mCurrentStep) {
                int stopX = (int) (mStartLinesX[i] + mAnimatedFraction * (mEndLinesX[i] - mStartLinesX[i]));
                drawLine(canvas, mStartLinesX[i], stopX, mCirclesY, false);
                drawLine(canvas, stopX, mEndLinesX[i], mCirclesY, true);
            } else if (mState == TRANSITION && i == mNextAnimatedStep && mNextAnimatedStep < mCurrentStep) {
                int stopX = (int) (mEndLinesX[i] - mAnimatedFraction * (mEndLinesX[i] - mStartLinesX[i]));
                drawLine(canvas, mStartLinesX[i], stopX, mCirclesY, false);
                drawLine(canvas, stopX, mEndLinesX[i], mCirclesY, true);
            } else {
                // Segments before the current step are solid and the rest dashed; a transition
                // whose target equals the current step also falls here.
                if (i < mCurrentStep) {
                    // 步骤前的连接线
                    drawLine(canvas, mStartLinesX[i], mEndLinesX[i], mCirclesY, false);
                } else {
                    // 步骤后的连接线
                    drawLine(canvas, mStartLinesX[i], mEndLinesX[i], mCirclesY, true);
                }
            }
        }
    }

    private void drawStep(Canvas canvas, int i, int circleX, int circleY) {

        String stepDesc = String.valueOf(i + 1);
        // Steps after mCurrentStep use the plain fill and text colours; all others use the done
        // colours.
        mCirclePaint.setColor(i > mCurrentStep ? mCircleFilledColor : mDoneStepCircleFilledColor);
        float cx = circleX;
        float cy = circleY;
        // The fill stops at the inner edge of the border stroke, which is centred on mRadius.
        // Example: radius 4 and border 2 give a fill radius of 3.
        float radius = mRadius - (mCircleBorderWidth >> 1);
        canvas.drawCircle(cx, cy, radius, mCirclePaint);

        mBorderPaint.setStrokeWidth(mCircleBorderWidth);
        mBorderPaint.setColor(mCircleBorderColor);
        canvas.drawCircle(cx, cy, mRadius, mBorderPaint);

        mSecondaryTextPaint.setColor(i > mCurrentStep ? mSecondaryTextColor : mDoneStepSecondaryTextColor);
        final StaticLayout textLayout = mTextLayouts[i];
        // The label's layout origin is moved to the circle's centre x and to mTextY; save and
        // restore keep this translation out of later draws.
        canvas.save();
        canvas.translate(mCirclesX[i], mTextY);
        textLayout.draw(canvas);
        canvas.restore();

    }

    private void drawLine(Canvas canvas, int startX, int stopX, int y, boolean isStyleDash) {
        // Every segment uses the border colour with stroke thickness mLineHeight; passing null
        // clears the dash for solid parts, since the paint is shared.
        mLinePaint.setColor(mCircleBorderColor);
        mLinePaint.setStrokeWidth(mLineHeight);
        mLinePaint.setPathEffect(isStyleDash ? mDashPathEffect : null);

        float startY = y;
        float stopY = y;
        canvas.drawLine(startX, startY, stopX, stopY, mLinePaint);
    }

    public void go(final int step, final boolean animate) {
        // Out-of-range steps are ignored. Without animation, or before the first measure has built
        // segments, the step is set at once; a jump of more than one step also skips the
        // animation.
        if (step < 0 || step >= mStepCount) {
            return;
        }

        if (animate && mStartLinesX != null) {
            if (Math.abs(step - mCurrentStep) > 1) {
                // Ending a running animation fires its end callback, which commits that
                // animation's target first; the jump then overrides it.
                endAnimation();
                mCurrentStep = step;
                invalidate();
            } else {
                // The committed step changes only in the animator's end callback.
                mNextAnimatedStep = step;
                mState = TRANSITION;
                animate(step);
                invalidate();
            }
        } else {
            mCurrentStep = step;
            invalidate();
        }
    }

    public void go(final int step) {
        go(step, true);
    }

    private void animate(final int step) {
        // The previous animation is ended first, so its end callback commits its step before
        // getAnimator compares against mCurrentStep.
        endAnimation();
        mAnimator = getAnimator(step);
        if (mAnimator == null) {
            return;
        }
        // Each frame stores the fraction for onDraw and redraws.
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                mAnimatedFraction = animation.getAnimatedFraction();
                invalidate();
            }
        });
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Commits the target and returns to IDLE, so onDraw draws plain solid and dashed
                // segments again.
                mState = IDLE;
                mCurrentStep = step;
                invalidate();
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }
        });
        // Each one-step move takes 200 ms.
        mAnimator.setDuration(200).start();
    }

    private void endAnimation() {
        // end() finishes the animation at once and still runs the end callback.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.end();
        }
    }

    private ValueAnimator getAnimator(final int step) {
        ValueAnimator animator = null;
        // Returns null when step equals mCurrentStep, and animate then starts nothing; otherwise
        // the range spans the segment's ends, forward or reversed.
        if (step > mCurrentStep) {
            animator = ValueAnimator.ofInt(mStartLinesX[step - 1], mEndLinesX[step - 1]);
        } else if (step < mCurrentStep) {
            animator = ValueAnimator.ofInt(mEndLinesX[step], mStartLinesX[step]);
        }
        return animator;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running move when the view leaves the window, so the animator no longer redraws
        // it.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }

    public void setSteps(final List<String> stepsList) {
        // Keeps the caller's list itself, and matchStepsToCount may add entries to it or remove
        // entries from it. If a positive step count is already set, the list is fitted to that
        // count rather than the count following the list.
        mSecondaryTextList = stepsList;

        matchStepsToCount();
        requestLayout();
    }

    public void setSteps(final String... steps) {
        // Copied into an ArrayList because the fixed-size list from Arrays.asList would reject the
        // padding or trimming.
        setSteps(new ArrayList<String>(Arrays.asList(steps)));
    }

    public void setDemoSteps(final List<String> stepsList) {
        final Resources resources = getResources();

        // Swaps in the demo radius, border, line and done colour, then jumps without animation to
        // the last label's index so every step draws as done; go ignores that index if a fixed
        // step count is smaller.
        mDoneStepCircleFilledColor = resources.getColor(R.color.hcb_step_indicator_demo_done_step_circle_filled_color);
        mCircleBorderWidth = resources.getDimensionPixelSize(R.dimen.hcb_step_indicator_demo_circle_border_width);
        mRadius = resources.getDimensionPixelSize(R.dimen.hcb_step_indicator_demo_radius);

        mLineWidth = resources.getDimensionPixelSize(R.dimen.hcb_step_indicator_demo_line_width);
        mLineHeight = resources.getDimensionPixelSize(R.dimen.hcb_step_indicator_demo_line_height);

        setSteps(stepsList);
        go(stepsList.size() - 1, false);
    }

    public void setDemoSteps(final String... steps) {
        setDemoSteps(new ArrayList<String>(Arrays.asList(steps)));
    }

    public int getStepCount() {
        return mStepCount;
    }

    public int getCurrentStep() {
        return mCurrentStep;
    }

    public void setStepCount(final int stepCount) {
        // A count of 0 or less makes the count follow the label list again.
        mStepCount = stepCount;

        matchStepsToCount();
        requestLayout();
    }

    public void setRadius(final int radius) {
        // Radius, border, text size, line width and label gap feed measurement, so their setters
        // request layout; the colour setters only redraw.
        mRadius = radius;

        requestLayout();
    }

    public void setCircleBorderWidth(final int circleBorderWidth) {
        mCircleBorderWidth = circleBorderWidth;

        requestLayout();
    }

    public void setSecondaryTextSize(final int secondaryTextSize) {
        mSecondaryTextSize = secondaryTextSize;

        requestLayout();
    }

    public void setCircleBorderColor(final int circleBorderColor) {
        mCircleBorderColor = circleBorderColor;

        invalidate();
    }

    public void setCircleFilledColor(final int circleFilledColor) {
        mCircleFilledColor = circleFilledColor;

        invalidate();
    }

    public void setDoneStepCircleFilledColor(final int doneStepCircleFilledColor) {
        mDoneStepCircleFilledColor = doneStepCircleFilledColor;

        invalidate();
    }

    public void setSecondaryTextColor(final int secondaryTextColor) {
        mSecondaryTextColor = secondaryTextColor;

        invalidate();
    }

    public void setDoneStepSecondaryTextColor(final int doneStepSecondaryTextColor) {
        mDoneStepSecondaryTextColor = doneStepSecondaryTextColor;

        invalidate();
    }

    public void setLineWidth(final int lineWidth) {
        mLineWidth = lineWidth;

        requestLayout();
    }

    public void setLineHeight(final int lineHeight) {
        // Line thickness changes only the stroke, not the measured size, so a redraw is enough.
        mLineHeight = lineHeight;

        invalidate();
    }

    public void setSecondaryTextPaddingTop(final int textPaddingTop) {
        mSecondaryTextPaddingTop = textPaddingTop;

        requestLayout();
    }

}
