/*
 * A Gson-bound account whose getters return the fields unchanged; details starts as an empty
 * AccountDetails, so it is not null when the JSON carries no details.
 */
package flipboard.model;

/**
 * A service account of the user's ("flipboard" is the main one). Bound by Gson.
 */
public class Account {
    public String service;
    public String serviceUserId;
    public String name;
    public AccountDetails details = new AccountDetails();

    public AccountDetails getDetails() {
        return details;
    }

    public String getServiceId() {
        return service;
    }

    public String getServiceUserId() {
        return serviceUserId;
    }

    public String getDisplayName() {
        return name;
    }
}
