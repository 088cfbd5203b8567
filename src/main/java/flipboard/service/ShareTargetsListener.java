/*
 * Listener fed the chosen share target per service, with a fallback target for services lacking
 * their own.
 */
package flipboard.service;

import flipboard.data.StringMap;

/**
 * Receives the share targets chosen for a service (service to target id).
 */
public interface ShareTargetsListener {
    /**
     * The target used for a service that has no share targets of its own.
     */
    String getDefaultTarget();

    void onShareTargets(StringMap targets);
}
