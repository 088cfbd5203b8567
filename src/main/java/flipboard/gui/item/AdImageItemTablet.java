/*
 * Sizes the image child to the box it is given, then loads the asset's URL into it.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.model.AdAsset;

/**
 * An ad's picture, as an ad page shows it.
 */
public class AdImageItemTablet extends BasicItemView {
    public AdImageItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows asset in a width x height box.
     */
    public void setAd(AdAsset asset, int width, int height) {
        // The layout must have an image child of type FLImageView, since it is cast and used
        // without a null check.
        FLImageView image = (FLImageView) findViewById(R.id.image);
        image.setImageSize(width, height);
        image.setImage(asset.url);
    }
}
