package gw.expimp.serialization.serializer.simple;

class JsonStringParser extends JsonValueParser {
  public static final String JSON_STRING_PARSE_ERROR = "Error while parsing JSON string";
  private static final int HEX_RADIX = 16;
  private static final String PROPERTY_NAME = "property name";
  private static final String STRING_PROPERTY_VALUE = "string value";
  private static final String UNICODE_INSIDE_PROPERTY_NAME = "unicode character inside property name";
  private static final String UNICODE_INSIDE_STRING_VALUE = "unicode character inside string value";
  private static final String STRING_OR_NULL = "string or null";
  private static final String CLOSING_BRACKETS_OR_STRING_OR_NULL = "] or " + STRING_OR_NULL;
  private static final String CONTROL_CHARACTERS_NOT_ESCAPED = "Unicode control characters must be encoded in \\uxxxx format";

  @Override
  public String parseValue(String propertyName, Class<?> typeInfo, Class<?> parentTypeInfo, JsonParsingContext context, NestMode mode) {
    // The property name and type arguments are ignored, because a string value's result depends
    // only on the characters between the quotes.
    return parseString(context, false, mode);
  }
  @Override
  public String expectedArrayComponentValues() {
    return STRING_OR_NULL;
  }

  @Override
  public String expectedClosingBracketsOrArrayComponentValues() {
    return CLOSING_BRACKETS_OR_STRING_OR_NULL;
  }

  @Override
  public boolean valueStart(JsonParsingContext context) {
    return context.stringValueStart();
  }

  public String parsePropertyName(JsonParsingContext context) {
    return parseString(context, true, NestMode.IN_OBJECT);
  }

  /**
   * The cursor must be on the opening quote. Each pass of the loop must move the cursor forward,
   * either directly or through parseEscapedChar, or the loop would never reach stringValueEnd.
   */
  private String parseString(JsonParsingContext context, boolean propertyName, NestMode mode) {
    StringBuilder stringBuilder = new StringBuilder();
    parseStringStart(propertyName, context);
    while (!context.stringValueEnd()) {
      if (context.currChar() == '\\') {
        parseEscapedChar(context, propertyName, stringBuilder);
      }
      else {
        // The named whitespace controls are checked before the generic CONTROL test, so the error
        // message can state the escape form the character needs.
        if (context.currChar() == '\b') {
          throw specialCharError("Backspace", "\\b", context);
        }
        else if (context.currChar() == '\f') {
          throw specialCharError("Form feed", "\\f", context);
        }
        else if (context.currChar() == '\n') {
          throw specialCharError("New line", "\\n", context);
        }
        else if (context.currChar() == '\r') {
          throw specialCharError("Carriage return", "\\r", context);
        }
        else if (context.currChar() == '\t') {
          throw specialCharError("Tab", "\\t", context);
        }
        else if (Character.getType(context.currChar()) == Character.CONTROL) {
          throw unescapedControlCharacterException(context);
        }
        else {
          stringBuilder.append(context.currChar());
          context.moveNextPos(JSON_STRING_PARSE_ERROR, propertyName ? PROPERTY_NAME : STRING_PROPERTY_VALUE);
        }
      }
    }
    // At this point the cursor is still on the closing quote.
    moveToNextToken(context, mode);
    return stringBuilder.toString();
  }

  private void parseStringStart(boolean propertyName, JsonParsingContext context) {
    if (!context.stringValueStart()) {
      throw new PmtJsonParseException(context.withContext(JSON_STRING_PARSE_ERROR + ". Expected '\"' but found " + context.currChar()));
    }
    context.moveNextPos(JSON_STRING_PARSE_ERROR, propertyName ? PROPERTY_NAME : STRING_PROPERTY_VALUE);
  }

  /**
   * Entered with the cursor on the backslash. The first move steps onto the escape letter. The
   * final move steps past the last character consumed, so the main loop resumes on the next unread
   * character.
   */
  private void parseEscapedChar(JsonParsingContext context, boolean propertyName, StringBuilder stringBuilder) {
    context.moveNextPos(JSON_STRING_PARSE_ERROR, propertyName ? PROPERTY_NAME : STRING_PROPERTY_VALUE);
    char c = context.currChar();
    if (c == '"') {
      stringBuilder.append("\"");
    }
    else if (c == '\\') {
      stringBuilder.append("\\");
    }
    else if (c == '/') {
      stringBuilder.append("/");
    }
    else if (c == 'b') {
      stringBuilder.append("\b");
    }
    else if (c == 'f') {
      stringBuilder.append("\f");
    }
    else if (c == 'n') {
      stringBuilder.append("\n");
    }
    else if (c == 'r') {
      stringBuilder.append("\r");
    }
    else if (c == 't') {
      stringBuilder.append("\t");
    }
    else if (c == 'u') {
      // parseUnicode leaves the cursor on the fourth hex digit, and the move at the end of this
      // method steps past it.
      parseUnicode(context, propertyName, stringBuilder);
    }
    else {
      throw new PmtJsonParseException(context.withContext(JSON_STRING_PARSE_ERROR + ". Expected \" (double quote) or \\ (slash) or / (backslash) or b (backspace) or f (form feed) or n (new line) or r (carriage return) or t (tab) or u (unicode start) but found " + c));
    }
    context.moveNextPos(JSON_STRING_PARSE_ERROR, propertyName ? PROPERTY_NAME : STRING_PROPERTY_VALUE);
  }

  private void parseUnicode(JsonParsingContext context, boolean propertyName, StringBuilder stringBuilder) {
    StringBuilder codePointBuilder = new StringBuilder();
    String errorMessage = propertyName ? UNICODE_INSIDE_PROPERTY_NAME : UNICODE_INSIDE_STRING_VALUE;
    context.moveNextPos(JSON_STRING_PARSE_ERROR, errorMessage);
    codePointBuilder.append(context.currChar());
    context.moveNextPos(JSON_STRING_PARSE_ERROR, errorMessage);
    codePointBuilder.append(context.currChar());
    context.moveNextPos(JSON_STRING_PARSE_ERROR, errorMessage);
    codePointBuilder.append(context.currChar());
    context.moveNextPos(JSON_STRING_PARSE_ERROR, errorMessage);
    codePointBuilder.append(context.currChar());
    int codePoint = convertToIntInHex(codePointBuilder.toString(), context);
    stringBuilder.appendCodePoint(codePoint);
  }

  private int convertToIntInHex(String codePointInTextFormat, JsonParsingContext context) {
    if (!codePointInTextFormat.matches("[0-9a-fA-F]{4}")) {
      throw new PmtJsonParseException(context.withContext(JSON_STRING_PARSE_ERROR + ". Expected unicode but found \\u" + codePointInTextFormat));
    }
    return Integer.parseInt(codePointInTextFormat, HEX_RADIX);
  }

  private PmtJsonParseException unescapedControlCharacterException(JsonParsingContext context) {
    return new PmtJsonParseException(context.withContext(JSON_STRING_PARSE_ERROR + ". " + CONTROL_CHARACTERS_NOT_ESCAPED));
  }

  private PmtJsonParseException specialCharError(String specialCharName, String escapedForm, JsonParsingContext context) {
    return new PmtJsonParseException(context.withContext(JSON_STRING_PARSE_ERROR + ". " + specialCharName + " character must be encoded as " + escapedForm));
  }

}
