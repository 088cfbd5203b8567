/*
 * Plain magazine data; User finds and removes magazines by matching remoteId.
 */
package flipboard.model;

/**
 * One of the user's magazines, as the server describes it. Bound by Gson.
 */
public class Magazine {
    public String remoteId;
    public String title;
    public String description;
}
