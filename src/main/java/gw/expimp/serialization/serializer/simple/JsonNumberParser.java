/*
 * Reads a JSON number character by character, following the JSON grammar of an optional minus
 * sign, an integer part, an optional fraction and an optional exponent. The grammar steps append
 * to one StringBuilder while they advance the shared context, and they report whether a fraction
 * or an exponent was seen. The collected text is then converted: a parse function is looked up by
 * target class, a fraction or exponent is rejected for non-floating targets, and library parse
 * failures are wrapped in parse exceptions. Date targets take the number as milliseconds since the
 * epoch.
 */
package gw.expimp.serialization.serializer.simple;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * JSON serialization utility. Parses a JSON number into a numeric Java type or a Date.
 */
class JsonNumberParser extends JsonValueParser {

  private static final String NUMBER_OR_NULL = "number or null";
  private static final String CLOSING_BRACKETS_OR_NUMBER_OR_NULL = "] or number or null";
  private static final char ZERO_CHAR = '0';
  private static final char MINUS_CHAR = '-';
  private static final char PLUS_CHAR = '+';
  private static final char EXPONENT_SMALL_CHAR = 'e';
  private static final char EXPONENT_LARGE_CHAR = 'E';
  private static final String JSON_NUMBER_PARSING_ERROR = "Error while parsing JSON number";
  private static final String DIGIT = "digit";
  private static final String DIGIT_OR_PLUS_OR_MINUS = "digit or + or -";
  private static final char DOT = '.';

  private static final Function<String, Object> PARSE_BYTE_BLOCK = Byte::parseByte;
  private static final Function<String, Object> PARSE_SHORT_BLOCK = Short::parseShort;
  private static final Function<String, Object> PARSE_INT_BLOCK = Integer::parseInt;
  private static final Function<String, Object> PARSE_LONG_BLOCK = Long::parseLong;
  private static final Function<String, Object> PARSE_FLOAT_BLOCK = Float::parseFloat;
  private static final Function<String, Object> PARSE_DOUBLE_BLOCK = Double::parseDouble;
  /**
   * 0 gives the epoch itself and a negative value gives a moment before it.
   */
  private static final Function<String, Object> PARSE_DATE_BLOCK = (str) -> new Date(Long.parseLong(str));

  /**
   * Wrapper and primitive classes map to the same function, so Integer and int fields parse alike;
   * any class not listed, such as BigDecimal, is rejected by lookupParseMethod.
   */
  private static final Map<Class<?>, Function<String, Object>> PARSE_METHOD = new HashMap<Class<?>, Function<String, Object>>() {
    {
      put(Byte.class, PARSE_BYTE_BLOCK);
      put(byte.class, PARSE_BYTE_BLOCK);
      put(Short.class, PARSE_SHORT_BLOCK);
      put(short.class, PARSE_SHORT_BLOCK);
      put(Integer.class, PARSE_INT_BLOCK);
      put(int.class, PARSE_INT_BLOCK);
      put(Float.class, PARSE_FLOAT_BLOCK);
      put(float.class, PARSE_FLOAT_BLOCK);
      put(Double.class, PARSE_DOUBLE_BLOCK);
      put(double.class, PARSE_DOUBLE_BLOCK);
      put(Long.class, PARSE_LONG_BLOCK);
      put(long.class, PARSE_LONG_BLOCK);
      put(Date.class, PARSE_DATE_BLOCK);
    }
  };

  /**
   * Only these four classes may carry a fraction or exponent; every other class in PARSE_METHOD,
   * Date included, is treated as integral.
   */
  private static final Set<Class<?>> FLOATING_POINT_TYPES = new HashSet<>(Arrays.asList(Float.class, Double.class, float.class, double.class));

  @Override
  public boolean valueStart(JsonParsingContext context) {
    return context.numberValueStart();
  }

  @Override
  public String expectedArrayComponentValues() {
    return NUMBER_OR_NULL;
  }

  @Override
  public String expectedClosingBracketsOrArrayComponentValues() {
    return CLOSING_BRACKETS_OR_NUMBER_OR_NULL;
  }

  @Override
  public Object parseValue(String propertyName, Class<?> typeInfo, Class<?> parentTypeInfo, JsonParsingContext context, NestMode mode) {
    StringBuilder numberBuilder = new StringBuilder();
    // - (optional)
    parseOptionalMinusSign(numberBuilder, context);
    // digit (mandatory)
    char firstDigit = parseDecimalPart(numberBuilder, context);
    // Each step leaves the context on the first character it did not take, and the next step
    // inspects that character.
    boolean hasFraction = parseOptionalFraction(numberBuilder, context, firstDigit);
    boolean hasExponent = parseOptionalExponent(numberBuilder, context);
    String numberAsString = numberBuilder.toString();
    // Assignability is judged only after the whole text is read, so error messages quote the full
    // number.
    Object result = parseNumberValue(propertyName, typeInfo, parentTypeInfo, context, numberAsString, hasFraction, hasExponent);
    moveToNextToken(context, mode);
    return result;
  }

  private void parseOptionalMinusSign(StringBuilder numberBuilder, JsonParsingContext context) {
    // A leading plus is not taken here, so +1 fails in parseDigit because + is not a digit.
    if (context.currChar() == MINUS_CHAR) {
      numberBuilder.append(MINUS_CHAR);
      context.moveNextPos(JSON_NUMBER_PARSING_ERROR, DIGIT);
    }
  }

  private char parseDecimalPart(StringBuilder numberBuilder, JsonParsingContext context) {
    char firstDigit = parseDigit(context);
    numberBuilder.append(firstDigit);
    // A leading zero stands alone: for 012 only the 0 is taken, and the 1 is then rejected by
    // parseOptionalFraction.
    if (firstDigit != ZERO_CHAR) {
      appendOptionalDigits(numberBuilder, context);
    }
    return firstDigit;
  }

  private boolean parseOptionalFraction(StringBuilder numberBuilder, JsonParsingContext context, char firstDigit) {
    // The number ends right after its integer part, so there is no fraction
    if (endOfNumber(context)) {
      return false;
    }
    char c = context.currChar();
    // if leading digit is 0, it should be followed by . or an exponent or the end of the number
    if (firstDigit == ZERO_CHAR && c != DOT && c != EXPONENT_SMALL_CHAR && c != EXPONENT_LARGE_CHAR) {
      throw new PmtJsonParseException(context.withContext(JSON_NUMBER_PARSING_ERROR + ". Expected '.' but found '" + context.currChar() + "'"));
    } else if (c != DOT) { // optional
      return false;
    }
    numberBuilder.append(DOT);
    // A dot needs at least one digit after it, so 1.e5 fails at the e.
    context.moveNextPos(JSON_NUMBER_PARSING_ERROR, DIGIT);
    numberBuilder.append(parseDigit(context));
    appendOptionalDigits(numberBuilder, context);
    return true;
  }

  private boolean parseOptionalExponent(StringBuilder numberBuilder, JsonParsingContext context) {
    // Only end of input is tested here, because any character other than e or E simply ends the
    // number.
    if (context.eos()) {
      return false;
    }
    char c = context.currChar();
    if (c == EXPONENT_SMALL_CHAR || c == EXPONENT_LARGE_CHAR) { //optional
      numberBuilder.append(c);
      context.moveNextPos(JSON_NUMBER_PARSING_ERROR, DIGIT_OR_PLUS_OR_MINUS);
    } else {
      return false;
    }
    c = context.currChar();
    // At most one sign is taken: 1e-3 and 1E+3 pass, while 1e+-3 fails at the second sign because
    // it is not a digit.
    if (c == MINUS_CHAR || c == PLUS_CHAR) {
      numberBuilder.append(c);
      context.moveNextPos(JSON_NUMBER_PARSING_ERROR, DIGIT);
    }
    numberBuilder.append(parseDigit(context));
    appendOptionalDigits(numberBuilder, context);
    return true;
  }

  private boolean endOfNumber(JsonParsingContext context) {
    // These are the characters that may follow a whole number: whitespace, a comma, a closing
    // bracket or brace, or end of input.
    return context.eos() ||
            context.isWhiteSpace() ||
            context.comma() ||
            context.closingBrackets() ||
            context.closingBraces();
  }

  private char parseDigit(JsonParsingContext context) {
    char c = context.currChar();
    if (!context.isDigit(c)) {
      throw new PmtJsonParseException(context.withContext(JSON_NUMBER_PARSING_ERROR + ". Expected digit but found '" + context.currChar() + "'"));
    }
    context.moveNextPos();
    return c;
  }

  private void appendOptionalDigits(StringBuilder numberBuilder, JsonParsingContext context) {
    // eos is tested first so currChar is not read past the end in this loop.
    while (!context.eos() && context.isDigit(context.currChar())) {
      numberBuilder.append(context.currChar());
      context.moveNextPos();
    }
  }

  /*
    Check if 'number' can be assigned to 'property' step by step:
    1. Check that 'property' is one of the supported type for numerical values. Throw otherwise.
    2. If 'property' is of integer type, check that 'number' has neither fractional nor exponential part.
    Throw otherwise
    3. Check that 'number' can be actually parsed into 'property'. Throw otherwise.
   */
  private Object parseNumberValue(String propertyName, Class<?> typeInfo, Class<?> parentTypeInfo, JsonParsingContext context, String numberAsString, boolean hasFraction, boolean hasExponent) {
    // The lookup comes first, so an unsupported target type is reported before any format problem.
    Function<String, Object> parseMethod = lookupParseMethod(propertyName, typeInfo, parentTypeInfo, context, numberAsString);
    validateIntegerFormatIfNeeded(hasFraction, hasExponent, propertyName, typeInfo, numberAsString, context);
    return invokeParseMethod(propertyName, typeInfo, parentTypeInfo, parseMethod, numberAsString, context);
  }

  private Function<String, Object> lookupParseMethod(String propertyName, Class<?> typeInfo, Class<?> parentTypeInfo, JsonParsingContext context, String numberAsString) {
    Function<String, Object> result = PARSE_METHOD.get(typeInfo);
    if (result == null) {
      throw new PmtJsonParseException(context.withContext(
              JSON_NUMBER_PARSING_ERROR +
                      ". Unable to assign number: " +
                      numberAsString + " to '" + propertyName + "'. '" + propertyName +
                      "' on type '" + parentTypeInfo.getName() + " has type '" + typeInfo.getName() +
                      "' which is not one of supported number type (null, Byte, Short, Integer, Long, Float, Double, Date)"
      ));
    }
    return result;
  }

  private void validateIntegerFormatIfNeeded(boolean hasFraction, boolean hasExponent, String propertyName, Class<?> typeInfo, String numberAsString, JsonParsingContext context) {
    // For example, 1.0 or 1e3 for an int or long property fails even though its value is integral,
    // while a double property accepts both.
    if (integerType(typeInfo) && (hasFraction || hasExponent)) {
      String errorMsg =
              ". " +
                      (propertyName != null ? "Property " + propertyName : "Number value" ) +
                      " is mapped to " + typeInfo.getName() +
                      " which should contain neither fractional nor exponential parts but the parsed number " +
                      numberAsString +
                      " does not meet this criteria";
      throw new PmtJsonParseException(context.withContext(JSON_NUMBER_PARSING_ERROR + errorMsg));
    }
  }

  private Object invokeParseMethod(String propertyName, Class<?> typeInfo, Class<?> parentTypeInfo, Function<String, Object> parseMethod, String numberAsString, JsonParsingContext context) {
    try {
      // Range errors arrive here as NumberFormatException, for example 128 for a byte or
      // 2147483648 for an int; Float and Double parse a value that is too large to infinity
      // instead of throwing.
      return parseMethod.apply(numberAsString);
    } catch (Exception e) {
      throw new PmtJsonParseException(context.withContext(
              JSON_NUMBER_PARSING_ERROR +
                      ". Unable to parse: " +
                      numberAsString + (propertyName != null ? " to property " + propertyName + " on type " + parentTypeInfo : "") +
                      ". Number value " + numberAsString + " is not valid " + typeInfo.getName()
      ));
    }
  }

  private boolean integerType(Class<?> typeInfo) {
    return !FLOATING_POINT_TYPES.contains(typeInfo);
  }

  @Override
  public void moveToNextToken(JsonParsingContext context, NestMode mode) {
    // At top level a number may end the input, so 42 alone parses; inside an array something must
    // still follow, so input ending right after [1 fails here.
    context.skipWhiteSpace();
    if (mode != NestMode.TOP_LEVEL && context.eos()) {
      throw new PmtJsonParseException("JSON parsing failure. " + mode.errorContext() + ". Expected " + mode.expectedTokens() + " but reached end of JSON");
    }
  }

}
