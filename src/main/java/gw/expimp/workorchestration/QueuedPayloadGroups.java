/*
 * Turns a flat list of payload statuses into QueuedPayloadGroup entities, one per distinct group
 * id. Grouping is done once in the constructor. Each next() then builds one group entity and its
 * QueuedPayload children. All of these are created in a single bundle that is made with the
 * iterator and shared by every group it yields. Groups come out in the grouping map's iteration
 * order, not in input order.
 */
package gw.expimp.workorchestration;

import entity.QueuedPayload;
import entity.QueuedPayloadGroup;

import gw.expimp.workorchestration.dbpayloadprovider.PayloadStatus;
import gw.pl.persistence.core.Bundle;
import gw.transaction.Transaction;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

class QueuedPayloadGroups implements Iterator<QueuedPayloadGroup> {

    private final Iterator<PayloadStatusGroup> payloadGroups;
    /**
     * One bundle per iterator; every entity this instance creates belongs to it, and nothing here
     * commits it.
     */
    private final Bundle disposableBundle = Transaction.newBundle();

    public QueuedPayloadGroups(List<PayloadStatus> payloadStatuses) {
        payloadGroups = payloadStatuses.stream()
                                       .collect(Collectors.groupingBy(PayloadStatus::getGroupId))
                                       .entrySet()
                                       .stream()
                                       .map(entry -> new PayloadStatusGroup(entry.getKey(), entry.getValue()))
                                       .iterator();
    }

    @Override
    public boolean hasNext() {
        return payloadGroups.hasNext();
    }


    @Override
    public QueuedPayloadGroup next() {
        // Delegates directly, so calling it after the groups are exhausted throws the underlying
        // iterator's NoSuchElementException.
        return createQueuedPayloadGroup(payloadGroups.next());
    }

    private QueuedPayloadGroup createQueuedPayloadGroup(PayloadStatusGroup payloadGroup) {
        QueuedPayloadGroup queuedPayloadGroup = new QueuedPayloadGroup(disposableBundle);
        queuedPayloadGroup.setGroupId(payloadGroup.getGroupId());
        queuedPayloadGroup.setQueuedPayloads(collectQueuedPayloads(payloadIds(payloadGroup), disposableBundle));
        return queuedPayloadGroup;
    }

    private QueuedPayload[] collectQueuedPayloads(Collection<String> payloadIds, Bundle bundle) {
        return payloadIds.stream()
                         .map(payloadId -> toQueuedPayload(payloadId, bundle))
                         .toArray(QueuedPayload[]::new);
    }

    private QueuedPayload toQueuedPayload(String payloadId, Bundle bundle) {
        QueuedPayload queuedPayload = new QueuedPayload(bundle);
        queuedPayload.setPayloadId(payloadId);
        return queuedPayload;
    }

    /**
     * Collecting into a set drops duplicate payload ids within a group and leaves their order
     * unspecified. For example, statuses for p1, p1 and p2 yield two QueuedPayloads.
     */
    private Collection<String> payloadIds(PayloadStatusGroup payloadGroup) {
        return payloadGroup.getPayloadStatuses()
                           .stream()
                           .map(PayloadStatus::getPayloadId)
                           .collect(Collectors.toSet());
    }


}
