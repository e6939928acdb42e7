// Stand-in for RevealColorView (at.markushi.ui), which no registry serves: a ViewGroup that, under
// its children, grows a circle of a colour from a point until it fills the view (reveal), or shrinks
// the shown colour back into a point and then shows nothing (hide).
package at.markushi.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RevealColorView extends ViewGroup {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    // What is drawn: nothing, the whole view in circleColor, or a circle of circleColor at
    // (cx, cy) with the given radius, over outsideColor when hasOutside is set.
    private boolean drawing = false;
    private boolean full = false;
    private boolean hasOutside = false;
    private int circleColor;
    private int outsideColor;
    private float cx;
    private float cy;
    private float radius;

    public RevealColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Grows a circle of color from (x, y), starting at startRadius, until it covers the view.
     */
    public void reveal(int x, int y, int color, int startRadius, long duration, Animator.AnimatorListener listener) {
        finishRunning();
        // A colour already filling the view stays under the new circle.
        hasOutside = drawing && full;
        outsideColor = circleColor;
        cx = x;
        cy = y;
        circleColor = color;
        full = false;
        drawing = true;
        radius = startRadius;
        ValueAnimator a = ValueAnimator.ofFloat(startRadius, farthestCorner(x, y));
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                full = true;
                invalidate();
            }
        });
        run(a, duration, listener);
    }

    /**
     * Shrinks the shown colour (or color, when none is shown) into (x, y) down to endRadius, over
     * color, and then shows nothing.
     */
    public void hide(int x, int y, int color, int endRadius, long duration, Animator.AnimatorListener listener) {
        finishRunning();
        if (!drawing) {
            circleColor = color;
        }
        cx = x;
        cy = y;
        outsideColor = color;
        hasOutside = true;
        full = false;
        drawing = true;
        radius = farthestCorner(x, y);
        ValueAnimator a = ValueAnimator.ofFloat(radius, endRadius);
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                drawing = false;
                full = false;
                hasOutside = false;
                invalidate();
            }
        });
        run(a, duration, listener);
    }

    private void run(ValueAnimator a, long duration, Animator.AnimatorListener listener) {
        a.setDuration(duration);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (listener != null) {
            a.addListener(listener);
        }
        animator = a;
        invalidate();
        a.start();
    }

    /**
     * A reveal or hide still running jumps to its end (its listeners hear the end) before the next.
     */
    private void finishRunning() {
        ValueAnimator a = animator;
        animator = null;
        if (a != null && (a.isStarted() || a.isRunning())) {
            a.end();
        }
    }

    private float farthestCorner(float x, float y) {
        float dx = Math.max(x, getWidth() - x);
        float dy = Math.max(y, getHeight() - y);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    protected void onDetachedFromWindow() {
        finishRunning();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawing) {
            return;
        }
        if (full) {
            canvas.drawColor(circleColor);
            return;
        }
        if (hasOutside) {
            canvas.drawColor(outsideColor);
        }
        paint.setColor(circleColor);
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
