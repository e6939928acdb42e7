/*
 * Draws a filled circle in the z_waste_green colour, centred in the view, with a radius of a third
 * of its shorter side.
 */
package in.zalvelin.store_exchange_instacash.HelperClasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import in.zalvelin.store_exchange_instacash.R;

/**
 * The instruction image of the proximity test, shown as a placeholder circle.
 */
public class GifView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(R.color.z_waste_green));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a 300 by 600 view gets a circle of radius 100 centred at (150, 300).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 3f, paint);
    }
}
