// Stand-in for the application server's VSActionTXProcess: runs a session's VSAction as one all-or-nothing transaction.
package com.galvedor.prop.vs;

import com.galvedor.actionactor.AbstractSettings;
import com.galvedor.actionactor.ActionActorException;
import com.galvedor.actionactor.IActionActor;
import com.galvedor.gyro.IAppSessionGyro;
import com.galvedor.server.gyro.AppSessionGyro;
import com.galvedor.txp.ITXPNode.State;
import com.galvedor.txp.ITXPid;
import com.galvedor.txp.ITXProcess;
import com.galvedor.txp.impl.AbstractActionActorTXPNode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class VSActionTXProcess implements ITXProcess {

  private final AppSessionGyro session;
  private final VSAction action;
  private final long timeLimitMillis;
  private final Set<VirtualSpace> transactionContainers = new LinkedHashSet<>();
  private long deadline = Long.MAX_VALUE;

  /** @param timeLimitMillis the time the run may take, 0 for no limit */
  public VSActionTXProcess(AppSessionGyro session, VSAction action, long timeLimitMillis) {
    this.session = session;
    this.action = action;
    this.timeLimitMillis = timeLimitMillis;
  }

  public IAppSessionGyro getAppGyro() {
    return session;
  }

  @Override
  public long getRemainingTime() {
    return deadline == Long.MAX_VALUE ? Long.MAX_VALUE : Math.max(0, deadline - System.currentTimeMillis());
  }

  @Override
  public void addTransactionContainer(VirtualSpace virtualSpace) {
    transactionContainers.add(virtualSpace);
  }

  /** Runs the session's copy of the action: every node commits when all succeed, otherwise all roll back and the first failure is thrown. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public void run() throws ActionActorException, ClassNotFoundException {
    VSAction vsAction = (VSAction)session.getVirtualizedVSComponent(action);
    if (timeLimitMillis > 0) {
      deadline = System.currentTimeMillis() + timeLimitMillis;
    }
    List<AbstractSettings> settingsList = List.of(vsAction.getProps(AbstractSettings.class));
    List<IActionActor> actors = new ArrayList<>();
    for (AbstractSettings settings : settingsList) {
      IActionActor actor = settings.getActor(vsAction);
      String refusal = actor.getEnabledState(session, vsAction);
      if (refusal != null) {
        throw new ActionActorException(refusal);
      }
      actors.add(actor);
    }
    List<AbstractActionActorTXPNode<?>> nodes = new ArrayList<>();
    for (int i = 0; i < actors.size(); i++) {
      nodes.add(actors.get(i).newTXPNode(this, vsAction, settingsList.get(i)));
    }
    ITXPid pid = new ITXPid() {
    };
    for (int i = 0; i < nodes.size(); i++) {
      if (nodes.get(i).begin(this, pid) == State.FAILED) {
        for (AbstractActionActorTXPNode<?> begun : nodes.subList(0, i)) {
          begun.forget(this);
        }
        throw new ActionActorException("Transaction node of " + settingsList.get(i) + " failed to begin");
      }
    }
    boolean ok = true;
    Exception failure = null;
    for (AbstractActionActorTXPNode<?> node : nodes) {
      if (node.work(this) != State.OK) {
        if (ok) {
          failure = node.getFailure() != null ? node.getFailure() : new ActionActorException("Transaction node of " + node + " failed");
        }
        ok = false;
      }
    }
    for (AbstractActionActorTXPNode<?> node : nodes) {
      State state = ok ? node.commit(this) : node.rollback(this);
      if (state != State.COMPLETED && failure == null) {
        failure = new ActionActorException("Transaction node of " + node + " ended " + state);
      }
    }
    if (failure != null) {
      throw failure instanceof ActionActorException ? (ActionActorException)failure : new ActionActorException(failure.getMessage(), failure);
    }
  }
}
