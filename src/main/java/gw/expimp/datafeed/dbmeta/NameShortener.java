package gw.expimp.datafeed.dbmeta;

/**
 * Keeps database names within a maximum length: a longer name keeps its beginning and ends with a hash of the whole.
 */
public class NameShortener {

    private static final int HASH_LENGTH = 8;

    private final int maxLength;

    public NameShortener(int _maxLength) {
        maxLength = _maxLength;
    }

    public String shorten(String name) {
        if (name.length() <= maxLength) {
            return name;
        }
        return name.substring(0, maxLength - HASH_LENGTH - 1) + "_" + String.format("%08X", name.hashCode());
    }
}
