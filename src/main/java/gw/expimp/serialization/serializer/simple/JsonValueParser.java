/*
 * Base for the per-kind JSON value parsers. The one-argument parseValue is the top-level entry
 * point: it has no property name and no parent type. moveToNextToken runs after a value ends. At
 * TOP_LEVEL the end of input is allowed. Nested modes require more input and raise an error naming
 * the expected comma or closing character.
 */
package gw.expimp.serialization.serializer.simple;

abstract class JsonValueParser {
  public static final String COMMA_OR_BRACES = "comma or }";
  public static final String COMMA_OR_BRACKETS = "comma or ]";
  public static final String CLOSING_BRACKETS_OR = "] or ";

  public abstract Object parseValue(String propertyName, Class<?> typeInfo, Class<?> parentTypeInfo, JsonParsingContext context, NestMode mode);
  public abstract String expectedArrayComponentValues();
  public abstract String expectedClosingBracketsOrArrayComponentValues();
  public abstract boolean valueStart(JsonParsingContext context);
  public Object parseValue(Class<?> typeInfo, JsonParsingContext context) {
    return this.parseValue(null, typeInfo, null, context, NestMode.TOP_LEVEL);
  }
  public void moveToNextToken(JsonParsingContext context, NestMode mode) {
    if (mode == NestMode.TOP_LEVEL) {
      context.moveToNextToken();
    }
    else {
      context.moveToNextToken(mode.errorContext(), mode.expectedTokens());
    }
  }
}
