package gw.expimp.pmt.migration;

import com.guidewire.pl.system.bundle.EntityBundleImpl;

/**
 * {@link EntityBundleImpl} designed for in-memory execution. The {@link #commit()} method is no-op.
 */
public class InMemoryBundle extends EntityBundleImpl {
  public void commit() {
  }
}
