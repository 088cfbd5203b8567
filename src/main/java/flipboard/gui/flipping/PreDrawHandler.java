/*
 * A pre-draw listener that turns each draw into a request for a texture check, only while the
 * container is attached.
 */
package flipboard.gui.flipping;

import android.view.ViewTreeObserver;

/**
 * Before each draw of an attached container, asks for a texture check, since pages may have
 * changed.
 */
class PreDrawHandler implements ViewTreeObserver.OnPreDrawListener {
    private final FlipViewContainer container;

    PreDrawHandler(FlipViewContainer container) {
        this.container = container;
    }

    @Override
    public boolean onPreDraw() {
        if (container.attached) {
            container.scheduleTextureCheck();
        }
        // Returning true lets the draw go ahead; the check is only scheduled here, not run.
        return true;
    }
}
