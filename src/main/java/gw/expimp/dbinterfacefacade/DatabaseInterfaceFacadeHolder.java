/*
 * Holds one process-wide DatabaseInterfaceFacade in an AtomicReference, so a facade set on one
 * thread is seen by the others. getFacade returns null until setFacade is first called.
 */
package gw.expimp.dbinterfacefacade;

import java.util.concurrent.atomic.AtomicReference;

public final class DatabaseInterfaceFacadeHolder {

    public static final DatabaseInterfaceFacadeHolder INSTANCE = new DatabaseInterfaceFacadeHolder();

    private final AtomicReference<DatabaseInterfaceFacade> facade;

    private DatabaseInterfaceFacadeHolder() {
        this.facade = new AtomicReference<>();
    }

    public void setFacade(DatabaseInterfaceFacade databaseInterfaceFacade) {
        this.facade.set(databaseInterfaceFacade);
    }

    public DatabaseInterfaceFacade getFacade() {
        return facade.get();
    }
}
