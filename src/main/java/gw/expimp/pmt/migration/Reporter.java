/*
 * Declares reporting some data for the payload with the given id.
 */
package gw.expimp.pmt.migration;

public interface Reporter<DATA> {

  void report(String payloadId, DATA data);
}
