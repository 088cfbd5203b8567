/*
 * Share destination data; toString joins service and id with a colon.
 */
package flipboard.model;

/**
 * A place a service can share to (an account, a board, a magazine). Bound by Gson.
 */
public class ShareTarget {
    public String id;
    public String service;
    public String title;
    public boolean selected;

    public String getTargetId() {
        return id;
    }

    @Override
    public String toString() {
        // For example, service "x" and id "7" give "x:7"; a null part prints as "null".
        return service + ":" + id;
    }
}
