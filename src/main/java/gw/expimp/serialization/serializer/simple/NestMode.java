/*
 * Tells a value parser where it sits, which sets the error text and the end-of-input rule applied
 * after the value ends.
 */
package gw.expimp.serialization.serializer.simple;

enum NestMode {
  IN_ARRAY,
  IN_OBJECT,
  TOP_LEVEL;

  public String errorContext() {
    return this == IN_ARRAY ? "Error while parsing JSON array" : JsonObjectParser.JSON_OBJECT_PARSE_ERROR;
  }

  public String expectedTokens() {
    return this == IN_ARRAY ? JsonValueParser.COMMA_OR_BRACKETS : JsonValueParser.COMMA_OR_BRACES;
  }
}
