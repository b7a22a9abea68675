/*
 * Migration work queue fixed to the policy-migration batch process type.
 */
package gw.expimp.workorchestration;

import typekey.BatchProcessType;

public class PolicyMigrationWorkQueue extends GeneralMigrationWorkQueue {

    public PolicyMigrationWorkQueue() {
        super(BatchProcessType.TC_POLICYMIGRATION);
    }
}
