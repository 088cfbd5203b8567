package flipboard.model;

/**
 * An item's extra facts from the server. Bound by Gson.
 */
public class ItemMeta {
}
