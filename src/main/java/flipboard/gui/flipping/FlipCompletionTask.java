/*
 * Picks one of two outcomes when it is built: draw a flipmag page into a new texture for the
 * source cell's tile, or swap which of the two cells is active.
 */
package flipboard.gui.flipping;

import android.graphics.Canvas;

import flipboard.gui.item.FlipmagDetailViewTablet;

/**
 * Run at the frame after a flip was sure to complete. When a flipmag turned one of its own pages,
 * its tile gets that page; otherwise the page flipped to becomes the shown one.
 */
class FlipCompletionTask implements Runnable {
    private final FlipViewContainer container;
    private final boolean innerPageTurned;
    private final FlipmagDetailViewTablet tablet;
    private final int tabletPage;
    private final FlipCell fromCell;
    private final FlipCell toCell;

    FlipCompletionTask(FlipViewContainer container, boolean innerPageTurned, FlipmagDetailViewTablet tablet, int tabletPage, FlipCell fromCell, FlipCell toCell) {
        this.container = container;
        this.innerPageTurned = innerPageTurned;
        this.tablet = tablet;
        this.tabletPage = tabletPage;
        this.fromCell = fromCell;
        this.toCell = toCell;
    }

    @Override
    public void run() {
        if (innerPageTurned) {
            // The tablet draws page tabletPage onto a Canvas over the texture's bitmap; setTexture
            // then replaces the tile's texture and marks it non-empty and not released.
            TileTexture texture = TextureFactory.instance.obtainTexture();
            tablet.drawPage(new Canvas(texture.bitmap), tabletPage);
            container.tileManager.getTile(fromCell.index).setTexture(texture);
        } else {
            // The destination is shown before the source is hidden; both happen in this one call.
            toCell.setActive(true);
            fromCell.setActive(false);
        }
    }
}
