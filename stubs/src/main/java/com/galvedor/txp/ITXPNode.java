// Stand-in for the application server's ITXPNode: one participant of a transaction process.
package com.galvedor.txp;

public interface ITXPNode {

  enum State {
    NONE, WORKING, OK, READ_ONLY, FAILED, COMPLETED
  }

  State begin(ITXProcess process, ITXPid correlationID);

  State work(ITXProcess process);

  State commit(ITXProcess process);

  State rollback(ITXProcess process);

  void forget(ITXProcess process);
}
