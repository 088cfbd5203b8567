/*
 * Adds no behaviour and keeps DetailFlipViewContainer's flippingAllowed touch rule unchanged.
 */
package flipboard.activities;

import android.content.Context;

/**
 * The container of a flipmag shown once its section's items arrived (DetailActivity.showContent).
 */
class FlipmagFlipViewContainer extends DetailFlipViewContainer {
    FlipmagFlipViewContainer(Context context, DetailActivity activity) {
        super(context, activity);
    }
}
