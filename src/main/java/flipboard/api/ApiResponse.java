/*
 * Gson fills these public fields by their names in the server's JSON.
 */
package flipboard.api;

/**
 * The plain answer of a server call: whether it worked and, if not, why. Bound by Gson.
 */
public class ApiResponse {
    public boolean success;
    public String errormessage;
}
