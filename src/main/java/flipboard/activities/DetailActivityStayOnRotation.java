package flipboard.activities;

/**
 * The detail screen for items that keep their screen when the device turns: the manifest lets it
 * handle orientation changes itself instead of being recreated.
 */
public class DetailActivityStayOnRotation extends DetailActivity {
}
