/*
 * Builds an instance of the target class from a JSON object and fills its properties by
 * reflection. parseValue starts with the cursor on '{' and steps past it. It then creates the
 * instance through its no-args constructor and reads name, colon and value groups for as long as
 * each value is followed by a comma, and finally requires '}'. The registry picks the parser for
 * each property value from that value's first character. That parser runs with IN_OBJECT, so it
 * ends with the cursor on the following comma or brace. After the closing brace, the caller's
 * NestMode decides whether reaching the end of input is an error.
 */
package gw.expimp.serialization.serializer.simple;

class JsonObjectParser extends JsonValueParser {
  public static final String JSON_OBJECT_PARSE_ERROR = "Error while parsing JSON object";
  private static final String OPENING_BRACES_OR_NULL = "{ or null";
  private static final String CLOSING_BRACKETS_OR_OPENING_BRACES_OR_NULL = "] or { or null";
  private static final String CLOSING_BRACES_OR_PROPERTY_NAME = "} or property name";
  private static final String EXPECTED_COLON_CHARACTER = "Expected : character";
  private static final String PROPERTY_VALUE = "property value";
  private static final String PROPERTY_NAME = "property name";

  private final JsonStringParser stringParser;
  private final JsonValueParserRegistry registry;

  /**
   * The registry returns its stringParser field as it is, so the string parser must already be
   * registered before this constructor runs; otherwise stringParser stays null.
   */
  public JsonObjectParser(JsonValueParserRegistry _registry) {
    this.registry = _registry;
    this.stringParser = registry.getStringParser();
  }

  @Override
  public String expectedArrayComponentValues() {
    return OPENING_BRACES_OR_NULL;
  }

  @Override
  public String expectedClosingBracketsOrArrayComponentValues() {
    return CLOSING_BRACKETS_OR_OPENING_BRACES_OR_NULL;
  }

  @Override
  public boolean valueStart(JsonParsingContext context) {
    return context.objectValueStart();
  }

  @Override
  public Object parseValue(String propertyName, Class<?> typeInfo, Class<?> parentTypeInfo, JsonParsingContext context, NestMode mode) {
    parseObjectOpeningBraces(context);
    Object currObj = ReflectionUtil.createObjectUsingNoArgsConstructor(typeInfo, context);
    boolean propertiesPresent = parseObjectProperties(currObj, context);
    parseObjectClosingBraces(context, propertiesPresent, mode);
    return currObj;
  }

  private void parseObjectOpeningBraces(JsonParsingContext context) {
    context.moveToNextToken(JSON_OBJECT_PARSE_ERROR, CLOSING_BRACES_OR_PROPERTY_NAME);
  }

  /**
   * The result is true only if the first token after '{' is a quote, so {} returns false and the
   * loop never runs; any other token falls through to the closing-brace check, which reports it.
   */
  private boolean parseObjectProperties(Object currObj, JsonParsingContext context) {
    boolean result = propertyNameStart(context);
    boolean expectProperty = result;

    while (expectProperty) {
      parseObjectPropertyNameAndValue(currObj, context);
      expectProperty = parseCommaIfPresent(context);
    }
    return result;
  }

  private boolean propertyNameStart(JsonParsingContext context) {
    return context.stringValueStart();
  }

  private void parseObjectPropertyNameAndValue(Object currObj, JsonParsingContext context) {
    String propertyName = parseObjectPropertyName(context);
    parseColonSeparator(context);
    // The value is fully parsed before it is assigned, and the expected type comes from currObj's
    // declared property named in the JSON.
    Object propertyValue = parseObjectPropertyValue(currObj, propertyName, context);
    ReflectionUtil.setProperty(currObj, propertyName, propertyValue, context);
  }

  private String parseObjectPropertyName(JsonParsingContext context) {
    return stringParser.parsePropertyName(context);
  }

  private void parseColonSeparator(JsonParsingContext context) {
    if (!context.colon()) {
      throw new PmtJsonParseException(context.withContext(EXPECTED_COLON_CHARACTER));
    }
    context.moveToNextToken(JSON_OBJECT_PARSE_ERROR, PROPERTY_VALUE);
  }

  private Object parseObjectPropertyValue(Object obj, String propertyName, JsonParsingContext context) {
    Class<?> propertyTypeInfo = ReflectionUtil.getPropertyType(obj, propertyName, context);
    Class<?> parentTypeInfo = obj.getClass();
    // The parser is chosen from the JSON's current character, not from the property's declared
    // type; the declared type is only passed on to it.
    JsonValueParser parser = registry.findJsonValueParser(context);
    return parser.parseValue(propertyName, propertyTypeInfo, parentTypeInfo, context, NestMode.IN_OBJECT);
  }

  private boolean parseCommaIfPresent(JsonParsingContext context) {
    if (context.comma()) {
      context.moveToNextToken(JSON_OBJECT_PARSE_ERROR, PROPERTY_NAME);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Example: for {"a":1 x the value ends on x, which is not a comma, so the loop stops; x is also
   * not '}', so the error reads "Expected } or comma but found x".
   */
  private void parseObjectClosingBraces(JsonParsingContext context, boolean propertiesPresent, NestMode mode) {
    if (!context.closingBraces()) {
      throw new PmtJsonParseException(context.withContext(JSON_OBJECT_PARSE_ERROR + ". Expected }" + (propertiesPresent ? " or comma" : " or property name") + " but found " + context.currChar()));
    }
    moveToNextToken(context, mode);
  }

}
