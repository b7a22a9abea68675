/*
 * Declares a generate action plus an exclusion flag that defaults to false.
 */
package gw.expimp.interfacemanipulation;

public interface Generator {
  void generate();

  default boolean conditionallyExcluded() {
    return false;
  }
}
