/*
 * A single-method predicate that answers true or false for a given exception.
 */
package gw.expimp.workorchestration;

public interface ShouldRetryWorkItemOnException {
    boolean check(Exception e);
}
