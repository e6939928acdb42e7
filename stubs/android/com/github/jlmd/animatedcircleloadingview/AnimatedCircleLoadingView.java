// Stand-in for AnimatedCircleLoadingView (com.github.jlmd.animatedcircleloadingview), which no
// registry serves: a View that draws a turning arc after startIndeterminate(), a green circle with
// a tick after stopOk() and a red circle with a cross after stopFailure().
package com.github.jlmd.animatedcircleloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedCircleLoadingView extends View {

    private static final int IDLE = 0;
    private static final int LOADING = 1;
    private static final int OK = 2;
    private static final int FAILURE = 3;
    private static final long FRAME_MS = 16;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path mark = new Path();
    private int state = IDLE;
    private float angle = 0;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (state == LOADING) {
                angle = (angle + 10) % 360;
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }
    };

    /**
     * The attribute set is passed on but never read, so the colours here are fixed, while the
     * library takes its main and secondary colours from the layout's attributes.
     */
    public AnimatedCircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(6 * density);
        arcPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        fillPaint.setStyle(Paint.Style.FILL);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        markPaint.setStrokeWidth(8 * density);
        markPaint.setColor(Color.WHITE);
    }

    public void startIndeterminate() {
        state = LOADING;
        removeCallbacks(turn);
        postDelayed(turn, FRAME_MS);
        invalidate();
    }

    /**
     * In this stub the green circle and tick appear on the next draw, while the library animates
     * its way to them.
     */
    public void stopOk() {
        state = OK;
        removeCallbacks(turn);
        invalidate();
    }

    /**
     * In this stub the red circle and cross appear on the next draw, while the library animates
     * its way to them.
     */
    public void stopFailure() {
        state = FAILURE;
        removeCallbacks(turn);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (state == LOADING) {
            removeCallbacks(turn);
            postDelayed(turn, FRAME_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight()) - 2 * arcPaint.getStrokeWidth();
        if (state == IDLE || size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = size / 2;
        if (state == LOADING) {
            oval.set(cx - r, cy - r, cx + r, cy + r);
            canvas.drawArc(oval, angle, 270, false, arcPaint);
            return;
        }
        fillPaint.setColor(state == OK ? Color.rgb(0x4C, 0xAF, 0x50) : Color.rgb(0xF4, 0x43, 0x36));
        canvas.drawCircle(cx, cy, r, fillPaint);
        mark.reset();
        if (state == OK) {
            mark.moveTo(cx - r * 0.45f, cy);
            mark.lineTo(cx - r * 0.1f, cy + r * 0.35f);
            mark.lineTo(cx + r * 0.5f, cy - r * 0.3f);
        } else {
            mark.moveTo(cx - r * 0.4f, cy - r * 0.4f);
            mark.lineTo(cx + r * 0.4f, cy + r * 0.4f);
            mark.moveTo(cx + r * 0.4f, cy - r * 0.4f);
            mark.lineTo(cx - r * 0.4f, cy + r * 0.4f);
        }
        canvas.drawPath(mark, markPaint);
    }
}
