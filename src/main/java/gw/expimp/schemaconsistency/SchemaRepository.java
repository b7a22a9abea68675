/*
 * Supplies the Schema that callers read through a single method.
 */
package gw.expimp.schemaconsistency;

import gw.expimp.common.datamodel.schema.Schema;

public interface SchemaRepository {
    Schema readSchema();
}
