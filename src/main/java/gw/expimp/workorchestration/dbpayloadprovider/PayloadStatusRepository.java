/*
 * Access to PayloadStatus rows: reads by group, reads all new ones, and moves a whole group to
 * queued.
 */
package gw.expimp.workorchestration.dbpayloadprovider;

import java.util.List;

public interface PayloadStatusRepository {

    List<PayloadStatus> readPayloadStatusesByGroupId(String groupId);

    List<PayloadStatus> readAllNewPayloadStatuses();

    void updateGroupToQueued(String groupId);

}
