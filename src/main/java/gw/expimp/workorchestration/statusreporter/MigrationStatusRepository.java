/*
 * Storage operations for MigrationStatus rows in the table named by TABLE_NAME, which the database
 * implementation also uses in its queries and logs.
 */
package gw.expimp.workorchestration.statusreporter;

import java.util.List;

public interface MigrationStatusRepository {
    String TABLE_NAME = "PMT_MigrationStatus";

    void insert(List<MigrationStatus> migrationStatuses);

    List<MigrationStatus> readByGroupId(String groupId);

    List<MigrationStatus> readByPayloadIds(String... payloadIds);

    void updateStatuses(List<MigrationStatus> migrationStatuses);

    void updateStatus(MigrationStatus migrationStatus);

    void updateFailingToFailed(String groupId);

}
