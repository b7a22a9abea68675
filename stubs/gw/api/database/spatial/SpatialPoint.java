package gw.api.database.spatial;

/**
 * Stand-in for a PolicyCenter geographic point; the project only writes its well-known text.
 */
public interface SpatialPoint {
    String getWellKnownText();
}
