/*
 * Plain Gson-bound fields; getImageUrl returns imageUrl as it is, null when the server sent none.
 */
package flipboard.model;

/**
 * What the server tells about an account: its profile and, for the main account, its profile
 * section. Bound by Gson.
 */
public class AccountDetails {
    public String remoteId;
    public String profileUrl;
    public String imageUrl;
    public SectionItem profileSection;

    public String getImageUrl() {
        return imageUrl;
    }
}
