/*
 * Event sent to AdManager observers when AdQueryCallback stores a new ad.
 */
package flipboard.service;

public enum AdManagerEvent {
    AD_RECEIVED;
}
