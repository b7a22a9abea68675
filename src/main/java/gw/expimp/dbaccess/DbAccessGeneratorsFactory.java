/*
 * Creates a new instance of a SQL generator on every call. QueryGenerator takes its generators
 * from here once, in its constructor.
 */
package gw.expimp.dbaccess;

import gw.expimp.dbaccess.query.DdlStatementsGenerator;
import gw.expimp.dbaccess.query.DeleteGenerator;
import gw.expimp.dbaccess.query.InsertGenerator;
import gw.expimp.dbaccess.query.SelectAllTablesGenerator;
import gw.expimp.dbaccess.query.SelectGenerator;
import gw.expimp.dbaccess.query.UpdateGenerator;

/**
 * The SQL generators of the database interfaces, for H2.
 */
public class DbAccessGeneratorsFactory {

    public DdlStatementsGenerator ddlStatementsGenerator() {
        return new DdlStatementsGenerator();
    }

    public SelectGenerator selectGenerator() {
        return new SelectGenerator();
    }

    public InsertGenerator insertGenerator() {
        return new InsertGenerator();
    }

    public UpdateGenerator updateGenerator() {
        return new UpdateGenerator();
    }

    public DeleteGenerator deleteGenerator() {
        return new DeleteGenerator();
    }

    /**
     * The generators shown hold no fields, so a new instance produces the same SQL as a shared
     * one.
     */
    public SelectAllTablesGenerator selectAllTablesGenerator() {
        return new SelectAllTablesGenerator();
    }
}
