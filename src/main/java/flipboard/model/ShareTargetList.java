/*
 * Wraps the share target list; toString prints the list, or "null" when unset.
 */
package flipboard.model;

import java.util.List;

/**
 * The server's answer to a share-targets query. Bound by Gson.
 */
public class ShareTargetList {
    public List<ShareTarget> targets;

    @Override
    public String toString() {
        return String.valueOf(targets);
    }
}
