/*
 * Reads a JSON array from the parsing context into a Java array of the requested array class.
 * parseValue rejects non-array targets and asks the registry for the parser that matches the
 * component type. It then steps past the opening bracket, reads elements into a list, copies the
 * list into a reflectively created array and finally requires a closing bracket. Each element may
 * be either null or a value that the component parser accepts.
 */
package gw.expimp.serialization.serializer.simple;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON serialization utility. Parses a JSON array into a Java array.
 */
class JsonArrayParser extends JsonValueParser {

  public static final String JSON_ARRAY_PARSE_ERROR = "Error while parsing JSON array";
  /**
   * Texts used when this parser is the component parser of an enclosing array: the first names
   * what may stand at an element position, the second what may follow the enclosing array's
   * opening bracket.
   */
  private static final String OPENING_BRACKETS_OR_NULL = "[ or null";
  private static final String CLOSING_BRACKETS_OR_OPENING_BRACKETS_OR_NULL = "] or [ or null";
  private static final char COMMA_SEPARATOR = ',';

  private final JsonValueParserRegistry registry;
  private final JsonNullParser nullParser;

  public JsonArrayParser(JsonValueParserRegistry _registry) {
    nullParser = _registry.getNullParser();
    registry = _registry;
  }

  @Override
  public boolean valueStart(JsonParsingContext context) {
    return context.arrayValueStart();
  }

  @Override
  public String expectedArrayComponentValues() {
    return OPENING_BRACKETS_OR_NULL;
  }

  @Override
  public String expectedClosingBracketsOrArrayComponentValues() {
    return CLOSING_BRACKETS_OR_OPENING_BRACKETS_OR_NULL;
  }

  @Override
  public Object parseValue(String propertyName, Class<?> typeInfo, Class<?> parentTypeInfo, JsonParsingContext context, NestMode mode) {
    // Only Java arrays are built, so a List or Set target fails here before any input is consumed.
    if (!typeInfo.isArray()) {
      throw new PmtJsonParseException(context.withContext("Collection type " + typeInfo.getName() + " is not supported"));
    }
    JsonValueParser parser = registry.findJsonArrayComponentParser(typeInfo.getComponentType());
    parseArrayOpeningBrackets(context, parser);
    Object result = parseArrayComponents(propertyName, typeInfo, parser, context);
    // The length of the built array, not the raw input, picks the error text: with elements the
    // missing token is ] or a comma, without them ] or a component value.
    parseArrayClosingBrackets(context, Array.getLength(result) > 0, parser, mode);
    return result;
  }

  private void parseArrayOpeningBrackets(JsonParsingContext context, JsonValueParser parser) {
    // The current character is the opening bracket that valueStart matched, and the component
    // parser supplies the text naming ] or an element as what may come next.
    context.moveToNextToken(JSON_ARRAY_PARSE_ERROR, parser.expectedClosingBracketsOrArrayComponentValues());
  }

  /**
   * Parses the array components; null values may be mixed with values of the component type.
   *
   * @param propertyName             Name of the property being parsed
   * @param arrayType                Type of array we are expecting
   * @param componentValueParser     Appropriate array component value parser to use.
   * @param context                  Current context 
   * @return Array of the expected component type
   */
  protected Object parseArrayComponents(String propertyName, Class<?> arrayType, JsonValueParser componentValueParser, JsonParsingContext context) {
    List<Object> result = new ArrayList<>();
    // The loop starts only if the first token begins null or a component value, so [] gives an
    // empty list, and it repeats only while a comma follows the previous element. After a comma an
    // element is required, so [1,] fails in the else branch below.
    for (boolean expectNext = nullableValueStart(componentValueParser, context); expectNext; expectNext = parseCommaIfPresent(componentValueParser, context)) {
      Object componentValue;
      // null is tested before the component parser, so nulls are read in any array and their fit
      // is judged later by Array.set.
      if (context.nullValueStart()) {
        componentValue = nullParser.parseValue(propertyName, arrayType.getComponentType(), arrayType, context, NestMode.IN_ARRAY);
      } else if (componentValueParser.valueStart(context)) {
        componentValue = componentValueParser.parseValue(propertyName, arrayType.getComponentType(), arrayType, context, NestMode.IN_ARRAY);
      } else {
        throw new PmtJsonParseException(context.withContext(JSON_ARRAY_PARSE_ERROR + ". Expected " + componentValueParser.expectedArrayComponentValues() +
                " but found " + context.currChar()));
      }
      result.add(componentValue);
    }
    // Values are collected first because the count is unknown until the loop ends, and the array
    // is then created with exactly that many slots.
    Object array = ReflectionUtil.createArray(arrayType, result.size());
    for (int i = 0; i < result.size(); ++i) {
      Object o = result.get(i);
      try {
        // For primitive arrays Array.set unwraps boxed values, and a null or mismatched value
        // throws IllegalArgumentException; for example [1, null] for an int[] fails at index 1
        // after the whole array has been read.
        Array.set(array, i, o);
      } catch (IllegalArgumentException e) {
        throw new PmtJsonParseException(context.withContext(JSON_ARRAY_PARSE_ERROR + ". Value " + o + " cannot be assigned to component type " + arrayType.getComponentType().getName()), e);
      }
    }
    return array;
  }

  private void parseArrayClosingBrackets(JsonParsingContext context, boolean hasItems, JsonValueParser parser, NestMode mode) {
    // For example, in [1 2 the loop stops at 2 because no comma follows, and the message names ]
    // or comma and reports 2.
    if (!context.closingBrackets()) {
      throw closingBracketsException(context, hasItems, parser);
    }
    moveToNextToken(context, mode);
  }

  private boolean parseCommaIfPresent(JsonValueParser componentValueParser, JsonParsingContext context) {
    if (context.currChar() == COMMA_SEPARATOR) {
      context.moveToNextToken(JSON_ARRAY_PARSE_ERROR, componentValueParser.expectedArrayComponentValues());
      return true;
    }
    return false;
  }

  public boolean nullableValueStart(JsonValueParser componentValueParser, JsonParsingContext context) {
    // True when the current token starts null or a value of the component parser, which decides
    // whether the array has any elements.
    return nullParser.valueStart(context) || componentValueParser.valueStart(context);
  }

  private PmtJsonParseException closingBracketsException(JsonParsingContext context, boolean hasItems, JsonValueParser componentValueParser) {
    String message = JSON_ARRAY_PARSE_ERROR +
            ". Expected either ] or " +
            (hasItems
                    ? "comma" : componentValueParser.expectedArrayComponentValues()) +
            " but found " + context.currChar();
    return new PmtJsonParseException(context.withContext(message));
  }

}
