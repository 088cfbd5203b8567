/*
 * A one-shot pre-draw listener. It captures the new page, sets the overlay tile's angle to pi,
 * removes both overlay tiles and asks for a redraw.
 */
package flipboard.gui.flipping;

import android.view.ViewTreeObserver;

import flipboard.gui.toc.TocPageView;

/**
 * Set by updateTileWithFlip: when the new page is about to draw, its overlay tile takes the page
 * as it now looks and turns over the old page's tile; then both overlay tiles go.
 */
class TileUpdatePreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final FlipViewContainer container;
    private final TocPageView newView;
    private final OverlayTile tile;

    TileUpdatePreDrawListener(FlipViewContainer container, TocPageView newView, OverlayTile tile) {
        this.container = container;
        this.newView = newView;
        this.tile = tile;
    }

    @Override
    public boolean onPreDraw() {
        // Removed first, so later draws of the page do not run this again.
        newView.getViewTreeObserver().removeOnPreDrawListener(this);
        TileTexture texture = TextureFactory.instance.createTexture(newView);
        // A view that has no size yet gives null, and the tile then keeps its old texture.
        if (texture != null) {
            tile.setTexture(texture);
        }
        // Pi radians is a half turn.
        tile.setAngle((float) Math.PI);
        container.tileManager.removeTile(tile);
        container.tileManager.removeTile(tile.sourceTile);
        // Redraws so that the next frame is drawn without the two removed tiles.
        container.glView.requestRender();
        return true;
    }
}
