package gw.expimp.pmt.migration;

import gw.pl.persistence.core.Bundle;

public class BundleUtils {

  /**
   * Validates that the bundle does not contain any uncommitted changes.
   *
   * @param bundle to be validated for uncommitted changes. WARNING: this method does not modify the provided bundle
   *
   * @throws IllegalStateException if provided bundle contains uncommitted changes
   */
  public static void validateNoOutstandingChanges(Bundle bundle) {
    if (containsChanges(bundle)) {
      throw new IllegalStateException("Context execution bundle should not contain uncommitted changes. Bundle content: " + bundle);
    }
  }

  public static boolean containsChanges(Bundle bundle) {
    return
        bundle.getInsertedBeans().size() > 0 ||
        bundle.getUpdatedBeans().size() > 0 ||
        bundle.getRemovedBeans().size() > 0;
  }
}
