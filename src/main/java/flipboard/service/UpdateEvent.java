/*
 * Events a Section sends observers after a refresh, in that order.
 */
package flipboard.service;

/**
 * What a Section tells its observers.
 */
public enum UpdateEvent {
    END_UPDATE, NEW_COVER_ITEM, NEW_SIDEBAR_DATA, ACCEPT_INVITE
}
