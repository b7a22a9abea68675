package gw.expimp.serialization.serializer.simple;

/**
 * Json decoder which is able to decode json string representation of target type T.
 */
class PmtJsonDecoder {

  private final JsonValueParserRegistry registry;

  public PmtJsonDecoder() {
    this.registry = createJsonValueParsersRegistry();
  }

  /**
   * Decode json to target type T.&nbsp;Target type must have a no-args constructor
   * @param <T> target type
   * @param json source json
   * @param type target type class
   * @return decoded object of target T
   * @throws PmtJsonParseException when
   * <ol>
   *   <li>json is null or empty
   *   <li>json is not valid json format
   *   <li>Source json structure does not match target java structure
   *   <li>Target type does not have a no-args constructor
   * </ol>
   */
  public <T> T fromJson(String json, Class<T> type) {
    validateNullJson(json);
    return parse(json, type);
  }

  private void validateNullJson(String json) {
    if (json == null) {
      throw new PmtJsonParseException("Error when parsing json. Null reference is not valid json format");
    }
  }

  private <T> T parse(String json, Class<T> type) {
    JsonParsingContext context = new JsonParsingContext(json);
    // Leading whitespace is skipped first, so whitespace-only input is reported as empty.
    context.skipWhiteSpace();
    validateEmptyJson(context);
    // The parser is chosen from the first non-whitespace character.
    JsonValueParser jsonValueParser = registry.findJsonValueParser(context);
    // Class.cast throws ClassCastException, not PmtJsonParseException, if the parsed value is not
    // a T.
    T jsonObject = type.cast(jsonValueParser.parseValue(type, context));
    // Any character left after the top-level value is rejected, for example a second value.
    validateNoExtraChars(context);
    return jsonObject;
  }

  private void validateEmptyJson(JsonParsingContext context) {
    if (context.eos()) {
      throw new PmtJsonParseException("Error when parsing json. Empty string is not valid json format");
    }
  }

  private void validateNoExtraChars(JsonParsingContext context) {
    if (!context.eos()) {
      throw new PmtJsonParseException(context.withContext("Expected end of json string but instead found character: " + context.currChar()));
    }
  }

  private JsonValueParserRegistry createJsonValueParsersRegistry() {
    JsonValueParserRegistry result = new JsonValueParserRegistry();
    result.registerNullParser(new JsonNullParser());
    result.registerStringParser(new JsonStringParser());
    result.registerNumberParser(new JsonNumberParser());
    result.registerBooleanParser(new JsonBooleanParser());
    // The object and array parsers receive this registry so that nested values use the same
    // parsers. All parsers are registered before any parsing can run.
    result.registerObjectParser(new JsonObjectParser(result));
    result.registerArrayParser(new JsonArrayParser(result));
    return result;
  }
}
