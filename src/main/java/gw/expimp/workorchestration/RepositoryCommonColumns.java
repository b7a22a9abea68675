/*
 * Builds shared column definitions with the Column builder for repository tables that track work
 * by group, status, message, policy period, reason and issue type. Each factory method creates a
 * new Column on every call, so each table can hold its own list. The name constants are also used
 * directly as column names in queries and in row mapping.
 */
package gw.expimp.workorchestration;

import static gw.datatype.GWJdbcType.CLOB;
import static gw.datatype.GWJdbcType.VARCHAR;
import static gw.expimp.dbaccess.query.Column.newColumn;

import gw.expimp.dbaccess.query.Column;

public final class RepositoryCommonColumns {
    public static final String GROUP_ID = "PMT_GroupId";
    public static final String STATUS = "PMT_Status";
    public static final String MESSAGE = "PMT_Message";
    public static final String POLICY_PERIOD_ID = "PMT_PolicyPeriodId";
    public static final String REASON = "PMT_Reason";

    public static final String ISSUE_TYPE = "PMT_IssueType";

    /**
     * Length cap for the free-text VARCHAR columns below; the group id uses 256 instead, and the
     * status uses STATUS_MAX_LENGTH.
     */
    public static final int MAX_VARCHAR_LENGTH = 4000;
    public static final int STATUS_MAX_LENGTH = 30;

    private RepositoryCommonColumns() {
    }

    public static Column groupIdWithIndex() {
        // Indexed because rows are selected by this column, for example in readByGroupId of the
        // migration status repository.
        return newColumn(GROUP_ID).withType(VARCHAR.toJDBCType()).withLength(256).notNull().withIndex().create();
    }

    public static Column status() {
        return newColumn(STATUS).withType(VARCHAR.toJDBCType()).withLength(STATUS_MAX_LENGTH).notNull().create();
    }

    public static Column message() {
        // A CLOB rather than a VARCHAR, so no length is set for the message here.
        return newColumn(MESSAGE).withType(CLOB.toJDBCType()).create();
    }

    public static Column policyPeriodId() {
        return newColumn(POLICY_PERIOD_ID).withType(VARCHAR.toJDBCType()).withLength(MAX_VARCHAR_LENGTH).create();
    }

    public static Column reason() {
        return newColumn(REASON).withType(VARCHAR.toJDBCType()).withLength(MAX_VARCHAR_LENGTH).create();
    }

    public static Column issueType() {
        return newColumn(ISSUE_TYPE).withType(VARCHAR.toJDBCType()).withLength(MAX_VARCHAR_LENGTH).create();
    }
}
