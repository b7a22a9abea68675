/*
 * Converts objects to JSON text and back into a requested class.
 */
package gw.expimp.serialization.serializer;

public interface JsonSerializer {

  String serialize(Object object);

  <T> T deserialize(String json, Class<T> clazz);

}
