/*
 * Row counts for the migration status table, in total and per status.
 */
package gw.expimp.workorchestration.statusreporter;

public interface MigrationStatusRepositoryCount {

    int countAll();

    int countQueued();

    int countMigrated();

    int countFailed();

    int countRejected();
}
