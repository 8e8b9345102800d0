// Stand-in for the application server's IActionActor: does the work of one settings container of a VSAction.
package com.galvedor.actionactor;

import com.galvedor.gyro.IAppSessionGyro;
import com.galvedor.prop.vs.VSAction;
import com.galvedor.prop.vs.VSActionTXProcess;
import com.galvedor.txp.impl.AbstractActionActorTXPNode;

public interface IActionActor<S extends AbstractSettings> {

  AbstractActionActorTXPNode<S> newTXPNode(VSActionTXProcess process, VSAction action, S settings) throws ClassNotFoundException, ActionActorException;

  String getDefaultDescription();

  String getDescription();

  /** Null when the action can run, otherwise why not. */
  String getEnabledState(IAppSessionGyro appSessionGyro, VSAction vsAction);

  boolean doesModifyVirtualSpace();

  VSAction getVSAction();
}
