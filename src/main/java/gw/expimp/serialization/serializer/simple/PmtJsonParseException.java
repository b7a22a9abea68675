/*
 * Unchecked exception for a JSON parse failure, with a message and optional cause.
 */
package gw.expimp.serialization.serializer.simple;

public class PmtJsonParseException extends RuntimeException {

    public PmtJsonParseException(String message) {
        super(message);
    }

    public PmtJsonParseException(String message, Exception e) {
        super(message, e);
    }
}
