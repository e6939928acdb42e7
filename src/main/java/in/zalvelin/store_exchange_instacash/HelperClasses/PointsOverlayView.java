/*
 * A bare View with no drawing or state beyond View's own.
 */
package in.zalvelin.store_exchange_instacash.HelperClasses;

import android.content.Context;
import android.view.View;

public class PointsOverlayView extends View {

    public PointsOverlayView(Context context) {
        super(context);
    }
}
