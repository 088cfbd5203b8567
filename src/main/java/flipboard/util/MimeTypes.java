/*
 * Guesses a file's MIME type from its name alone, using URLConnection's table of names; the file's
 * contents are never read.
 */
package flipboard.util;

import java.io.File;
import java.net.URLConnection;

/**
 * MIME types of files, from their names.
 */
public final class MimeTypes {
    private MimeTypes() {
    }

    /**
     * The type for the file's extension, or null when it is unknown.
     */
    public static String forFile(File file) {
        return URLConnection.guessContentTypeFromName(file.getName());
    }
}
