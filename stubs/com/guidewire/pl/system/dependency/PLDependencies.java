package com.guidewire.pl.system.dependency;

import com.guidewire.pl.system.service.GWEnvironment;

/**
 * Stand-in for the PolicyCenter service registry: only the server environment.
 */
public final class PLDependencies {

    private PLDependencies() {
    }

    public static GWEnvironment getEnvironment() {
        return new GWEnvironment();
    }
}
