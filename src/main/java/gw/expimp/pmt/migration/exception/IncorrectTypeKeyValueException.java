/*
 * Runtime exception that lists type-key fields whose values are incorrect, one line per field.
 * Each line names the value, the field and the entity, written as type[id].
 */
package gw.expimp.pmt.migration.exception;

import gw.expimp.common.datamodel.entity.Entity;
import gw.expimp.pmt.migration.step.ValidateTypeKeys;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

public class IncorrectTypeKeyValueException extends RuntimeException {

  public IncorrectTypeKeyValueException(final List<ValidateTypeKeys.IncorrectTypeKey> incorrectFields) {
    super(constructExceptionMessage(incorrectFields));
  }

  private static String constructExceptionMessage(final List<ValidateTypeKeys.IncorrectTypeKey> incorrectFields) {
    // Joins the lines with newlines and adds none at the end; an empty list gives an empty
    // message.
    return incorrectFields.stream()
        .map(IncorrectTypeKeyValueException::constructExceptionMessage)
        .collect(Collectors.joining("\n"));
  }

  private static String constructExceptionMessage(final ValidateTypeKeys.IncorrectTypeKey typeKey) {
    // For value X, field Kind and an entity of type Policy with id 3, this yields: Value "X" for
    // Kind in entity Policy[3] is incorrect.
    return MessageFormat.format(
        "Value \"{0}\" for {1} in entity {2} is incorrect",
        typeKey.getFieldValue(),
        typeKey.getFieldName(),
        toString(typeKey.getEntity()));
  }

  private static String toString(final Entity entity) {
    return entity.getEntityType() + "[" + entity.getId() + "]";
  }
}
