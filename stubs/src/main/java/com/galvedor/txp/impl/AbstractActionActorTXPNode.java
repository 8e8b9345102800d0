// Stand-in for the application server's AbstractActionActorTXPNode: the transaction node of an action actor.
package com.galvedor.txp.impl;

import com.galvedor.ILog;
import com.galvedor.actionactor.AbstractSettings;
import com.galvedor.prop.vs.VSActionTXProcess;
import com.galvedor.txp.ITXPNode;
import com.galvedor.txp.ITXPid;
import com.galvedor.txp.ITXProcess;

public abstract class AbstractActionActorTXPNode<S extends AbstractSettings> implements ITXPNode {

  protected ITXProcess process;
  protected ITXPid pid;
  protected State state = State.NONE;
  private final S settings;
  private Exception failure;
  private Log log;
  private boolean cleanedUp;

  public AbstractActionActorTXPNode(VSActionTXProcess process, S settings) {
    this.process = process;
    this.settings = settings;
  }

  /** Logs for one node through ILog. */
  public class Log {

    public void error(String message, Throwable e) {
      ILog.SEVERE(AbstractActionActorTXPNode.this.getClass(), message + " (" + settings + ")", e);
    }

    public State returnedState(State returned) {
      ILog.FINE(AbstractActionActorTXPNode.this.getClass(), settings + " returns " + returned);
      return returned;
    }
  }

  protected void createLogger() {
    log = new Log();
  }

  protected Log log() {
    if (log == null) {
      createLogger();
    }
    return log;
  }

  public ITXProcess getProcess() {
    return process;
  }

  protected void setState(State state) {
    this.state = state;
  }

  /** The failure of the work, null when it did not fail. */
  public Exception getFailure() {
    return failure;
  }

  protected abstract void prepare() throws Exception;

  public abstract void execute() throws Exception;

  /** Prepares, then executes: OK, or FAILED with the failure kept. */
  @Override
  public State work(ITXProcess process) {
    try {
      prepare();
      execute();
      setState(State.OK);
    } catch (Exception e) {
      failure = e;
      log().error("Node work failed", e);
      setState(State.FAILED);
    }
    return state;
  }

  /** Runs onCleanup once. */
  protected void cleanUp() {
    if (!cleanedUp) {
      cleanedUp = true;
      onCleanup();
    }
  }

  protected void onCleanup() {
  }
}
