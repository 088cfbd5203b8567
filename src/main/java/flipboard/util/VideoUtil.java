/*
 * Classifies a feed item's video and starts the matching viewer. getVideoType decides from
 * videoService first, then from the file extension in the path of the item's video address
 * (videoURL, else sourceURL). playVideo turns the type into an intent for the in-app YouTube
 * player, the system video player, or a plain view of the address. A YOUTUBE item falls back to
 * the plain view when YouTubeUtil reports no player.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import flipboard.activities.YouTubePlayerActivity;
import flipboard.model.FeedItem;

import java.util.Locale;

/**
 * Video items: what kind of video an item holds, and playing it.
 */
public final class VideoUtil {
    public enum VideoType {
        YOUTUBE, NATIVE, WEB
    }

    private VideoUtil() {
    }

    static String getVideoUrl(FeedItem item) {
        // videoURL wins and sourceURL is used when it is null; when both are null the address is
        // null.
        return item.videoURL != null ? item.videoURL : item.sourceURL;
    }

    /**
     * YOUTUBE for the "youtube" service, NATIVE for a video file the device plays, else WEB.
     */
    public static VideoType getVideoType(FeedItem item) {
        if ("youtube".equals(item.videoService)) {
            return VideoType.YOUTUBE;
        }
        String url = getVideoUrl(item);
        // Only the path is tested, so a query such as ?t=3 after /a/clip.mp4 does not hide the
        // extension. An item with no address is WEB.
        String path = url == null ? null : Uri.parse(url).getPath();
        if (path != null) {
            // Lowercasing with Locale.US lets /a/Clip.MP4 match ".mp4" whatever the device's
            // language.
            path = path.toLowerCase(Locale.US);
            if (path.endsWith(".mp4") || path.endsWith(".3gp") || path.endsWith(".webm") || path.endsWith(".m3u8")) {
                return VideoType.NATIVE;
            }
        }
        return VideoType.WEB;
    }

    public static String getVideoTypeName(VideoType type) {
        // Example: NATIVE gives "native".
        return type.name().toLowerCase(Locale.US);
    }

    /**
     * Plays the item's video: a YouTube video in the YouTube player when there is one, a video file
     * in the device's player, anything else in the browser.
     */
    public static void playVideo(Activity activity, FeedItem item, String sectionId) {
        VideoType type = getVideoType(item);
        Intent intent;
        // When the type is YOUTUBE but no player is available, neither of the first branches
        // applies, so the address opens as a plain view.
        if (type == VideoType.YOUTUBE && YouTubeUtil.isPlayerAvailable()) {
            intent = new Intent(activity, YouTubePlayerActivity.class);
            // The video id is the address's v query parameter, so watch?v=abc123 gives abc123; an
            // address without v gives null.
            intent.putExtra("youtube_video_id", Uri.parse(getVideoUrl(item)).getQueryParameter("v"));
            intent.putExtra("extra_current_item", item.getDetailId());
            intent.putExtra("sid", sectionId);
        } else if (type == VideoType.NATIVE) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(getVideoUrl(item)), "video/*");
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getVideoUrl(item)));
        }
        activity.startActivity(intent);
    }
}
