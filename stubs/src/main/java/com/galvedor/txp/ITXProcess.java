// Stand-in for the application server's ITXProcess: a transaction process that runs nodes all or nothing.
package com.galvedor.txp;

import com.galvedor.prop.vs.VirtualSpace;

public interface ITXProcess {

  /** Milliseconds left, Long.MAX_VALUE without a time limit. */
  long getRemainingTime();

  void addTransactionContainer(VirtualSpace virtualSpace);
}
