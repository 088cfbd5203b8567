package android.support.v4.app;

import android.app.Notification;
import android.graphics.Bitmap;

/**
 * STAND-IN for the support library's big-picture notification style, which support-v4 r7 lacks:
 * hands on to the platform's Notification.BigPictureStyle of the builder it is made with.
 */
public class ab {
    final Notification.BigPictureStyle style;

    @SuppressWarnings("deprecation")
    public ab(ad builder) {
        style = new Notification.BigPictureStyle(builder.builder);
    }

    /** The picture shown when expanded. */
    public ab a(Bitmap picture) {
        style.bigPicture(picture);
        return this;
    }

    /** The title shown when expanded. */
    public ab a(CharSequence title) {
        style.setBigContentTitle(title);
        return this;
    }
}
