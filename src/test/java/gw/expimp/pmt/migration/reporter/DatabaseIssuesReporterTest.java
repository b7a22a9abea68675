/*
 * Checks the generic issues reporter through a minimal subclass that stores plain strings per
 * payload in its own table. It shows that reporting again for a payload replaces that payload's
 * earlier issues and leaves other payloads alone.
 */
package gw.expimp.pmt.migration.reporter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gw.expimp.TestDatabases;
import gw.expimp.dbaccess.DatabaseGateway;
import gw.expimp.dbaccess.DbAccessGeneratorsFactory;
import gw.expimp.dbaccess.QueryInstance;
import gw.expimp.dbaccess.query.Column;
import gw.expimp.workorchestration.RepositoryCommonColumns;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class DatabaseIssuesReporterTest {

    private static final class StringIssuesReporter extends DatabaseIssuesReporter<String> {

        StringIssuesReporter(DatabaseGateway gateway, DbAccessGeneratorsFactory generators) {
            // The table has a payload id column of length 256 and the common message column, and
            // each row is read back as its message string alone.
            super(gateway, generators.ddlStatementsGenerator(), generators.selectGenerator(), generators.insertGenerator(),
                    generators.deleteGenerator(), "PMT_Issue",
                    List.of(Column.newColumn("PMT_PayloadId").withLength(256).notNull().create(), RepositoryCommonColumns.message()),
                    resultSet -> resultSet.getString(RepositoryCommonColumns.MESSAGE));
        }

        @Override
        protected QueryInstance createInsertQueryInstance(String query, String payloadId, String issue) {
            // Values are ordered to match the two columns: payload id first, then the issue text.
            return new QueryInstance(query, new Object[]{payloadId, issue});
        }
    }

    @Test
    void reportingIssuesAgainReplacesOnlyThatPayloadsIssues() {
        final StringIssuesReporter reporter = new StringIssuesReporter(new DatabaseGateway(TestDatabases.newDatabase().dataSource()),
                new DbAccessGeneratorsFactory());
        // generate runs first, before any report or read.
        reporter.generate();
        reporter.report("p1", List.of("a", "b"));
        reporter.report("p2", List.of("c"));
        // Compared as a set because the read order of p1's two issues is not asserted.
        assertEquals(Set.of("a", "b"), new HashSet<>(reporter.readByPayloadId("p1")));

        reporter.report("p1", List.of("d"));

        // p1's earlier issues a and b are gone, while p2's c remains.
        assertEquals(List.of("d"), reporter.readByPayloadId("p1"));
        assertEquals(List.of("c"), reporter.readByPayloadId("p2"));
    }
}
