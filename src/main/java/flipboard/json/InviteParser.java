/*
 * Turns the JSON text of an invite back into a ContributorInvite and reports every failure as an
 * IOException.
 */
package flipboard.json;

import com.google.gson.JsonParseException;

import java.io.IOException;

import flipboard.model.ContributorInvite;
import flipboard.service.FlipboardManager;

/**
 * Reads a ContributorInvite back from its text form (ContributorInvite.toString).
 */
public class InviteParser {
    final String text;

    public InviteParser(String text) {
        this.text = text;
    }

    public ContributorInvite parse() throws IOException {
        try {
            ContributorInvite invite = FlipboardManager.gson.fromJson(text, ContributorInvite.class);
            if (invite == null) {
                // Gson returns null rather than throwing when the text holds no JSON value, so
                // that case is turned into an error here.
                throw new IOException("no invite");
            }
            return invite;
        } catch (JsonParseException e) {
            // Wrapped so that callers only need to handle IOException; the Gson error stays as its
            // cause.
            throw new IOException(e);
        }
    }
}
