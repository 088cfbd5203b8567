/*
 * Service description data; getName falls back to id when no name was bound.
 */
package flipboard.model;

/**
 * What the app knows about a service it can show or share to. Bound by Gson.
 */
public class ServiceInfo {
    public String id;
    public String name;
    /**
     * The server path that lists this service's content.
     */
    public String endpoint;
    public boolean hasShareTargets;
    public boolean allowsMultipleTargets;
    /**
     * The URL of the service's icon.
     */
    public String icon;

    public String getName() {
        // A service built from just an id, as getServiceInfo does for unknown ids, shows that id.
        return name != null ? name : id;
    }
}
