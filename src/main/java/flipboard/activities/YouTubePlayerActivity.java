package flipboard.activities;

/**
 * Plays a YouTube video (extra "youtube_video_id") in the YouTube player. The player is YouTube's
 * and is not part of the app; the screen is only started by class.
 */
public class YouTubePlayerActivity extends FlipboardActivity {
}
