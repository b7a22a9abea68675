package gw.entity;

/**
 * Stand-in for a PolicyCenter typelist value.
 */
public interface TypeKey {
    String getCode();
}
