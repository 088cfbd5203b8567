package flipboard.model;

/**
 * Settings that the server hands the app (its "/v1/config" answer), bound by Gson.
 */
public class Config {
    /**
     * The page that the survey notification opens.
     */
    public String surveyUrl;
    /**
     * Every how many pages a section reorders its duplicate items; 0 or less never.
     */
    public int adInterval;
    /**
     * The services the app knows (names, icons, share-target flags).
     */
    public java.util.List<ServiceInfo> services;
}
