package gw.transaction;

import gw.pl.persistence.core.Bundle;

/**
 * Stand-in for the PolicyCenter callback that a bundle runs after its commit.
 */
public abstract class AbstractBundleTransactionCallback {

    public void afterCommit(Bundle bundle, boolean commitSucceeded) {
    }
}
