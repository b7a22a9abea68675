/*
 * Declares one operation that writes a list of entity payloads, passed alongside lists of IDs and
 * groups.
 */
package gw.expimp.interfaceaccess;

import gw.expimp.common.datamodel.entity.EntityPayload;

import java.util.List;

public interface BulkWriter {
  void insertPayloads(List<EntityPayload> payloads, List<String> payloadIds, List<String> groups);
}
