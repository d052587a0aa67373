/*
 * Converts density-independent pixels to screen pixels by multiplying by the display's density
 * factor and rounding.
 */
package celb.utils;

import android.content.Context;

public class DensityUtil {

    /** Converts dp to px by the display density, rounded to the nearest pixel. */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel rather than truncating. With density 2.75, 10 dp gives 27.5,
        // which becomes 28.
        return Math.round(dpValue * scale);
    }
}
