package gw.expimp.interfaceaccess;

import gw.expimp.common.datamodel.entity.EntityPayload;

public interface Writer {
  /**
   * If a payload with the given ID exists, it will be replaced by the new payload.
   *
   * @param payload a payload to be written
   * @param payloadId ID of the payload to be written
   */
  void insertOrReplacePayload(EntityPayload payload, String payloadId);
}
