/*
 * Holds one parser per JSON value kind and selects among them. Instances start empty; until each
 * register method is called, the getters and both lookups can return null. findJsonValueParser
 * picks a parser from the first character of the current token. findJsonArrayComponentParser picks
 * one from a declared element class.
 */
package gw.expimp.serialization.serializer.simple;

import java.util.Date;

class JsonValueParserRegistry {
  private JsonNullParser nullParser;
  private JsonStringParser stringParser;
  private JsonBooleanParser booleanParser;
  private JsonNumberParser numberParser;
  private JsonObjectParser objectParser;
  private JsonArrayParser arrayParser;

  public JsonValueParserRegistry() {
  }

  /**
   * Only the first character is examined, and the tested characters do not overlap, so the branch
   * order does not change the result. Example: "true" starts with 't' and goes to booleanParser,
   * and any token starting with 'n' goes to nullParser. A character matching none of the checks
   * raises an error with position context.
   */
  public JsonValueParser findJsonValueParser(JsonParsingContext context) {
    JsonValueParser result;
    if (context.nullValueStart()) {
      result = nullParser;
    }
    else if (context.stringValueStart()) {
      result = stringParser;
    }
    else if (context.booleanValueStart()) {
      result = booleanParser;
    }
    else if (context.numberValueStart()) {
      result = numberParser;
    }
    else if (context.objectValueStart()) {
      result = objectParser;
    }
    else if (context.arrayValueStart()) {
      result = arrayParser;
    }
    else {
     throw new PmtJsonParseException(context.withContext("Expected json value (null, string, boolean, number, object, array) but instead found '" + context.currChar() + "'"));
    }
    return result;
  }

  /**
   * Example: a List<Integer> element type Integer.class selects numberParser; any class not
   * matched here, such as Character or a nested collection type, falls to objectParser.
   */
  public JsonValueParser findJsonArrayComponentParser(Class<?> collectionComponentType) {
    if (Boolean.class.isAssignableFrom(collectionComponentType)) {
      return booleanParser;
    }
    else if (String.class.isAssignableFrom(collectionComponentType)) {
      return stringParser;
    }
    else if (isNumberType(collectionComponentType)) {
      return numberParser;
    }
    else { // object or other unknown type
      return objectParser;
    }
  }

  /**
   * Date counts as numeric here, so dates inside arrays are routed to the number parser; the boxed
   * integer types must match exactly.
   */
  private boolean isNumberType(Class<?> collectionComponentType) {
    return Byte.class == collectionComponentType ||
        Short.class == collectionComponentType ||
        Integer.class == collectionComponentType ||
        Long.class == collectionComponentType ||
        Date.class == collectionComponentType ||
        Float.class.isAssignableFrom(collectionComponentType) ||
        Double.class.isAssignableFrom(collectionComponentType);
  }

  public void registerNullParser(JsonNullParser _nullParser) {
    this.nullParser = _nullParser;
  }
  public void registerStringParser(JsonStringParser _stringParser) {
    this.stringParser = _stringParser;
  }
  public void registerBooleanParser(JsonBooleanParser _booleanParser) {
    this.booleanParser = _booleanParser;
  }
  public void registerNumberParser(JsonNumberParser _numberParser) {
    this.numberParser = _numberParser;
  }
  public void registerObjectParser(JsonObjectParser _objectParser) {
    this.objectParser = _objectParser;
  }
  public void registerArrayParser(JsonArrayParser _arrayParser) {
    this.arrayParser = _arrayParser;
  }

  public JsonNullParser getNullParser() {
    return nullParser;
  }

  public JsonStringParser getStringParser() {
    return stringParser;
  }

  public JsonBooleanParser getBooleanParser() {
    return booleanParser;
  }

  public JsonNumberParser getNumberParser() {
    return numberParser;
  }

  public JsonObjectParser getObjectParser() {
    return objectParser;
  }

  public JsonArrayParser getArrayParser() {
    return arrayParser;
  }
}
