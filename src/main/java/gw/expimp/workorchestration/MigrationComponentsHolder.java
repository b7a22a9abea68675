/*
 * A single process-wide instance keeps the components in an AtomicReference, so a value set on one
 * thread is visible to queue threads. getMigrationComponents returns null until
 * setMigrationComponents is first called.
 */
package gw.expimp.workorchestration;

import java.util.concurrent.atomic.AtomicReference;

// Static holder that gives work queues access to the shared migration components
public final class MigrationComponentsHolder {
    public static final MigrationComponentsHolder INSTANCE = new MigrationComponentsHolder();

    private final AtomicReference<MigrationComponents> migrationComponents = new AtomicReference<>();

    private MigrationComponentsHolder() {
    }

    public MigrationComponents getMigrationComponents() {
        return migrationComponents.get();
    }

    public void setMigrationComponents(MigrationComponents _migrationComponents) {
        migrationComponents.set(_migrationComponents);
    }
}
