/*
 * Declares reading one entity payload by id, or a batch as a map.
 */
package gw.expimp.interfaceaccess;

import gw.expimp.common.datamodel.entity.EntityPayload;

import java.util.List;
import java.util.Map;

public interface Reader {
  EntityPayload readPayload(String payloadId);
  Map<String, EntityPayload> readPayloads(List<String> payloadIds);
}
