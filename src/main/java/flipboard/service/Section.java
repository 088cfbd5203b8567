package flipboard.service;

/**
 * A section (feed) of the user's: its meta, its items from the server, and observers of its updates.
 */
public class Section {
}
