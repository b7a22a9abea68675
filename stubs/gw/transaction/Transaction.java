package gw.transaction;

import com.guidewire.pl.system.bundle.EntityBundleImpl;

import gw.pl.persistence.core.Bundle;

/**
 * Stand-in for the PolicyCenter transaction helper: a new bundle.
 */
public final class Transaction {

    private Transaction() {
    }

    public static Bundle newBundle() {
        return new EntityBundleImpl();
    }
}
