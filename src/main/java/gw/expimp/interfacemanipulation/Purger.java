/*
 * Declares dropping all tables, dropping all but named ones, and listing tables.
 */
package gw.expimp.interfacemanipulation;

import java.util.Collection;
import java.util.List;

public interface Purger {
  void dropTables();

  void dropTablesExcluding(Collection<String> tablesToKeep);

  List<String> findAllTables();
}
