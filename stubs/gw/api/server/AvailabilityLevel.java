package gw.api.server;

/**
 * Stand-in for the PolicyCenter server run levels.
 */
public enum AvailabilityLevel {
    STARTING
}
