/*
 * Runtime exception for a payload holding the wrong number of entities of a type. It can only be
 * built through two factory methods, which name the type by its display name.
 */
package gw.expimp.pmt.migration.exception;

import gw.lang.reflect.IType;

public class IncorrectEntityCountException extends RuntimeException {

  private IncorrectEntityCountException(String message) {
    super(message);
  }

  public static IncorrectEntityCountException entityIsPresentNTimes(IType entity, int times) {
    return new IncorrectEntityCountException("Expected 1 " + entity.getDisplayName() + ", but found " + times + " instead");
  }

  public static IncorrectEntityCountException entityIsPresentButNotExpected(IType entity) {
    return new IncorrectEntityCountException("Payload should not contain " + entity.getDisplayName() + ", but entity is present");
  }
}
