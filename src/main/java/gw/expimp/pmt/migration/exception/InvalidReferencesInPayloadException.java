/*
 * Runtime exception reporting references in a payload that point at entities absent from it,
 * covering both foreign keys and parent references. The message starts with a fixed header. One
 * newline-prefixed line follows for each bad foreign key, then one for each bad parent, in list
 * order. With both lists empty, the message is the header alone.
 */
package gw.expimp.pmt.migration.exception;

import gw.expimp.common.datamodel.entity.Entity;
import gw.expimp.common.datamodel.entity.ForeignKey;

import java.util.List;

public class InvalidReferencesInPayloadException extends RuntimeException {

  static final String ERROR_MESSAGE_HEADER = "Following constraints violated in payload:";

  public InvalidReferencesInPayloadException(List<EntityAndForeignKey> _invalidForeignKeys, List<Entity> _invalidParents) {
    super(buildErrorMessage(_invalidForeignKeys, _invalidParents));
  }

  /**
   * Public and static, so callers can build the same text without creating the exception.
   */
  public static String buildErrorMessage(List<EntityAndForeignKey> invalidForeignKeys, List<Entity> invalidParents) {
    StringBuilder messageBuilder = new StringBuilder(ERROR_MESSAGE_HEADER);

    invalidForeignKeys.forEach(entityAndForeignKey -> appendInvalidFKMessage(messageBuilder, entityAndForeignKey));
    invalidParents.forEach(entity -> appendInvalidParentMessage(messageBuilder, entity));

    return messageBuilder.toString();
  }

  private static void appendInvalidFKMessage(StringBuilder msgBuilder, EntityAndForeignKey entityAndForeignKey) {
    msgBuilder.append(getInvalidFKMessage(entityAndForeignKey.foreignKey, entityAndForeignKey.entity));
  }

  private static void appendInvalidParentMessage(StringBuilder msgBuilder, Entity entity) {
    msgBuilder.append(getInvalidParentMessage(entity));
  }

  private static String getInvalidFKMessage(ForeignKey foreignKey, Entity entity) {
    // The source comes from the entity's own reference and the target from the key's reference.
    // Policy 5 with key Account pointing to Account 9 yields: Entity 'Policy' with ID '5' contains
    // foreign key 'Account' that points to non existing entity 'Account' with ID '9'.
    Object entityType = entity.getReference().getEntityType();
    Object entityId = entity.getReference().getId();
    Object foreignKeyName = foreignKey.getFieldName();
    Object targetEntityType = foreignKey.getEntityReference().getEntityType();
    Object targetEntityId = foreignKey.getEntityReference().getId();
    return "\nEntity '" + entityType + "' with ID '" + entityId + "' " +
        "contains foreign key '" + foreignKeyName + "' " +
        "that points to non existing entity '" + targetEntityType + "' " +
        "with ID '" + targetEntityId + "'";
  }

  /**
   * Requires a non-null parent reference, whose type and id become the target in place of a
   * foreign key.
   */
  private static String getInvalidParentMessage(Entity entity) {
    Object entityType = entity.getReference().getEntityType();
    Object entityId = entity.getReference().getId();
    Object targetEntityType = entity.getParent().getEntityType();
    Object targetEntityId = entity.getParent().getId();
    return "\nEntity '" + entityType + "' with ID '" + entityId + "' " +
        "contains parent reference that points to non existing entity '" + targetEntityType + "' " +
        "with ID '" + targetEntityId + "'";
  }

  /**
   * Pairs an offending entity with one of its foreign keys; it has no getters, so only the
   * enclosing exception's message builders read its fields.
   */
  public static final class EntityAndForeignKey {

    private final Entity entity;
    private final ForeignKey foreignKey;

    public EntityAndForeignKey(Entity _entity, ForeignKey _foreignKey) {
      entity = _entity;
      foreignKey = _foreignKey;
    }
  }
}
