/*
 * Reads a JSON true or false literal for the surrounding value parser: it checks the remaining
 * letters one by one, then moves the context on to the next token.
 */
package gw.expimp.serialization.serializer.simple;

/**
 * JSON serialization utility. Parses a JSON boolean.
 */
class JsonBooleanParser extends JsonValueParser {

  private static final String FALSE_VALUE_PARSE_ERROR = "Error while parsing 'false' value";
  private static final String TRUE_VALUE_PARSE_ERROR = "Error while parsing 'true' value";
  private static final String TRUE_OR_FALSE_OR_NULL = "true or false or null";
  private static final String CLOSING_BRACKETS_OR_TRUE_OR_FALSE = "] or true or false or null";

  @Override
  public boolean valueStart(JsonParsingContext context) {
    return context.booleanValueStart();
  }

  @Override
  public String expectedArrayComponentValues() {
    // Text naming the accepted values; it lists null alongside true and false.
    return TRUE_OR_FALSE_OR_NULL;
  }

  @Override
  public String expectedClosingBracketsOrArrayComponentValues() {
    return CLOSING_BRACKETS_OR_TRUE_OR_FALSE;
  }

  @Override
  public Boolean parseValue(String propertyName, Class<?> typeInfo, Class<?> parentTypeInfo, JsonParsingContext context, NestMode mode) {
    // Anything not recognised as the start of true is parsed as false.
    if (context.trueValueStart()) {
      return parseTrue(context, mode);
    }
    return parseFalse(context, mode);
  }

  private Boolean parseFalse(JsonParsingContext context, NestMode mode) {
    // Only the letters after the first are checked, so the context must already be past the
    // leading f; a mismatch is reported through parseChar with FALSE_VALUE_PARSE_ERROR.
    context.parseChar('a', FALSE_VALUE_PARSE_ERROR);
    context.parseChar('l', FALSE_VALUE_PARSE_ERROR);
    context.parseChar('s', FALSE_VALUE_PARSE_ERROR);
    context.parseChar('e', FALSE_VALUE_PARSE_ERROR);
    moveToNextToken(context, mode);
    return false;
  }

  private Boolean parseTrue(JsonParsingContext context, NestMode mode) {
    context.parseChar('r', TRUE_VALUE_PARSE_ERROR);
    context.parseChar('u', TRUE_VALUE_PARSE_ERROR);
    context.parseChar('e', TRUE_VALUE_PARSE_ERROR);
    moveToNextToken(context, mode);
    return true;
  }

}
