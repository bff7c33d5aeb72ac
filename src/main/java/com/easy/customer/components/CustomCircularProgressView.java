/*
 * Draws a circular arc in two modes. In determinate mode the arc covers animatedProgress over
 * maxProgress of a full turn and swoops once around on start. In indeterminate mode a chain of
 * animSteps sweep steps grows, shrinks and rotates the arc, then restarts itself. Attributes fill
 * the fields once at construction; onMeasure keeps the view square and onSizeChanged derives the
 * drawing rectangle. start, stop, setVisibility and window attach or detach drive the animators,
 * whose update callbacks write the angle fields that onDraw reads. Registered ProgressListeners
 * hear of progress, completion, mode changes and each indeterminate cycle start.
 */
package com.easy.customer.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

import production.easy.customer.R;

import app.res.StyleableIds;

import app.ui.adapters.ProgressListener;

public class CustomCircularProgressView extends View {

    /**
     * Shortest arc in degrees for indeterminate mode; every step extends from this length and
     * retracts back to it.
     */
    private static final float INDETERMINANT_MIN_SWEEP = 15f;

    private RectF arcBounds;
    private Paint paint;
    private boolean indeterminate;
    private int color;
    private float startAngle;
    /**
     * The progress value actually drawn; it trails progress while progressAnimator runs.
     */
    private float animatedProgress;
    /**
     * Restored at each determinate start, so the swoop always begins from the attribute's angle.
     */
    private float initialStartAngle;
    private float sweepAngle;
    /**
     * Added to startAngle only when drawing in indeterminate mode. Across one full cycle the
     * rotate animators carry it from 0 to 720.
     */
    private float startOffset;
    private float progress;
    private float maxProgress;

    private int thickness;
    private int animDuration;
    private int animSwoopDuration;
    private int animSyncDuration;
    private int animSteps;
    private ValueAnimator progressAnimator;
    /**
     * Side of the square area in pixels. onMeasure sets it, then onSizeChanged overwrites it with
     * the smaller full side.
     */
    private int diameter = 0;
    private AnimatorSet sweepAnimatorSet;
    private boolean autoStart;
    private ValueAnimator rotationAnimator;
    private List<ProgressListener> listeners;

    public CustomCircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    /**
     * Generate a sweep + rotation animation for the given animation step.
     */
    private AnimatorSet createSweepAnimator(final float step) {
        // Each step is an extend half followed by a retract half, so one step lasts animDuration /
        // animSteps whole milliseconds, and animSteps must be positive. With 4000 ms and 3 steps,
        // each half is 666 ms.
        int halfAnimDuration = animDuration / animSteps / 2;

        // With 3 steps, maxSweep is 240 + 15 = 255, and start for steps 0, 1 and 2 is -90, 150 and
        // 390. Each step's retract therefore begins exactly where the previous one ended, so
        // startAngle never jumps.
        final float maxSweep = 360f * (animSteps - 1) / animSteps + INDETERMINANT_MIN_SWEEP;
        final float start = -90f + step * (maxSweep - INDETERMINANT_MIN_SWEEP);

        // Extending the front of the arc
        ValueAnimator frontEndExtend = ValueAnimator.ofFloat(INDETERMINANT_MIN_SWEEP, maxSweep);
        frontEndExtend.setDuration(halfAnimDuration);
        frontEndExtend.setInterpolator(new DecelerateInterpolator(1));
        frontEndExtend.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });

        // Body of the arc jumps to provide the 'rotation' motion.
        ValueAnimator rotateAnimator = ValueAnimator.ofFloat(720f * step / animSteps
                , 720f * (step + 0.5f) / animSteps);
        rotateAnimator.setDuration(halfAnimDuration);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only stores the offset; the paired sweep animator runs over the same time and
                // does the invalidate.
                startOffset = (Float) animation.getAnimatedValue();
            }
        });

        // Retracting the back end of the arc
        ValueAnimator backEndRetract = ValueAnimator.ofFloat(start, start + maxSweep
                - INDETERMINANT_MIN_SWEEP);
        backEndRetract.setDuration(halfAnimDuration);
        backEndRetract.setInterpolator(new DecelerateInterpolator(1));
        backEndRetract.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (Float) animation.getAnimatedValue();
                // Holds the front end still while the back end moves. At step 0 of 3, startAngle
                // goes from -90 to 150 and sweepAngle falls from 255 to 15.
                sweepAngle = maxSweep - startAngle + start;
                invalidate();
            }
        });

        // More rotation
        ValueAnimator rotateAnimator2 = ValueAnimator.ofFloat(720f * (step + 0.5f) / animSteps,
                720f * (step + 1) / animSteps);
        rotateAnimator2.setDuration(halfAnimDuration);
        rotateAnimator2.setInterpolator(new LinearInterpolator());
        rotateAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startOffset = (Float) animation.getAnimatedValue();
            }
        });

        // The arc extends while rotating around the circle, then retracts while rotating further.
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(frontEndExtend).with(rotateAnimator);
        animSet.play(backEndRetract).with(rotateAnimator2).after(rotateAnimator);

        return animSet;
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                StyleableIds.CircularProgressView, defStyleAttr, 0);

        // Attributes are read by their index in the styleable array
        Resources resources = getResources();
        // Each getter falls back to a resource, so an unset attribute still yields a defined
        // value; the float attributes take integer resources as defaults.
        progress = attributes.getFloat(8,
                resources.getInteger(R.integer.cpv_default_progress));
        maxProgress = attributes.getFloat(7,
                resources.getInteger(R.integer.cpv_default_max_progress));
        thickness = attributes.getDimensionPixelSize(10,
                resources.getDimensionPixelSize(R.dimen.cpv_default_thickness));
        indeterminate = attributes.getBoolean(6,
                resources.getBoolean(R.bool.cpv_default_is_indeterminate));
        autoStart = attributes.getBoolean(0,
                resources.getBoolean(R.bool.cpv_default_anim_autostart));
        startAngle = attributes.getFloat(9,
                resources.getInteger(R.integer.cpv_default_start_angle));

        // Track the initial start angle, used when restarting the animation
        initialStartAngle = startAngle;
        // getIdentifier returns 0 when the app package has no attribute named colorAccent, which
        // sends control to the last branch.
        int accentColorAttr = getContext().getResources().getIdentifier("colorAccent", "attr",
                getContext().getPackageName());
        if (attributes.hasValue(5)) {
            // Give priority to the color set in the view's attributes
            color = attributes.getColor(5,
                    ResourcesCompat.getColor(resources, R.color.cpv_default_color, null));
        } else if (accentColorAttr != 0) {
            // If no color attribute is set, try to get the theme's accent color
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getContext().getTheme();
            theme.resolveAttribute(accentColorAttr, typedValue, true);
            color = typedValue.data;
        } else {
            // Failing that, get whatever is defined as 'android:colorAccent'
            TypedArray typedArray = getContext().obtainStyledAttributes(
                    new int[]{android.R.attr.colorAccent});
            int defaultColor = ResourcesCompat.getColor(resources, R.color.cpv_default_color, null);
            color = typedArray.getColor(0, defaultColor);
            typedArray.recycle();
        }
        animDuration = attributes.getInteger(1,
                resources.getInteger(R.integer.cpv_default_anim_duration));
        animSwoopDuration = attributes.getInteger(
                3,
                resources.getInteger(R.integer.cpv_default_anim_swoop_duration));
        animSyncDuration = attributes.getInteger(4,
                resources.getInteger(R.integer.cpv_default_anim_sync_duration));
        animSteps = attributes.getInteger(2,
                resources.getInteger(R.integer.cpv_default_anim_steps));

        // Both TypedArrays are recycled once read, as the framework requires; none is used after
        // this point.
        attributes.recycle();
    }

    private void updateArcBounds() {
        int xOffset = getPaddingLeft();
        int yOffset = getPaddingTop();
        // Insets by padding plus the full thickness, and the stroke is centred on this rectangle's
        // edge. Right and bottom also use the left and top padding. Example: a 120 px square with
        // padding 10 and thickness 4 gives (14, 14, 106, 106).
        arcBounds.set(xOffset + thickness, yOffset + thickness, diameter - xOffset - thickness, diameter
                - yOffset - thickness);
    }

    private void updatePaint() {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thickness);
        // BUTT caps end the stroke exactly at the arc's angles, so the sweep values equal the
        // drawn length.
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    public void addListener(ProgressListener listener) {
        // Null is dropped, so the notify loops never meet a null entry.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public int getColor() {
        return color;
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public float getProgress() {
        return progress;
    }

    public int getThickness() {
        return thickness;
    }

    protected void init(AttributeSet attrs, int defStyleAttr) {
        // Created before anything else so addListener and the notify loops find a list. The paint
        // comes after readAttributes because updatePaint reads color and thickness.
        listeners = new ArrayList<>();
        readAttributes(attrs, defStyleAttr);

        // Set up the paint used to draw the arc.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        updatePaint();

        // Used to define where the arc is rendered.
        arcBounds = new RectF();
    }

    /**
     * Cancels whatever animators of either mode are still running, then builds fresh ones for the
     * current mode, so calling it again simply restarts.
     */
    public void start() {
        // Stop last animations
        if (rotationAnimator != null && rotationAnimator.isRunning()) {
            rotationAnimator.cancel();
        }
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        if (sweepAnimatorSet != null && sweepAnimatorSet.isRunning()) {
            sweepAnimatorSet.cancel();
        }

        if (!indeterminate) {
            // Rotate once from the initial angle and animate the progress up from 0.
            startAngle = initialStartAngle;
            // One decelerating full turn from the initial angle over animSwoopDuration. At the
            // same time, progress rises linearly over animSyncDuration.
            rotationAnimator = ValueAnimator.ofFloat(startAngle, startAngle + 360);
            rotationAnimator.setDuration(animSwoopDuration);
            rotationAnimator.setInterpolator(new DecelerateInterpolator(2));
            rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    startAngle = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });

            rotationAnimator.start();
            // Reset before the animator is built, so the fill grows from empty on every start.
            animatedProgress = 0;

            progressAnimator = ValueAnimator.ofFloat(animatedProgress, progress);
            progressAnimator.setDuration(animSyncDuration);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    animatedProgress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });

            progressAnimator.start();
        } else {
            // Step 0's retract starts from -90 degrees, so the arc starts there too.
            startAngle = -90f;
            sweepAngle = INDETERMINANT_MIN_SWEEP;

            sweepAnimatorSet = new AnimatorSet();
            AnimatorSet prevSet = null, nextSet;
            // Each step's set is played after the previous one, so one pass through the chain
            // lasts about animDuration.
            for (int k = 0; k < animSteps; ++k) {
                nextSet = createSweepAnimator(k);

                AnimatorSet.Builder builder = sweepAnimatorSet.play(nextSet);
                if (prevSet != null) {
                    builder.after(prevSet);
                }

                prevSet = nextSet;
            }

            // Listener to continue the animation after the set is finished.
            sweepAnimatorSet.addListener(new AnimatorListenerAdapter() {
                // Cancelling an AnimatorSet also delivers onAnimationEnd. This flag keeps stop()
                // or a new start() from launching another loop.
                boolean _animationCancelled = false;

                @Override
                public void onAnimationCancel(Animator animation) {
                    _animationCancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!_animationCancelled) {
                        // The next cycle resets startAngle to -90 and the offset to 0. A finished
                        // cycle ends at 630 and 720, the same positions modulo 360, so the arc
                        // continues without a jump.
                        start();
                    }
                }
            });
            sweepAnimatorSet.start();

            // Notify listeners of indeterminate animation start
            for (ProgressListener listener : listeners) {
                // Fires once per cycle, since every cycle re-enters start().
                listener.onStart();
            }
        }
    }

    public void restart() {
        start();
    }

    /**
     * Nulling the fields lets start() skip them. The angle fields keep their last values, so the
     * arc stays drawn where it stopped.
     */
    public void stop() {
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        if (sweepAnimatorSet != null) {
            sweepAnimatorSet.cancel();
            sweepAnimatorSet = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (autoStart) {
            // Only when autoStart was set; otherwise nothing animates until start() is called or
            // the visibility changes.
            restart();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Ends every animator so none keeps invalidating a detached view.
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The layout preview runs no animators, so the stored progress is drawn directly there.
        final float scaledProgress = isInEditMode() ? progress : animatedProgress;

        // Example: progress 25 of maxProgress 100 gives a 90 degree arc. Indeterminate mode
        // ignores this value.
        float arcSweepAngle = (scaledProgress / maxProgress) * 360;
        if (!indeterminate) {
            canvas.drawArc(arcBounds, startAngle, arcSweepAngle, false, paint);
        } else {
            canvas.drawArc(arcBounds, startAngle + startOffset, sweepAngle, false, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();

        // Squares the view to the smaller padded side. A 200 x 150 measurement with 10 px padding
        // on every edge gives a diameter of 130 and a 150 x 150 result.
        int paddedWidth = getMeasuredWidth() - width;
        int paddedHeight = getMeasuredHeight() - height;

        diameter = paddedWidth < paddedHeight ? paddedWidth : paddedHeight;
        setMeasuredDimension(diameter + width, diameter + height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // w and h include padding, so this is the full side, which updateArcBounds then insets.
        diameter = w < h ? w : h;
        updateArcBounds();
    }

    public void setColor(int color) {
        this.color = color;
        updatePaint();
        invalidate();
    }

    public void setIndeterminate(boolean indeterminate) {
        boolean oldIndeterminate = this.indeterminate;
        // Only a real mode change restarts the animations, and listeners hear of it after the new
        // mode's animators have started. Setting the same value does nothing.
        boolean resetForNewIndeterminate = oldIndeterminate != indeterminate;

        this.indeterminate = indeterminate;

        if (resetForNewIndeterminate) {
            start();
        }

        if (oldIndeterminate != indeterminate) {
            for (ProgressListener listener : listeners) {
                listener.onIndeterminateChanged(indeterminate);
            }
        }
    }

    /**
     * Only redraws; the next frame divides by the new maximum.
     */
    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(final float progress) {
        this.progress = progress;

        if (!indeterminate) {
            // Cancelling a setProgress animator fires its end listener, so listeners also get
            // onProgressComplete for the interrupted value.
            if (progressAnimator != null && progressAnimator.isRunning()) {
                progressAnimator.cancel();
            }

            // Animate from the current progress to the new progress.
            progressAnimator = ValueAnimator.ofFloat(animatedProgress, progress);
            progressAnimator.setDuration(animSyncDuration);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    animatedProgress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            progressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    for (ProgressListener listener : listeners) {
                        listener.onProgressComplete(progress);
                    }
                }
            });
            progressAnimator.start();
        }

        // In indeterminate mode the value is only stored until the next determinate start.
        // onProgress fires in both modes.
        invalidate();

        for (ProgressListener listener : listeners) {
            listener.onProgress(progress);
        }
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
        updatePaint();
        // The rectangle depends on thickness, so it is rebuilt along with the stroke width.
        updateArcBounds();
        invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        int oldVisibility = getVisibility();
        super.setVisibility(visibility);
        // Acts only on a real change. VISIBLE starts the current mode, and GONE or INVISIBLE
        // cancels every animator.
        if (visibility != oldVisibility) {
            if (visibility == View.VISIBLE) {
                start();
            } else if (visibility == View.GONE || visibility == View.INVISIBLE) {
                stop();
            }
        }
    }
}
