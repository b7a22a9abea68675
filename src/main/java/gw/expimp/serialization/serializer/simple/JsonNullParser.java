/*
 * Consumes the JSON literal null and returns Java null for any requested type, so the caller
 * judges whether null fits the target; it then advances according to the nesting mode.
 */
package gw.expimp.serialization.serializer.simple;

/**
 * JSON serialization utility. Parses a JSON null.
 */
class JsonNullParser extends JsonValueParser {

  private static final String NULL_VALUE_PARSE_ERROR = "Error while parsing 'null' value";
  private static final String NULL = "null";
  private static final String CLOSING_BRACKETS_OR_NULL = "] or null";

  @Override
  public String expectedArrayComponentValues() {
    return NULL;
  }

  @Override
  public String expectedClosingBracketsOrArrayComponentValues() {
    return CLOSING_BRACKETS_OR_NULL;
  }

  @Override
  public boolean valueStart(JsonParsingContext context) {
    return context.nullValueStart();
  }

  @Override
  public Object parseValue(String propertyName, Class<?> typeInfo, Class<?> parentTypeInfo, JsonParsingContext context, NestMode mode) {
    // The letters u, l, l are checked in order, and any other character aborts with the null parse
    // error.
    context.parseChar('u', NULL_VALUE_PARSE_ERROR);
    context.parseChar('l', NULL_VALUE_PARSE_ERROR);
    context.parseChar('l', NULL_VALUE_PARSE_ERROR);
    moveToNextToken(context, mode);
    return null;
  }

}
