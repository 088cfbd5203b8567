/*
 * Immutable pair of flags made by FlipboardManager.getInviteState; saveInviteState persists only
 * firstRunDone.
 */
package flipboard.service;

/**
 * Where the user stands for accepting an invite: whether first run is done, and whether an
 * account must be created first (an anonymous user).
 */
public class InviteState {
    final boolean firstRunDone;
    final boolean anonymous;

    InviteState(boolean firstRunDone, boolean anonymous) {
        this.firstRunDone = firstRunDone;
        this.anonymous = anonymous;
    }

    public boolean hasCompletedFirstRun() {
        return firstRunDone;
    }

    public boolean needsAccount() {
        // True exactly when the user had no uid at the moment the state was made.
        return anonymous;
    }
}
