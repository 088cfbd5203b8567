/*
 * Plain invite ids whose toString gives Gson JSON, which InviteParser.parse turns back into an
 * object with the same fields.
 */
package flipboard.model;

import flipboard.service.FlipboardManager;

/**
 * An invitation to contribute to a section (a shared magazine). Its text form is its JSON, which
 * InviteParser reads back.
 */
public class ContributorInvite {
    public String inviteId;
    public String inviteCode;

    @Override
    public String toString() {
        return FlipboardManager.gson.toJson(this);
    }
}
