/*
 * Pairs an entity payload with a string id and takes its identity from the id alone. Two instances
 * with the same id but different payloads are therefore equal and hash alike. It also reports
 * whether the payload has no entities and counts entities of a given type.
 */
package gw.expimp.pmt.datamodel;

import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.lang.reflect.IType;

import java.util.Objects;

public class IdentifiablePayload {

  private final String payloadId;
  private final EntityPayload entityPayload;

  public IdentifiablePayload(final String _payloadId, final EntityPayload _entityPayload) {
    payloadId = _payloadId;
    entityPayload = _entityPayload;
  }

  public boolean isEmptyPayload() {
    return entityPayload.getEntities().isEmpty();
  }

  /**
   * Compares each entity's type string with the relative name of the given type. If that relative
   * name is X, only entities whose getEntityType equals X are counted. The long stream count is
   * narrowed to int.
   */
  public int countEntity(final IType type) {
    return (int) entityPayload.getEntities().stream()
        .filter(entity -> Objects.equals(entity.getEntityType(), type.getRelativeName()))
        .count();
  }

  public String getPayloadId() {
    return payloadId;
  }

  public EntityPayload getEntityPayload() {
    return entityPayload;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final IdentifiablePayload that = (IdentifiablePayload) o;
    return Objects.equals(payloadId, that.payloadId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(payloadId);
  }

  @Override
  public String toString() {
    return "IdentifiablePayload{"
        + "payloadId='" + payloadId + '\''
        + ", entityPayload=" + entityPayload
        + '}';
  }
}
