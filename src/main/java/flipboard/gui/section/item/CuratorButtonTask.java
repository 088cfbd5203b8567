/*
 * Records a usage view of a post item's curator button when run, but only if the item shows a
 * curator and measuring found a button view.
 */
package flipboard.gui.section.item;

import flipboard.service.UsageTracker;

final class CuratorButtonTask implements Runnable {
    final PostItemTablet2 tablet;

    CuratorButtonTask(PostItemTablet2 postItemTablet) {
        this.tablet = postItemTablet;
    }

    @Override
    public final void run() {
        if (tablet.showCurator && tablet.curatorButtonView != null) {
            UsageTracker.instance.trackView(tablet.curatorButtonView, "curatorButton");
        }
    }
}
