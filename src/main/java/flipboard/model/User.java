package flipboard.model;

/**
 * The signed-in user, with accounts, sections and magazines, as the server hands it out.
 */
public class User {
}
