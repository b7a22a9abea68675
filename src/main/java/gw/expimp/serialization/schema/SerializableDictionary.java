/*
 * Holds a Dictionary's type, relative type and values in plain fields; the constructor copies them
 * out and toDictionary builds a new Dictionary from them.
 */
package gw.expimp.serialization.schema;

import gw.expimp.common.datamodel.schema.Dictionary;

import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SerializableDictionary {

  private String type;

  private String relativeType;

  private String[] values;

  @SuppressWarnings("unused")
  public SerializableDictionary() {
  }

  public SerializableDictionary(Dictionary dictionary) {
    type = dictionary.getType();
    relativeType = dictionary.getRelativeType();
    values = dictionary.getValues().toArray(new String[0]);
  }

  public Dictionary toDictionary() {
    // Values are collected into a TreeSet, so they come back sorted, with duplicates dropped.
    return new Dictionary(type, relativeType, Stream.of(values).collect(Collectors.toCollection(TreeSet::new)));
  }

}
