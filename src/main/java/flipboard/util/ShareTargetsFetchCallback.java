/*
 * Turns a fetched target list into the service-keyed map that a share-targets listener receives.
 * Selected targets are taken in list order, and only the first one when the service does not allow
 * multiple targets. If none is selected, the first target in the list is used. An empty or missing
 * list yields an empty map, which is logged and still delivered.
 */
package flipboard.util;

import flipboard.data.StringMap;
import flipboard.model.ServiceInfo;
import flipboard.model.ShareTarget;
import flipboard.model.ShareTargetList;
import flipboard.service.ObjectCallback;
import flipboard.service.ShareTargetsListener;

final class ShareTargetsFetchCallback implements ObjectCallback {
    final ServiceInfo service;
    final ShareTargetsListener callback;

    ShareTargetsFetchCallback(ServiceInfo service, ShareTargetsListener callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object arg) {
        ShareTargetList result = (ShareTargetList) arg;
        StringMap targets = new StringMap();
        if (result.targets != null && result.targets.size() > 0) {
            for (ShareTarget target : result.targets) {
                if (!target.selected) {
                    continue;
                }
                targets.put(StringFormat.format(target.service), target.getTargetId());
                if (!service.allowsMultipleTargets) {
                    // For single-select targets, just include first one
                    break;
                }
            }

            if (targets.size() == 0) {
                ShareTarget target = result.targets.get(0);
                targets.put(StringFormat.format(target.service), target.getTargetId());
            }
        }
        if (targets.isEmpty()) {
            MagazineActions.log.warning("unable to fetch share targets for %s: %s", service.getName(), result);
        }
        callback.onShareTargets(targets);
    }

    @Override
    public void onFailure(String error) {
        // A failed fetch only logs; the listener is never called, so it gets no targets.
        MagazineActions.log.warning("failed to fetch share targets for %s: %s", service.getName(), error);
    }
}
