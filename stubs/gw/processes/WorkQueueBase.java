package gw.processes;

import entity.WorkItem;

import gw.lang.reflect.IType;
import gw.pl.persistence.core.Bundle;
import gw.transaction.Transaction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import typekey.BatchProcessType;

/**
 * Stand-in for the PolicyCenter work queue framework. {@link #run()} does the server's part once: the writer
 * creates and commits a work item per target, then the workers process each item, retrying a failed one up to
 * {@link #MAX_ATTEMPTS} attempts before it is marked failed.
 */
public abstract class WorkQueueBase<TARGET, WORK_ITEM extends WorkItem> {

    public static final int MAX_ATTEMPTS = 3;

    protected WorkQueueBase(BatchProcessType batchProcessType, IType workItemType, IType targetType) {
    }

    public abstract Iterator<TARGET> findTargets();

    public abstract WORK_ITEM createWorkItem(TARGET target, Bundle bundle);

    public abstract void processWorkItem(WORK_ITEM workItem);

    public abstract boolean handleException(WORK_ITEM workItem, Throwable throwable, int consecutiveExceptions);

    public abstract void workItemFailed(WORK_ITEM workItem);

    public void run() {
        final List<WORK_ITEM> workItems = new ArrayList<>();
        final Iterator<TARGET> targets = findTargets();
        while (targets.hasNext()) {
            final Bundle bundle = Transaction.newBundle();
            workItems.add(createWorkItem(targets.next(), bundle));
            bundle.commit();
        }
        workItems.forEach(this::work);
    }

    private void work(WORK_ITEM workItem) {
        for (int consecutiveExceptions = 1; consecutiveExceptions <= MAX_ATTEMPTS; consecutiveExceptions++) {
            workItem.setAttempts(workItem.getAttempts() + 1);
            try {
                processWorkItem(workItem);
                return;
            } catch (Exception e) {
                workItem.setException(e.toString());
                if (handleException(workItem, e, consecutiveExceptions)) {
                    return;
                }
            }
        }
        workItemFailed(workItem);
    }
}
