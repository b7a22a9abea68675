/*
 * Walks a JSON string with a single character index and also tracks a 1-based line and column,
 * used only in error messages. Each predicate reads the character at pos with no bounds check, so
 * callers must stop at end of input first. They rely on eos or on the move methods that throw when
 * input runs out. Only skipWhiteSpace advances the line counter; the other moves just bump the
 * column.
 */
package gw.expimp.serialization.serializer.simple;

class JsonParsingContext {
  private String json;
  private int pos;
  private int displayLine;
  private int displayPos;

  public JsonParsingContext(String _json) {
    this.json = _json;
    this.pos = 0;
    this.displayLine = 1;
    this.displayPos = 1;
  }

  public char currChar() {
    return json.charAt(pos);
  }

  public boolean eos() {
    return pos >= json.length();
  }

  /**
   * A '\n' starts a new line at column 1, while '\r', space and tab each add one column; for
   * "\r\n" the column goes up once, then the line advances.
   */
  public void skipWhiteSpace() {
    while (pos < json.length() && isWhiteSpace()) {
      if (isEndOfLine()) {
        displayLine++;
        displayPos = 1;
      }
      else {
        displayPos++;
      }
      pos++;
    }
  }

  public boolean isWhiteSpace() {
    return json.charAt(pos) == ' ' ||
        json.charAt(pos) == '\t' ||
        json.charAt(pos) == '\n' ||
        json.charAt(pos) == '\r';
  }

  private boolean isEndOfLine() {
    return json.charAt(pos) == '\n';
  }

  /**
   * Unlike the two-argument form, this does not treat reaching the end as an error, which suits a
   * value that ends the whole payload.
   */
  public void moveToNextToken() {
    moveNextPos();
    skipWhiteSpace();
  }

  public void moveNextPos() {
    pos++;
    displayPos++;
  }

  public boolean stringValueStart() {
    return json.charAt(pos) == '"';
  }

  public boolean stringValueEnd() {
    return json.charAt(pos) == '"';
  }

  public boolean nullValueStart() {
    return json.charAt(pos) == 'n';
  }

  /**
   * Only '-' or a digit starts a number, so input such as +1 or .5 is not recognized as a number
   * here.
   */
  public boolean numberValueStart() {
    return json.charAt(pos) == '-' || isDigit(json.charAt(pos));
  }

  public boolean booleanValueStart() {
    return trueValueStart() || falseValueStart();
  }
  public boolean falseValueStart() {
    return json.charAt(pos) == 'f';
  }
  public boolean trueValueStart() {
    return json.charAt(pos) == 't';
  }

  public boolean objectValueStart() {
    return openingBraces();
  }

  public boolean arrayValueStart() {
    return json.charAt(pos) == '[';
  }

  public boolean openingBraces() {
    return json.charAt(pos) == '{';
  }

  public boolean closingBraces() {
    return json.charAt(pos) == '}';
  }

  public boolean closingBrackets() {
    return json.charAt(pos) == ']';
  }

  public boolean colon() {
    return json.charAt(pos) == ':';
  }

  public boolean comma() {
    return json.charAt(pos) == ',';
  }

  /**
   * The context parameter is the leading error text, not a JsonParsingContext; the check runs
   * after whitespace is skipped, so trailing whitespace alone still counts as end of input.
   */
  public void moveToNextToken(String context, String expectedTokens) {
    moveToNextToken();
    if (eos()) {
      throw new PmtJsonParseException("JSON parsing failure. " + context + ". Expected " + expectedTokens + " but reached end of JSON");
    }
  }

  /**
   * Advances exactly one character without skipping whitespace; a null baseErrorMessage drops that
   * part of the message instead of printing null.
   */
  public void moveNextPos(String baseErrorMessage, String expectedTokens) {
    pos++;
    displayPos++;
    if (eos()) {
      throw new PmtJsonParseException("JSON parsing failure. " + (baseErrorMessage != null ? baseErrorMessage+ ". " : "") + "Expected " + expectedTokens + " but reached end of JSON");
    }
  }

  public boolean isDigit(char c) {
    return (c >= '0' && c <= '9');
  }

  /**
   * The message embeds the entire JSON payload, so its size grows with the input.
   */
  public String withContext(String message) {
    return "JSON parsing failure at line " + displayLine + ", position " + displayPos + ". " + message + ". Json payload:" + "\n" + json;
  }

  /**
   * Steps forward first and then compares, so it matches the character after the current one;
   * repeated calls match a literal one character at a time.
   */
  public void parseChar(char expectedChar, String errorMessage) {
    moveNextPos(errorMessage, String.valueOf(expectedChar));
    if (currChar() != expectedChar) {
      throw new PmtJsonParseException(withContext(errorMessage + ". Expected '" + expectedChar + "' but found '" + currChar() + "'"));
    }
  }
}
